/*
 * Looks up users by account number while the user types, and shows the match in a list that holds
 * at most one user. Tapping the match opens that user's profile. A text watcher sends a lookup
 * once the input reaches seven characters, and clears the results when the field is emptied. The
 * reply handler ignores replies for text that is no longer in the field. Otherwise it either shows
 * the single user or shows the empty-result image. The requesting account comes from the user that
 * MyApp stores for the current circle.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.AllSupportAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 根据account号搜索用户
 */
public class SearchActivity extends BaseActivity{
	private EditText et_search;
	private ImageButton clearSearch;
	private ImageView iv_search_null;
	private AllSupportAdapter adapter;
	private List<User> users;
	private ListView listView;
	private User curUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		clearSearch.setVisibility(View.INVISIBLE);
		listView = (ListView) findViewById(R.id.lv_search);
		iv_search_null = (ImageView) findViewById(R.id.iv_search_null);
	}

	@Override
	public void initData() {
		// Here MainActivity.currentCircle is used as a 1-based index, because the stored user list
		// is read at currentCircle - 1. For example, circle 1 reads index 0. The same value is
		// later sent unchanged as groupId.
		curUser = MyApp.getInstance().getUser(MainActivity.currentCircle - 1);
		users = new ArrayList<User>();
		// The adapter wraps the users list, and all later changes to the results go through
		// adapter.clear() and adapter.add().
		adapter = new AllSupportAdapter(this, users);
		listView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
			@Override
			public void onItemClick(int position) {
				User user = (User) adapter.getItem(position);
				Skip.skip(SearchActivity.this, UserInfoActivity.class,
						new Intent().putExtra("account", user.getAccount()));
				// Finishing here means that going back from the profile skips the search screen.
				finish();
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
					// Each keystroke at seven or more characters sends its own request. For
					// example, typing eight characters sends two lookups, and the reply for the
					// seven-character text is then dropped in onSuccess.
					if (s.length() >= 7) {
						getUserByAccount(String.valueOf(s));
					}
				} else {
					// An empty field clears the results and hides the empty-result image, so a
					// blank search shows neither. Any reply still in flight no longer matches the
					// field text and is ignored.
					clearSearch.setVisibility(View.INVISIBLE);
					adapter.clear();
					iv_search_null.setVisibility(View.GONE);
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
		// 点击清空输入框
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.getText().clear();
				CommonUtil.hideSoftInput(SearchActivity.this, et_search);
			}
		});
	}

	/**
	 * Asks the server for the user with the given account, scoped by current circle and requesting
	 * account, and updates the list on the UI from the reply.
	 */
	public void getUserByAccount(final String account) {
		RequestParams params = new RequestParams();
		params.put("groupId", MainActivity.currentCircle);
		params.put("requestAccount", curUser.getAccount());
		params.put("account", account);
		AHC.get("user/getUserAccount", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// 只显示当前输入的结果，先前输入的迟到回复不显示
				if (!account.equals(et_search.getText().toString())) {
					return;
				}
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						User user = JSON.parseObject(response.optString("user"),
								User.class);
						// A returned user is shown only when its groupId equals the current
						// circle. A user from another circle is shown as not found.
						if(user != null && user.getGroupId().intValue() == MainActivity.currentCircle){
							iv_search_null.setVisibility(View.GONE);
							adapter.clear();
							adapter.add(user);
						}else{
							adapter.clear();
							iv_search_null.setVisibility(View.VISIBLE);
						}
					} else {
						adapter.clear();
						iv_search_null.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				// A failed request only shows a toast, and whatever results were listed stay on
				// screen.
				showToastRequestFail();
			}
		});
	}

}
