/*
 * Lists nearby users with avatar, sex icon, nickname, signature and distance. Row views are
 * recycled, and each row is bound to the base adapter's default click listener.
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

public class NearAdapter extends BaseListAdapter<User> {
	public NearAdapter(Context context,List<User> userList) {
		super(context,userList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_near, null);
		}
		ImageView iv_avatar=ViewHolder.get(convertView, R.id.msg_imageView1);
		TextView tv_nike=ViewHolder.get(convertView, R.id.tv_nike);
		ImageView iv_sex=ViewHolder.get(convertView, R.id.iv_sex);
		TextView tv_special=ViewHolder.get(convertView, R.id.textView2);
		TextView tv_dis=ViewHolder.get(convertView, R.id.tv_distance);
		User user=list.get(position);
		// The helper fills avatar, sex icon and nickname from the user in one call.
		UserHelper.inflateUserInfo(mContext, user, iv_avatar, iv_sex, tv_nike);
		CommonUtil.setTextView(tv_special, user.getSignature());
		// The distance is concatenated with a km suffix, with no space and no rounding applied
		// here.
		CommonUtil.setTextView(tv_dis, user.getDistance()+"km");
		bindOnDefaultClickListener(convertView, position);
		return convertView;
	}

}
