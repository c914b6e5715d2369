/*
 * Fills one row per user in a list of users who gave a like: getView reuses a recycled row when
 * one is passed in, otherwise inflates item_all_support. It then hands the avatar, nickname and
 * sex views of that row to UserHelper.inflateUserInfo together with the user at that position.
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

import java.util.List;

/**
 * 所有点赞用户
 */
public class AllSupportAdapter extends BaseListAdapter<User>{

    public AllSupportAdapter(Context context, List<User> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated only when no recycled view is offered, so later binds just
            // overwrite the same three views.
            convertView = mInflater.inflate(R.layout.item_all_support, null);
        }
        ImageView iv_avatar = ViewHolder.get(convertView, R.id.msg_imageView1);
        TextView tv_nike = ViewHolder.get(convertView, R.id.textView1);
        ImageView iv_sex = ViewHolder.get(convertView, R.id.iv_sex);

        User user = list.get(position);
        UserHelper.inflateUserInfo(mContext, user, iv_avatar, iv_sex, tv_nike);

        // Registered after binding so the base adapter's default click handling is tied to this
        // row's current position.
        bindOnDefaultClickListener(convertView, position);
        return convertView;
    }
}
