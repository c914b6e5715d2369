/*
 * First registration step: phone number, SMS code, and the password typed twice. The send-code
 * button checks the phone format and asks user/existPhone whether the number is free. Only then
 * does it store the number and call SendIdentify. The next button is enabled only when the code
 * and password lengths fit. On a click it checks that a code was requested and that both passwords
 * match, confirms the code at sms/codeValidation, and then moves to RegisThirdActivity with the
 * phone number and password.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.helper.FormatUtil;
import com.norvarex.youyuan.helper.SendIdentify;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 注册第一步:手机号,验证码,密码
 *
 */
public class RegisFirstActivity extends BaseActivity {

	private EditText et_phone;
	private EditText et_idenfNum;
	private EditText et_password;
	private EditText et_passwordAgain;
	private Button bt_sendIdentify;
	private Button bt_next;

	/**
	 * 发送验证码的手机号
	 */
	private String telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regis_first);

		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_idenfNum = (EditText) findViewById(R.id.et_idenfnum);
		et_password = (EditText) findViewById(R.id.et_password);
		et_passwordAgain = (EditText) findViewById(R.id.et_password_again);
		bt_sendIdentify = (Button) findViewById(R.id.bt_sendcode);
		bt_next = (Button) findViewById(R.id.bt_next);

		// Stays disabled until the watcher below finds every length valid.
		bt_next.setEnabled(false);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {
		bt_sendIdentify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkPhone();
			}
		});

		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goonNext();
			}
		});

		// 验证码6位,密码6到15位
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only lengths are checked here; for example, a 6-digit code with two 8-character
				// passwords enables the button, but a 16-character password disables it. Whether
				// the passwords match is checked in goonNext.
				int passwordLength = et_password.length();
				int passwordAgainLength = et_passwordAgain.length();
				bt_next.setEnabled(et_idenfNum.length() == 6
						&& passwordLength >= 6 && passwordLength <= 15
						&& passwordAgainLength >= 6 && passwordAgainLength <= 15);
			}
		};
		// One watcher serves all three fields. The phone field is not watched because its check
		// happens when the code is sent.
		et_idenfNum.addTextChangedListener(watcher);
		et_password.addTextChangedListener(watcher);
		et_passwordAgain.addTextChangedListener(watcher);
	}

	/**
	 * 手机号未注册才发送验证码
	 */
	private void checkPhone() {
		final String phone = et_phone.getText().toString();
		if (!FormatUtil.isMobileNum(phone)) {
			showToast("请输入正确的手机号码");
			return;
		}

		RequestParams reqparams = new RequestParams();
		reqparams.put("telephone", phone);

		AHC.get("user/existPhone", reqparams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				String code = response.optString("code");
				// A zero code here means the number is not yet registered.
				if (AHC.codeEqualsZero(code)) {
					telephone = phone;
					SendIdentify.uploadIdentify(RegisFirstActivity.this, telephone, bt_sendIdentify);
				} else {
					showToast("该手机号已被注册");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				showToastRequestFail();
			}
		});
	}

	/**
	 * 下一步
	 */
	private void goonNext() {
		// A valid phone number in the field is not enough; a code must already have been requested
		// for it.
		if (telephone == null) {
			showToast("请先获取验证码");
			return;
		}
		final String password = et_password.getText().toString();
		if (!password.equals(et_passwordAgain.getText().toString())) {
			showToast(R.string.password_not_the_same);
			return;
		}

		RequestParams reqparams = new RequestParams();
		reqparams.put("telphone", telephone);
		reqparams.put("code", et_idenfNum.getText().toString());

		AHC.get("sms/codeValidation", reqparams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				String code = response.optString("code");
				if (AHC.codeEqualsZero(code)) {
					// The password travels to the next step as an Intent extra.
					Skip.skip(RegisFirstActivity.this, RegisThirdActivity.class, new Intent()
							.putExtra("phone", telephone).putExtra("password", password));
				} else {
					showToastMsg(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				showToastRequestFail();
			}
		});
	}
}
