/*
 * Shows a paged list of one user's dynamics, fetched from dynamic/getPersonDynamic. A loaded page
 * 1 replaces the list and later pages are appended. The page field tracks which page to request
 * next: pull-down resets it to 1 and pull-up reuses it. The title's right image appears only for
 * the logged-in user's own dynamics. An item edited in DynamicDetailActivity comes back through
 * onActivityResult and replaces its entry in place.
 */
package com.norvarex.youyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.DynamicAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.UserDynamic;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicActivity extends BaseActivity {
	
	/**
	 * The next page to fetch. getDynamics sets it to its argument, then increments it after each
	 * successful non-null page, so it is 2 once the first load succeeds.
	 */
	protected int page;
	private User user;
	private DynamicAdapter adapter;
	private List<UserDynamic> udList;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv_actual;
	private ImageView iv_title_bar_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dynamic);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		// Shown before the first request and dismissed in getDynamics only when page 1 gets an
		// answer or the request fails.
		showLoadingDialog();
		iv_title_bar_right = (ImageView) findViewById(R.id.iv_base_title_right_image);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_dynamic);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		lv_actual = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(lv_actual);
	}

	@Override
	public void initData() {
		user = (User) getIntent().getSerializableExtra("user");
		udList = new ArrayList<UserDynamic>();
		adapter = new DynamicAdapter(this, udList);
		// The right title image, which opens RelationMeActivity, is shown only when the viewed
		// user's main account equals the logged-in user's.
		if(user.getMainAccount().equals(MyApp.getInstance().getUser(0).getMainAccount())){
			iv_title_bar_right.setVisibility(View.VISIBLE);
		}else{
			iv_title_bar_right.setVisibility(View.GONE);
		}
		lv_actual.setAdapter(adapter);
		page = 1;
		getDynamics(page);
	}

	@Override
	public void initListener() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The refresh indicator closes after a one-second delay, before the
						// request is sent, so it does not wait for the response.
						mPullRefreshListView.onRefreshComplete();
						// Pull-down restarts at page 1, so the loaded data replaces the list
						// instead of being appended.
						getDynamics(1);
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
						// Pull-up requests the stored next page; after pages 1 and 2 have loaded,
						// this asks for page 3.
						getDynamics(page);
					}
				}, 1000);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK && null != data){
			if(requestCode == DynamicDetailActivity.RESULT_CODE_UP_DYNAMIC){
				UserDynamic ud = (UserDynamic) data.getSerializableExtra("ud");
				int position = data.getIntExtra("position", 0);
				// The edited item replaces the old one in place; position defaults to 0 when the
				// result has no "position" extra.
				udList.set(position, ud);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onClickTitleRightLayout(View v){
		Skip.skip(this, RelationMeActivity.class, new Intent().putExtra("curUser", user));
	}

	/**
	 * 获取用户动态信息
	 * */
	private void getDynamics(final int targetPage) {
		page = targetPage;
		RequestParams params = new RequestParams();
		params.put("account", user.getAccount());
		params.put("lookUser", user.getAccount());
		params.put("groupId", user.getGroupId());
		params.put("page", page);
		AHC.get("dynamic/getPersonDynamic", params, new AHC.JsonHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					logE("code", code);
					logE("page", page + "");
					if (AHC.codeEqualsZero(code)) {
						String liststr = response.optString("list");
						List<UserDynamic> list = JSON.parseObject(liststr, new TypeReference<List<UserDynamic>>() {
						});
						if (list != null) {
							// A loaded page 1 replaces the whole list, which also covers a
							// pull-down after later pages were appended.
							if (page == 1) {
								dismissLoadingDialog();
								udList.clear();
								udList.addAll(list);
							} else {
								udList.addAll(list);
							}
							// Page only advances after data arrives, so a failed or empty request
							// leaves it unchanged and the next pull-up asks for the same page
							// again.
							page++;
							adapter.notifyDataSetChanged();
						}
					} else if (AHC.codeEqualsOne(code)) {
						// Code one means no data: on page 1 an empty view is added to the list,
						// and on later pages a no-more-data toast appears.
						if (page == 1) {
							dismissLoadingDialog();
							addEmptyDataView(DynamicActivity.this, lv_actual);
						} else {
							showToastNoMoreData();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				dismissLoadingDialog();
				showToastRequestFail();
			}
		});
	}
}
