/*
 * Lists users found by a label search, each row showing avatar, nickname and the user's signature.
 * Row views are recycled, and clicks go through the base adapter's default listener.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.helper.UserHelper;
import com.norvarex.youyuan.utils.CommonUtil;

import java.util.List;

/**
 * 这个adapter是根据标签进行搜索人
 */
public class LableSearchAdapter extends BaseListAdapter<User> {
	public LableSearchAdapter(Context context,List<User> users) {
		super(context,users);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search_lable, null);
		}
		ImageView iv_avatar=ViewHolder.get(convertView, R.id.msg_imageView1);
		TextView tv_nike=ViewHolder.get(convertView, R.id.textView1);
		TextView tv_special=ViewHolder.get(convertView, R.id.textView2);
		
		User user=list.get(position);
		// No sex icon view is passed for these rows.
		UserHelper.inflateUserInfo(mContext, user, iv_avatar, null, tv_nike);
		// The second text line holds the signature rather than any label.
		CommonUtil.setTextView(tv_special, user.getSignature());
		
		bindOnDefaultClickListener(convertView, position);
		return convertView;
	}

}
