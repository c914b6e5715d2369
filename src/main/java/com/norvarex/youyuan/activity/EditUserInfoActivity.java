/*
 * Lets the user edit their profile: it fills the views from the User passed in the launching
 * intent, and each row opens a picker, dialog or child activity whose result is written back into
 * a view. The title-bar action then copies those view texts into the same User and posts them,
 * with an optional avatar file, to "user/updateUserInfo". The avatar goes through several
 * onActivityResult calls: camera or gallery, then crop, then a saved path. The fields
 * isFromCamera, photoFile and path carry state between those calls. The group id in circle decides
 * whether the label row is shown and sent.
 */
package com.norvarex.youyuan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.customview.DlgSingleEdit;
import com.norvarex.youyuan.customview.SelPicPopupWindows;
import com.norvarex.youyuan.helper.AvatarUtil;
import com.norvarex.youyuan.helper.Constants;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.FileUtil;
import com.norvarex.youyuan.utils.GlideUtil;
import com.norvarex.youyuan.utils.MyMap;
import com.norvarex.youyuan.utils.PhotoUtil;
import com.norvarex.youyuan.utils.StringUtil;
import com.ywl5320.pickaddress.ChangeAddressDialog;
import com.ywl5320.pickaddress.ChangeBirthDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import org.json.JSONObject;

/**
 * 账户设置
 */
public class EditUserInfoActivity extends BaseActivity{
	private TextView tv_birthday;
	private TextView tv_city;
	private TextView tv_sex;
	private TextView tv_nike;
	private TextView tv_base_title_right_text;
	private LinearLayout ll_label;
	private TextView tv_specail;
	private TextView tv_hometown;
	private ImageView iv_avatar;

	private TagView tagView;
	private TextView tv_personality_lable;
	protected SelPicPopupWindows pw;
	protected View parLayout;
	/**
	 * Set true when the camera result arrives and false on a gallery result; the crop result reads
	 * it to decide whether to take a rotation degree from photoFile.
	 */
	private boolean isFromCamera;
	/**
	 * Created by takePhoto before the camera starts; the camera writes into it through
	 * EXTRA_OUTPUT, and the camera and crop results read it back.
	 */
	private File photoFile;
	/**
	 * Path of the saved cropped avatar; it stays null until a crop completes, and updateUser
	 * attaches that file only when it is non-null.
	 */
	private String path;
	private User user;
	/**
	 * Group id copied from the user in initData; 1 means no labels, and circle-1 is passed to
	 * MyApp.setUser after a successful update.
	 */
	private Integer circle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_user_info);
		// initView must run first because initData and initListener write into the views it looks
		// up.
		initView();
		initData();
		initListener();
	}
	@Override
	public void initView() {
		parLayout = findViewById(R.id.ll_mian);
		tv_base_title_right_text = (TextView)findViewById(R.id.tv_base_title_right_text_user);
		ll_label = (LinearLayout)findViewById(R.id.ll_lable);
		tv_nike = (TextView)findViewById(R.id.tv_nike);
		tv_sex = (TextView)findViewById(R.id.tv_sex);
		tv_specail = (TextView)findViewById(R.id.tv_personality_signature);
		iv_avatar = (ImageView)findViewById(R.id.iv_avatar);
		tv_birthday = (TextView)findViewById(R.id.tv_birthday);
		tv_city = (TextView)findViewById(R.id.tv_city);
		tv_hometown = (TextView)findViewById(R.id.tv_hometown);
		tv_personality_lable = (TextView)findViewById(R.id.tv_personality_lable);
		tagView = (TagView) findViewById(R.id.tagview);
	}

	@Override
	public void initData() {
		// When the extra is missing, user stays null, the views keep their layout text and circle
		// is never set.
		user = (User) getIntent().getSerializableExtra("user");
		if(user != null && user.getGroupId()==1){
			ll_label.setVisibility(View.GONE);
		}
		if(user != null){
			circle = user.getGroupId();
			GlideUtil.loadNormalAvatar(this, user.getAvatar(), iv_avatar);
			CommonUtil.setTextView(tv_nike, user.getNickname());
			CommonUtil.setTextView(tv_sex, user.getSex());
			CommonUtil.setTextView(tv_birthday, user.getBirthday());
			CommonUtil.setTextView(tv_specail, user.getSignature());
			CommonUtil.setTextView(tv_city, user.getLocation());
			CommonUtil.setTextView(tv_hometown, user.getHometown());
			//分组1不设置标签
			if(circle.intValue() != 1){
				// The stored label is comma-separated, so "a,b" yields two tags.
				String[] tags = StringUtil.getStringArray(user.getLable(), ",");
				refreshLableView(tags);
			}
		}
	}
	
	@Override
	public void onClickLayoutItem(View v) {
		switch (v.getId()) {
		case R.id.ll_avatar:
			showSelPicPopupWindow();
			break;
		case R.id.ll_nike:
			showAlertNikeDialog();
			break;
		case R.id.ll_sex:
			selectSexDialog("选择性别");
			break;
		case R.id.ll_birthday:
			showBirthdayDialog();
			break;
		case R.id.ll_city:
			// The text is split on spaces, so "四川 成都" gives [四川, 成都] as the dialog's starting
			// selection.
			List<String> cityStr = StringUtil.getStringList(tv_city.getText().toString(), " ");
			selectPlaceDialog(tv_city,cityStr);
			break;
		case R.id.ll_personality_signature:
			String s = tv_specail.getText().toString();
			// The current signature is handed over, and the edited text comes back under "special"
			// in onActivityResult.
			startActivityForResult(new Intent().setClass(this, EditSpecialActivity.class).putExtra("special", s), Constants.REQUESTCODE_ALERT_SPECIAL);
			break;
		case R.id.ll_hometown:
			List<String> hometownStr = StringUtil.getStringList(tv_hometown.getText().toString(), " ");
			selectPlaceDialog(tv_hometown,hometownStr);
			break;
		case R.id.ll_lable:
			List<Tag> list = tagView.getTags();
			// The current Tag list is passed as a Serializable extra, while LableActivity's answer
			// comes back as a String[] under "lables".
			startActivityForResult(new Intent().setClass(this, LableActivity.class).putExtra("lable", (Serializable)list), Constants.REQUESTCODE_ALERT_LABLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 头像选择弹出窗口
	 */
	private void showSelPicPopupWindow(){
		// The popup is built once and reused, so its two button listeners are attached only at
		// creation.
		if(pw == null){
			pw = new SelPicPopupWindows(this);
			pw.bt_takePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without an SD card the click does nothing and the popup stays open; the
					// gallery button below works the same way.
					if(CommonUtil.isSDcardAvailable()){
						takePhoto();
						pw.dismiss();						
					}
				}
			});
			pw.bt_selPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(CommonUtil.isSDcardAvailable()){						
						selectPhoto();
						pw.dismiss();
					}
				}
			});
		}
		pw.showAtLocation(parLayout);
	}
	
	@Override
	public void initListener() {
		tv_base_title_right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUser(user);
			}
		});
	}

	@Override
	public void onBackPressed() {//控制隐藏拍照选择框
		// Back first closes an open photo popup and only leaves the activity when none is showing.
		if(pw != null && pw.isShowing()){
			pw.dismiss();
		}else {
			super.onBackPressed();
		}
	}
	
	/**
	 * 刷新自定义标签视图
	 * @param tags　标签字符串
	 */
	private void refreshLableView(String[] tags){
		// Clearing first keeps repeated calls from adding the same tags again.
		tagView.removeAllTags();
		if(tags != null && tags.length>0){
			tv_personality_lable.setVisibility(View.GONE);
			// Each tag gets a random entry of R.array.colors, so colors change on every refresh;
			// the hint view shows only for a null or empty array.
			int[] colors = getResources().getIntArray(R.array.colors);
			Random random = new Random();
			for(int i = 0;i<tags.length;i++){
				Tag tag = new Tag(tags[i]);
				int index = random.nextInt(colors.length);
				tag.layoutColor = colors[index];
				tagView.addTag(tag);
			}
			
		}else{
			tv_personality_lable.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored entirely, so photoFile and path keep their earlier values.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case Constants.REQUESTCODE_ALERT_SPECIAL://返回的特长签名内容
				if(data != null){
					String str = data.getStringExtra("special");
					CommonUtil.setTextView(tv_specail, str);
				}
				break;
			case Constants.REQUESTCODE_ALERT_LABLE://返回的自定义标签内容
				if(data != null){
					String[] tags = data.getStringArrayExtra("lables");
					refreshLableView(tags);
				}
				break;
			case Constants.REQUESTCODE_UPLOADAVATAR_CAMERA://拍照返回的图片
				// The flag is set before the file check so the crop step knows where the image
				// came from; if photoFile exists as a field but not on disk, nothing happens and
				// no toast is shown.
				isFromCamera = true;
				if(photoFile != null){
					if(photoFile.exists()){
						// Starts a 200 by 200 crop whose result returns under
						// REQUESTCODE_UPLOADAVATAR_CROP.
						AvatarUtil.startImageAction(this, Uri.fromFile(photoFile), 200, 200, Constants.REQUESTCODE_UPLOADAVATAR_CROP, true);
					}
				}else{
					showToast(R.string.File_does_not_exist);
				}
				break;
			case Constants.REQUESTCODE_UPLOADAVATAR_LOCATION://相册返回图片之后转成uRI，
				if(data != null){
					isFromCamera = false;
					Uri uri = data.getData();
					// The picked image is copied into the app image directory under a name built
					// from the current millisecond count, and that copy is what gets cropped.
					File fromFile = FileUtil.UriToFile(this, uri);
					File toFile = FileUtil.create(Constants.DIR_APP_IMAGE, System.currentTimeMillis()+(".jpg"));
					if(toFile != null){
						boolean isCopy = FileUtil.copyfile(fromFile, toFile, true);
						if(isCopy){
							Uri uri2 = Uri.fromFile(toFile);
							AvatarUtil.startImageAction(this, uri2, 200, 200, Constants.REQUESTCODE_UPLOADAVATAR_CROP, true);
						}else{
							showToast("复制图片出错");
						}
					}else{
						showToast("照片保存失败");
					}
				}else{
					showToast("照片获取失败");
				}
				break;
			case Constants.REQUESTCODE_UPLOADAVATAR_CROP://裁剪返回的图片
				if(data != null){
					// Gallery images keep degree 0; only camera shots have their degree read from
					// photoFile.
					int degree = 0;
					if(isFromCamera){
						if(photoFile.exists()){
							degree = PhotoUtil.readPictureDegree(photoFile.getAbsolutePath());
							logE("life", "拍照后的角度："+degree);
						}else{
							showToast(R.string.File_does_not_exist);
						}
					}
					// The returned path is kept for the upload in updateUser and shown in the
					// avatar view right away.
					path = AvatarUtil.saveCropAvatar(data,isFromCamera,degree);
					GlideUtil.loadNormalAvatar(this, path, iv_avatar);
				}				
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 选择省市dialog
	 * @param tv_city 显示结果的控件
	 * @param cityStr 当前省市
	 */
	protected void selectPlaceDialog(final TextView tv_city,List<String> cityStr) {
		// The defaults are used unless the text splits into at least two space-separated parts,
		// the "province city" form written below.
		String province = "四川",city = "成都";
		if(cityStr != null && cityStr.size() > 1){
			province = cityStr.get(0);
			city = cityStr.get(1);
		}
		ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(this);
		mChangeAddressDialog.setAddress(province,city);
		mChangeAddressDialog.show();
		// tv_city here is the parameter, not the field, so the hometown row writes into
		// tv_hometown; the "province city" text matches the space split used when the dialog
		// opens.
		mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
            @Override
            public void onClick(String province, String city) {
            	logE("city", province+"-"+city);
            	tv_city.setText(province+" "+city);
            }
        });
	}
	
	/**
	 * 选择性别dilog
	 * @param title 标题
	 */
	protected void selectSexDialog(String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(title);
		final String[] sexes = {"男","女"};
		builder.setItems(sexes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes sexes, so the chosen label text itself is what updateUser sends.
				tv_sex.setText(sexes[which]);
			}
		});
		builder.show();
	}
	
	/**
	 * 选择生日dialog
	 */
	protected void showBirthdayDialog() {
		ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(EditUserInfoActivity.this);
		// The dialog always opens at 1990-1-1 whatever the current text is, and the choice is
		// written as year-month-day.
		mChangeBirthDialog.setDate(1990, 1, 1);
		mChangeBirthDialog.show();
		mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
            	logE("birthday", year+"-"+month+"-"+day);
            	tv_birthday.setText(year+"-"+month+"-"+day);
            }
        });
	}
	
	/**
	 * 编辑昵称dialog
	 */
	protected void showAlertNikeDialog() {
		final DlgSingleEdit dlg = new DlgSingleEdit(this, R.style.Dialog_NoActionBar);
		dlg.setMyTitle("编辑昵称");
		String nike = tv_nike.getText().toString();
		dlg.et_info.setText(nike);
		// Places the cursor after the existing nickname.
		dlg.et_info.setSelection(nike.length());
		dlg.bt_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = dlg.et_info.getText().toString();
				// The text is accepted as typed, including an empty string.
				tv_nike.setText(s);
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * 提交修改的用户信息
	 * @param user 要修改的用户
	 */
	public void updateUser(final User user) {
		// Values are read from the views rather than from user, because the dialogs and child
		// activities only ever write into the views.
		String nike = tv_nike.getText().toString();
		String sex = tv_sex.getText().toString();
		String signature = tv_specail.getText().toString();
		String area = tv_city.getText().toString();//省市  
		String hometown = tv_hometown.getText().toString();
		String birthday = tv_birthday.getText().toString();
		//自定义标签，分组1不需要
		if(circle.intValue() != 1){
			List<Tag> list = tagView.getTags();
			StringBuilder sb = null;
			if(list != null && list.size()>0){
				sb = new StringBuilder();
				for(Tag tag:list){
					sb.append(tag.text).append(",");
				}
			}
			String newLable = null;
			if(sb != null){
				sb.deleteCharAt(sb.length()-1);//删除最后一个逗号
				newLable = sb.toString();
			}
			user.setLable(newLable);
		}
		user.setNickname(nike);
		user.setSex(sex);
		user.setSignature(signature);
		user.setLocation(area);
		user.setHometown(hometown);
		user.setBirthday(birthday);
		// The form fields come from the updated user, and the avatar is added below as a "file"
		// part.
		Map<String, String> map = MyMap.getValueMap(user);
		RequestParams params = new RequestParams(map);
		// The avatar is sent only when a crop produced a path whose file still exists.
		if(path !=null){
			File file = new File(path);
			if(file.exists()){
				try {
					params.put("file", file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The app cache directory is deleted once the file has been added to params,
				// before the request is sent.
				FileUtil.delete(new File(Constants.DIR_APP_CACHE));
			}
		}
		
		AHC.post("user/updateUserInfo", params, new AHC.JsonHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					// On code zero the updated user arrives as JSON under "user"; it is broadcast
					// with its group id, stored in MyApp and returned to the caller. finish() runs
					// for any response that reaches this handler, while onFailure keeps the screen
					// open.
					if(AHC.codeEqualsZero(code)){
						User user = JSON.parseObject(response.optString("user"), User.class);
						if(user != null){
							sendBroadcast(new Intent("referesh.current.user").putExtra("circle", user.getGroupId()));
							MyApp.getInstance().setUser(circle-1,user);
							showToast(R.string.update_success);
							setResult(RESULT_OK, new Intent().putExtra("user", user));
						}
					}else{
						showToastMsg(response);
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				showToastRequestFail();
			}
		});
	}
	/**
	 * 头像选择拍照
	 */
	private void takePhoto() {
		// The file is created before the camera starts so its Uri can be passed as EXTRA_OUTPUT,
		// which makes the camera write the full image there.
		photoFile = FileUtil.create(Constants.DIR_APP_IMAGE, System.currentTimeMillis()+(".jpg"));
		Uri imageUri = Uri.fromFile(photoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, Constants.REQUESTCODE_UPLOADAVATAR_CAMERA);
	}
	/**
	 * 从相册里面选取图片
	 */
	private void selectPhoto(){
		Intent intent = null;
		// Below KitKat, GET_CONTENT filtered to images is used; otherwise PICK is used on external
		// images. Either way the result returns under REQUESTCODE_UPLOADAVATAR_LOCATION.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}else{//4.4及以上
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, Constants.REQUESTCODE_UPLOADAVATAR_LOCATION);
	}
}
