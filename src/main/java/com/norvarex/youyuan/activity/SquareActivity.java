/*
 * Shows a paged feed of circle posts in a pull-to-refresh list, topped by a header of category
 * icons. getData requests one page. Page 1 replaces the list and later pages are appended, and
 * page then advances so the next pull-up asks for the following page. Pull-down reloads page 1 and
 * pull-up requests the current page, both after a one-second delay. The category icons open a
 * category screen with an index, and a result from the detail screen deletes or replaces one
 * entry.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.SquareAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.bean.SquareInfo;
import com.norvarex.youyuan.helper.Constants;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 圈子动态
 */
public class SquareActivity extends BaseActivity {
	private SquareAdapter adapter;
	private ArrayList<SquareInfo> dataList;
	/**
	 * Holds the next page to request. getData sets it to the target page, and a successful reply
	 * increments it. For example, after page 1 loads, page becomes 2 and a pull-up requests page
	 * 2.
	 */
	private int page;
	private ListView lv_actual;
	private PullToRefreshListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_square);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		// The loading dialog opens before the first request and is dismissed in either getData
		// callback.
		showLoadingDialog();
		View headerView = View.inflate(this, R.layout.header_square, null);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 设置支持上下拉刷新
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		lv_actual = mPullRefreshListView.getRefreshableView();
		// The header is added here, before initData calls setAdapter. Older Android versions
		// reject addHeaderView once an adapter is set, so initView must run first.
		lv_actual.addHeaderView(headerView);
		lv_actual = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(lv_actual);
	}

	@Override
	public void initData() {
		dataList = new ArrayList<SquareInfo>();
		adapter = new SquareAdapter(this, dataList);
		lv_actual.setAdapter(adapter);
		page = 1;
		getData(page);
	}

	@Override
	public void initListener() {
		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
			@Override
			public void onItemClick(int position) {
				SquareInfo si = (SquareInfo) adapter.getItem(position);
				Skip.skip(SquareActivity.this, UserInfoActivity.class, new Intent()
						.putExtra("account", si.getUser().getAccount()));
			}
		});
		// 上下拉监听事件
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The refresh indicator is closed before the request is sent, not when the
						// reply arrives.
						mPullRefreshListView.onRefreshComplete();
						getData(1);
					}
				}, 1000);
				logE("pull", "postDelayed");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
						getData(page);
					}
				}, 1000);
			}
		});
	}

	/**
	 * Maps each of the five category views to an index from 0 to 4. Any other view id leaves the
	 * index at 0.
	 */
	public void onClickSquareCategory(View v){
		int index = 0;
		switch (v.getId()) {
		case R.id.iv_startup:
			index = 0;
			break;
		case R.id.iv_emotion:
			index = 1;
			break;
		case R.id.iv_offer_a_reward:
			index = 2;
			break;
		case R.id.iv_talent:
			index = 3;
			break;
		case R.id.iv_business:
			index = 4;
			break;
		}
		logE("square","index--" + index);
		Skip.skip(this, SquareCategoryActivity.class, new Intent().putExtra("index", index));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK and a non-null intent are applied.
		if (resultCode == RESULT_OK && data!=null) {
			if(requestCode == Constants.REQUEST_CODE_SQUARE_DETAIL){
				boolean delete = data.getBooleanExtra("delete",false);
				// The position defaults to 0 when the extra is missing, and it is used directly as
				// an index into dataList.
				int position = data.getIntExtra("position",0);
				if(delete){
					dataList.remove(position);
				}else{
					// The detail screen returns the edited post under "bean", and it replaces the
					// entry at that position.
					SquareInfo ud = (SquareInfo) data.getSerializableExtra("bean");
					dataList.set(position,ud);
				}
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getData(final int targetPage) {
		// page is set before the request is sent. If a newer call changes page first, the check in
		// onSuccess discards this older reply.
		page = targetPage;
		RequestParams params = new RequestParams();
		params.put("sort", "time");
		params.put("page", page);
		AHC.get("square/getPageSquare", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The dialog is dismissed for every reply, including ones that are then discarded.
				dismissLoadingDialog();
				if (page != targetPage) {// 之后又请求了别的页，丢弃这个回复
					return;
				}
				try {
					String code = response.optString("code");
					logE("code", code);
					logE("page", page + "");
					if (AHC.codeEqualsZero(code)) {
						String liststr = response.optString("list");
						List<SquareInfo> list = JSON.parseObject(liststr,
								new TypeReference<List<SquareInfo>>() {
								});
						if (list != null) {
							// Page 1 replaces the whole list, which keeps a pull-down refresh from
							// duplicating posts. Later pages are appended.
							if (page == 1) {
								dataList.clear();
								dataList.addAll(list);
							} else {
								dataList.addAll(list);
							}
							// The page advances only when a list was parsed, so an empty or failed
							// page is requested again on the next pull-up.
							page++;
							adapter.notifyDataSetChanged();
						}
					} else if (AHC.codeEqualsOne(code) && page != 1) {
						showToastNoMoreData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dismissLoadingDialog();
				// A failure leaves page unchanged, so the next pull-up retries the same page.
				showToastRequestFail();
			}
		});
	}
	
}
