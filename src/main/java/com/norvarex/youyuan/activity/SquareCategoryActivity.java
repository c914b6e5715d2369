/*
 * Lists the square posts of one type, picked by the "index" extra from the square_titles array, in
 * a pull-to-refresh list that loads page by page from square/getPageSquare. initData starts
 * getData at page 1, a pull-down reloads page 1, and a pull-up asks for the next page. page holds
 * the next page to fetch and advances after each loaded page. udList is shared with the adapter,
 * and onActivityResult edits it in place when the detail screen reports a deleted or updated post,
 * or when a newly published post comes back, then refreshes the adapter.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import com.norvarex.youyuan.utils.FileUtil;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SquareCategoryActivity extends BaseActivity {
	private int index;
	protected int page;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv_actual;
	private String[] types;
	private TextView tv_title;
	private SquareAdapter adapter;
	private List<SquareInfo> udList;
	/**
	 * Request code for the publish screen; onActivityResult matches it to insert the returned post
	 * at the top.
	 */
	private int requestCode_PUBLISH_SQUARE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_square_category);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		// The dialog stays up until the first reply or failure of getData reaches
		// dismissLoadingDialog.
		showLoadingDialog();
		tv_title = (TextView) findViewById(R.id.tv_title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables both gestures handled in initListener: pull-down reloads page 1 and pull-up
		// loads the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		lv_actual = mPullRefreshListView.getRefreshableView();
		lv_actual = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(lv_actual);
	}

	@Override
	protected void onResume() {
		// Each time the screen comes back to the foreground, the app's image directory is deleted
		// through FileUtil.
		FileUtil.delete(Constants.DIR_APP_IMAGE);
		super.onResume();
	}

	@Override
	public void initData() {
		types = getResources().getStringArray(R.array.square_titles);
		// The index must fall within square_titles, because it picks both the title here and the
		// type sent with every request; it defaults to 0 when the extra is missing.
		index = getIntent().getIntExtra("index", 0);
		tv_title.setText(types[index]);
		udList = new ArrayList<>();
		adapter = new SquareAdapter(this, udList);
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
				Skip.skip(SquareCategoryActivity.this, UserInfoActivity.class, new Intent().putExtra("account", si.getUser().getAccount()));
			}
		});
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh indicator is closed after a one-second delay and the reload starts
				// right after, so the rows change only when the reply arrives.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
						getData(1);
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
						// A successful load has already advanced page to the next unloaded page,
						// so pull-up fetches the following one.
						getData(page);
					}
				}, 1000);
			}
		});
	}

	public void publishSquare(View v) {
		startActivityForResult(new Intent(this, SquarePublishActivity.class).putExtra("type", types[index]).putExtra("index", index), requestCode_PUBLISH_SQUARE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The detail screen returns the row position, which defaults to 0 if absent; a delete
			// flag removes that row, otherwise the returned bean replaces it.
			if (requestCode == Constants.REQUEST_CODE_SQUARE_DETAIL && data != null) {
				boolean delete = data.getBooleanExtra("delete", false);
				int position = data.getIntExtra("position", 0);
				if (delete) {
					udList.remove(position);
				} else {
					SquareInfo ud = (SquareInfo) data.getSerializableExtra("bean");
					udList.set(position, ud);
				}
				adapter.notifyDataSetChanged();
			}
			if (requestCode == requestCode_PUBLISH_SQUARE && data != null) {
				SquareInfo si = (SquareInfo) data.getSerializableExtra("squareinfo");
				// A newly published post goes to the top without a reload, so the page counter is
				// not changed.
				udList.add(0, si);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets page to the target before the request. A reply to an older request, after page has
	 * moved on, is dropped. A reply with code zero and a parsed list replaces the rows when page
	 * is 1 and appends them otherwise, then advances page.
	 */
	private synchronized void getData(final int targetPage) {
		page = targetPage;// 将目的页赋值给成员page

		RequestParams params = new RequestParams();
		params.put("type", types[index]);
		params.put("page", page);

		AHC.get("square/getPageSquare", params, new AHC.JsonHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// This runs before the staleness check, so even a dropped reply closes the loading
				// dialog.
				dismissLoadingDialog();
				// For example, after pages 1 and 2 have loaded, page is 3; a pull-down then sets
				// page to 1, so a late reply for page 3 finds 1 != 3 and is ignored.
				if (page != targetPage) {// 之后又请求了别的页，丢弃这个回复
					return;
				}
				try {
					String code = response.optString("code");
					logE("code", code);
					logE("page", page + "");
					if (AHC.codeEqualsZero(code)) {
						String liststr = response.optString("list");
						List<SquareInfo> list = JSON.parseObject(liststr, new TypeReference<List<SquareInfo>>() {
						});
						if (list != null) {
							// Only the first page clears the old rows, so a pull-down reload
							// replaces the list instead of duplicating it.
							if (page == 1) {
								udList.clear();
								udList.addAll(list);
							} else {// 不是第一页就直接添加到list
								udList.addAll(list);
							}
							page++;// 页数向前进一
							adapter.notifyDataSetChanged();
						}
					} else if (AHC.codeEqualsOne(code)) {
						if (page == 1) {
							addEmptyDataView(SquareCategoryActivity.this, lv_actual);
						} else {
							showToastNoMoreData();
						}
					}
				} catch (Exception e) {
					// Parse errors are printed and leave udList and page unchanged.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissLoadingDialog();
				// page stays at the target, so a later pull-up retries the same page.
				showToastRequestFail();
			}
		});
	}

}
