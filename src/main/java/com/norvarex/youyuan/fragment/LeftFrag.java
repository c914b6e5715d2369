/*
 * Drives the left-side panel, which shows the current circle's user (avatar, nickname, account),
 * three circle switch rows and a request badge for each circle. onCreateView inflates the layout,
 * initView binds the views and click listeners, refreshUI fills in the user data, and showSelected
 * highlights the active icon. Row clicks go through switchCircle. For the circle already shown it
 * calls mainActivity.toggle(); otherwise it tells MainActivity to change circle and redraws.
 * curIndex is a 1-based circle number (1 close, 2 friend, 3 world), while the icon and badge
 * arrays are 0-based, so callers subtract one.
 */
package com.norvarex.youyuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.SettingActivity;
import com.norvarex.youyuan.activity.UserInfoActivity;
import com.norvarex.youyuan.base.LogManager;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.helper.UserHelper;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.Skip;

/**
 * 左侧Frag控制类
 * 包含当前用户信息
 * 切换圈子的控件
 */
public class LeftFrag extends Fragment {
	// 请求还在的绘制
	private ImageView[] iv_reqs = new ImageView[3];

	// 头像
	private ImageView iv_avater;

	// 提示
	private ImageView iv_notify_avatar;

	// 在圈子中显示的名字
	private TextView tv_nike;

	// 花账号
	private TextView tv_account;

	// 圈子的三个图标
	private ImageView[] iv_circles;

	// 推出按钮
	private LinearLayout rl_exit;

	/**
	 * Row containers; clicking them passes circle 1, 2 or 3 to switchCircle.
	 */
	private RelativeLayout rl_close, rl_friend, rl_world;

	/**
	 * Assigned in onCreateView after initView; refreshUI passes it to UserHelper, so it must be
	 * set before the first refreshUI.
	 */
	private MainActivity mainActivity;

	// 当前的用户
	private User user;
	
	/*
	 * 记录当前显示的圈子
	 */
	protected int curIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_* attributes in frag_left are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.frag_left, null);
		initView(view);
		// This must come before refreshUI below, which hands mainActivity to
		// UserHelper.inflateUserInfo.
		mainActivity  = (MainActivity) getActivity();
		// Starts on circle 1. initView already selected icon 0, and showSelected(curIndex - 1)
		// repeats that from curIndex.
		curIndex = 1;
		refreshUI();
		showSelected(curIndex - 1);
		return view;
	}

	/*
	 * 刷新用户信息
	 */
	public void refreshUI() {
		// The user is chosen by MainActivity.currentCircle, not curIndex, so the two need to
		// agree; currentCircle 2 fetches slot 1.
		user =  MyApp.getInstance().getUser(MainActivity.currentCircle-1);
		LogManager.logE("nike",user.getNickname());
		UserHelper.inflateUserInfo(mainActivity, user, iv_avater, null,
				tv_nike);
		CommonUtil.setTextView(tv_account, user.getAccount());
		// The notify icon shows only when the user has no avatar, null or empty.
		if (TextUtils.isEmpty(user.getAvatar())) {
			iv_notify_avatar.setVisibility(View.VISIBLE);
		} else {
			iv_notify_avatar.setVisibility(View.GONE);
		}
	}


	private void initView(View view) {
		iv_avater = (ImageView) view.findViewById(R.id.iv_avatar);
		iv_notify_avatar = (ImageView) view.findViewById(R.id.iv_notify_nike);
		iv_reqs[0] = (ImageView) view.findViewById(R.id.iv_req_close);
		iv_reqs[1] = (ImageView) view.findViewById(R.id.iv_req_friend);
		iv_reqs[2] = (ImageView) view.findViewById(R.id.iv_req_world);
		tv_nike = (TextView) view.findViewById(R.id.tv_nike);
		tv_account = (TextView) view.findViewById(R.id.tv_le_account);
		iv_circles = new ImageView[3];
		iv_circles[0] = (ImageView) view.findViewById(R.id.iv_left_close);
		iv_circles[1] = (ImageView) view.findViewById(R.id.iv_left_friend);
		iv_circles[2] = (ImageView) view.findViewById(R.id.iv_left_world);
		rl_exit = (LinearLayout) view.findViewById(R.id.rl_exit);

		rl_close = (RelativeLayout) view.findViewById(R.id.rl_close);
		rl_friend = (RelativeLayout) view.findViewById(R.id.rl_friend);
		rl_world = (RelativeLayout) view.findViewById(R.id.rl_world);
		showSelected(0);
		// user is read at click time, so the account sent is whichever one refreshUI loaded last.
		iv_avater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Skip.skip(getActivity(), UserInfoActivity.class,
						new Intent().putExtra("account", user.getAccount()));
			}
		});
		rl_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Skip.skip(getActivity(), SettingActivity.class);

			}
		});

		rl_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switchCircle(1);
			}

		});

		rl_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switchCircle(2);
			}

		});

		rl_world.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switchCircle(3);
			}
		});
	}

	/**
	 * 根据右侧圈子的选择情况,切换圈子的显示
	 * @param circle
	 */
	private void switchCircle(int circle) {

		// Tapping the circle already shown reloads nothing and only calls mainActivity.toggle().
		if (curIndex == circle) {

			mainActivity.toggle();
		} else {
			// MainActivity is updated first, then the icons, and refreshUI runs last because it
			// reads MainActivity.currentCircle rather than curIndex.
			curIndex = circle;
			mainActivity.changeCircle(curIndex);
			showSelected(curIndex - 1);
			refreshUI();
		}
	}

	/**
	 * 根据选中的index绘制图标
	 * @param index
	 */
	private void showSelected(int index) {
		// Exactly one icon is selected for an index of 0–2; any other index clears them all.
		for (int j = 0; j < iv_circles.length; j++) {
			if (j == index) {
				iv_circles[j].setSelected(true);
			} else {
				iv_circles[j].setSelected(false);
			}
		}
	}

	/**
	 * 根据request,决定是否显示,用户提醒有新的请求还留有,需要处理
	 * @param haveReqs
	 * @param relationMe
	 */
	public void refreshReqNotify(boolean[] haveReqs , int[] relationMe) {
		// Both arrays need at least three entries: 0 close, 1 friend, 2 world. A badge shows when
		// that circle has a pending request or a positive relationMe count. For example, haveReqs
		// {false,true,false} with relationMe {0,0,2} shows badges 1 and 2 and hides badge 0.
		for (int i = 0; i < 3; i++) {
			if (haveReqs[i] || relationMe[i] > 0) {
				iv_reqs[i].setVisibility(View.VISIBLE);
			} else {
				iv_reqs[i].setVisibility(View.GONE);
			}
		}
	}

}
