/*
 * Lets the user build a list of at most ten tags, starting from the tags passed in the "lable"
 * extra. Label categories come from lable/getLableType; only after that succeeds does getLables
 * fetch lable/initLable and sort each label into its category's bucket, so both lists share the
 * same index order. Each category is then shown as a pager page with its own fragment. A dialog
 * adds custom tags, filtered by stringFilter and checked by addALable. The title's right button
 * returns the tag texts as the "lables" result.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.bean.LableInfo;
import com.norvarex.youyuan.customview.DlgSingleEdit;
import com.norvarex.youyuan.fragment.LableDetailFrag;
import com.norvarex.youyuan.utils.AHC;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import org.json.JSONObject;
import org.lmw.demo.slidingtab.widget.PagerSlidingTabStrip;

public class LableActivity extends BaseActivity {
	/** 标签 */
	private TextView tv_add;
	/**
	 * Holds the tabs and pager; it stays invisible until getLables has filled every bucket and
	 * attached the adapter.
	 */
	private RelativeLayout rl_getLables;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyAdapter pgAdapyer;
	/**
	 * Page colors from R.array.colors, reused cyclically by page position.
	 */
	private int[] colors;
	/**
	 * Static, so the tag view can be reached without a reference to this activity.
	 */
	public static TagView tagView;
	/**
	 * Category names from the server; position i here is page i and bucket i in allLable.
	 */
	private List<String> types;
	/**
	 * One bucket of labels per entry in types, in the same order.
	 */
	private List<List<LableInfo>> allLable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_lable_select);

		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		tv_add = (TextView) this.findViewById(R.id.tv_add_lable);
		rl_getLables = (RelativeLayout) this.findViewById(R.id.rl_getlables);
		tagView = (TagView) this.findViewById(R.id.tagview);
		pager = (ViewPager) this.findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);
		rl_getLables.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initData() {
		// Tags handed in by the caller are made deletable so the user can remove them here as well
		// as add new ones.
		List<Tag> list = (List<Tag>) getIntent().getSerializableExtra("lable");
		if (list != null) {
			for (Tag tag : list) {
				tag.isDeletable = true;
				tagView.addTag(tag);
			}
		}

		// Created before the request is sent, so the type callback has a list to append its empty
		// buckets to.
		allLable = new ArrayList<List<LableInfo>>();
		colors = getResources().getIntArray(R.array.colors);

		getLableType();
	}

	@Override
	public void initListener() {
		tv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addLable();
			}
		});
	}

	/** 返回 */
	public void onClickTitleRightLayout(View v) {
		// The result holds only the tag texts, not the Tag objects.
		String[] tags = tagView.getTagsArray();
		setResult(RESULT_OK, new Intent().putExtra("lables", tags));
		finish();
	}

	private void getLableType() {
		RequestParams params = new RequestParams();
		AHC.get("lable/getLableType", params, new AHC.JsonHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				logE("type", response.toString());
				try {
					String code = response.optString("code");
					// Any code other than zero is ignored without a message, and the label request
					// is then never sent.
					if (AHC.codeEqualsZero(code)) {
						types = JSON.parseObject(
								response.optString("type"),
								new TypeReference<List<String>>() {
								});
						if (types != null) {
							// One empty bucket per type, so that allLable.get(j) in getLables is
							// valid for every j below types.size().
							for (int i = 0; i < types.size(); i++) {
								List<LableInfo> oneLable = new ArrayList<LableInfo>();
								allLable.add(oneLable);
							}
							// Labels are requested only now, because sorting them needs types.
							getLables();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				showToastRequestFail();
			}
		});
	}

	private void getLables() {
		RequestParams params = new RequestParams();
		AHC.get("lable/initLable", params, new AHC.JsonHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						List<LableInfo> list = JSON.parseObject(
								response.optString("list"),
								new TypeReference<List<LableInfo>>() {
								});
						if (list != null) {
							for (LableInfo lable : list) {
								// Each label goes into every bucket whose type name equals its
								// own; a label with an unknown type is dropped. Example: with
								// types ["A","B"], a label of type "B" lands in allLable.get(1).
								for (int j = 0; j < types.size(); j++) {
									if (lable.getType().equals(types.get(j)))
										allLable.get(j).add(lable);
								}
							}
							rl_getLables.setVisibility(View.VISIBLE);
							// The adapter is built only after all buckets are filled, so each
							// page's fragment gets its full list.
							pgAdapyer = new MyAdapter(getSupportFragmentManager(),allLable);
							pager.setAdapter(pgAdapyer);
							tabs.setViewPager(pager);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				showToastRequestFail();
			}
		});
	}
	
	/**
	 * fragment pager adapter
	 */
	public class MyAdapter extends FragmentStatePagerAdapter {
		List<List<LableInfo>> list;
		public MyAdapter(FragmentManager fm,List<List<LableInfo>> list) {
			super(fm);
			this.list = list;
		}

		public void setData(List<List<LableInfo>> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			logE("getPageTitle", types.get(position));
			return types.get(position);
		}

		@Override
		public int getCount() {
			// The page count follows types, which matches allLable because there is one bucket per
			// type.
			return types.size();
		}

		@Override
		public Fragment getItem(int position) {
			logE("getItem", String.valueOf(position));
			List<LableInfo> list2 = list.get(position);
			// Colors wrap by modulo: with 3 colors, page 4 gets colors[1].
			return LableDetailFrag.newInstance(list2,
					colors[position % colors.length]);
		}
	}

	/**
	 * 
	 * 加一个标签
	 * */
	protected void addLable() {
		final DlgSingleEdit dlg = new DlgSingleEdit(LableActivity.this,
				R.style.Dialog_NoActionBar);
		dlg.setMyTitle("添加标签");
		dlg.et_info
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		dlg.et_info.setHint("5个字符以内");
		dlg.bt_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = dlg.et_info.getText().toString();
				addALable(s);

				dlg.dismiss();
			}
		});
		dlg.et_info.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is read again from the field, and the filtered version decides both the
				// button state and whether the field must be rewritten.
				String text = dlg.et_info.getText().toString();
				String str = stringFilter(text);
				// OK is enabled only when something remains after filtering, so an empty or
				// symbol-only entry cannot be added.
				if (str.length() > 0) {
					dlg.bt_positive.setEnabled(true);
				} else {
					dlg.bt_positive.setEnabled(false);
				}
				if (!text.equals(str)) {
					// setText fires this listener again, but the second pass finds the text
					// already filtered, so the rewrite does not repeat.
					dlg.et_info.setText(str);
					// Puts the cursor back at the end after the text was replaced.
					dlg.et_info.setSelection(str.length());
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
		dlg.show();
	}

	public static String stringFilter(String str) throws PatternSyntaxException {
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("").trim();

	}

	public void addALable(String s) {
		List<Tag> tags = tagView.getTags();
		int size = tags.size();
		// The count is checked before adding, so with 10 tags present any further one is refused.
		// The duplicate check compares exact text and is case-sensitive.
		if (size < 10) {
			for (int i = 0; i < size; i++) {
				if (s.equals(tags.get(i).text)) {
					showToast("标签已存在");
					return;
				}
			}
			Tag tag = new Tag(s);
			tag.isDeletable = true;
			tagView.addTag(tag);
		} else {
			showToast("最多10个标签");
		}
	}

}
