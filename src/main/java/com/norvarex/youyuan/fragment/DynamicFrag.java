/*
 * Shows a paged feed of posts for three circles in one pull-to-refresh list. Each circle has its
 * own list in allList at index circle minus one, and pages holds the next page to load for each
 * circle. initData requests page 1 for all three circles. Pulling down reloads page 1 of the
 * current circle, and pulling up appends its next page. changeDynamicList switches the header
 * image, avatar, reply-count row and adapter list to MainActivity.currentCircle. publishDynamic
 * and DynamicDetailChange edit the current circle's list with posts passed back in an Intent.
 */
package com.norvarex.youyuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.activity.DynamicActivity;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.RelationMeActivity;
import com.norvarex.youyuan.activity.UserInfoActivity;
import com.norvarex.youyuan.adapter.DynamicAdapter;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.LogManager;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.base.ToastManager;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.UserDynamic;
import com.norvarex.youyuan.helper.Constants;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.FileUtil;
import com.norvarex.youyuan.utils.GlideUtil;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicFrag extends PullToRefreshListFragment {
	private DynamicAdapter adapter;
	private List<UserDynamic> closeList;
	private List<UserDynamic> friendList;
	private List<UserDynamic> worldList;
	private List<List<UserDynamic>> allList;
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv_dynamics;
	private ImageView iv_bg_header;
	private LinearLayout ll_new_dynamic;
	private TextView tv_num_new_dynamic;
	private ImageView iv_avatar_bg_dynamic;
	private MainActivity mainActivity;
	/**
	 * Next page to request for each circle, by index circle minus one. getDynamics sets it to the
	 * requested page when sending, and to page plus one when a list comes back.
	 */
	protected int[] pages;
	/**
	 * Header backgrounds, one per circle, in the same index order as allList.
	 */
	private int[] bg = new int[] { R.drawable.bg_user_qin,
			R.drawable.bg_user_you, R.drawable.bg_user_mei };

	/**
	 * Leaves outState untouched and does not call the superclass method.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView();
		initData();
		initListener();
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView() {
		mPullRefreshListView = getPullToRefreshListView();
		// BOTH turns on pull-down and pull-up; initListener uses them to reload page 1 and to load
		// the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		lv_dynamics = mPullRefreshListView.getRefreshableView();
		lv_dynamics.setDivider(null);

		View headerView = View.inflate(getActivity(),
				R.layout.header_dynamic_first_page, null);
		iv_bg_header = (ImageView) headerView.findViewById(R.id.iv_dynamic_header);
		iv_avatar_bg_dynamic = (ImageView) headerView
				.findViewById(R.id.iv_avatar_bg_dynamic);
		ll_new_dynamic = (LinearLayout) headerView
				.findViewById(R.id.ll_new_dynamic);
		tv_num_new_dynamic = (TextView) headerView
				.findViewById(R.id.tv_num_new_dynamic);
		tv_num_new_dynamic.setText(R.string.relation_me);
		ll_new_dynamic.setVisibility(View.GONE);
		// Added before initData sets the adapter, so adapter positions and list positions differ
		// by the header.
		lv_dynamics.addHeaderView(headerView);

		// Starts with circle 1's background and the avatar of the user at index 0;
		// changeDynamicList switches both when the circle changes.
		iv_bg_header.setImageResource(bg[0]);
		User user = MyApp.getInstance().getUser(0);
		GlideUtil.loadNormalAvatar(getActivity(), user.getAvatar(),
				iv_avatar_bg_dynamic);

		registerForContextMenu(lv_dynamics);// 注册一个弹出菜单

	}

	private void initData() {
		mainActivity = (MainActivity) getActivity();
		allList = new ArrayList<List<UserDynamic>>();
		closeList = new ArrayList<UserDynamic>();
		friendList = new ArrayList<UserDynamic>();
		worldList = new ArrayList<UserDynamic>();

		allList.add(closeList);
		allList.add(friendList);
		allList.add(worldList);
		adapter = new DynamicAdapter(getActivity(), allList.get(0));
		lv_dynamics.setAdapter(adapter);
		setListShown(true);
		/**
		 * 此处为第一次获取朋友圈动态信息，同时获取三个圈子的信息(第一页)
		 */
		pages = new int[] { 1, 1, 1 };
		// Circles 1 to 3. Each response fills only its own list, so the three can finish in any
		// order.
		for (int i = 1; i < 4; i++) {
			getDynamics(i, 1);
		}
	}

	/**
	 * Page 1 replaces the circle's list and later pages are appended. Example: after the first
	 * load of circle 2, pages[1] is 2. A pull-up requests page 2, appends it and sets pages[1] to
	 * 3. A pull-down sets pages[1] back to 1 at once, then to 2 when the reply arrives. Code one,
	 * a null list or a parse error leaves pages at the requested page.
	 */
	private synchronized void getDynamics(int circle, int page) {
		final int index = circle - 1;
		pages[index] = page;
		RequestParams params = new RequestParams();
		params.put("account", MyApp.getInstance().getUser(index).getAccount());
		params.put("groupId", circle);
		params.put("page", page);

		AHC.get("dynamic/getDynamicAll", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					LogManager.logE("code", code);
					LogManager.logE("page", page + "");
					if (AHC.codeEqualsZero(code)) {
						String liststr = response.optString("list");
						List<UserDynamic> list = JSON.parseObject(liststr,
								new TypeReference<List<UserDynamic>>() {
								});
						if (list != null) {
							// 刷新1
							if (page == 1) {
								allList.get(index).clear();
								allList.get(index).addAll(list);
							} else {
								// 刷新大于1
								allList.get(index).addAll(list);
							}
							pages[index] = page + 1;
							adapter.notifyDataSetChanged();
						}
					} else if (AHC.codeEqualsOne(code) && page != 1) {
						ToastManager.showToastNoMoreData(getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				ToastManager.showToastRequestFailOnActivity(getActivity());
			}
		});
	}

	@Override
	public void onResume() {
		FileUtil.delete(Constants.DIR_APP_IMAGE);
		// Reads the count again, so a row cleared by the ll_new_dynamic click is hidden when the
		// user comes back.
		refreshRelationMe(MainActivity.currentCircle - 1);
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("DynamicFrag", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adds a post from the Intent's "ud" extra to the top of the current circle's list. If the
	 * extra is absent, nothing changes.
	 */
	public void publishDynamic(Intent data) {
		UserDynamic ud = (UserDynamic) data.getSerializableExtra("ud");
		if (ud != null) {
			allList.get(MainActivity.currentCircle - 1).add(0, ud);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the post at the Intent's "position" extra, which is 0 if absent, in the current
	 * circle's list. The position must be inside that list, or List.set throws
	 * IndexOutOfBoundsException.
	 */
	public void DynamicDetailChange(Intent data) {
		UserDynamic ud = (UserDynamic) data.getSerializableExtra("ud");
		if (ud != null) {
			int position = data.getIntExtra("position", 0);
			allList.get(MainActivity.currentCircle - 1).set(position, ud);
			adapter.notifyDataSetChanged();
		}
	}

	public void changeDynamicList() {
		final int index = MainActivity.currentCircle - 1;
		// The index runs from 0 to 2, matching the three entries of bg.
		iv_bg_header.setImageResource(bg[index]);
		User user = MyApp.getInstance().getUser(index);
		GlideUtil.loadNormalAvatar(getActivity(), user.getAvatar(),
				iv_avatar_bg_dynamic);

		refreshRelationMe(index);
		adapter.setList(allList.get(index));
	}

	/**
	 * Reads the reply count for index 0 to 2 from mainActivity.relationMe. A count above zero
	 * shows the row, for example 3 gives "3条新消息"; zero or less hides it.
	 */
	public void refreshRelationMe(int index) {
		int num = mainActivity.relationMe[index];
		if (num > 0) {
			tv_num_new_dynamic.setText(num + "条新消息");
			ll_new_dynamic.setVisibility(View.VISIBLE);
		} else {
			ll_new_dynamic.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// After one second the spinner stops, page 1 of the current circle is requested
				// and MainActivity is asked for the reply count again.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
						getDynamics(MainActivity.currentCircle, 1);
						mainActivity.getRelationMeNumber();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
						// Uses the stored next page, for example 2 after the first load.
						getDynamics(MainActivity.currentCircle,
								pages[MainActivity.currentCircle - 1]);
					}
				}, 1000);
			}
		});

		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {

			@Override
			public void onItemClick(int position) {
				UserDynamic bean = (UserDynamic) adapter.getItem(position);
				// Opens the profile of the post's author by account.
				Skip.skip(getActivity(), UserInfoActivity.class, new Intent()
						.putExtra("account", bean.getUser().getAccount()));
			}
		});

		iv_avatar_bg_dynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Skip.skip(
						getActivity(),
						DynamicActivity.class,
						new Intent().putExtra(
								"user",
								MyApp.getInstance().getUser(
										MainActivity.currentCircle - 1)));
			}

		});

		ll_new_dynamic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count is cleared before leaving, so the refreshRelationMe call in onResume
				// hides the row on return.
				mainActivity.relationMe[MainActivity.currentCircle - 1] = 0;
				Skip.skip(
						getActivity(),
						RelationMeActivity.class,
						new Intent().putExtra(
								"curUser",
								MyApp.getInstance().getUser(
										MainActivity.currentCircle - 1)));
			}
		});
	}

}
