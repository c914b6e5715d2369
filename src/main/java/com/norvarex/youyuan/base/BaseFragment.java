/*
 * Abstract base for fragments that mirrors the activity helpers: abstract init hooks, toast
 * shortcuts and logging through LogManager. Toasts go through mContext, which nothing here
 * assigns, so until a subclass sets it every toast call does nothing.
 */
package com.norvarex.youyuan.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.norvarex.youyuan.R;

/**
 * <p>
 * BaseFragment基类
 * </p>
 */
public abstract class BaseFragment extends Fragment {

	protected Context mContext;

	protected abstract void initView(View view);

	protected abstract void initListener();

	protected abstract void initData();

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * <p>
	 * 点击返回
	 * </p>
	 * 
	 * @param view
	 */
	public void back(View view) {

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
	 * showToast(string 资源编号)
	 * </p>
	 * 
	 * @param resId
	 *            string 资源编号
	 */
	public void showToast(int resId) {
		show(resId);
	}

	public void showRequestFail() {
		show(R.string.request_fail);
	}

	public void showRefreshFail() {
		show(R.string.refresh_fail);
	}

	private void show(String message) {
		// Skips the toast when the message is empty or when mContext is still null, for example
		// before a subclass has set it.
		if (!TextUtils.isEmpty(message) && mContext != null) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void show(int resId) {
		if (mContext != null) {
			Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public void logE(String tag, String msg) {
		LogManager.logE(tag, msg);
	}

}
