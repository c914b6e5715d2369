/*
 * Settings page with three rows: change password, message reminder settings and logout. The first
 * two open their own pages. Logout calls ExitUtil.toLogin and then closes this page.
 */
package com.norvarex.youyuan.activity;

import android.os.Bundle;
import android.view.View;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.helper.ExitUtil;
import com.norvarex.youyuan.utils.Skip;

/**
 * 设置
 *
 */
public class SettingActivity extends BaseActivity {

	private View rl_alert_password;
	private View rl_msg_remind;
	private View rl_logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		rl_alert_password = findViewById(R.id.rl_alert_password);
		rl_msg_remind = findViewById(R.id.rl_msg_remind);
		rl_logout = findViewById(R.id.rl_logout);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {
		rl_alert_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Skip.skip(SettingActivity.this, AlertPasswordActivity.class);
			}
		});
		rl_msg_remind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Skip.skip(SettingActivity.this, MsgRemindSetActivity.class);
			}
		});
		rl_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	/**
	 * 退出聊天账号(MyApp.logout),回到登陆页面
	 */
	private void logout() {
		// finish removes this page, so Back does not return to it after logout.
		ExitUtil.toLogin(SettingActivity.this);
		finish();
	}
}
