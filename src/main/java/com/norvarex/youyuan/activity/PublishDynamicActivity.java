/*
 * Lets the user write a post with up to nine local images and uploads it as a multipart POST to
 * dynamic/addDynamic, under the account and group of the current circle's user. paths holds the
 * chosen image paths followed by the addStr sentinel tile, and the grid adapter reads the same
 * list. The add tile opens LocalImgsActivity, and its result replaces the selection. On success,
 * the UserDynamic returned by the server gets curUser attached and goes back through setResult to
 * MainActivity.
 */
package com.norvarex.youyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.DynamicPublishAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.UserDynamic;
import com.norvarex.youyuan.helper.Constants;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.MyMap;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布动态
 */
public class PublishDynamicActivity extends BaseActivity {
	private EditText et_content;
	private GridView gv_images;
	private TextView tv_right;
	private DynamicPublishAdapter adapter;
	/**
	 * The adapter keeps this same list object, so any change here followed by notifyDataSetChanged
	 * redraws the grid.
	 */
	private List<String> paths;
	/**
	 * 添加图片的格子,总在最后
	 */
	private String addStr = "addTag";
	private User curUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_publish_dynamic);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		tv_right = (TextView) findViewById(R.id.tv_base_title_right_text);
		et_content = (EditText) findViewById(R.id.et_content);
		gv_images = (GridView) findViewById(R.id.gv_item_active);
	}

	@Override
	public void initData() {
		// The circle is read once, when the page opens.
		curUser = MyApp.getInstance().getUser(MainActivity.currentCircle - 1);
		paths = new ArrayList<>();
		// The list starts with only the add tile, so a size of 1 means no images.
		paths.add(addStr);
		adapter = new DynamicPublishAdapter(this, paths);
		gv_images.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
			@Override
			public void onItemClick(int position) {
				// 只有最后的添加格子打开相册
				if (position == adapter.getCount() - 1) {
					Intent intent = new Intent(PublishDynamicActivity.this, LocalImgsActivity.class);
					// The sentinel is removed so the picker gets only real paths as its current
					// selection, with a limit of 9.
					paths.remove(addStr);
					intent.putStringArrayListExtra("paths", (ArrayList<String>) paths);
					intent.putExtra("maxNum", 9);
					startActivityForResult(intent, Constants.REQUESTCODE_TAKE_LOCAL);
				}
			}
		});
		adapter.setOnDeleteClickListener(new DynamicPublishAdapter.OnDeleteClickListener() {
			@Override
			public void onItemClickDelete(int position) {
				// The position maps straight into paths because the image tiles come before the
				// add tile.
				paths.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_content.getText().toString();
				// A post is refused only when the text is empty and no image is chosen. The text
				// is not trimmed, so spaces alone count as content.
				if (TextUtils.isEmpty(content) && paths.size() == 1) {
					showToast("说点什么吧");
					return;
				}
				UserDynamic ud = new UserDynamic();
				ud.setAccount(curUser.getAccount());
				ud.setGroupId(curUser.getGroupId());
				ud.setContent(content);
				addDynamic(ud);
			}
		});
	}

	private void addDynamic(UserDynamic ud) {
		RequestParams params = new RequestParams(MyMap.getValueMap(ud));
		// paths 的最后一项是添加格子
		int num = paths.size() - 1;
		if (num > 0) {
			File[] files = new File[num];
			for (int i = 0; i < num; i++) {
				files[i] = new File(paths.get(i));
			}
			try {
				// All files go under the single key "file". If put throws, the error is printed
				// and the request is still sent.
				params.put("file", files);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The send button stays disabled while the request runs, and both callbacks enable it
		// again.
		tv_right.setEnabled(false);
		showLoadingDialog();
		AHC.post("dynamic/addDynamic", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				dismissLoadingDialog();
				tv_right.setEnabled(true);
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						// The server returns the new post as a JSON string in "ud". The author
						// object is filled in locally from curUser.
						UserDynamic ud = JSON.parseObject(response.optString("ud"), UserDynamic.class);
						ud.setUser(curUser);
						showToast(R.string.publish_success);
						// MainActivity's onActivityResult passes this to
						// dynamicFrag.publishDynamic.
						setResult(Activity.RESULT_OK, new Intent().putExtra("ud", ud));
						finish();
					} else {
						showToastMsg(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				dismissLoadingDialog();
				tv_right.setEnabled(true);
				showToastRequestFail();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.REQUESTCODE_TAKE_LOCAL && resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<String> newPaths = data.getStringArrayListExtra("paths");
			paths.clear();
			// The picker returns the full selection, which replaces the old one; the add tile is
			// then appended last again.
			paths.addAll(newPaths);
			paths.add(addStr);
			adapter.notifyDataSetChanged();
		}
	}
}
