/*
 * Renders each reply as "replier回复target:" followed by the content in a single TextView, with both
 * nicknames as blue, non-underlined clickable spans that open UserInfoActivity for that user's
 * account. The whole row also goes through the base default click listener with its position,
 * which DynamicCmtAdapter uses to learn which reply was tapped.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.activity.UserInfoActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.CommentsDynamic;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.utils.Skip;

import java.util.List;

/**
 * 评论叠楼回复 发帖
 */
public class DynamicReplyAdapter extends BaseListAdapter<CommentsDynamic> {

    public DynamicReplyAdapter(Context mContext, List<CommentsDynamic> list) {
        super(mContext, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dynamic_reply, null);
        }
        TextView tv_content = ViewHolder.get(convertView,R.id.tv_reply);
        final CommentsDynamic reply = list.get(position);

        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpans, so
        // nicknames would not open profiles.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        // SPANNABLE keeps the spans intact when the text is stored in the view.
        tv_content.setText(addClickablePart(reply.getCdRUser(),reply.getCdCUser(),reply.getContent()), TextView.BufferType.SPANNABLE);

        bindOnDefaultClickListener(convertView,position);

        return convertView;
    }

    /**
     * 构建叠楼的每一层
     * @param rUser : 创建回帖的时候，用来标记你的回复是针对哪层楼、哪个用户
     * @param cUser :
     * @param content : 回帖的具体内容
     * @return
     */
    private SpannableStringBuilder addClickablePart(final User rUser,final User cUser, String content) {

        // Both users and their nicknames must be non-null; a null nickname makes length() throw
        // below.
        String rNike = rUser.getNickname();
        String cNike = cUser.getNickname();
        String split = "回复";
        // 格式：昵称A回复昵称B:
        String prefix = rNike + split + cNike + ":";

        // Example: rNike "Ann", cNike "Bo" gives prefix "Ann回复Bo:" of length 8, with spans on
        // chars 0 to 3 and 5 to 7.
        SpannableStringBuilder ssb = new SpannableStringBuilder(prefix);
        // The index is always 0, since prefix starts with rNike.
        setSpan(ssb,prefix.indexOf(rNike),rNike,rUser.getAccount());
        // start: 根据你现在的字符长度
        setSpan(ssb,rNike.length()+split.length(),cNike,cUser.getAccount());

        // The content is appended after the spans are set, so only the nicknames are clickable,
        // not the reply text.
        return ssb.append(content);
    }

    private void setSpan(SpannableStringBuilder ssb,int start, final String name,final String account) {
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 去他（她）的详情
                Skip.skip(mContext, UserInfoActivity.class,new Intent().putExtra("account",account));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call applies the default link styling first, and the lines below then
                // override its color and underline.
                super.updateDrawState(ds);
                // The color is looked up on every draw from the adapter's context resources.
                int nikeColoer = mContext.getResources().getColor(R.color.blue);
                ds.setColor(nikeColoer);
                ds.setUnderlineText(false);// 去掉下划线
            }
        }, start, start+name.length(), 0);
    }

}
