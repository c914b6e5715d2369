/*
 * Shows the user's contacts for three circles in one list, keeping a separate list per circle in
 * the static allList at index circle minus one. initData builds the three lists, binds the adapter
 * to the first one and requests all three from the server. getfriendList refills one list in
 * place, sorted by a capital letter taken from each nickname. changeFriendList points the adapter
 * at the list for MainActivity.currentCircle. Header rows, the letter side bar, pull-to-refresh
 * and the long-press remark editor all act on whichever list the adapter shows at the time.
 */
package com.norvarex.youyuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.activity.LinkRecordActivity;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.NewFriendActivity;
import com.norvarex.youyuan.activity.UserInfoActivity;
import com.norvarex.youyuan.adapter.ContactsAdapter;
import com.norvarex.youyuan.base.BaseFragment;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.base.ToastManager;
import com.norvarex.youyuan.bean.RelationShip;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.customview.DlgSingleEdit;
import com.norvarex.youyuan.customview.SideBar;
import com.norvarex.youyuan.helper.UserComparator;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.HanyuToPinyin;
import com.norvarex.youyuan.utils.MyMap;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContactFrag extends BaseFragment {
	public static final String TAG = "ContactFrag";
	private View headerView;
	private LinearLayout ll_new_friend;
	private LinearLayout ll_search_friend_link;
	private ContactsAdapter adapter;
	private List<User> closeList;
	private List<User> friendList;
	private List<User> worldList;
	/**
	 * Static and public; index 0, 1 and 2 hold closeList, friendList and worldList, which belong
	 * to circles 1, 2 and 3. initData builds a new one each time it runs.
	 */
	public static List<List<User>> allList;
	private ListView listView;
	private SideBar sideBar;
	private SwipeRefreshLayout swipeLayout;
	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.frag_contacts, null);
		initView(view);
		initData();
		initListener();
		return view;
	}

	@Override
	public void initView(View view) {
		listView = (ListView) view.findViewById(R.id.lv_friends);
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		swipeLayout.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		mainActivity = (MainActivity) getActivity();
		headerView = View.inflate(getActivity(), R.layout.header_my_friends,
				null);
		ll_new_friend = (LinearLayout) headerView
				.findViewById(R.id.ll_new_friend);
		ll_search_friend_link = (LinearLayout) headerView
				.findViewById(R.id.ll_search_friend_link);
		// The header is added before initData sets the adapter, so it takes list position 0 and
		// every entry is shifted by one; the side bar handler makes up for this with
		// getHeaderViewsCount.
		listView.addHeaderView(headerView);
		// Hidden at first because circle 1 is shown first; changeFriendList shows it for circles 2
		// and 3.
		ll_search_friend_link.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		allList = new ArrayList<List<User>>();
		closeList = new ArrayList<User>();
		friendList = new ArrayList<User>();
		worldList = new ArrayList<User>();
		allList.add(closeList);
		allList.add(friendList);
		allList.add(worldList);
		adapter = new ContactsAdapter(getActivity(), allList.get(0));
		listView.setAdapter(adapter);
		// One request per circle; each response fills only its own list by index, so the three
		// replies can arrive in any order.
		getfriendList(1);
		getfriendList(2);
		getfriendList(3);
	}

	@Override
	public void initListener() {
		ll_search_friend_link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Skip.skip(
						getActivity(),
						LinkRecordActivity.class,
						new Intent().putExtra(
								"curUser",
								MyApp.getInstance().getUser(
										MainActivity.currentCircle - 1)));
			}
		});
		ll_new_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Skip.skip(getActivity(), NewFriendActivity.class);
			}
		});
		adapter.setOnClickLongListener(new ContactsAdapter.OnClickLongListener() {

			@Override
			public void onItemLongClick(int position) {
				// The position is passed on so that updateRemark can later change the same row.
				User u = (User) adapter.getItem(position);
				alertInfoDialog(u, position);
			}
		});
		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {

			@Override
			public void onItemClick(int position) {
				User user = (User) adapter.getItem(position);
				if (user != null) {
					Skip.skip(mainActivity, UserInfoActivity.class,
							new Intent().putExtra("account", user.getAccount()));
				}
			}
		});

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// After one second the spinner stops and only the current circle's list is
				// requested again; the other two lists keep their data.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						swipeLayout.setRefreshing(false);
						getfriendList(MainActivity.currentCircle);
					}
				}, 1000);
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String letter) {
				int position = adapter
						.getPositionForSection(letter.charAt(0));
				// A result of -1 is ignored and the list stays where it is. Otherwise the header
				// count is added, because the ListView's positions include the header row.
				if (position != -1) {
					listView.setSelection(position + listView.getHeaderViewsCount());
				}
			}
		});
	}

	/**
	 * Sends the account and group id of the app user stored for the given circle (1 to 3), and on
	 * code zero replaces that circle's list with the response. For example, circle 2 gives index
	 * 1, so getUser(1) is sent and friendList is refilled.
	 */
	public synchronized void getfriendList(int circle) {
		final int index = circle - 1;
		User mUser = MyApp.getInstance().getUser(index);
		RequestParams params = new RequestParams();
		params.put("senderAccount", mUser.getAccount());
		params.put("groupId", mUser.getGroupId());
		AHC.get("rs/friendList", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						String liststr = response.optString("friendList");
						List<User> list = JSON.parseObject(liststr,
								new TypeReference<List<User>>() {
								});
						if (list != null) {
							for (User user : list) {
								// Sort letters must be set on every user before Collections.sort
								// runs with UserComparator.
								String sortLetter = HanyuToPinyin
										.hanziToCapital(user.getNickname());
								user.setSortLetters(sortLetter);
							}
							Collections.sort(list, new UserComparator());
							// The existing list object is cleared and refilled, not replaced,
							// because initData or changeFriendList gave that same object to the
							// adapter. A null parse result leaves the old entries in place.
							allList.get(index).clear();
							allList.get(index).addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				// A failed request only shows a toast; the list keeps its old contents.
				ToastManager.showToastRequestFailOnActivity(getActivity());
			}
		});
	}

	/**
	 * Swaps the shown list to MainActivity.currentCircle and requests nothing new. Index 0 (circle
	 * 1) hides the link-record header row, and indexes 1 and 2 show it.
	 */
	public void changeFriendList() {
		int index = MainActivity.currentCircle - 1;
		if (index != 0) {
			ll_search_friend_link.setVisibility(View.VISIBLE);
		} else {
			ll_search_friend_link.setVisibility(View.GONE);
		}
		adapter.setList(allList.get(index));
	}

	// 设置备注
	private void updateRemark(final RelationShip rs, final int position) {
		// On success, the local row takes the new remark, so the list shows it without reloading.
		// The list is not re-sorted.
		Map<String, String> map = MyMap.getValueMap(rs);
		RequestParams params = new RequestParams(map);
		AHC.get("user/updateRemark", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						((User) adapter.getItem(position)).setRemark(rs
								.getRemark());
						adapter.notifyDataSetChanged();
					} else {
						// Any code other than zero shows the server's msg field as a toast and
						// leaves the row unchanged.
						ToastManager.showToast(getActivity(),
								response.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ToastManager.showToastRequestFailOnActivity(getActivity());
			}
		});
	}

	private void alertInfoDialog(final User u, final int position) {
		if (u != null) {
			final DlgSingleEdit dlg = new DlgSingleEdit(getActivity(),
					R.style.Dialog_NoActionBar);
			dlg.setMyTitle("修改备注");
			dlg.et_info.setText(u.getNickname());
			dlg.bt_positive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String remark = dlg.et_info.getText().toString();
					// Empty text sends nothing, but the dialog is dismissed in either case.
					if (!TextUtils.isEmpty(remark)) {
						RelationShip rs = new RelationShip();
						// The sender is the app user of the current circle and the receiver is the
						// contact that was pressed.
						rs.setSenderAccount(MyApp.getInstance()
								.getUser(MainActivity.currentCircle - 1)
								.getAccount());
						rs.setReceiverAccount(u.getAccount());
						rs.setRemark(remark);
						updateRemark(rs, position);
					}
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}
}
