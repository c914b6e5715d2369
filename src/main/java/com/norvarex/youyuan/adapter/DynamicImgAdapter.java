/*
 * Shows a post's image paths as thumbnails; tapping one opens ImagePagerActivity with the full
 * list and the tapped index so the pager starts on that image.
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

/**
 * 动态 图片
 */
public class DynamicImgAdapter extends BaseListAdapter<String> {

    public DynamicImgAdapter(Context mContext, List<String> list) {
        super(mContext, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused; only the image and its click listener are rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_dynamic_imgs, null, false);
        }
        ImageView img = ViewHolder.get(convertView, R.id.iv_active_images);

        String path = list.get(position);
        GlideUtil.loadNormalPicture(mContext,path,img);
        // 点击图片，进入大图 浏览
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBrower(position, list);
            }
        });

        return convertView;
    }

    // 图片大图浏览
    private void imageBrower(int position, List<String> imgs) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        // The cast holds only when the list given to the constructor is an ArrayList; any other
        // List type throws ClassCastException here.
        intent.putStringArrayListExtra("image_urls", (ArrayList<String>) imgs);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
    }
}
