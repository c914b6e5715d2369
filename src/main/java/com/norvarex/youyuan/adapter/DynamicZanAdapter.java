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

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * 点赞用户头像
 */
public class DynamicZanAdapter extends BaseListAdapter<User> {

	/**
	 * 调用者给的列表。它可能是另一个列表的 subList,那个列表一改就不能再读,
	 * 所以显示的是自己的副本,刷新时再从这里取。
	 */
	private List<User> source;

	public DynamicZanAdapter(Context context, List<User> list) {
		super(context, new ArrayList<User>(list));
		source = list;
	}

	@Override
	public void notifyDataSetChanged() {
		if (source != null) {
			try {
				List<User> users = new ArrayList<User>(source);
				list.clear();
				list.addAll(users);
			} catch (ConcurrentModificationException e) {
				// subList 的原列表已改变,保留原来显示的头像
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_dynamic_zan, null);
		}
		ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_zan_avatar);
		GlideUtil.loadNormalAvatar(mContext, list.get(position).getAvatar(), iv_avatar);
		bindOnDefaultClickListener(convertView, position);
		return convertView;
	}
}
