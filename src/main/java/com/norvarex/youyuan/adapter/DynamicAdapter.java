/*
 * Turns each UserDynamic into a row showing the author's avatar and nickname, a relative time, the
 * text, an image grid, and the like and comment counts. A tap on the author area goes to the
 * default click listener with the row position. A tap anywhere else opens DynamicDetailActivity
 * for a result, with RESULT_CODE_UP_DYNAMIC as the request code, and MainActivity handles the
 * result.
 */
package com.norvarex.youyuan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.activity.DynamicDetailActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.UserDynamic;
import com.norvarex.youyuan.helper.UserHelper;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.MyDateUtil;
import com.norvarex.youyuan.utils.StringUtil;

import java.util.List;

/**
 * 动态列表
 */
public class DynamicAdapter extends BaseListAdapter<UserDynamic> {

	public DynamicAdapter(Context context, List<UserDynamic> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is always replaced by a fresh inflate, so nothing from a recycled row, such
		// as the nested grid adapter, carries over.
		convertView = mInflater.inflate(R.layout.item_dynamic, null, false);
		View ll_user = ViewHolder.get(convertView, R.id.ll_dynamic_user);
		ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_avatar);
		TextView tv_nike = ViewHolder.get(convertView, R.id.tv_nike);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		GridView gv_images = ViewHolder.get(convertView, R.id.gv_item_active);
		TextView tv_zan = ViewHolder.get(convertView, R.id.tv_zan);
		TextView tv_cmt_num = ViewHolder.get(convertView, R.id.tv_cmt_num);

		final UserDynamic bean = list.get(position);
		UserHelper.inflateUserInfo(mContext, bean.getUser(), iv_avatar, null, tv_nike);
		// The pattern tells MyDateUtil how createTime is formatted.
		String time = MyDateUtil.getTimeDynamicString(bean.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
		CommonUtil.setTextView(tv_time, time);
		CommonUtil.setTextView(tv_content, bean.getContent());

		List<String> imgs = StringUtil.getStringList(bean.getImg(), ",");
		// A null list from StringUtil hides the grid. Otherwise the grid gets its own
		// DynamicImgAdapter for this row's images.
		if (imgs == null) {
			gv_images.setVisibility(View.GONE);
		} else {
			gv_images.setVisibility(View.VISIBLE);
			gv_images.setAdapter(new DynamicImgAdapter(mContext, imgs));
		}

		// A null like list or comment list counts as 0.
		int zanNum = bean.getUserList() == null ? 0 : bean.getUserList().size();
		int cmtNum = bean.getcList() == null ? 0 : bean.getcList().size();
		tv_zan.setText("赞 " + zanNum);
		tv_cmt_num.setText("评论 " + cmtNum);

		// 点击头像昵称
		bindOnDefaultClickListener(ll_user, position);
		// 点击动态进入详情
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).startActivityForResult(new Intent(mContext, DynamicDetailActivity.class)
						.putExtra("ud", bean).putExtra("position", position),
						DynamicDetailActivity.RESULT_CODE_UP_DYNAMIC);
			}
		});
		return convertView;
	}
}
