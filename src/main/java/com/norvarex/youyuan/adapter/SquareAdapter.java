/*
 * Binds each square post into a row showing the author, a label, a tag icon, the relative time, an
 * optional address, the content, up to three images, the demand text and a like count. At bind
 * time the row checks whether the current user's account is in the post's user list and marks
 * tv_zan selected if so. Tapping tv_zan calls the add or delete endpoint. On success it edits that
 * user list in place and calls notifyDataSetChanged, so every row rebinds with the new count and
 * state. curUser is loaded on the first getView and then shared by the click handlers and the
 * request callbacks.
 */
package com.norvarex.youyuan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.activity.SquareDetailActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.SquareInfo;
import com.norvarex.youyuan.bean.SupportNumber;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.helper.Constants;
import com.norvarex.youyuan.helper.UserHelper;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.MyDateUtil;
import com.norvarex.youyuan.utils.MyMap;
import com.norvarex.youyuan.utils.StringUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SquareAdapter extends BaseListAdapter<SquareInfo>{
	/**
	 * Position-matched with tagRes: a type equal to types[i] shows tagRes[i].
	 */
	private String []types;
	private int []tagRes;
	public SquareAdapter(Context mContext, List<SquareInfo> list) {
		super(mContext, list);
		types = mContext.getResources().getStringArray(R.array.square_titles);
		// These icons must follow the order of the square_titles array, since the only link
		// between them is their index.
		tagRes = new int[]{R.drawable.ic_tag_start,R.drawable.ic_tag_emotion,R.drawable.ic_tag_help,R.drawable.ic_tag_talent,R.drawable.ic_tag_business};
	}

	/**
	 * Fetched lazily in getView. It is read by the like check and by both request callbacks, which
	 * all run after the first bind.
	 */
	private User curUser;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused, so no view state
		// carries over from an earlier row.
		convertView = mInflater.inflate(R.layout.item_square, null, false);
		ImageView iv_avatar= ViewHolder.get(convertView, R.id.iv_avatar); 
		TextView tv_nike= ViewHolder.get(convertView, R.id.tv_nike);
		TextView tv_lable= ViewHolder.get(convertView, R.id.tv_lable);
		ImageView iv_tag= ViewHolder.get(convertView, R.id.iv_tag);
		TextView tv_time= ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_location= ViewHolder.get(convertView, R.id.tv_location);
		TextView tv_content= ViewHolder.get(convertView, R.id.tv_content);
		GridView gv_images= ViewHolder.get(convertView, R.id.gv_item_active); 
		TextView tv_demand= ViewHolder.get(convertView, R.id.tv_demand);
		TextView tv_zan= ViewHolder.get(convertView, R.id.tv_zan);
		final SquareInfo bean = list.get(position);
		User user = bean.getUser();
		UserHelper.inflateUserInfo(mContext, user, iv_avatar, null, tv_nike);
		// getType() must be non-null because it is dereferenced.
		if(bean.getType().equals("求助")){
			// For posts of type "求助" the label is read as a reward amount, so a label "50" shows
			// as "赏金50元". Other types show the label as is.
			CommonUtil.setTextView(tv_lable, "赏金"+bean.getLable()+"元");
		}else{
			CommonUtil.setTextView(tv_lable,bean.getLable());
		}
		String type = bean.getType();
		// This is a linear scan where the first match wins. A type with no match leaves the tag
		// image at the layout default.
		for (int i = 0; i < types.length; i++) {
			if(type.equals(types[i])){
				iv_tag.setImageResource(tagRes[i]);
				break;
			}
		}
		if(curUser==null){
			curUser = MyApp.getInstance().getUser(2);
		}
		// createTime is handed to MyDateUtil with the pattern yyyy-MM-dd HH:mm:ss, so the stored
		// value is expected in that form.
		String time = MyDateUtil.getTimeDynamicString(bean.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
		CommonUtil.setTextView(tv_time, time);
		if(TextUtils.isEmpty(bean.getAddress())){
			tv_location.setVisibility(View.GONE);
		}else{
			tv_location.setVisibility(View.VISIBLE);
			tv_location.setText(bean.getAddress());
		}
		CommonUtil.setTextView(tv_content, bean.getContent());
		// The like count is the size of the user list, and a null list counts as 0.
		int num= bean.getUserList()==null?0:bean.getUserList().size();
		tv_zan.setText(String.valueOf(num));
		//判断是否已经给自己点了赞
		boolean isZan = false;
		if(bean.getUserList() !=null){
			String account = curUser.getAccount();
			// There is no break, so the whole list is scanned. Any entry whose account equals the
			// current one marks the row as liked.
			for(User u : bean.getUserList()){
				if(u.getAccount().equals(account)){
					isZan = true;
				}
			}
		}
		tv_zan.setSelected(isZan);
		// imgUrl is split on commas. A null result hides the image grid entirely.
		List<String> imgs = StringUtil.getStringList(bean.getImgUrl(), ",");
		if(imgs==null){
			gv_images.setVisibility(View.GONE);
		}else{
			tv_content.setMinLines(0);
			gv_images.setVisibility(View.VISIBLE);
			final List<String> list;
			// The grid shows at most the first three images. subList is a view of imgs, and
			// allList keeps the full list so the viewer can page through every image.
			if(imgs.size()>3){
				list = imgs.subList(0, 3);
			}else{
				list = imgs;
			}
			SquareImgAdapter adapterImages = new SquareImgAdapter(mContext, list);
			adapterImages.allList = imgs;
			gv_images.setAdapter(adapterImages);
		}
		tv_demand.setText(bean.getDemand());

		// This captures the liked state at bind time. After a successful request
		// notifyDataSetChanged rebinds the row, which sets a new listener with the updated state.
		final boolean isSupport = tv_zan.isSelected();
		bindOnDefaultClickListener(iv_avatar, position);
		tv_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The request carries type "1", the current account and the post id. MyMap turns
				// these into query parameters.
				SupportNumber sn = new SupportNumber();
				sn.setType("1");
				sn.setAccount(curUser.getAccount());
				sn.setId(bean.getsId());
				if(isSupport){
					cancleSupport(sn,bean);
				}else{
					addSupport(sn,bean);
				}
			}
		});
		// Requires mContext to be an Activity because of the cast. The position extra lets the
		// result handler find the row this post came from.
		tv_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity)mContext).startActivityForResult(new Intent(mContext, SquareDetailActivity.class).putExtra("bean",bean).putExtra("position", position), Constants.REQUEST_CODE_SQUARE_DETAIL);
			}
		});
		return convertView;

	}

	/**
	 * Sends the unlike request. Only a zero code changes local data; any other code shows the
	 * server's message.
	 */
	protected void cancleSupport(SupportNumber sn, final SquareInfo bean) {
		Map<String, String> map = MyMap.getValueMap(sn);
		RequestParams params = new  RequestParams(map);
		AHC.get("support/deleteSupportNumber", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if(AHC.codeEqualsZero(code)){
						List<User> userList = bean.getUserList();
						if(userList!=null){
							String account = curUser.getAccount();
							for(User u : userList){
								if(u.getAccount().equals(account)){
									// The break right after remove is required, because continuing
									// the for-each over a list just changed would throw
									// ConcurrentModificationException. Only the first entry with
									// the matching account is removed.
									userList.remove(u);
									notifyDataSetChanged();
									break;
								}
							}
						}
					}else{
						showToastMsg(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
			// A transport or HTTP failure leaves the bean untouched and shows a generic failure
			// toast.
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				showToastRequestFail();
			};
		});
	}

	/**
	 * Sends the like request. On a zero code it appends curUser to the post's user list, creating
	 * the list when it is null, then refreshes all rows.
	 */
	protected void addSupport(SupportNumber sn, final SquareInfo bean) {
		Map<String, String> map = MyMap.getValueMap(sn);
		RequestParams params = new  RequestParams(map);
		AHC.get("support/addSupportNumber", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if(AHC.codeEqualsZero(code)){
						List<User> userList = bean.getUserList();
						if(userList==null){
							List<User> newUserlist = new ArrayList<User>();
							newUserlist.add(curUser);
							bean.setUserList(newUserlist);
							notifyDataSetChanged();
						}else{
							bean.getUserList().add(curUser);
							notifyDataSetChanged();
						}
					}else{
						showToastMsg(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				showToastRequestFail();
			};
		});
	}
}
