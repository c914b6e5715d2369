/*
 * Lets the logged-in user change the login password. Three password fields each set a validity
 * flag, and the title bar's right text acts as the submit button, enabled only while all three
 * flags are true. Tapping it checks that the two new entries match, then posts the account, the
 * old password and the new password to user/updatePasswd. On a zero result code the new password
 * is saved to shared preferences and a RELOGIN broadcast is sent; any other code shows the
 * server's message.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.helper.Constants;
import com.norvarex.youyuan.helper.SharedPreferencesHelper;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 修改登录密码
 * 
 */
public class AlertPasswordActivity extends BaseActivity {
	private EditText et_old_password;
	private EditText et_new_password;
	private EditText et_new_passwordAgain;
	private TextView tv_right;
	/**
	 * One flag per field, indexed 0 for the old password, 1 for the new one and 2 for the repeat.
	 * Each field's watcher writes its own slot, and all start false from initData, so the submit
	 * text stays disabled until every field has been edited into range.
	 */
	private boolean checks[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alert_password);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		tv_right = (TextView) findViewById(R.id.tv_base_title_right_text);
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_new_passwordAgain = (EditText) findViewById(R.id.et_new_password_again);

		// Stays disabled until the watchers added in initListener report all three fields valid.
		tv_right.setEnabled(false);
	}

	@Override
	public void initData() {
		checks = new boolean[3];
	}

	@Override
	public void initListener() {
		
		CommonUtil.setEdittextInputTypePassword(et_old_password);
		CommonUtil.setEdittextInputTypePassword(et_new_password);
		CommonUtil.setEdittextInputTypePassword(et_new_passwordAgain);
		
		// The index picks the slot in checks that this field's watcher writes; initData must have
		// created the array before any text change fires.
		setListener(et_old_password, 0);
		setListener(et_new_password, 1);
		setListener(et_new_passwordAgain, 2);
	}

	/**
	 * Handler for the title bar's right text, which only becomes enabled once setNextButtonEnable
	 * sees all three fields valid.
	 */
	public void onClickTitleRightLayout(View v) {
		goonNext();
	}

	private void goonNext() {
		String oldPassword = et_old_password.getText().toString();
		String newPassword = et_new_password.getText().toString();
		String passwordAgain = et_new_passwordAgain.getText().toString();

		// 判断两次密码是否一致
		if (!newPassword.equals(passwordAgain)) {
			// Only the two new entries are compared here. Length was already enforced by the
			// enable rule, and the old password is checked only by the server.
			showToast(R.string.new_password_not_the_same);
			return;
		}
		// 修改密码
		updatePassword(oldPassword, passwordAgain);
	}

	private void updatePassword(String oldPassword, final String newPassword) {
		RequestParams reqparams = new RequestParams();
		// The account is taken from the first cached user in MyApp.
		reqparams.put("account", MyApp.getInstance().getUser(0).getAccount());
		reqparams.put("password", oldPassword);
		reqparams.put("newPasswd", newPassword);
		AHC.post("user/updatePasswd", reqparams, new AHC.JsonHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						// The new password is saved locally before the RELOGIN broadcast is sent.
						SharedPreferencesHelper.savePassword(AlertPasswordActivity.this, newPassword);
						showToast(R.string.password_reset_and_reLogin);
						sendBroadcast(new Intent(Constants.RELOGIN));
					} else {
						showToastMsg(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				showToastRequestFail();
			};
		});
	}

	private void setListener(EditText editText, final int index) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed on every edit, so deleting characters can make a field invalid again
				// and disable the submit text.
				checks[index] = getHaveValue(s.length());
				setNextButtonEnable();
			}

			private boolean getHaveValue(int length) {
				// Inclusive range of 6 to 15 characters: 5 gives false, 6 and 15 give true, 16
				// gives false.
				return length >= 6 && length <= 15 ? true : false;
			}
		});

	}

	/**
	 * 设置下一步按钮可用
	 */
	private void setNextButtonEnable() {
		if (checks[0] && checks[1] && checks[2]) {
			tv_right.setEnabled(true);
		} else {
			tv_right.setEnabled(false);
		}
	}
}
