/*
 * Shows image paths or URLs in a grid through GlideUtil, reusing recycled cells. No click listener
 * is bound here, so taps reach the GridView's own item click handling.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.utils.GlideUtil;

import java.util.List;

/**
 * 个人资料 最新动态图片,点击交给 GridView
 */
public class UserInfoImgAdapter extends BaseListAdapter<String> {

	public UserInfoImgAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_userinfo_img, null);
		}
		ImageView img = ViewHolder.get(convertView, R.id.iv_userinfo_img);
		GlideUtil.loadNormalPicture(mContext, list.get(position), img);
		return convertView;
	}
}
