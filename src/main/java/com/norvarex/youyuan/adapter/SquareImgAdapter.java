/*
 * Shows one post's image thumbnails in a grid. The displayed list may be a prefix of the full set,
 * so tapping a thumbnail opens ImagePagerActivity on allList at the tapped index. allList must be
 * assigned by the creator before any tap, as SquareAdapter does right after construction.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.ui.ImagePagerActivity;

public class SquareImgAdapter extends BaseListAdapter<String> {

	/**
	 * Holds the full image list for the pager, while list holds only what the grid displays.
	 */
	public List<String> allList;
	public SquareImgAdapter(Context mContext, List<String> list) {
		super(mContext, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_square_imgs, null, false);
		}
		ImageView img = ViewHolder.get(convertView, R.id.iv_active_images);
		String path = list.get(position);
		GlideUtil.loadNormalPicture(mContext,path,img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is valid in allList because the displayed list is its leading part.
				imageBrower(position,allList);
			}
		});
		return convertView;
	}
	private void imageBrower(int position, List<String> imgs) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		// The cast works only if allList is an actual ArrayList instance. Any other List type
		// throws ClassCastException when tapped.
		intent.putStringArrayListExtra("image_urls",(ArrayList<String>) imgs);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
}
