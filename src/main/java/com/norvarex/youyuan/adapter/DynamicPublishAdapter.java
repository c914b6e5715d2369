/*
 * Shows the images chosen for a new post, where the entry "addTag" marks a placeholder cell that
 * shows an add-photo icon instead of a picture. Real images get a visible delete button that
 * reports its position to OnDeleteClickListener. Taps on any image, placeholder included, go
 * through the base default click listener with the position, so the caller must tell adding from
 * viewing by the entry at that position.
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
 * 发布状态 图片
 */
public class DynamicPublishAdapter extends BaseListAdapter<String> {

    public DynamicPublishAdapter(Context context, List<String> list) {
        super(context, list);
    }

    private OnDeleteClickListener listener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        // A new row is inflated every time, so the delete button's visibility and image never
        // carry over from another entry.
        view = mInflater.inflate(R.layout.item_iv_publish_dynamic, null);
        ImageView img = ViewHolder.get(view, R.id.iv_active_images);
        ImageView iv_delete = ViewHolder.get(view, R.id.iv_delete);

        String path = list.get(position);
        // Every entry must be non-null, since equals is called on it.
        if (!path.equals("addTag")) {
            // 显示出删除按钮
            iv_delete.setVisibility(View.VISIBLE);
            GlideUtil.loadNormalPicture(mContext,path,img);
        } else {
            // The placeholder cannot be deleted, so its delete button is hidden; its listener
            // below is still set but cannot be reached.
            iv_delete.setVisibility(View.GONE);
            img.setImageResource(R.drawable.ic_add_photo);
        }
        // 点击添加图片
        bindOnDefaultClickListener(img,position);
        // 点击删除图片
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClickDelete(position);
                }
            }
        });
        return view;
    }

    // 监听删除
    public interface OnDeleteClickListener {
        void onItemClickDelete(int position);
    }

    /**
     * 删除 监听
     * @param listener
     */
    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        // Null is ignored, so an existing delete listener stays in place.
        if (listener != null) {
            this.listener = listener;
        }
    }
}
