/*
 * Shows a zoomable full-screen image in a PhotoView, using the URL passed in the intent and
 * loading it through GlideUtil.
 */
package com.norvarex.youyuan.activity;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.easemob.chatuidemo.widget.photoview.PhotoView;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.utils.GlideUtil;

/**
 * 显示大图页面
 */
public class ShowBigAvatarActivity extends BaseActivity{
	private PhotoView image;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		image = (PhotoView) findViewById(R.id.image);
		progressBar = (ProgressBar) findViewById(R.id.pb_load_local);
	}

	@Override
	public void initData() {
		// The caller must put the image URL in the intent under the key "avatar".
		String url = getIntent().getStringExtra("avatar");
		GlideUtil.loadBigPicture(ShowBigAvatarActivity.this, url, image);
	}

	@Override
	public void initListener() {
		
	}
	
}
