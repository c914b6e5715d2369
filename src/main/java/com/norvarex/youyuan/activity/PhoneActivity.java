/*
 * Lists the phone's address-book contacts, sorted by the capital letter of each name, and lets the
 * user upload, remove or inspect each number on the server. initData reads and sorts the contacts,
 * binds them to UploadPhoneAdapter, then asks the server which numbers this account already
 * uploaded and flags the matches. Uploads, deletes and a RESULT_OK from PhoneDetailActivity all
 * change the uploaded flag on the same UploadPhone objects and refresh the adapter. When an
 * upload's reply includes a registered user with that number, a friendship check follows and may
 * push an add request through EMChatUtil.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.UploadPhoneAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.UploadPhone;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.customview.SideBar;
import com.norvarex.youyuan.helper.EMChatUtil;
import com.norvarex.youyuan.helper.UploadPhoneComparator;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.ContactUtil;
import com.norvarex.youyuan.utils.HanyuToPinyin;
import com.xj.swipemenulistview.SwipeMenu;
import com.xj.swipemenulistview.SwipeMenuCreator;
import com.xj.swipemenulistview.SwipeMenuListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class PhoneActivity extends BaseActivity{

	protected int onClickIndex;
	private EditText query;
	private SideBar sideBar;
	private ImageButton clearSearch;
	private SwipeMenuListView lv_contacts;
	private TextView dialog;

	private UploadPhoneAdapter adapter;

	private User curUser;

	/**
	 * The full sorted list; filtering builds new lists from it without removing anything, so
	 * clearing the search brings every contact back.
	 */
	private List<UploadPhone> contacts; //手机通讯录中的号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_upload_cellphone);
		// Order matters: initData needs the views found here, and initListener attaches to the
		// adapter that initData creates.
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		lv_contacts = (SwipeMenuListView) findViewById(R.id.lv_1);
		View headerView = View.inflate(this, R.layout.header_search , null);
		this.query = (EditText) headerView.findViewById(R.id.et_search);
		String strSearch = getResources().getString(R.string.search_cell_phone_people);
		query.setHint(strSearch);
		this.clearSearch = ((ImageButton) headerView.findViewById(R.id.search_clear));
		clearSearch.setVisibility(View.INVISIBLE);

		
		TextView tv_explain = (TextView) headerView.findViewById(R.id.tv_explain);
		tv_explain.setText("邀请更多联系人加入,便于查找与他人的好友连系");
		TextView tv_lable = (TextView) headerView.findViewById(R.id.tv_lable);
		tv_lable.setVisibility(View.GONE);
		
		// The header takes list position 0, so item clicks on lv_contacts arrive one higher than
		// the adapter index; false keeps the header itself unselectable.
		lv_contacts.addHeaderView(headerView, null, false); // 添加头部,作为搜索框

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setVisibility(View.GONE);
		dialog = (TextView) findViewById(R.id.dialog);
		CommonUtil.hiddenSoftInput(this); 	//隐藏软键盘

	}

	@Override
	public void initData() {
		curUser = MyApp.getInstance().getUser(0);
		sideBar.setTextView(dialog);

		contacts = ContactUtil.queryPeoples(this); //通讯录中信息

		// Each sort letter is set before the sort below, which orders contacts by it.
		for (UploadPhone up : contacts) {
			String sortLetter = HanyuToPinyin.hanziToCapital(up.getName());
			up.setSortLetters(sortLetter);
		}

		// 根据a-z进行排序源数据
		Collections.sort(contacts, new UploadPhoneComparator());

		logE("------------", "-------------");
		for (UploadPhone contact : contacts) {
			logE(contact.getTelephone(), contact.getName());
		}

		adapter = new UploadPhoneAdapter(this, contacts);
		lv_contacts.setAdapter(adapter);
		SwipeMenuCreator creator = CommonUtil.getCreatorForDelete(this);
		lv_contacts.setMenuCreator(creator);

		// Runs after the adapter exists, so the server reply can flag uploaded numbers and refresh
		// the rows.
		getContacts();
	}

	@Override
	public void initListener() {
		// This adapter callback already passes an adapter index, unlike the list view's item click
		// below, and uploads the contact without opening the detail screen.
		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {

			@Override
			public void onItemClick(int position) {
				UploadPhone up = (UploadPhone) adapter.getItem(position);
				startUpload(up);
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row in the touched letter's section; -1 means no contact has
				// that letter, so the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_contacts.setSelection(position);
				}
			}
		});

		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//跳转到联系人详细界面
				UploadPhone up = (UploadPhone) adapter.getItem(position - 1);
				// onActivityResult later uses this value as an index into the adapter's list.
				onClickIndex = position - 1; //为了从详情中返回到该界面的时候  改变状态值
				Intent intent = new Intent().putExtra("contact", up);
				intent.setClass(PhoneActivity.this, PhoneDetailActivity.class);
				startActivityForResult(intent , 0);
			}
		});

		lv_contacts.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only menu index 0 is handled, and it removes that row's upload.
				switch (index) {
				case 0:
					UploadPhone up = (UploadPhone) adapter.getItem(position);
					startDelete(up); //删除上传联系人
					break;
				}
			}
		});

		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text filters by prefix; empty text, including after the clear button,
				// restores the full list.
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
					setFilterData(s);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
					adapter.setList(contacts);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		this.clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				query.getText().clear(); // 清除搜索字符并隐藏软键盘
				CommonUtil.hideSoftInput(PhoneActivity.this, query);
			}
		});

		lv_contacts.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtil.hideSoftInput(PhoneActivity.this, query);
				// Returning false passes the touch on, so scrolling, swiping and clicks still work
				// after the keyboard is hidden.
				return false;
			}
		});
		
	}

	/**
	 * PhoneDetailActivity returns RESULT_OK only after its own upload succeeds, so the opened row
	 * is flagged without asking the server again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//上传完成之后返回此页面  状态已经改变为已上传
		if(resultCode==RESULT_OK ){
			((UploadPhone) adapter.getItem(onClickIndex)).setUploaded(true);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * On code 0 the flag is set on the same object held by contacts and by any filtered list, so
	 * both show it uploaded.
	 */
	private void startUpload(final UploadPhone up) {
		RequestParams params = new RequestParams();
		params.put("telephone", up.getTelephone());
		params.put("account", curUser.getAccount());
		AHC.get("upphone/addPhone", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						showToast(R.string.add_succeed);
						up.setUploaded(true);
						adapter.notifyDataSetChanged();
						
						
						//手机号相同的用户
						String userstr = response.optString("user");
						// The reply may carry a registered user with this number; the friend check
						// runs only if it parses and a user is logged in.
						User user = JSON.parseObject(userstr, new TypeReference<User>(){});
						if(user!=null && MyApp.getInstance().getUser(0)!=null){
							queryUser(curUser,user);
						}
						
					} else {
						showToastMsg(response);
					}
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
	
	//查询与对方的好友关系,按结果发送添加请求
	private void queryUser(final User mUser , final User oUser) {
		// Code 0 leads straight to an add request. Code 1 with groupId "1" only shows a toast, "2"
		// or "3" send the request, and any other groupId does nothing. Other codes show the
		// server's message.
		RequestParams params = new RequestParams();
		params.put("requestAccount", mUser.getAccount());
		params.put("account", oUser.getAccount());
		params.put("groupId", 1);
		AHC.get("user/friendInfo", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						sendAddRequest(mUser, oUser);
					} else if (AHC.codeEqualsOne(code)) {
						String groupId = response.optString("groupId");
						if (groupId.equals("1")) {
							showToast("已经是亲密圈好友");
						} else if (groupId.equals("2")) {
							sendAddRequest(mUser, oUser);
						} else if (groupId.equals("3")) {
							sendAddRequest(mUser, oUser);
						}
					} else {
						showToastMsg(response);
					}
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

	// 发送请求,给指定的对象
	private void sendAddRequest(User curUser, User oUser) {
		// Nothing is pushed without an EMChatUtil connection. The identity text is the fixed
		// prefix plus the sender's own telephone, and the message goes to oUser.getMainAccount().
		if (EMChatUtil.isConnnected()) {
			if (oUser != null && curUser != null) {
				String identity = "来自通讯录:" + curUser.getTelephone();
				String reason = EMChatUtil.getReason(curUser.getGroupId(), curUser.getAccount(), oUser.getAccount(),
						"req", "0", identity);
				EMChatUtil.pushMsg(PhoneActivity.this, oUser.getMainAccount(), reason, true);
			}
		} else {
			showToast(R.string.connecting);
		}
	}
	
	/**
	 * Flags each contact whose telephone exactly equals an uploaded number, so a number stored
	 * with a different format stays unflagged. A null list or a failed request leaves every flag
	 * unchanged.
	 */
	private void getContacts() {
		RequestParams params = new RequestParams();
		params.put("account", curUser.getAccount());
		AHC.get("upphone/getPhoneUserId", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {		
						String listPhone = response.optString("list");
						List<UploadPhone> list = JSON.parseObject(listPhone, 
								new TypeReference<List<UploadPhone>>(){});
						if (list != null) {
							for(int i=0; i<contacts.size(); i++){
								for(int j=0; j<list.size(); j++){
									if(contacts.get(i).getTelephone().equals(list.get(j).getTelephone())){
										contacts.get(i).setUploaded(true);
									}
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {

			}
		});
	}

	/**
	 * On code 0 only the flag is cleared; the contact stays in the list.
	 */
	private void startDelete(final UploadPhone up) {
		RequestParams params = new RequestParams();
		params.put("account", curUser.getAccount());
		params.put("telephone", up.getTelephone());
		AHC.get("upphone/delupPhone", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						showToast(R.string.delete_succeed);
						up.setUploaded(false);
						adapter.notifyDataSetChanged();
					} else {
						showToastMsg(response);
					}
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
	 * Scans the full contacts list, not the current filtered one, with a case-sensitive prefix
	 * test on name or telephone. Example: typing "13" keeps a contact whose number begins with 13
	 * even if the name does not match.
	 */
	protected void setFilterData(CharSequence prefix) {
		String prefixString = prefix.toString();
		List<UploadPhone> newValues = new ArrayList<>();
		int count = contacts.size();
		for (int i = 0; i < count; i++) {
			UploadPhone value = contacts.get(i);
			String name = value.getName();
			String phone = value.getTelephone();
			if (name.startsWith(prefixString) || phone.startsWith(prefixString)) {
				newValues.add(value);
			}
		}
		adapter.setList(newValues);
	}
}
