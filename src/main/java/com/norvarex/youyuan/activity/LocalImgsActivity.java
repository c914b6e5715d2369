/*
 * Lets the user tick up to a limit of images from a grid of local images and returns the chosen
 * paths. The image list is the static list in LocalImagesHelper, loaded only when still null. It
 * is sorted with YMComparator, and every item gets a section number per distinct time string.
 * initStatus reads the preselected paths and the limit from the intent and marks the matching
 * items. The title button, the back view and the system back key each return RESULT_OK with the
 * paths and finish.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.StickyGridAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.bean.ImageItem;
import com.norvarex.youyuan.helper.LocalImagesHelper;
import com.norvarex.youyuan.helper.YMComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class LocalImgsActivity extends BaseActivity {

	private GridView mGridView;
	private StickyGridAdapter adapter;
	private List<ImageItem> imageList=new ArrayList<ImageItem>();
	/**
	 * Next section number to hand out, starting at 1.
	 */
	private int section = 1;
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	private ArrayList<String> paths;
	private int maxNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_local_image);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		mGridView = (GridView) findViewById(R.id.gv_local_images);
	}
	@Override
	public void initData() {
		if (LocalImagesHelper.imageList == null) {
			LocalImagesHelper.initData(this);
		}
		// This is the same list object held by LocalImagesHelper, so sorting it and changing flags
		// here alter that shared list.
		imageList = LocalImagesHelper.imageList;
		Collections.sort(imageList, new YMComparator());
		ListIterator<ImageItem> it = imageList.listIterator();
		while (it.hasNext()) {
			ImageItem mGridItem = it.next();
			String ym = mGridItem.getTime();
			// Sections are numbered in order of first appearance after sorting; time values A, A,
			// B get sections 1, 1, 2.
			if (!sectionMap.containsKey(ym)) {
				mGridItem.setSection(section);
				sectionMap.put(ym, section);
				section++;
				
			} else {
				mGridItem.setSection(sectionMap.get(ym));
			}
		}
		initStatus();
		adapter = new StickyGridAdapter(this, imageList);
		mGridView.setAdapter(adapter);
	}
	@Override
	public void initListener() {
		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
			@Override
			public void onItemClick(int position) {
				ImageItem item = imageList.get(position);
				boolean isSelected = item.isSelected();
				// Adding is blocked once the paths reach maxNum, but removing an image is always
				// allowed.
				if (!isSelected && paths.size() >= maxNum) {
					showToast("最多不能超过" + maxNum + "张图片");
				} else {
					item.setSelected(!isSelected);
					adapter.notifyDataSetChanged();
					String path = item.getImagePath();
					if (isSelected) {
						paths.remove(path);
					} else {
						paths.add(path);
					}
				}
			}
		});
	}

	public void onClickTitleRightLayout(View v) {
		setResult();
		
	}
	@Override
	public void back(View view) {
		setResult();
	}
	@Override
	public void onBackPressed() {
		// super is not called; setResult finishes the activity itself.
		setResult();
	}
	public void setResult() {
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
		finish();
	}
	private void initStatus() {
		paths = getIntent().getStringArrayListExtra("paths");
		// The limit defaults to 9; the "paths" extra must be present, because its size is read
		// below.
		maxNum = getIntent().getIntExtra("maxNum", 9);
		int count = imageList.size();
		for(int j = 0; j < count; j++) {
			// Each flag is reset first because the shared list may keep selections from an earlier
			// visit.
			imageList.get(j).setSelected(false);
			String path = imageList.get(j).getImagePath();
			int num = paths.size();
			for (int k = 0; k < num; k++) {
				if (path.equals(paths.get(k))) {
					imageList.get(j).setSelected(true);
				}
			}
		}
	}

}
