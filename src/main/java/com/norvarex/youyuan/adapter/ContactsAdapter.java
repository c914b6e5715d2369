/*
 * Shows contacts grouped under catalog letters, each row with remark or nickname and avatar. A
 * header letter appears only on the first row of each group, found by scanning from the top for
 * the first row sharing the row's first sort letter, so the list must already be sorted by
 * getSortLetters for groups to stay together. Long presses are forwarded with the row position to
 * an optional OnClickLongListener.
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
import com.norvarex.youyuan.helper.UserHelper;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.GlideUtil;

import java.util.List;

public class ContactsAdapter extends BaseListAdapter<User> {

    public ContactsAdapter(Context context, List<User> list) {
        super(context, list);
    }
    private OnClickLongListener listener;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_my_friend, null);
        }
        ImageView iv_avatar = ViewHolder.get(convertView, R.id.iv_avatar);
        TextView tv_nike = ViewHolder.get(convertView, R.id.tv_nike);
        TextView tvLetter = ViewHolder.get(convertView, R.id.tv_catalog);

        User user = list.get(position);
        CommonUtil.setTextView(tv_nike,UserHelper.getNikeOrRemark(user));
        GlideUtil.loadNormalAvatar(mContext,user.getAvatar(),iv_avatar);

        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // Shows the user's whole sort-letters string, not just the first char that was
            // compared.
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(user.getSortLetters());
        } else {
            // Needed because a recycled row may still carry a visible header from an earlier
            // group.
            tvLetter.setVisibility(View.GONE);
        }

        bindOnDefaultClickListener(convertView,position);
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener!=null){
                    listener.onItemLongClick(position);
                }
                // Returning true consumes the long press even with no listener, so no normal click
                // follows it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // charAt(0) throws if a user's sort letters are empty, so every user needs at least one
        // letter.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan on every bind; with first letters A, A, B, section 'B' returns 2, and row 1
        // gets 0 for 'A', which is not 1, so its header is hidden. The row's own letter always
        // matches, so getView never sees -1.
        for (int i = 0; i < getCount(); i++) {
            char firstChar = list.get(i).getSortLetters().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public void setOnClickLongListener(OnClickLongListener listener){
        // A null argument is ignored, so a listener once set cannot be cleared through this
        // method.
        if (listener!=null){
            this.listener = listener;
        }
    }

    public interface OnClickLongListener{
        void onItemLongClick(int position);
    }
}
