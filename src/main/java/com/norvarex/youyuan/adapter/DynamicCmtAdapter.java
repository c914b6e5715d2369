/*
 * Renders a post's comments, each with the commenter's avatar, nickname, relative time, text and a
 * nested list of replies. Every call inflates a fresh row and builds a new DynamicReplyAdapter for
 * that comment's replies. A tap on a reply becomes a pair of comment position and reply position
 * for OnItemReplyClickListener, a tap on the reply icon goes through the base default click
 * listener with the comment position, and a tap on the avatar opens UserInfoActivity for the
 * commenter's account.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.activity.UserInfoActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.CommentsDynamic;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.GlideUtil;
import com.norvarex.youyuan.utils.MyDateUtil;
import com.norvarex.youyuan.utils.Skip;

import java.util.List;

/**
 * 动态/置顶--评论
 */
public class DynamicCmtAdapter extends BaseListAdapter<CommentsDynamic> {

    public DynamicCmtAdapter(Context mContext, List<CommentsDynamic> list) {
        super(mContext, list);
    }

    private OnItemReplyClickListener listener;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;

        // convertView is never reused, so a row never keeps a reply adapter or listeners from
        // another comment, at the cost of inflating each time it scrolls into view.
        view = mInflater.inflate(R.layout.item_dynamic_comment, null);
        final ImageView iv_avatar = ViewHolder.get(view, R.id.iv_comment_avatar);
        TextView tv_nike = ViewHolder.get(view,R.id.tv_comment_nike);
        TextView tv_time = ViewHolder.get(view,R.id.tv_time);
        TextView tv_content = ViewHolder.get(view,R.id.tv_comment_content);
        ImageView iv_reply = ViewHolder.get(view,R.id.iv_reply);
        ListView lv_reply = ViewHolder.get(view,R.id.lv_reply);

        final CommentsDynamic cd = list.get(position);
        // getUser() must be non-null here and below, or binding throws.
        GlideUtil.loadNormalAvatar(mContext,cd.getUser().getAvatar(),iv_avatar);
        CommonUtil.setTextView(tv_nike,cd.getUser().getNickname());
        CommonUtil.setTextView(tv_content,cd.getContent());

        // The stored create time is read with this pattern, so it must be saved in that exact
        // format.
        String time = MyDateUtil.getTimeDynamicString(cd.getCreateTime(),"yyyy-MM-dd HH:mm:ss");
        CommonUtil.setTextView(tv_time,time);

        // 评论的回复
        if (cd.getrList()!=null){
            // When the reply list is null no adapter is set, and because the row is fresh the
            // nested list stays empty.
            DynamicReplyAdapter adapter = new DynamicReplyAdapter(mContext, cd.getrList());
            lv_reply.setAdapter(adapter);
            adapter.setOnDefaultClickListener(new OnDefaultClickListener() {
                @Override
                public void onItemClick(int subPosition) {
                    if (listener != null) {
                        // subPosition 用来标记是回复某层哪个人的评论
                        listener.onItemReplyClick(position,subPosition);
                    }
                }
            });
        }

        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 去他（她）的详情
                Skip.skip(mContext, UserInfoActivity.class,new Intent().putExtra("account",cd.getCommentAccount()));
            }
        });

        // 评论
        bindOnDefaultClickListener(iv_reply, position);

        return view;
    }

    /**
     * 回复 监听
     * @param listener
     */
    public void setOnItemReplyClickListener(OnItemReplyClickListener listener) {
        // Null is ignored, so an existing reply listener cannot be removed this way.
        if (listener != null) {
            this.listener = listener;
        }
    }

    public interface OnItemReplyClickListener {
        void onItemReplyClick(int position,int subPosition);
    }

}
