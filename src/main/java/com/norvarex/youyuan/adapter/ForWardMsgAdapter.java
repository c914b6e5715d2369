/*
 * Shows a friend list ordered by each user's sort letters, with a letter header above the first
 * user of each letter group. Each row is bound to the base adapter's default click listener.
 * getView asks getSectionForPosition for the row's first letter and getPositionForSection for
 * where that letter first appears, and shows the header only when the two match.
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
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.GlideUtil;

import java.util.List;

public class ForWardMsgAdapter extends BaseListAdapter<User>{
	
	public ForWardMsgAdapter(Context context, List<User> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.item_my_friend, null);
		}
		ImageView iv_avatar=ViewHolder.get(convertView, R.id.iv_avatar);
		TextView tv_nike=ViewHolder.get(convertView, R.id.tv_nike);
		TextView tvLetter=ViewHolder.get(convertView, R.id.tv_catalog);
		User user=list.get(position);  
		 
		 CommonUtil.setTextView(tv_nike, user.getNickname());
		 
		 GlideUtil.loadNormalAvatar(mContext, user.getAvatar(), iv_avatar);
         // 根据position获取分类的首字母的Char ascii值     
         int section = getSectionForPosition(position);   
         // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现     
         if(position == getPositionForSection(section)){     
             // For sort letters A, A, B, positions 0 and 2 show headers and position 1 hides its
             // header with GONE. Equal letters must be adjacent in the list for one header per
             // group.
             tvLetter.setVisibility(View.VISIBLE);
             tvLetter.setText(user.getSortLetters());    
         }else{     
             tvLetter.setVisibility(View.GONE);
         }     
          
        bindOnDefaultClickListener(convertView, position);
		return convertView;
	}
	
	 /**      
     * 根据ListView的当前位置获取分类的首字母的Char ascii值      
     */      
    public int getSectionForPosition(int position) {      
        // Sort letters must be non-empty, since charAt(0) throws on an empty string.
        return list.get(position).getSortLetters().charAt(0);
    }     
    
    /**      
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置      
     */      
    public int getPositionForSection(int section) {      
        // Linear scan from the top, so each row costs up to getCount() steps. Returns -1 when no
        // user has that letter.
        for (int i = 0; i < getCount(); i++) {      
        	User user = list.get(i);
			char firstChar = user.getSortLetters().charAt(0);
            if (firstChar == section) {      
                return i;      
            }      
        }      
          
        return -1;      
    }      
}
