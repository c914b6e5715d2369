/*
 * Shows the avatars of the users who liked a post, one cell per User, loaded through GlideUtil.
 * Views are reused when the list recycles them, and each cell reports its position to the default
 * click listener.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.utils.GlideUtil;

import java.util.List;

/**
 * 点赞用户头像
 */
public class DynamicZanAdapter extends BaseListAdapter<User> {

	public DynamicZanAdapter(Context context, List<User> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_dynamic_zan, null);
		}
		ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_zan_avatar);
		GlideUtil.loadNormalAvatar(mContext, list.get(position).getAvatar(), iv_avatar);
		// The listener is bound again on every call, so a recycled cell reports its new position.
		bindOnDefaultClickListener(convertView, position);
		return convertView;
	}
}
