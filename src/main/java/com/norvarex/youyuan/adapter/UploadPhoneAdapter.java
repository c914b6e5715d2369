/*
 * Lists phone contacts with a letter-index catalog and an add button per row. Each row shows the
 * name's last character as an avatar label and the full name. The button is enabled or disabled
 * depending on whether the contact is already uploaded. The catalog letter appears only on the
 * first row of each letter group, found by comparing a row's section with the first position
 * holding that section.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.UploadPhone;
import com.norvarex.youyuan.utils.CommonUtil;

import java.util.List;

public class UploadPhoneAdapter extends BaseListAdapter<UploadPhone> {

	public UploadPhoneAdapter(Context context, List<UploadPhone> list) {
		super(context, list);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.item_phone, null);
		}
		TextView tv_frist_name = ViewHolder.get(convertView, R.id.tv_frist_name);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		final TextView tvLetter = ViewHolder.get(convertView, R.id.catalog);
		final TextView tv_add = ViewHolder.get(convertView, R.id.tv_add);
		UploadPhone up = list.get(position);
		// Logs every bound row's phone, name, sort letters and upload flag, tagged with its
		// position.
		logE(String.valueOf(position),up.getTelephone()+"--"+up.getName()+"--"+up.getSortLetters()+"--"+up.isUploaded());
		String name = up.getName();
		// Uses the last character of the name, so "张三" shows "三". An empty name would make this
		// substring throw.
		CommonUtil.setTextView(tv_frist_name, name.substring(name.length()-1, name.length()));
		CommonUtil.setTextView(tv_name, up.getName());
		// Already uploaded contacts get a disabled, transparent, grey "already added" button. Both
		// branches set every property because rows are reused.
		if(up.isUploaded()){
			tv_add.setEnabled(false);
			tv_add.setBackgroundColor(Color.TRANSPARENT);
			tv_add.setTextColor(Color.GRAY);
			tv_add.setText(R.string.already_add);
		}else{
			tv_add.setEnabled(true);
			tv_add.setBackgroundResource(R.drawable.sel_blue_to_blue_dark_corner_normal);
			tv_add.setTextColor(Color.WHITE);
			tv_add.setText(R.string.Add);
		}
		//获得首字母的分类section值
		int section = getSectionForPosition(position);
		//如果position等于它所在分类的第一个条目.就可以认为,它是这个分类中用来显示首字母的对象
		if(position == getPositionForSection(section)){
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(up.getSortLetters());

		}else{
			tvLetter.setVisibility(View.GONE);
		}
		// Add-button taps are routed to the base class's default listener with the row position.
		bindOnDefaultClickListener(tv_add, position);
		return convertView;
	}
	/**
	 * 根据Item的position 获取分类首字母的Char ASCII值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter, for example 'A' gives 65. A null or
		// empty sort string throws here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母 获取其第一次出现的位置
	 */
	public int getPositionForSection(int section) {
		// This linear scan runs once per bound row, so binding costs grows with list size. The
		// list must be ordered by letter for the first match to mark a group's start.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			// The stored letter is uppercased before comparing, and -1 is returned when no row
			// matches.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}
