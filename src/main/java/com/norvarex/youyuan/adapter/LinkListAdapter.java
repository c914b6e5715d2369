/*
 * Lists requests between a sender and a receiver, showing both users and an action button. The
 * button's state follows the request status and whether the signed-in user is the receiver. The
 * button, not the row, gets the base adapter's default click listener.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.youYuanRequest;
import com.norvarex.youyuan.helper.UserHelper;

import java.util.List;

public class LinkListAdapter extends BaseListAdapter<youYuanRequest> {
	/**
	 * Fetched lazily on the first getView from MyApp.getUser(0) and then kept for the adapter's
	 * life.
	 */
	private User curUser;
	
	public LinkListAdapter(Context context, List<youYuanRequest> list) {
		super(context, list);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_link_record, null);
		}
		ImageView iv_avatar_me = ViewHolder.get(convertView, R.id.iv_me);
		ImageView iv_avatar_other = ViewHolder.get(convertView, R.id.iv_other);
		TextView tv_me = ViewHolder.get(convertView, R.id.tv_me);
		TextView tv_other = ViewHolder.get(convertView, R.id.tv_other);
		TextView bt_agree = ViewHolder.get(convertView, R.id.bt_agree_see_link);
		if(curUser == null){
			curUser=MyApp.getInstance().getUser(0);
		}
		youYuanRequest yy = list.get(position);
		UserHelper.inflateUserInfo(mContext, yy.getSender(), iv_avatar_me, null, tv_me);
		UserHelper.inflateUserInfo(mContext, yy.getReceiver(), iv_avatar_other, null, tv_other);
		// Status "0" means the request is already agreed, so the button is disabled and styled as
		// plain gray text.
		if (yy.getStatus().equals("0")) {
			bt_agree.setEnabled(false);
			bt_agree.setBackgroundColor(Color.TRANSPARENT);
			bt_agree.setText(R.string.already_agree);
			bt_agree.setTextColor(Color.GRAY);
		} else {
			// Enabled state, text and color are set on each path, so a recycled button does not
			// keep the previous row's look.
			bt_agree.setBackgroundResource(R.drawable.sel_blue_to_gray_light_corner_normal);
			// Only the receiver, matched by main account, may agree. Anyone else sees a disabled
			// waiting text.
			if (yy.getReceiver().getMainAccount().equals(curUser.getMainAccount())) {
				bt_agree.setEnabled(true);
				bt_agree.setText(R.string.agree);
				bt_agree.setTextColor(Color.WHITE);
			} else {
				bt_agree.setEnabled(false);
				bt_agree.setText(R.string.Waiting_identity);
				bt_agree.setTextColor(Color.GRAY);
			}
		}
		bindOnDefaultClickListener(bt_agree, position);
		return convertView;
	}

}
