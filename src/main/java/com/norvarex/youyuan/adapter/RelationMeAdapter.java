/*
 * Lists records of another user's like or reply. Each row shows that user, a relative time, a
 * thumbnail of the post's first image when it has one, and a line of text chosen by the record's
 * type. Row clicks go through the base adapter's default listener.
 */
package com.norvarex.youyuan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.RelevantInfo;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.UserDynamic;
import com.norvarex.youyuan.helper.UserHelper;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.GlideUtil;
import com.norvarex.youyuan.utils.MyDateUtil;
import com.norvarex.youyuan.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 别人跟我相关的评论，点赞，回复
 */
public class RelationMeAdapter extends BaseListAdapter<RelevantInfo>{

	public RelationMeAdapter(Context mContext, List<RelevantInfo> list) {
		super(mContext,list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not used, so no state carries
		// over from a recycled row.
		View view = mInflater.inflate(R.layout.item_dynamic_relation_me, null,false);
		ImageView iv_avatar = ViewHolder.get(view, R.id.iv_avatar);
		TextView tv_nike = ViewHolder.get(view, R.id.tv_nike);
		TextView tv_time = ViewHolder.get(view, R.id.tv_time);
		TextView tv_content = ViewHolder.get(view, R.id.tv_content);
		ImageView iv_first = ViewHolder.get(view, R.id.iv_first);
	
		RelevantInfo rvi=list.get(position);
		User oUser=rvi.getUser();
		UserHelper.inflateUserInfo(mContext, oUser, iv_avatar, null, tv_nike);
		
		// The creation time is parsed with this pattern and turned into a display string by
		// MyDateUtil.
		String time = MyDateUtil.getTimeDynamicString(rvi.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
		CommonUtil.setTextView(tv_time, time);
		UserDynamic ud=rvi.getUd();
		// The image field holds comma-separated paths and only the first is loaded. An empty or
		// null value hides the thumbnail with INVISIBLE.
		if(!TextUtils.isEmpty(ud.getImg())){
			iv_first.setVisibility(View.VISIBLE);
			 ArrayList<String> imgs = (ArrayList<String>) StringUtil.getStringList(ud.getImg(), ",");
			 GlideUtil.loadNormalPicture(mContext, imgs.get(0), iv_first);
		}else{
			iv_first.setVisibility(View.INVISIBLE);
		}
		String type=rvi.getType();
		String content=null;
        // A like shows fixed text and a reply shows its prefix plus getNewCd(). Any other type
        // leaves content null for setTextView.
        if(type.equals(RelevantInfo.TYPE_ZAN)){
        	content="赞了你";
        }else if(type.equals(RelevantInfo.TYPE_OTHER)){
        	content="回复了你："+rvi.getNewCd();
        }
        CommonUtil.setTextView(tv_content, content);
        
		bindOnDefaultClickListener(view, position);
		return view;
	}

}
