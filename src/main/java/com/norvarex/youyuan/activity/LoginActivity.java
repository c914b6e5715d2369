/*
 * Signs the user in. The typed account and password are checked and posted to "user/login"; the
 * response is stored through AppDataHelper. Then the chat SDK login runs with the first stored
 * user's account, groups and conversations are loaded, and MainActivity opens. The progress dialog
 * spans both logins, and the chat callbacks return early once it is no longer showing. Saved
 * credentials fill the fields in initData and again in onResume when the stored values differ.
 */
package com.norvarex.youyuan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.utils.CommonUtils;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.customview.ClearEditText;
import com.norvarex.youyuan.helper.AppDataHelper;
import com.norvarex.youyuan.helper.FormatUtil;
import com.norvarex.youyuan.helper.SharedPreferencesHelper;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.MyMap;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
	private EditText et_password;
	private ClearEditText et_accont;
	private Button bt_login;
	private TextView tv_register,tv_forget;
	private ProgressDialog pd;
	private String account,password;
	private ImageView iv_visible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		initView();
		initData();
		initListener();
	}
	@Override
	public void initView() {
		iv_visible = (ImageView) findViewById(R.id.iv_eye);
		et_accont=(ClearEditText) findViewById(R.id.et_accont);
		et_password=(EditText) findViewById(R.id.et_password);
		bt_login=(Button) findViewById(R.id.bt_login);
		tv_register=(TextView) findViewById(R.id.tv_regis_new);
		tv_forget=(TextView) findViewById(R.id.tv_forgetpassword);
	}
	@Override
	public void initListener() {
		CommonUtil.setEdittextInputTypePassword(et_password);
		CommonUtil.setEditTextOnFocusChangeListener(et_accont);
		CommonUtil.setEditTextOnFocusChangeListener(et_password);
		et_accont.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the account field also clears the password.
				if(s.length()<=0){
					et_password.setText(null);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitPhone();
			}
		});
		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Skip.skip(LoginActivity.this, RegisFirstActivity.class);
			}
		});
		tv_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Skip.skip(LoginActivity.this, ForgetPassword_1_Activity.class);
			}
		});
		iv_visible.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.setPasswordVisible(et_password,iv_visible);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		String newAccount = SharedPreferencesHelper.getAccount(this);
		String newPassword = SharedPreferencesHelper.getPassword(this);
		// Fields are refilled only when the stored value is non-empty and differs from the last
		// known value, so unchanged values don't overwrite what the user typed.
		if(!TextUtils.isEmpty(newAccount)&&!newAccount.equals(account)){
			CommonUtil.setEditText(et_accont, newAccount);
		}
		if(!TextUtils.isEmpty(newPassword)&&!newPassword.equals(password)){
			CommonUtil.setEditText(et_password, newPassword);
		}
	}
	@Override
	public void initData() {

		account =SharedPreferencesHelper.getAccount(this);
		password=SharedPreferencesHelper.getPassword(this);
		CommonUtil.setEditText(et_accont, account);
		CommonUtil.setEditText(et_password, password);
	}
	/**
	 * 校验输入信息
	 */
	public void commitPhone() {
		// Without a network connection the login stops before any validation.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		account = et_accont.getText().toString();
		password = et_password.getText().toString();
		// The account must be a mobile number or have the main-account length, and the password
		// must be non-empty; otherwise a toast is shown and the method returns.
		if (FormatUtil.isMobileNum(account)||FormatUtil.isMainAccountLength(account)) {
			if (password.isEmpty()) {
				showToast(R.string.please_input_password);
				return;
			}
		} else {
			showToast(R.string.please_input_correct_account);
			return;
		}
		
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		// Touching outside cannot close the dialog, so it stays up until a callback dismisses it.
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.Is_landing));
		pd.show();
		User user=new User();
		// A 7-character input is sent as the account and an 11-character input as the telephone;
		// with any other length that passed validation, only the password is set.
		if(account.length()==7){
			user.setAccount(account);
		}else if(account.length()==11){
			user.setTelephone(account);
		}
		user.setPassword(password);
		identifyLoginInfo(user);
	}
	/**
	 * 提交数据到服务器，校验登录信息
	 */

	public void identifyLoginInfo(User user) {
		Map<String, String> valueMap = MyMap.getValueMap(user);
		RequestParams reqparams = new RequestParams(valueMap);
		AHC.post("user/login", reqparams, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						// On success, the chat login uses the account of the user stored at index
						// 0, not the typed input, which may have been a telephone number.
						boolean isSucceed = AppDataHelper.initUsers(LoginActivity.this, response, account, password);
						if (isSucceed) {
							loginCallBack(MyApp.getInstance().getUser(0).getAccount(), password);
						} else {
							pd.dismiss();
							showToast(R.string.Login_failed);
						}
					} else {
						pd.dismiss();
						showToastMsg(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				pd.dismiss();
				showToastRequestFail();
			}
		});
	}

	/**
	 *登陆环信
	 */
	protected void loginCallBack(final String currentUsername, final String currentPassword) {
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {
					@Override
					public void onSuccess() {
						// A dismissed dialog means the attempt is no longer wanted, so the result
						// is ignored.
						if (!pd.isShowing()){
							return;
						}
						
						MyApp.getInstance().setUserName(currentUsername);
						MyApp.getInstance().setPassword(currentPassword);
						try {
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
						} catch (Exception e) {
							e.printStackTrace();
						}
						boolean updatenick = EMChatManager.getInstance()
								.updateCurrentUserNick(MyApp.currentUserNick.trim());
						if (!updatenick) {
						logE("LoginActivity", "update current user nick fail");
						}
						if (!isFinishing() && pd.isShowing()) {
							pd.dismiss();
						}
						// 进入主页面
						Intent intent = new Intent(LoginActivity.this,MainActivity.class);
						startActivity(intent);

						// Finishing removes the login screen from the back stack.
						finish();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						if (!pd.isShowing()){
							return;
						}
						// The dismiss and the toast run on the UI thread; the SDK's message is
						// appended to the failure text.
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								Toast.makeText(getApplicationContext(),getString(R.string.Login_failed) + message,Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}
}
