/*
 * Lists friend requests and circle-promotion requests. Each row shows the requesting user's avatar
 * and nickname, a description of the request and an agree button. The button, not the row, is
 * bound to the base adapter's default click listener.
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
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.Msg;
import com.norvarex.youyuan.helper.UserHelper;
import com.norvarex.youyuan.utils.CommonUtil;

import java.util.List;

public class ReqListAdapter extends BaseListAdapter<Msg> {

	public ReqListAdapter(Context context, List<Msg> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_req_add, null);
		}
		ImageView iv_avatar = ViewHolder.get(convertView, R.id.msg_imageView1);
		TextView tv_nike = ViewHolder.get(convertView, R.id.tv_nike);
		TextView tv_ident = ViewHolder.get(convertView, R.id.tv_identify);
		TextView tv_from = ViewHolder.get(convertView, R.id.tv_from);
		TextView bt_agree = ViewHolder.get(convertView, R.id.button1);
		Msg msg = list.get(position);
		String type=msg.getType();
		String typeContent=msg.getTypeContent();
		String identify=null;
		String reqtype=null;
		// typeContent "0" is a friend request that also shows the message body on the second line.
		// "1" and "2" are promotion requests with an empty second line. Any other value leaves
		// both texts null.
		if (typeContent.equals("0")) {
			reqtype = "请求加为好友";
			identify=String.valueOf(msg.getBody());
		} else if (typeContent.equals("1")) {
			reqtype = "请求提升为熟识圈好友";
			identify="";
		} else  if(typeContent.equals("2")){
			reqtype = "请求提升为友好圈好友";
			identify="";
		}
		CommonUtil.setTextView(tv_ident, reqtype);
		CommonUtil.setTextView(tv_from, identify);
		// "req" shows an enabled agree button and "res" a disabled already-agreed label. Any other
		// type leaves the button as the recycled view had it.
		if (type.equals("req")) {
			bt_agree.setEnabled(true);
			bt_agree.setBackgroundResource(R.drawable.sel_blue_to_gray_light_corner_normal);
			bt_agree.setTextColor(Color.WHITE);
			bt_agree.setText(R.string.agree);
		} else if(type.equals("res")) {
			bt_agree.setEnabled(false);
			bt_agree.setBackgroundColor(Color.TRANSPARENT);
			bt_agree.setTextColor(Color.GRAY);
			bt_agree.setText(R.string.already_agree);
		}
		// Avatar and nickname are looked up from msg.getfAccount() rather than read from the
		// message itself.
		UserHelper.getUserByAccount(mContext, msg.getfAccount(), iv_avatar, tv_nike);
		bindOnDefaultClickListener(bt_agree, position);
		return convertView;
	}
}
