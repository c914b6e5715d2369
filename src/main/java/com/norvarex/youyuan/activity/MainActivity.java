/*
 * Runs the main screen: a left drawer fragment and three content fragments (dynamic, contacts,
 * find), all stacked in one container and switched by show/hide. The static currentCircle holds
 * the chosen circle from 1 to 3, and other screens read it to pick their user. changeCircle
 * updates it and tells the contact and dynamic fragments to reload. Unread state comes from two
 * sources: the server's per-circle counts, kept in relationMe, and unread Msg rows in the local
 * database. refreshNotify merges both into the drawer and the dynamic page. Broadcasts, chat
 * invitations and connection events feed in from outside, and everything registered in initData is
 * removed again in onDestroy.
 */
package com.norvarex.youyuan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.Msg;
import com.norvarex.youyuan.database.LiteOrmUtil;
import com.norvarex.youyuan.fragment.ContactFrag;
import com.norvarex.youyuan.fragment.DynamicFrag;
import com.norvarex.youyuan.fragment.FindFrag;
import com.norvarex.youyuan.fragment.LeftFrag;
import com.norvarex.youyuan.helper.BaiduMapUtil;
import com.norvarex.youyuan.helper.Constants;
import com.norvarex.youyuan.helper.EMChatUtil;
import com.norvarex.youyuan.helper.ExitUtil;
import com.norvarex.youyuan.utils.AHC;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

/**
 * 主页面
 * 左侧菜单(LeftFrag),动态,通讯录,发现三个页面
 */
public class MainActivity extends BaseActivity {

	/**
	 * 当前圈子 1 熟识圈, 2 友好圈, 3 脉连圈
	 */
	public static int currentCircle = 1;

	/**
	 * 每个圈子未读的与我相关数, 下标 circle - 1
	 */
	public int[] relationMe = new int[3];

	private DrawerLayout drawerLayout;
	private ImageView iv_menu;
	private TextView tv_title;
	private TextView tv_publish;
	/**
	 * Index 0 is dynamic, 1 is contacts and 2 is find. This order must match pages and titles,
	 * because showPage uses one index for all three.
	 */
	private TextView[] tv_tabs = new TextView[3];
	private String[] titles = { "动态", "通讯录", "发现" };

	private LeftFrag leftFrag;
	private DynamicFrag dynamicFrag;
	private ContactFrag contactFrag;
	private FindFrag findFrag;
	/**
	 * Filled in initView in the same order as tv_tabs.
	 */
	private Fragment[] pages;

	/**
	 * Registered for three actions in initData and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constants.RELOGIN.equals(action)) {
				// 新密码已保存, 退出聊天后回到登录页用它登录
				ExitUtil.backToLogin(MainActivity.this);
				finish();
			} else if (Constants.REFRESH_FRIEND_LIST.equals(action)) {
				// Circles are numbered 1 to 3, so this loop reloads the friend list of every
				// circle.
				for (int i = 1; i < 4; i++) {
					contactFrag.getfriendList(i);
				}
			} else if (Constants.REFRESH_CURRENT_USER.equals(action)) {
				// Redraws the user shown in the drawer and reloads the dynamic list for the
				// current circle.
				leftFrag.refreshUI();
				dynamicFrag.changeDynamicList();
			}
		}
	};

	/**
	 * Only invitations are handled. Their reason string carries app notifications, which
	 * receiveInvitation parses; the other callbacks do nothing.
	 */
	private EMContactListener contactListener = new EMContactListener() {

		@Override
		public void onContactInvited(final String username, final String reason) {
			// runOnUiThread makes the parsing, database insert and fragment updates run on the
			// main thread, whichever thread the chat SDK calls back on.
			runOnUiThread(new Runnable() {
				public void run() {
					receiveInvitation(username, reason);
				}
			});
		}

		@Override
		public void onContactAgreed(String username) {
		}

		@Override
		public void onContactRefused(String username) {
		}

		@Override
		public void onContactAdded(List<String> usernameList) {
		}

		@Override
		public void onContactDeleted(List<String> usernameList) {
		}
	};

	private EMConnectionListener connectionListener = new EMConnectionListener() {

		@Override
		public void onConnected() {
		}

		// Only CONNECTION_CONFLICT opens the conflict page; every other disconnect error is
		// ignored.
		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {
				public void run() {
					// 账号在其他设备登陆
					if (error == EMError.CONNECTION_CONFLICT) {
						startActivity(new Intent(MainActivity.this, ConflicctActivity.class));
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		// 各页面都从熟识圈开始
		currentCircle = 1;
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		iv_menu = (ImageView) findViewById(R.id.iv_main_menu);
		tv_title = (TextView) findViewById(R.id.tv_base_title_center_text);
		tv_publish = (TextView) findViewById(R.id.tv_base_title_right_text);
		tv_tabs[0] = (TextView) findViewById(R.id.tv_tab_dynamic);
		tv_tabs[1] = (TextView) findViewById(R.id.tv_tab_contact);
		tv_tabs[2] = (TextView) findViewById(R.id.tv_tab_find);

		// If the activity is recreated, the fragment manager already holds fragments under these
		// tags. Looking them up first avoids adding a second set.
		FragmentManager fm = getSupportFragmentManager();
		leftFrag = (LeftFrag) fm.findFragmentByTag("left");
		dynamicFrag = (DynamicFrag) fm.findFragmentByTag("dynamic");
		contactFrag = (ContactFrag) fm.findFragmentByTag("contact");
		findFrag = (FindFrag) fm.findFragmentByTag("find");
		// All four fragments are added in one transaction, so a missing leftFrag is taken to mean
		// none exist.
		if (leftFrag == null) {
			leftFrag = new LeftFrag();
			dynamicFrag = new DynamicFrag();
			contactFrag = new ContactFrag();
			findFrag = new FindFrag();
			fm.beginTransaction().add(R.id.fl_main_left, leftFrag, "left")
					.add(R.id.fl_main_content, dynamicFrag, "dynamic")
					.add(R.id.fl_main_content, contactFrag, "contact")
					.add(R.id.fl_main_content, findFrag, "find").commit();
		}
		pages = new Fragment[] { dynamicFrag, contactFrag, findFrag };
		// The screen starts on the dynamic page, which also shows the publish button.
		showPage(0);
	}

	@Override
	public void initData() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.RELOGIN);
		filter.addAction(Constants.REFRESH_FRIEND_LIST);
		filter.addAction(Constants.REFRESH_CURRENT_USER);
		registerReceiver(receiver, filter);

		// setContactListener replaces any listener set before. onDestroy clears it only if this
		// listener is still the one set.
		EMContactManager.getInstance().setContactListener(contactListener);
		EMChatManager.getInstance().addConnectionListener(connectionListener);

		// 定位,得到位置后上传登陆记录
		BaiduMapUtil.start();
	}

	@Override
	public void initListener() {
		iv_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		tv_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result comes back to onActivityResult, which passes it to
				// dynamicFrag.publishDynamic.
				startActivityForResult(new Intent(MainActivity.this, PublishDynamicActivity.class),
						Constants.REQUEST_CODE_PUBLISH_DYNAMIC);
			}
		});
		for (int i = 0; i < tv_tabs.length; i++) {
			// A final copy of the loop index is needed because the anonymous listener captures it.
			final int index = i;
			tv_tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPage(index);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The counts are fetched again each time the screen returns to the front, for example
		// after closing a detail page.
		getRelationMeNumber();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		// Clearing only our own listener keeps a listener that a newer MainActivity has set in the
		// meantime.
		if (EMContactManager.getInstance().getContactListener() == contactListener) {
			EMContactManager.getInstance().setContactListener(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child activity or one that returns no Intent changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// DynamicAdapter starts the detail page with RESULT_CODE_UP_DYNAMIC as its request code,
		// so the same constant is matched here.
		if (requestCode == DynamicDetailActivity.RESULT_CODE_UP_DYNAMIC) {
			dynamicFrag.DynamicDetailChange(data);
		} else if (requestCode == Constants.REQUEST_CODE_PUBLISH_DYNAMIC) {
			dynamicFrag.publishDynamic(data);
		}
	}

	/**
	 * 切换显示的页面 0 动态, 1 通讯录, 2 发现
	 */
	private void showPage(int index) {
		// One transaction shows the chosen fragment and hides the other two. The chosen tab turns
		// blue and the others turn gray.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < pages.length; i++) {
			if (i == index) {
				ft.show(pages[i]);
			} else {
				ft.hide(pages[i]);
			}
			tv_tabs[i].setTextColor(i == index ? Color.parseColor("#3F9FE0") : Color.GRAY);
		}
		ft.commit();
		tv_title.setText(titles[index]);
		// 只有动态页可以发布
		tv_publish.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 打开或关闭左侧菜单
	 */
	public void toggle() {
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			drawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	/**
	 * 切换圈子
	 * @param circle 1 到 3
	 */
	public void changeCircle(int circle) {
		// Other screens read this static value to choose getUser(currentCircle - 1).
		currentCircle = circle;
		contactFrag.changeFriendList();
		dynamicFrag.changeDynamicList();
		drawerLayout.closeDrawer(Gravity.LEFT);
	}

	/**
	 * 获取三个圈子与我相关的未读数
	 */
	public void getRelationMeNumber() {
		RequestParams params = new RequestParams();
		// The account of user 0 is always sent, and one reply carries the counts for all three
		// circles (number1 to number3).
		params.put("myAccount", MyApp.getInstance().getUser(0).getAccount());
		AHC.get("dynamic/getRelevantNumber", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					// With a non-zero code, relationMe keeps its earlier values.
					if (AHC.codeEqualsZero(code)) {
						relationMe[0] = response.optInt("number1");
						relationMe[1] = response.optInt("number2");
						relationMe[2] = response.optInt("number3");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// refreshNotify runs on success and on failure alike, so unread local messages are
				// shown even when the count request fails.
				refreshNotify();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				refreshNotify();
			}
		});
	}

	/**
	 * 刷新左侧菜单的提醒和动态页的与我相关
	 */
	private void refreshNotify() {
		// haveReqs[i] becomes true if any stored message of circle i + 1 is unread; for example,
		// one unread message in circle 3 sets haveReqs[2].
		boolean[] haveReqs = new boolean[3];
		for (int i = 0; i < 3; i++) {
			for (Msg msg : LiteOrmUtil.getMsgs(i + 1)) {
				if (Msg.STATUS_UNREAD.equals(msg.getStatus())) {
					haveReqs[i] = true;
				}
			}
		}
		leftFrag.refreshReqNotify(haveReqs, relationMe);
		// Only the current circle's entry is refreshed on the dynamic page.
		dynamicFrag.refreshRelationMe(currentCircle - 1);
	}

	/**
	 * 收到的请求,reason 为 "circle,fAccount,tAccount,type,typeContent,body"
	 */
	private void receiveInvitation(String username, String reason) {
		// The limit of 6 keeps any commas in the body; for example, "2,a,b,t,c,hi, there" gives
		// parts[5] = "hi, there". A reason with fewer than six fields is dropped.
		String[] parts = reason.split(",", 6);
		if (parts.length < 6) {
			return;
		}
		// 动态通知只更新与我相关数
		if (Msg.TYPE_DYNAMIC.equals(parts[3])) {
			getRelationMeNumber();
			return;
		}
		// The first field must be numeric, or Integer.valueOf throws NumberFormatException.
		int circle = Integer.valueOf(parts[0]);
		Msg msg = new Msg();
		msg.setFromJID(username);
		msg.setToJID(EMChatUtil.getCurrentUser());
		msg.setCircle(circle);
		msg.setfAccount(parts[1]);
		msg.settAccount(parts[2]);
		msg.setType(parts[3]);
		msg.setTypeContent(parts[4]);
		msg.setBody(parts[5]);
		msg.setStatus(Msg.STATUS_UNREAD);
		msg.setTime(System.currentTimeMillis());
		// The message is saved as unread so that the refreshNotify call below marks its circle in
		// the drawer.
		LiteOrmUtil.insertMsg(msg);
		// 对方同意了请求,好友列表有变化
		if (Msg.TYPE_RESPONCE.equals(parts[3])) {
			// Only the friend list of the circle named in the message is reloaded.
			contactFrag.getfriendList(circle);
		}
		refreshNotify();
	}
}
