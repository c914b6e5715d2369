/*
 * Renders a list of users as rows showing avatar, sex icon and nickname, plus a line of the user's
 * comma-separated labels. Each label is colored with a value picked at random from the colors
 * array resource. Rows are recycled, and each row click goes through the base adapter's default
 * listener.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.helper.UserHelper;
import com.norvarex.youyuan.utils.StringUtil;

import java.util.List;
import java.util.Random;

public class ERDUAdapter extends BaseListAdapter<User> {
	/**
	 * Shared by all rows. Colors are drawn again on every getView, so a label's color can change
	 * each time its row is redrawn.
	 */
	private Random random = new Random();
	/**
	 * Field initializers run after super(context, users) returns, so this array is read once per
	 * adapter, after the base constructor.
	 */
	private int[] colors =mContext.getResources().getIntArray(R.array.colors);
	public ERDUAdapter(Context context,List<User> users) {
		super(context,users);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_erdu, null);
		}
		ImageView iv_avatar=ViewHolder.get(convertView, R.id.msg_imageView1);
		TextView tv_nike=ViewHolder.get(convertView, R.id.textView1);
		TextView tv_lable=ViewHolder.get(convertView, R.id.tv_lable);
		ImageView iv_sex=ViewHolder.get(convertView, R.id.iv_sex);
		User user=list.get(position);
		UserHelper.inflateUserInfo(mContext, user, iv_avatar, iv_sex, tv_nike);
		
		String [] tags=StringUtil.getStringArray(user.getLable(), ",");
		if(tags!=null){
			StringBuilder builder=new StringBuilder();
			for(String tag:tags){
				builder.append(tag+" ");
			}
			SpannableStringBuilder ssb = new SpannableStringBuilder(builder.toString()); 
			int start=0;
			for(int i=0;i<tags.length;i++){
				int end=start+tags[i].length();
				logE("position",start+"----"+end);
				int index=random.nextInt(colors.length);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(colors[index]);  
				ssb.setSpan(colorSpan, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Skips past the tag and the one space appended after it. For tags "a" and "bc"
				// the text is "a bc " and the spans cover 0..1 and 2..4.
				start+=tags[i].length()+1;
			}
			tv_lable.setText(ssb); 
			tv_lable.setVisibility(View.VISIBLE);
		}else{
			tv_lable.setVisibility(View.INVISIBLE);
		}
		bindOnDefaultClickListener(convertView, position);
		return convertView;
	}

}
