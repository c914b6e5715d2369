/*
 * Shows local images in a grid, with a check overlay on selected items. A tap on an image goes to
 * the base adapter's default listener. A long press goes to the OnClickLongListener set through
 * setOnLongClickListener. Both pass the row position.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.ImageItem;
import com.norvarex.youyuan.utils.GlideUtil;

import java.util.List;

public class LocalPicAdapter extends BaseListAdapter<ImageItem>{

	private  OnClickLongListener listener;
	
	public LocalPicAdapter(Context context, List<ImageItem> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_image_grid, null);
		}
		
		ImageView iv_local=ViewHolder.get(convertView, R.id.image);
		ImageView iv_selected=ViewHolder.get(convertView, R.id.isselected);
		ImageItem item = list.get(position);
		String path = item.getImagePath();
		
		GlideUtil.loadNormalPicture(mContext, path, iv_local);
		
		// The overlay is hidden with INVISIBLE rather than GONE, so the cell layout stays the same
		// either way.
		if(item.isSelected() == true) {
			iv_selected.setVisibility(View.VISIBLE);
		} else {
			iv_selected.setVisibility(View.INVISIBLE);
		}
		bindOnDefaultClickListener(iv_local, position);
		
		iv_local.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null){
                    listener.onDefaultItemClick(position);
                }
                // Returning true consumes the long press, so a normal click is not also delivered
                // for it.
                return true;
            }
        });
		return convertView;
	}
	
	public interface OnClickLongListener {  
		void onDefaultItemClick(int position); 
    }  
	
    public void setOnLongClickListener(OnClickLongListener listener) {
        // A null argument is ignored, so once set, the listener cannot be cleared through this
        // method.
        if(null!=listener){
            this.listener=listener;
        }
    }

}
