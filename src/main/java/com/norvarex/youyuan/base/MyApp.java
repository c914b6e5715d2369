/*
 * Application entry point that, on first creation, publishes itself through the static context and
 * instance fields. It then initialises the Baidu map config, the chat SDK helper and the local
 * data helper, in that order. Chat login data and contacts are read and written by delegating to
 * the DemoHXSDKHelper field. Users are read and written by index through AppDataHelper, using the
 * static context. When BaiduMapUtil.haveStarted is already true, onCreate returns before any of
 * this, so context and instance stay unset.
 */
package com.norvarex.youyuan.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.helper.AppDataHelper;
import com.norvarex.youyuan.helper.BaiduMapUtil;

import java.util.Map;

public class MyApp extends Application {

	private static MyApp instance;

	// 全局访问的app 当前context
	public static Context context;

	public static Typeface TEXT_TYPE;

	/**
	 * Returns null until onCreate has passed the haveStarted check.
	 */
	public static MyApp getInstance() {
		return instance;
	}

	// 文字切换字体
	private void loadCustomFront() {
		// Any failure loading the asset font leaves TEXT_TYPE null, so code that uses it must
		// handle null.
		try {
			TEXT_TYPE = Typeface.createFromAsset(getAssets(), "fronts/black_simplified.TTF");
		} catch (Exception e) {
			Log.i("MyApp", "加载第三方字体失败。");
			TEXT_TYPE = null;
		}
	}

	/*------------------------------------ HuanXin-ChatManage begin ----------------------------*/
	public static String currentUserNick = "";

	private DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	public Map<String, com.easemob.chatuidemo.domain.User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, com.easemob.chatuidemo.domain.User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void logout(EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}

	/*------------------------------------ HuanXin-ChatManage end --------------------------*/
	// shared data
	public final String PREF_USERNAME = "username";

	private AppDataHelper dataHelper = new AppDataHelper();

	public User getUser(int index) {
		return dataHelper.getUser(context, index);
	}

	public void setUser(int index, User user) {
		AppDataHelper.setUser(context, index, user);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogManager.logE("MyApp", " onCreate");
		if (BaiduMapUtil.haveStarted) {
			return;
		}

		// 设置通用属性
		context = this;
		instance = this;
		// context is assigned above before hxSDKHelper.onInit, which receives the static field
		// rather than this.
		BaiduMapUtil.initConfig(this);

		// 环信消息管理初始化
		hxSDKHelper.onInit(context);
		dataHelper.onInit();
	}

}
