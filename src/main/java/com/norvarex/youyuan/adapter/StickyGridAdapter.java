/*
 * Feeds a photo-picking grid whose items are grouped under sticky headers. Each cell loads its
 * image path through Glide and shows a selection mark from the item's flag. Headers show the
 * item's time text, and grouping follows the item's section value. The StickyGridHeaders library
 * places consecutive items with the same header id under one header.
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
import com.norvarex.youyuan.bean.ImageItem;
import com.norvarex.youyuan.utils.GlideUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public class StickyGridAdapter extends BaseListAdapter<ImageItem> implements StickyGridHeadersSimpleAdapter{

	public StickyGridAdapter(Context context, List<ImageItem> list) {
		super(context, list);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_image_grid, null);
		}
		ImageView iv = ViewHolder.get(convertView, R.id.image);
		ImageView selected = ViewHolder.get(convertView, R.id.isselected);
		final ImageItem item = list.get(position);
		String path = item.getImagePath();
		GlideUtil.loadNormalPicture(mContext,path,iv);
		// INVISIBLE rather than GONE keeps the mark's space, so the cell layout does not shift
		// when selection changes.
		if (item.isSelected()) {
			selected.setVisibility(View.VISIBLE);
		} else {
			selected.setVisibility(View.INVISIBLE);
		}
		// Image taps go to the base class's default listener along with the position.
		bindOnDefaultClickListener(iv, position);
		return convertView;
	}
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The header view is inflated anew on every call, ignoring convertView.
		View view = mInflater.inflate(R.layout.header, parent, false);
		TextView mTextView = ViewHolder.get(view, R.id.header);
		mTextView.setText(list.get(position).getTime());
		return view;
	}
	@Override
	public long getHeaderId(int position) {
		// Items that return the same section share one header. They need to be adjacent in the
		// list to be shown together.
		return list.get(position).getSection();
	}
}
