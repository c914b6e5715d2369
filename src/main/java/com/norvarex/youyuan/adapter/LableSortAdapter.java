/*
 * Shows one label text per row from a list of label records, recycling row views.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.LableInfo;
import com.norvarex.youyuan.utils.CommonUtil;

import java.util.List;

public class LableSortAdapter extends BaseListAdapter<LableInfo> {
	public LableSortAdapter(Context context,List<LableInfo> userList) {
		super(context,userList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_lable, null);
		}
		final TextView tv_lable = ViewHolder.get(convertView, R.id.iv_active_images);
		// Clears any selected state a recycled view may still carry from its previous row.
		tv_lable.setSelected(false);
		String s = list.get(position).getLable();
		CommonUtil.setTextView(tv_lable, s);
		// Setting a listener makes the label clickable, so taps on it are taken by the label. No
		// default row listener from the base adapter is bound here.
		tv_lable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}
}
