/*
 * Abstract base for the app's activities: subclasses supply initView, initListener and initData,
 * and inherit toast helpers, a shared loading dialog and a one-time empty-list placeholder. Each
 * resume clears chat notifications from the status bar and reports to Umeng analytics, and onPause
 * sends the matching pause report. All toast helpers funnel into two private show overloads, which
 * show a short toast on this activity.
 */
package com.norvarex.youyuan.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.applib.controller.HXSDKHelper;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.customview.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * <p>
 * BaseActivity 基类
 * </p>
 */
public abstract class BaseActivity extends FragmentActivity {

	public abstract void initView();

	public abstract void initListener();

	public abstract void initData();

	public LoadingDialog loadingDialog;

	/**
	 * Set once addEmptyDataView has attached a placeholder. After that, both overloads return at
	 * once, even when given a different ListView.
	 */
	public boolean addedEmptyView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logE("BaseActivity", addedEmptyView + "");
	};

	/**
	 * Runs the notifier reset and MobclickAgent.onResume after super, every time the activity
	 * returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// cancel the notification showing in status bar
		HXSDKHelper.getInstance().getNotifier().reset();
		// umeng 统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// umeng 统计
		MobclickAgent.onPause(this);
	}

	/**
	 * <p>
	 * 点击返回
	 * </p>
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	public void onClickLayoutItem(View view) {

	}

	/**
	 * <p>
	 * showToast(message信息)
	 * </p>
	 * 
	 * @param message
	 *            提示信息
	 */
	public void showToast(String message) {
		show(message);
	}

	/**
	 * <p>
	 * showToast 响应结果解析出message并提示
	 * </p>
	 * 
	 * @param json
	 */
	public void showToastMsg(JSONObject json) {
		// optString yields an empty string when the msg key is absent, so show skips the toast
		// rather than display an empty one.
		show(json.optString("msg"));
	}

	/**
	 * <p>
	 * showToast(string 资源编号)
	 * </p>
	 * 
	 * @param resId
	 *            string 资源编号
	 */
	public void showToast(int resId) {
		show(resId);
	}

	public void showToastNoMoreData() {
		show(R.string.no_more);
	}

	public void showToastRequestFail() {
		show(R.string.request_fail);
	}

	public void showToastRefreshFail() {
		show(R.string.refresh_fail);
	}

	/**
	 * A null or empty message is dropped silently; the resource-id overload has no such check.
	 */
	private void show(String message) {
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void show(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void logE(String tag, String msg) {
	}

	/**
	 * 加载样式dialog
	 */
	public void showLoadingDialog() {
		// Created on first use and reused afterwards. dismissLoadingDialog tolerates a dialog that
		// was never created or is already hidden.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
		}
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void addEmptyDataView(Context context, ListView subView) {
		if (!addedEmptyView) {
			// The placeholder is added to the ListView's parent at MATCH_PARENT size, so subView
			// must already sit in a ViewGroup or the cast fails. setEmptyView then lets the
			// ListView show the placeholder whenever its adapter is empty.
			View emptyView = View.inflate(context, R.layout.dlg_no_data, null);
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			((ViewGroup) subView.getParent()).addView(emptyView);
			subView.setEmptyView(emptyView);
			addedEmptyView = true;
		}
	}

	public void addEmptyDataView(Context context, ListView subView, int picId) {
		if (!addedEmptyView) {
			View emptyView = View.inflate(context, R.layout.dlg_no_data, null);
			// Same as the two-argument version, except it first swaps the image in iv_bg_no_data
			// for picId.
			ImageView imageView = (ImageView) emptyView.findViewById(R.id.iv_bg_no_data);
			imageView.setImageResource(picId);
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			((ViewGroup) subView.getParent()).addView(emptyView);
			subView.setEmptyView(emptyView);
			addedEmptyView = true;
		}
	}

}
