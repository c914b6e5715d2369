/*
 * Runs the last step of sign-up. It collects a nickname, a server-issued account and an optional
 * avatar, then posts them with the phone and password passed in by the launching intent. initData
 * asks the server for a random account. Two text watchers enable the done button only when the
 * nickname is non-empty and the account text is 7 or 8 characters long. The avatar comes from the
 * camera or the gallery, goes through a crop screen, and its saved path is attached to the
 * register request. That request races a 10-second timer through the shared timeOut flag.
 */
package com.norvarex.youyuan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.customview.SelPicPopupWindows;
import com.norvarex.youyuan.helper.AvatarUtil;
import com.norvarex.youyuan.helper.Constants;
import com.norvarex.youyuan.helper.SharedPreferencesHelper;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.FileUtil;
import com.norvarex.youyuan.utils.GlideUtil;
import com.norvarex.youyuan.utils.MyMap;
import com.norvarex.youyuan.utils.MyTimeCount;
import com.norvarex.youyuan.utils.PhotoUtil;
import com.norvarex.youyuan.utils.Skip;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册第三页面
 */
public class RegisThirdActivity extends BaseActivity {

	/**
	 * phone and password are read from the intent extras in initData; sex is copied into the User
	 * as it stands.
	 */
	private String phone, sex, password;
	private Button bt_done, bt_auto;
	private EditText et_nike;
	protected SelPicPopupWindows pw;
	/**
	 * Remembered between the pick result and the crop result, so the crop step knows whether to
	 * read rotation from photoFile.
	 */
	private boolean isFromCamera;
	/**
	 * Set by takePhoto before the camera starts, and read again when the camera and crop results
	 * come back.
	 */
	private File photoFile;
	/**
	 * Path of the cropped avatar from AvatarUtil.saveCropAvatar; startRegister uploads it as
	 * "file" only if the file still exists.
	 */
	private String path;
	public ImageView iv_avatar;
	protected View parLayout;
	/**
	 * Becomes true when the 10-second register timer fires; after that a success response is
	 * ignored.
	 */
	protected boolean timeOut;
	/**
	 * Holds the pending timeout runnable; both response handlers cancel it with
	 * removeCallbacksAndMessages(null).
	 */
	private Handler timeOutHandler = new Handler();

	private ProgressDialog progressDialog;
	private TextView tv_account;
	private String account;

	/**
	 * haveNike and haveAccount are set by the two text watchers and combined in
	 * setRegisButtonEnable.
	 */
	protected boolean haveNike = false;

	protected boolean haveAccount = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regis_3);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		parLayout = findViewById(R.id.ll_regis_3);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		et_nike = (EditText) findViewById(R.id.et_nike);
		tv_account = (TextView) findViewById(R.id.tv_account_3);
		bt_auto = (Button) findViewById(R.id.bt_auto);
		bt_done = (Button) findViewById(R.id.bt_done);

		// Starts disabled because both the nickname and the account text are still empty.
		bt_done.setEnabled(false);

	}

	@Override
	public void initData() {
		password = getIntent().getStringExtra("password");
		phone = getIntent().getStringExtra("phone");
		// Fills tv_account from the server at start, so haveAccount can become true without any
		// user action.
		autoGetAccount();
	}

	@Override
	public void initListener() {
		iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built once and reused, so its button listeners are attached only on
				// the first tap.
				if (pw == null) {
					pw = new SelPicPopupWindows(RegisThirdActivity.this);
					pw.bt_takePhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If external storage is unavailable, nothing happens and the popup
							// stays open.
							if (CommonUtil.isSDcardAvailable()) {
								takePhoto();
								pw.dismiss();
							}
						}
					});
					pw.bt_selPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (CommonUtil.isSDcardAvailable()) {
								selectPhoto();
								pw.dismiss();
							}
						}
					});
				}
				pw.showAtLocation(parLayout);

			}
		});
		bt_auto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autoGetAccount();
			}
		});

		bt_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IdentifyRegisterInfo();
			}
		});
		et_nike.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Any character counts, including whitespace.
				if (s.length() > 0) {
					haveNike = true;
				} else {
					haveNike = false;
				}
				setRegisButtonEnable();
			}
		});

		tv_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a 7- or 8-character account passes: "1234567" enables the button, "123456"
				// or "123456789" does not.
				if (s.length() >= 7 && s.length() <= 8) {
					haveAccount = true;
				} else {
					haveAccount = false;
				}
				setRegisButtonEnable();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Both camera and gallery results lead to the crop screen,
		// whose result comes back under the CROP code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.REQUESTCODE_UPLOADAVATAR_CAMERA:
				isFromCamera = true;
				if (photoFile.exists()) {
					// Asks for a 200x200 crop of the camera file.
					AvatarUtil.startImageAction(RegisThirdActivity.this, Uri.fromFile(photoFile), 200, 200, Constants.REQUESTCODE_UPLOADAVATAR_CROP, true);
				} else {
					showToast(R.string.File_does_not_exist);
				}
				break;
			case Constants.REQUESTCODE_UPLOADAVATAR_LOCATION:
				if (data != null) {
					isFromCamera = false;
					Uri uri = data.getData();
					// The gallery image is copied into the app image directory under a
					// millisecond-timestamp name, and the crop then runs on that copy's file URI.
					File file = FileUtil.UriToFile(this, uri);
					File dir = new File(Constants.DIR_APP_IMAGE);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File f = new File(dir, (System.currentTimeMillis() + "") + ".jpg");
					FileUtil.copyfile(file, f, true);
					uri = Uri.fromFile(f);
					AvatarUtil.startImageAction(RegisThirdActivity.this, uri, 200, 200, Constants.REQUESTCODE_UPLOADAVATAR_CROP, true);
				} else {
					System.out.println("照片获取失败");
				}
				break;
			case Constants.REQUESTCODE_UPLOADAVATAR_CROP:
				if (data != null) {
					int degree = 0;
					// Rotation is read only for camera shots; gallery images keep degree 0.
					if (isFromCamera) {
						if (photoFile.exists()) {
							degree = PhotoUtil.readPictureDegree(photoFile.getAbsolutePath());
							logE("life", "拍照后的角度：" + degree);
						} else {
							showToast(R.string.File_does_not_exist);
						}
					}
					// A later crop replaces path, so the most recent avatar is the one uploaded.
					path = AvatarUtil.saveCropAvatar(data, isFromCamera, degree);
					GlideUtil.loadNormalAvatar(RegisThirdActivity.this, path, iv_avatar);
				}
				break;
			}
		}
	}

	/** 认证注册信息 */
	private void IdentifyRegisterInfo() {
		// Kept in the field because the success handler saves this account to preferences.
		account = tv_account.getText().toString();
		String nike = et_nike.getText().toString();
		User user = new User();
		user.setAccount(account);
		user.setTelephone(phone);
		user.setNickname(nike);
		user.setPassword(password);
		user.setSex(sex);
		// Every registration from this screen uses group id 1.
		user.setGroupId(1);
		startRegister(user);
	}

	@Override
	public void back(View view) {
		// Back is swallowed while the registering dialog is showing, so the screen can't close
		// mid-request.
		if (progressDialog == null || !progressDialog.isShowing()) {
			super.back(view);
		}
	}

	@Override
	public void onBackPressed() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			super.onBackPressed();
		}
	}

	/** 开始注册 */
	public void startRegister(User user) {
		// Built once and made non-cancelable, so only hiddenDialog can close it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(getString(R.string.registering));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
		Map<String, String> map = MyMap.getValueMap(user);
		RequestParams params = new RequestParams(map);
		// The avatar is optional: with no path or a missing file, the request goes out without
		// "file", and a failed put is only logged.
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				try {
					params.put("file", file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 每次注册重新计时, 上次计时结束不影响这次
		timeOut = false;
		// If no success arrives within 10000 ms, the dialog is hidden, the user is sent to
		// LoginActivity with the stack cleared, and timeOut is set so a late reply is dropped.
		timeOutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!timeOut) {
					hiddenDialog();
					Skip.skipClearTop(RegisThirdActivity.this, LoginActivity.class);
				}
				timeOut = true;
			}
		}, 10000L);
		AHC.post("user/register", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A success that arrives after the timer fired is dropped entirely.
				if (!timeOut) {
					timeOutHandler.removeCallbacksAndMessages(null);
					String code = response.optString("code");
					// On code zero the account and password are stored in preferences before going
					// to login; any other code shows the server's message.
					if (AHC.codeEqualsZero(code)) {
						hiddenDialog();
						SharedPreferencesHelper.saveAccount(RegisThirdActivity.this, account);
						SharedPreferencesHelper.savePassword(RegisThirdActivity.this, password);
						showToast(R.string.register_success);
						Skip.skipClearTop(RegisThirdActivity.this, LoginActivity.class);
					} else {
						hiddenDialog();
						showToastMsg(response);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failure is handled whether or not the timer has already fired.
				timeOutHandler.removeCallbacksAndMessages(null);
				hiddenDialog();
				showToastRequestFail();
			}
		});

	}

	private void hiddenDialog() {
		// The check lets this be called when the dialog was never created or is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 自动获取账号 */
	protected void autoGetAccount() {
		MyTimeCount time = new MyTimeCount(4000, 1000);
		time.setButton(bt_auto, "换个账号");
		time.start();
		AHC.get("user/randomAccount", null, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// This local shadows the account field. The server's value goes into tv_account,
				// whose watcher then rechecks the length and the button state.
				String account = response.optString("account");
				CommonUtil.setTextView(tv_account, account);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				showToastRequestFail();
			}
		});
	}

	private void setRegisButtonEnable() {
		// Both conditions are required.
		if (haveNike && haveAccount) {
			bt_done.setEnabled(true);
		} else {
			bt_done.setEnabled(false);
		}
	}

	private void takePhoto() {
		// The file gets a millisecond-timestamp name in the app image directory, and the camera is
		// told to write to it.
		photoFile = FileUtil.create(Constants.DIR_APP_IMAGE, (System.currentTimeMillis() + "") + ".jpg");
		Uri imageUri = Uri.fromFile(photoFile);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, Constants.REQUESTCODE_UPLOADAVATAR_CAMERA);
	}

	/*** 从图库中选择图片 */
	private void selectPhoto() {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, Constants.REQUESTCODE_UPLOADAVATAR_LOCATION);
	}
}
