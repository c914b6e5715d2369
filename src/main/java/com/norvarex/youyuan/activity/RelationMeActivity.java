/*
 * Lists the "related to me" records of the current user, loaded page by page from
 * dynamic/getRelevant into a pull-to-refresh list. Pulling down reloads page 1 and replaces the
 * list; pulling up asks for the next page and appends it. After a successful load,
 * dynamic/updateRelevant is called again until it returns code zero, and only then does isUpdate
 * turn true. The title action removes all records on the server after the user confirms, and
 * tapping a row opens that record's dynamic in DynamicDetailActivity.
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
import com.norvarex.youyuan.adapter.RelationMeAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.bean.RelevantInfo;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.UserDynamic;
import com.norvarex.youyuan.customview.DlgDelNormal;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 与我相关
 */
public class RelationMeActivity extends BaseActivity {

	public final int DYNAMIC_DETAIL = -1;

	private RelationMeAdapter adapter;
	private User curUser;
	/**
	 * The adapter holds this same list, so every change here is followed by notifyDataSetChanged.
	 */
	private List<RelevantInfo> dataList;
	/**
	 * Set only by updateRelevant's response; while it is false, each successful page load calls
	 * updateRelevant again.
	 */
	protected boolean isUpdate;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv_actual;
	/**
	 * Next page to request: getRelevant sets it to the target and raises it by one after a
	 * non-null list. After page 1 loads it is 2, so the next pull-up asks for page 2.
	 */
	protected int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_relation_me);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		// The loading dialog closes on the first page-1 response or on any failure.
		showLoadingDialog();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_dynamic);
		// BOTH turns on pull-down reload and pull-up paging.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		lv_actual = mPullRefreshListView.getRefreshableView();

		registerForContextMenu(lv_actual);
	}

	@Override
	public void initData() {
		// curUser from the intent supplies the account and group id for every request here.
		curUser = (User) getIntent().getSerializableExtra("curUser");
		dataList = new ArrayList<>();
		adapter = new RelationMeAdapter(this, dataList);
		lv_actual.setAdapter(adapter);

		page = 1;
		getRelevant(page);
	}

	@Override
	public void initListener() {
		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
			@Override
			public void onItemClick(int position) {
				RelevantInfo relevantInfo = (RelevantInfo) adapter.getItem(position);

				UserDynamic ud = relevantInfo.getUd();
				// The dynamic's user is overwritten with the current user before it is passed on.
				ud.setUser(curUser);
				Skip.skip(RelationMeActivity.this, DynamicDetailActivity.class,
						new Intent().putExtra("ud", ud));
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh indicator is closed after a fixed one-second delay, before the
				// request is even sent, so it never waits for the network.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
						// Always restarts from page 1, which replaces the list when the response
						// arrives.
						getRelevant(1);
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
						getRelevant(page);
					}
				}, 1000);
			}
		});
	}

	/**
	 * The confirm dialog is shown only when the list has rows.
	 */
	public void delRelevant(View view) {
		if (adapter.getCount() > 0) {
			showDelDialog();
		}
	}

	protected void showDelDialog() {
		final DlgDelNormal dlg = new DlgDelNormal(this, R.style.Dialog_NoActionBar);
		dlg.setMessage("确定要删除所以记录吗？");
		dlg.bt_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delRelevant();
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * Deletes all related records on the server for this account and group. On code zero it clears
	 * the adapter; on code one it shows the server's message.
	 */
	private void delRelevant() {
		RequestParams params = new RequestParams();
		params.put("myAccount", curUser.getAccount());
		params.put("groupId", curUser.getGroupId());
		AHC.get("dynamic/delRelevant", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						adapter.clear();
					} else if (AHC.codeEqualsOne(code)) {
						showToastMsg(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToastRequestFail();
			}
		});
	}

	private void getRelevant(int targetPage) {
		page = targetPage;
		RequestParams params = new RequestParams();
		params.put("myAccount", curUser.getAccount());
		params.put("groupId", curUser.getGroupId());
		params.put("page", page);

		AHC.get("dynamic/getRelevant", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					logE("code", code);
					logE("page", page + "");
					if (AHC.codeEqualsZero(code)) {
						// The "list" field is parsed with fastjson; if it is null, the page number
						// and the data stay as they were.
						String liststr = response.optString("list");
						List<RelevantInfo> list = JSON.parseObject(liststr, new TypeReference<List<RelevantInfo>>() {
						});
						if (list != null) {

							if (!isUpdate) {
								updateRelevant();
							}

							// Page 1 replaces the contents and later pages append.
							if (page == 1) {
								dismissLoadingDialog();
								dataList.clear();
								dataList.addAll(list);
							} else {
								dataList.addAll(list);
							}
							page++;
							adapter.notifyDataSetChanged();
						}
					} else if (AHC.codeEqualsOne(code)) {
						// Code one on page 1 closes the loading dialog and leaves the old rows. On
						// later pages it shows "no more data"; the page number is not raised, so
						// the next pull-up asks for the same page again.
						if (page == 1) {
							dismissLoadingDialog();
						} else {
							showToastNoMoreData();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissLoadingDialog();
				showToastRequestFail();
			}
		});
	}

	private void updateRelevant() {
		RequestParams params = new RequestParams();
		params.put("myAccount", curUser.getAccount());
		params.put("groupId", curUser.getGroupId());

		AHC.get("dynamic/updateRelevant", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				String code = response.optString("code");
				if (AHC.codeEqualsZero(code)) {
					isUpdate = true;
				} else {
					isUpdate = false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToastRequestFail();
			}
		});
	}
}
