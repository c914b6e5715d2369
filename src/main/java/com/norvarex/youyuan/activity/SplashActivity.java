/*
 * Startup screen that fades in and then branches on the saved first-launch flag. On a first launch
 * it waits one second, shows a guide pager with a page indicator, and clears the flag. Otherwise
 * it reads the saved account and password; if either is empty it opens the login screen after one
 * second. If both are set, it posts a server login and starts a three-second countdown. Whichever
 * finishes first decides the outcome: when the countdown wins it sets loginTimeOut, so a later
 * server reply is ignored. A successful server login goes on to log into the chat service and open
 * MainActivity; every failure path opens LoginActivity.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.TestFragmentAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.helper.AppDataHelper;
import com.norvarex.youyuan.helper.SharedPreferencesHelper;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.MyMap;
import com.viewpagerindicator.CirclePageIndicator;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Used both as the fade-in duration and as the delay before showing the pager or the login
	 * screen.
	 */
	private static final int SLEEP_TIME = 1000;
	private static final long MAX_LOGIN_TIME = 3000;
	private boolean isFirstLogin;
	private LinearLayout ll_pager;
	private ImageView iv_splash;
	private RelativeLayout rl_root;
	private CountDownTimer loginTimer;
	/**
	 * Set only by the countdown's onFinish. Once true, both server login callbacks do nothing.
	 */
	private boolean loginTimeOut;
	protected String account;
	protected String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		ll_pager = (LinearLayout) findViewById(R.id.ll_pager);
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
	}

	@Override
	public void initData() {

		// Read here in initData and used in onStart, which relies on onCreate running before
		// onStart.
		isFirstLogin = SharedPreferencesHelper.isFirstLogin(this);
		logE("isFirstLogin", String.valueOf(isFirstLogin));
		// 渐变展示启动屏
		AlphaAnimation animation = new AlphaAnimation(0.8f, 1.0f);
		animation.setDuration(SLEEP_TIME);
		rl_root.startAnimation(animation);
	}

	@Override
	public void initListener() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(isFirstLogin){
			new Thread(new Runnable() {
				@Override
				public void run() {
					//让启动界面停留一段时间
					try{
						Thread.sleep(SLEEP_TIME);
						// The views are changed through runOnUiThread because this code runs on
						// the background thread after the sleep.
						runOnUiThread(new Runnable() {
							public void run() {
								iv_splash.setVisibility(View.GONE);
								ll_pager.setVisibility(View.VISIBLE);
								SharedPreferencesHelper.putFirstLogin(SplashActivity.this, false);
								ViewPager mPager = (ViewPager)findViewById(R.id.pager);
								TestFragmentAdapter mAdapter = new TestFragmentAdapter(getSupportFragmentManager());
								mPager.setAdapter(mAdapter);
								CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
								indicator.setViewPager(mPager);
							}
						});
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}else{
			account = SharedPreferencesHelper.getAccount(this);
			password = SharedPreferencesHelper.getPassword(this);
			boolean ifCanLogin = true;
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				ifCanLogin = false;
			}
			if(ifCanLogin){
				// 启动定时功能（重新回到前台时登录已在进行）
				if (loginTimer == null) {
					// The request is sent before loginTimer is assigned on the next line. The
					// login callbacks call loginTimer.cancel(), so they depend on that assignment
					// having happened.
					startAutoLogin();
					// Counts down 3000 ms in 1000 ms ticks, so onTick logs a few times before
					// onFinish fires.
					loginTimer = new LoginTimeCount(MAX_LOGIN_TIME, 1000);
					loginTimer.start();
				}
			}else{
				new Thread(new Runnable() {
					@Override
					public void run() {
						//让启动界面停留一段时间
						try{
							Thread.sleep(SLEEP_TIME);
							skipToLogin();
						}catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * An account of exactly 7 characters is sent as the account, and one of 11 characters as the
	 * telephone. Any other length fills neither field, so only the password is sent.
	 */
	protected void startAutoLogin() {
		User user = new User();
		if(account.length() == 7){
			user.setAccount(account);
		}else if(account.length() == 11){
			user.setTelephone(account);
		}
		user.setPassword(password);
		// The User is turned into a string map through MyMap, and that map becomes the form
		// parameters.
		Map<String, String> valueMap = MyMap.getValueMap(user);
		RequestParams reqparams = new RequestParams(valueMap);
		AHC.post("user/login", reqparams, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (!loginTimeOut) {
					// Cancelling the countdown first stops its onFinish from opening the login
					// screen as well.
					loginTimer.cancel();
					try {
						String code = response.optString("code");
						if (AHC.codeEqualsZero(code)) {
							// initUsers stores the users from the reply. The chat login then uses
							// the account of the first stored user together with the saved
							// password.
							if (AppDataHelper.initUsers(SplashActivity.this, response, account, password)) {
								loginCallBack(MyApp.getInstance().getUser(0).getAccount(), password);
							} else {
								showToastMsg(response);
								skipToLogin();
							}
						} else {
							showToastMsg(response);
							skipToLogin();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception while reading the reply falls back to the login screen.
						skipToLogin();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				// 超时后登录页已由定时器打开
				if (!loginTimeOut) {
					// Cancelling here stops the countdown from opening a second login screen.
					loginTimer.cancel();
					showToastRequestFail();
					skipToLogin();
				}
			}
		});
	}
	
	/**
	 * Finishing the splash means back navigation from the login screen does not return to it.
	 */
	private void skipToLogin(){
		startActivity(new Intent(SplashActivity.this, LoginActivity.class));
		finish();
	}

	/**
	 * 定时统计类
	 */
	public class LoginTimeCount extends CountDownTimer {
		public LoginTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 登录超时
			// The flag is set before navigating, so a server reply that arrives later is ignored.
			loginTimeOut = true;
			// 进入登录页面
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			logE("LoginTimeCount", String.valueOf(millisUntilFinished));
		}
	}
	
	/**
	 * Logs into the chat service with the given credentials. On success it stores them in MyApp,
	 * loads local groups and conversations, updates the nickname and opens MainActivity. On error
	 * it shows a toast with the message and opens the login screen.
	 */
	protected void loginCallBack(final String currentUsername, final String currentPassword) {
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
			@Override
			public void onSuccess() {
				MyApp.getInstance().setUserName(currentUsername);
				MyApp.getInstance().setPassword(currentPassword);

				try {
					// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
					// ** manually load all local groups and conversation
					EMGroupManager.getInstance().loadAllGroups();
					// A failure while loading groups or conversations is only logged, and the flow
					// still moves on to MainActivity.
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The nickname is trimmed before it is sent, and a failed update is only logged.
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
						MyApp.currentUserNick.trim());
				if (!updatenick) {
					logE("LoginActivity", "update current user nick fail");
				}
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			@Override
			public void onProgress(int progress, String status) {
			}
			@Override
			public void onError(int code, final String message) {
				// The toast is posted through runOnUiThread so it shows on the UI thread whatever
				// thread runs this callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
								Toast.LENGTH_SHORT).show();
					}
				});
				skipToLogin();
			}
		});
	}

}
