/*
 * Shows a fixed list of users who gave a like, taken from the serialized "userList" intent extra,
 * under a title that counts them. Tapping a row opens UserInfoActivity for that user's account.
 * Pull-to-refresh is turned off and no request is made, so the list shows only what the caller
 * passed in.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.AllSupportAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.utils.Skip;

import java.util.List;

/**
 * 赞列表
 * 
 */
public class AllSupportActivity extends BaseActivity {

	private AllSupportAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv_actual;
	private List<User> list;
	private TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_support_all);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// DISABLED mode makes the pull-to-refresh view behave as a plain list.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_actual = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(lv_actual);
	}

	@Override
	public void initData() {
		// If the extra is absent, the title keeps its layout text and no adapter is created, and
		// initListener checks for that.
		list = (List<User>) getIntent().getSerializableExtra("userList");
		if(list!=null){
			// For three users the title reads "3个人点了赞".
			tv_title.setText(list.size() + "个人点了赞");
			adapter = new AllSupportAdapter(this, list);
			lv_actual.setAdapter(adapter);
		}
	}

	@Override
	public void initListener() {
		// 没有传入用户列表时不会创建适配器
		if (adapter == null) {
			return;
		}
		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
			public void onItemClick(int position) {
				User user = (User) adapter.getItem(position);
				// Only the user's account is passed on, under the "account" key.
				Skip.skip(AllSupportActivity.this, UserInfoActivity.class, new Intent().putExtra("account", user.getAccount()));
			};
		});
	}
}
