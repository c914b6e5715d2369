/*
 * Lists users near the device's last known location, as returned by the server. The user can
 * narrow the list by typing a prefix of one of each user's comma-separated labels. The users list
 * is the one handed to NearAdapter: getNearList refills it in place so the adapter sees new
 * results, while filtering swaps a separate list into the adapter and an empty query swaps users
 * back. Each outcome of getNearList closes the loading dialog opened in initView. Tapping a row
 * opens that user's profile by account.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.NearAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.helper.BaiduMapUtil;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.Skip;
import com.norvarex.youyuan.utils.StringUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 附近的人
 *
 */
public class NearPersonActivity extends BaseActivity {

	private PullToRefreshListView mPullRefreshListView;
	private ListView lv_actual;
	private EditText query;
	private ImageButton clearSearch;

	/**
	 * Full result list shared with the adapter. It is assigned only in initData and afterwards
	 * changed in place, so the adapter's reference stays valid.
	 */
	private List<User> users;
	private NearAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_near);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {

		// The dialog stays up until getNearList succeeds, fails or finds no location fix.
		showLoadingDialog();

		View headerView = View.inflate(this, R.layout.header_search, null);

		query = (EditText) headerView
				.findViewById(R.id.et_search);
		query.setHint(R.string.search_near_lable);
		clearSearch = (ImageButton) headerView.findViewById(R.id.search_clear);
		clearSearch.setVisibility(View.INVISIBLE);
		((TextView) headerView.findViewById(R.id.tv_explain))
				.setText("查看附近的人，结识身边的朋友");

		((TextView) headerView.findViewById(R.id.tv_lable))
				.setText(R.string.near_people);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_actual = mPullRefreshListView.getRefreshableView();
		lv_actual.addHeaderView(headerView);
		lv_actual = mPullRefreshListView.getRefreshableView();

		registerForContextMenu(lv_actual);

		CommonUtil.hiddenSoftInput(this);
	}

	@Override
	public void initData() {
		users = new ArrayList<User>();
		adapter = new NearAdapter(this, users);
		lv_actual.setAdapter(adapter);
		getNearList();
	}

	@Override
	public void initListener() {

		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {

			@Override
			public void onItemClick(int position) {
				// Reads the row from the adapter's current list, so while a filter is active the
				// account comes from the filtered rows.
				User user = (User) adapter.getItem(position);
				Skip.skip(NearPersonActivity.this, UserInfoActivity.class,
						new Intent().putExtra("account", user.getAccount()));
			}

		});

		// 刷新
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Ends the refresh animation before the request starts; the new
								// rows arrive later in the request callback.
								mPullRefreshListView.onRefreshComplete();
								getNearList();
							}
						}, 1000);
					}
				});

		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				logE("mPullRefreshListView", "sfsfsfsfs");
				CommonUtil.hideSoftInput(NearPersonActivity.this, query);
				// Returning false lets the list still handle the touch, so scrolling works while
				// the keyboard is being hidden.
				return false;
			}
		});

		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
					setFilterData(s);
				} else {
					// An empty query puts the full users list back into the adapter, dropping any
					// filtered list.
					clearSearch.setVisibility(View.INVISIBLE);
					adapter.setList(users);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with length 0, which hides this button and
				// restores the full list.
				query.getText().clear();
				CommonUtil.hideSoftInput(NearPersonActivity.this, query);
			}
		});
	}

	/**
	 * Keeps each user with at least one label word that starts with the typed text, matched
	 * case-sensitively. For example, label "music,travel" with prefix "tr" matches on "travel",
	 * and the break stops the same user from being added twice. Users whose label yields no word
	 * array are skipped.
	 */
	protected void setFilterData(CharSequence prefix) {
		String prefixString = prefix.toString();
		List<User> newValues = new ArrayList<User>();
		for (int i = 0, count = users.size(); i < count; i++) {
			User value = users.get(i);
			String[] words = StringUtil.getStringArray(value.getLable(), ",");
			if (words == null)
				continue;
			for (String newValue : words) {
				if (newValue.startsWith(prefixString)) {
					newValues.add(value);
					break;
				}
			}
		}
		adapter.setList(newValues);
	}

	public void getNearList() {
		// Without a location fix no request is sent. Location updates are started, and the user is
		// asked to refresh.
		if (BaiduMapUtil.getBDLocation() != null) {
			RequestParams params = new RequestParams();
			params.put("longitude", BaiduMapUtil.getLongitude());
			params.put("latitude", BaiduMapUtil.getLatitude());
			params.put("account", MyApp.getInstance().getUser(0).getAccount());
			AHC.get("user/nearbyPeople", params, new AHC.JsonHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						dismissLoadingDialog();
						String code = response.optString("code");
						logE("code", code);
						// Code zero carries a JSON array string under "list". Code one shows the
						// empty-data view. Any other code only closes the dialog.
						if (AHC.codeEqualsZero(code)) {
							String liststr = response.optString("list");
							// fastjson turns the string into User objects. A null result leaves
							// the current rows unchanged.
							List<User> list = JSON.parseObject(liststr,
									new TypeReference<List<User>>() {});
							if (list != null) {
								users.clear();
								users.addAll(list);
								adapter.notifyDataSetChanged();
							}
							logE("getNearList", String.valueOf(adapter.getCount()));
						} else if(AHC.codeEqualsOne(code)){
							addEmptyDataView(NearPersonActivity.this, lv_actual);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String errorResponse, Throwable throwable) {
					dismissLoadingDialog();
					showToastRequestFail();
				}
			});
		} else {
			BaiduMapUtil.start();
			dismissLoadingDialog();
			showToast("刷新试试");
		}
	}
}
