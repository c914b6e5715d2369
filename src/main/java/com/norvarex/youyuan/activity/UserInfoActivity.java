/*
 * Shows the profile of the account passed in the launching intent, inside one of three circles,
 * and runs the actions offered on that profile. initData picks the case: an 11-character account
 * is shown as a contact with an invite button, the signed-in user's own account is shown at once,
 * and any other account is fetched by queryUser. That fetch fills the tag flags and oUser, then
 * updateView lays out the profile and calls setLatistDynamicInfo for up to three recent images.
 * The buttons and the top-right dialog read circle and tag to choose between chat, friend
 * requests, link lookups, reporting and deleting.
 */
package com.norvarex.youyuan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.UserInfoImgAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.RelationShip;
import com.norvarex.youyuan.bean.ReportInfo;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.UserDynamic;
import com.norvarex.youyuan.customview.DlgDelNormal;
import com.norvarex.youyuan.helper.AppDataHelper;
import com.norvarex.youyuan.helper.EMChatUtil;
import com.norvarex.youyuan.helper.UserHelper;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.MyMap;
import com.norvarex.youyuan.utils.Skip;
import com.norvarex.youyuan.utils.StringUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	private TextView tv_title,tv_nike,tv_more,tv_account, tv_account_tag,tv_specail, tv_lable_unadd,tv_dynamic_latist;

	private ImageView iv_avatar, iv_sex ,iv_userinfo_bg;
	
	private LinearLayout ll_add_send, ll_edit ,ll_special ,ll_dynamic ,ll_lable, ll_square;
	
	private Button bt_search_link, bt_sendMsg, bt_editInfo;
	
	private GridView gv_images;
	
	private RelativeLayout rl_title_right_layout;
	
	private boolean isOfficial; //是否是官方账号
	
	private TagView tagView;

	private int circle; // 1 熟识圈 2 友好圈 3 脉连圈

	/**
	 * oUser is the profile on screen and stays null until it is loaded or passed back. curUser is
	 * the signed-in user for the current circle, taken from MyApp at index circle-1.
	 */
	private User oUser,curUser;
	
	/**
	 * Built on the first showDialog call and reused after that, so its visible options match
	 * circle and tag as they were when it first opened.
	 */
	private Dialog dialog;
	
	/**
	 * Indexed directly by circle (1 to 3) and by the groupId the server returns, so those values
	 * must stay between 0 and 4.
	 */
	private boolean tag [] = new boolean[5]; //0 自己  1 熟识 2 友好 3 脉连 4 临时 
	
	
	/**
	 * Indexed by circle-1, so circles 1, 2 and 3 take these backgrounds in order.
	 */
	private int [] bg = new int [] { R.drawable.bg_user_qin , R.drawable.bg_user_you ,  R.drawable.bg_user_mei };
	
	/**
	 * Indexed by circle-1 in the same way as bg; circle 2 gives the second title.
	 */
	private String [] titles = new String []{"熟识圈资料" , "友好圈资料", "脉连圈资料"};
	
	/**
	 * Read from the intent extra "account". When it is null, every section stays hidden as
	 * initView left it.
	 */
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_info);
		// initView must run before initData, because initData writes into the views found there.
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_user_info_title);

		rl_title_right_layout = (RelativeLayout) findViewById(R.id.rl_title_right_layout);

		ll_special = (LinearLayout) findViewById(R.id.ll_special);
		ll_dynamic = (LinearLayout) findViewById(R.id.ll_dynamic);
		ll_square = (LinearLayout) findViewById(R.id.ll_square);
		ll_lable = (LinearLayout) findViewById(R.id.ll_lable);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit_info);
		ll_add_send = (LinearLayout) findViewById(R.id.rl_send_or_add);

		iv_userinfo_bg = (ImageView) findViewById(R.id.iv_userinfo_bg);
		
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);

		tv_nike = (TextView) findViewById(R.id.tv_nike);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);

		tv_more = (TextView) findViewById(R.id.tv_more);

		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_account_tag = (TextView) findViewById(R.id.tv_account_tag);

		tv_specail = (TextView) findViewById(R.id.tv_special);
		gv_images = (GridView) findViewById(R.id.gv_item_active);
		
		tv_dynamic_latist = (TextView) findViewById(R.id.tv_dynamic_latist);

		tv_lable_unadd = (TextView) findViewById(R.id.tv_lable_unadd);
		
		

		bt_editInfo = (Button) findViewById(R.id.bt_edit);
		bt_sendMsg = (Button) findViewById(R.id.bt_send);
		bt_search_link = (Button) findViewById(R.id.bt_search_link);
		
		tagView = (TagView) findViewById(R.id.tagview);
		
		// Every section starts hidden; updateView shows each one once oUser is known.
		rl_title_right_layout.setVisibility(View.GONE);
		tv_nike.setVisibility(View.INVISIBLE);
		iv_sex.setVisibility(View.INVISIBLE);
		iv_userinfo_bg.setVisibility(View.GONE);
		ll_special.setVisibility(View.GONE);
		ll_dynamic.setVisibility(View.GONE);
		ll_square.setVisibility(View.GONE);
		ll_lable.setVisibility(View.INVISIBLE);
		ll_edit.setVisibility(View.GONE);
		ll_add_send.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		account = getIntent().getStringExtra("account");
		
		if(account != null){
			
			// Official accounts get a feedback button in place of friend actions, and the title
			// menu stays hidden for them.
			if(account.equals("1000000") || account.equals("a1000000") || account.equals("m1000000") ) {
				isOfficial = true;
			}
		
			// An 11-character account uses the first background and the cellphone-number label,
			// and the edit button becomes an invite. No fetch happens, so oUser stays null and
			// updateView never runs.
			if(account.length() == 11){
				
				iv_userinfo_bg.setImageResource(bg[0]);
				iv_userinfo_bg.setVisibility(View.VISIBLE);
				
				tv_title.setText("人脉详情");
				tv_account_tag.setText(R.string.cellphone_number_code);
				tv_account.setText(account);
				bt_editInfo.setText("邀请加入美连");
				ll_edit.setVisibility(ll_edit.VISIBLE);
			}else {
				
				tv_account.setText(account);
				
				// circle comes from the account itself and decides the title, the background and
				// which stored user counts as curUser.
				circle = AppDataHelper.getCirlceByAccount(account);
				
				tv_title.setText(titles[circle-1]);
				iv_userinfo_bg.setImageResource(bg[circle-1]);
				iv_userinfo_bg.setVisibility(View.VISIBLE);
				curUser = MyApp.getInstance().getUser(circle-1);
				
				// Viewing your own account in this circle sets tag[0] and renders with no server
				// call.
				if(account.equals(curUser.getAccount())){
					tag[0] = true;
					oUser = curUser;
					updateView();
				}else {
					// The loading dialog is dismissed in either queryUser callback.
					showLoadingDialog();
					queryUser(account);
				}
			}
		}
		
	}

	@Override
	public void onClickLayoutItem(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
			// The avatar opens only after oUser has loaded.
			if (oUser != null) {
				Skip.skip(this, ShowBigAvatarActivity.class, new Intent()
						.putExtra("avatar", oUser.getAvatar()));
			}
			break;
		case R.id.rl_title_right_layout:
			showDialog();
			break;
		case R.id.ll_dynamic:
			Skip.skip(this, DynamicActivity.class,new Intent().putExtra("user",oUser));
			break;
		case R.id.ll_square:
			Skip.skip(this, SquarePersonActivity.class,new Intent().putExtra("user", oUser));
			break;
		case R.id.bt_edit:
			// For a phone contact this opens an SMS editor. Otherwise it edits the profile under
			// request code 0x09, and onActivityResult handles the result.
			if(account.length()==11){
				CommonUtil.openEditSms(this, account);
				return ;
			}
			startActivityForResult(new Intent().putExtra("user", oUser).setClass(this, EditUserInfoActivity.class),0x09);
			break;
		case R.id.bt_search_link:
			// The official account always goes to feedback, whatever the relation is.
			if(isOfficial){
				Skip.skip(UserInfoActivity.this, FeedBackActivity.class);
				return ;
			}
			// Already related in this circle: circle 1 has nothing more to find, so it only shows
			// a toast, while circles 2 and 3 send a link lookup. For example, viewing in circle 3
			// with only tag[1] set gives the toast saying you are already in the close circle. Any
			// other case opens the add-friend request screen.
			if (tag[circle]) {
				if (circle == 1) {
					showToast("你们已经是熟识好友,无需查找连系");
					return;
				}
				requestForLook();
			} else if (tag[1] && circle > 1) {
				showToast("你们已经是熟识圈好友");
				return;
			} else if (tag[2] && circle > 2) {
				showToast("你们已经是友好圈好友");
				return;
			} else {
				Skip.skip(this, ReqForAddActivity.class, new Intent().putExtra("oUser", oUser).putExtra("curUser", curUser));
			}
			break;
		case R.id.bt_send:
			
			// Chat is allowed only for a relation in the current circle or a temporary one
			// (tag[4]). The chat is keyed by the main account, and the circle account goes in as
			// tAccount.
			if (!(tag[circle]||tag[4])) {
				showToast("你们是其他圈好友");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("userId", oUser.getMainAccount());
			intent.putExtra("tAccount", oUser.getAccount());
			Skip.skip(this, ChatActivity.class, intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void initListener() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result replaces oUser from the "user" extra and renders again, whatever the
		// request code was.
		if (resultCode == RESULT_OK) {
			oUser  = (User)data.getSerializableExtra("user");
			updateView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the server how the signed-in user relates to otherAccount, sending curUser's account
	 * and group.
	 */
	private void queryUser(final String otherAccount) {
		RequestParams params = new RequestParams();
		params.put("requestAccount", curUser.getAccount());
		params.put("account", otherAccount);
		params.put("groupId",curUser.getGroupId());
		AHC.get("user/friendInfo", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					final String code = response.optString("code");
					// Code zero marks a temporary relation. Code one uses the returned groupId as
					// a tag index; for example, groupId 2 sets tag[2], the friendly circle.
					if(AHC.codeEqualsZero(code)){
						tag[4] = true;
					}else if(AHC.codeEqualsOne(code)){
						int groupId = response.optInt("groupId");
						tag[groupId] = true;
					}
					else{
						// Other codes show the server message, but the user is still parsed and
						// rendered below.
						showToastMsg(response);
					}
					// Parsed whatever the code is. If "user" is missing, oUser may end up null and
					// updateView does nothing.
					oUser = JSON.parseObject(response.optString("user"), User.class);
					dismissLoadingDialog();
					updateView();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
				dismissLoadingDialog();
				showToastRequestFail();
			}
		});

	}

	/**
	 * Loads the first page of the viewed user's dynamics and shows at most three images, taken in
	 * order across the entries.
	 */
	private void setLatistDynamicInfo(){
		RequestParams params = new RequestParams();
		params.put("account", oUser.getAccount());
		params.put("lookUser", oUser.getAccount());
		params.put("groupId", oUser.getGroupId());
		params.put("page", 1);
		
		AHC.get("dynamic/getPersonDynamic", params, new AHC.JsonHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if(AHC.codeEqualsZero(code)){
					
						String liststr=response.optString("list");
						List<UserDynamic> list=JSON.parseObject(liststr, new TypeReference<List<UserDynamic>>(){});
						if (list != null) {
							List<String> subImgs = new ArrayList<String>();
							for (UserDynamic ud : list) {
								// The outer check stops at whole entries, and the inner check
								// stops partway through one. For example, entries with images
								// "a,b" and "c,d" give a, b and c.
								if (subImgs.size() >= 3) {
									break;
								}
								// Splits the entry's comma-separated image field; entries with no
								// list are skipped.
								ArrayList<String> imgs = (ArrayList<String>)StringUtil.getStringList(ud.getImg(), ",");
								if (imgs != null) {
									for (String url : imgs) {

										if (subImgs.size() < 3) {
											subImgs.add(url);
											continue;
										}
										break;
									}
								}
							}
							// With images, the placeholder text is hidden and a grid tap opens the
							// full dynamic list. With none, the grid is hidden and the placeholder
							// stays.
							if(subImgs.size()>0){
								tv_dynamic_latist.setVisibility(View.GONE);
								UserInfoImgAdapter adapterImages = new UserInfoImgAdapter(UserInfoActivity.this, subImgs);
								gv_images.setAdapter(adapterImages);
								gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										Skip.skip(UserInfoActivity.this, DynamicActivity.class,new Intent().putExtra("user", oUser));
									}
								});
								
							}else{
								gv_images.setVisibility(View.GONE);
							}
						}
					}else{
						// A code other than zero hides the grid. A null list leaves the views
						// unchanged.
						gv_images.setVisibility(View.GONE);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse,
					Throwable throwable) {
				showToastRequestFail();
			}
		});
	}
	
	/**
	 * Fills every section from oUser and does nothing while oUser is null. It can run more than
	 * once, after the first load and again after an edit result.
	 */
	private void updateView(){
		
		if(oUser != null){
        	
        	UserHelper.inflateUserInfo(UserInfoActivity.this, oUser, iv_avatar, iv_sex, tv_nike);
        	tv_nike.setVisibility(View.VISIBLE);
        	
        	StringBuilder builder = new StringBuilder();
			
        	// Age is left out in circle 1. Elsewhere it is the current year minus the first four
        	// characters of the birthday read as a year, so the month is ignored; this needs a
        	// birthday longer than four characters.
        	if(circle!=1){
        		String birthday = oUser.getBirthday();
				if (birthday != null && birthday.length() > 4) {
					int thisYear = Calendar.getInstance().get(Calendar.YEAR);
					int birthYear = Integer.valueOf(new StringBuffer(oUser
							.getBirthday()).substring(0, 4));
					int age = thisYear - birthYear;
					builder.append(age).append("岁").append("  ");
				}
			}
			
			// Location follows the age, after two spaces; an empty builder still clears tv_more
			// through setTextView.
			if(oUser.getLocation() != null) {
				builder.append(oUser.getLocation());
			}
			
	        CommonUtil.setTextView(tv_more, builder.toString());
	        CommonUtil.setTextView(tv_specail,oUser.getSignature());
	        
	        ll_special.setVisibility(View.VISIBLE);
        	
	        ll_dynamic.setVisibility(View.VISIBLE);
	        
	        // The square entry shows only in circle 3.
	        if(circle == 3){
	        	ll_square.setVisibility(View.VISIBLE);
	        }
	        
	        // Labels are a comma-separated string shown outside circle 1, and a null array shows
	        // the "not added" text.
	        if(circle != 1){
	        	String [] tags =  StringUtil.getStringArray(oUser.getLable(), ",");
	        	
	        	if(tags != null){
	        		
	        		tv_lable_unadd.setVisibility(View.GONE);
	        		
	        		// Clearing first stops tags from piling up when updateView runs again.
	        		tagView.removeAllTags();
		        	
					int [] colors = getResources().getIntArray(R.array.colors);
					
					Random random = new Random();
					
					for(int i = 0 ; i<tags.length ; i++){
						Tag tag = new Tag(tags[i]);
						
						// Each tag takes a random entry from R.array.colors, so colours change on
						// every render.
						int index = random.nextInt(colors.length);
						tag.layoutColor = colors[index];
						
						tagView.addTag(tag);
					}
	        	}else{
	        		tv_lable_unadd.setVisibility(View.VISIBLE);
	        	}
	        	ll_lable.setVisibility(View.VISIBLE);
	        	
	        	logE("width", tagView.getWidth()+"");
	        }
	        
	        // Each render starts a fresh request for recent images.
	        setLatistDynamicInfo();
	        
	        // Your own profile shows only the edit section. For others, the menu is shown unless
	        // the account is official, and the button text follows the same relation checks as the
	        // click handler.
	        if (this.tag[0]) {
	        	ll_edit.setVisibility(View.VISIBLE);
	        	
			}else{
				if(isOfficial){
					rl_title_right_layout.setVisibility(View.GONE);
				}else {
					rl_title_right_layout.setVisibility(View.VISIBLE);
				}
				
	        	ll_edit.setVisibility(View.GONE);
	        	
	        	 if(tag[circle]){
	        		 
	        		 if(isOfficial){
	        			 bt_search_link.setText("意见反馈");
	 	        	}else {
	 	        		 bt_search_link.setText("找连系");
	 	        	}
		        }else{
		        	if(isOfficial){
			        	 bt_search_link.setText("意见反馈");
			        }else {
			        	bt_search_link.setText("加好友");
					}
		        }
				
	        	ll_add_send.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Needs a live chat connection and both users loaded. It builds a "req" reason using the level
	 * as both of its last two values and pushes it to oUser's main account. The menu passes level
	 * "1" for add-close and "2" for add-friend.
	 */
	private void raiseClose(int raiseCircle,String level)
    {
        if(!EMChatUtil.isConnnected()){
            showToast(R.string.connecting);
            return ;
        }
        if(curUser==null||oUser==null){
            return ;
        }
		
		String reason = EMChatUtil.getReason(curUser.getGroupId(), curUser.getAccount(), oUser.getAccount(), "req", level, level);
        // EMChatUtil.pushMsg sends it off the UI thread and tells sent or failed.
        EMChatUtil.pushMsg(this, oUser.getMainAccount(), reason, true);
    }
	
	/**
	 * Sends a link lookup request from curUser to oUser.
	 */
	private void requestForLook() {
		RequestParams params = new RequestParams();
		params.put("senderAccount", curUser.getAccount());
		params.put("receiverAccount", oUser.getAccount());
		AHC.get("link/addYyReq", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					// Code zero confirms and opens the link records. Code two opens them without a
					// toast. Code one shows the message and opens the permission screen. Code
					// three only shows the message, and other codes do nothing.
					if(AHC.codeEqualsZero(code)){
						showToast(R.string.send_successful);
						Skip.skip(UserInfoActivity.this, LinkRecordActivity.class, new Intent().putExtra("curUser",curUser));
					}else if(AHC.codeEqualsTwo(code)){
						Skip.skip(UserInfoActivity.this, LinkRecordActivity.class, new Intent().putExtra("curUser",curUser));
					}else if(AHC.codeEqualsOne(code)){		
						showToastMsg(response);
						Skip.skip(UserInfoActivity.this, LinkPermissionActivity.class);
					}else if(AHC.codeEqualsThree(code)){
						showToastMsg(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse,Throwable throwable) {
				showToastRequestFail();
			}
		});
	}
	
	protected void showDelDialog() { // 删除好友
		// deleteFriend runs before the confirmation closes, and cancelling leaves the friendship
		// as it is.
		final DlgDelNormal dlg = new DlgDelNormal(this, R.style.Dialog_NoActionBar);
		dlg.setMessage("确定要删除该好友吗？");
		dlg.bt_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteFriend();
				dlg.dismiss();
			}
		});
		dlg.show();
		
	}
	
	/**
	 * Returns before any request when either user is missing. The relation is sent as a map built
	 * from RelationShip's values.
	 */
	private void deleteFriend(){
		RelationShip rs = new RelationShip();
		if (oUser == null || curUser == null) {
			return;
		}
		rs.setGroupId(oUser.getGroupId());
		rs.setReceiverAccount(oUser.getAccount());
		rs.setSenderAccount(curUser.getAccount());
		Map<String ,String> map = MyMap.getValueMap(rs);
		RequestParams params = new RequestParams(map);
		AHC.get("rs/deleteFriend", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String code = response.optString("code");
					if (AHC.codeEqualsZero(code)) {
						// On success it tells friend lists to refresh, then removes the chat
						// conversation and invite messages keyed by oUser's main account, and
						// closes the screen.
						sendBroadcast(new Intent("refresh.friendList"));
						showToast(R.string.delete_succeed);
						// 删除好友后，对话列表删除该好友会话信息
						EMConversation tobeDeleteCons = EMChatManager.getInstance().getConversation(
								oUser.getMainAccount());
						EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(),
								tobeDeleteCons.isGroup(), true);
						InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(UserInfoActivity.this);
						inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
						finish();
					} else {
						showToastMsg(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse,
					Throwable throwable) {
				showToastRequestFail();
			}
		});
	}
	
	/**
	 * Shows the top-right options menu, building it only once.
	 */
	public void showDialog() {
		if (dialog != null) {
			dialog.show();
			return;
		}
		dialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dlg_more_option);
		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
		// The window sits at the top-right, 120 pixels below the top.
		lp.y = 120;
		dialogWindow.setAttributes(lp);
		dialog.setCancelable(true);

		LinearLayout layout = (LinearLayout) dialog
				.findViewById(R.id.ll_dg_more);
		RelativeLayout rl_dg_add_close = (RelativeLayout) dialog
				.findViewById(R.id.rl_dg_add_close);
		RelativeLayout rl_dg_add_friend = (RelativeLayout) dialog
				.findViewById(R.id.rl_dg_add_friend);
		RelativeLayout rl_dg_delete_friend = (RelativeLayout) dialog
				.findViewById(R.id.rl_dg_delete_friend);
		RelativeLayout rl_dg_report = (RelativeLayout) dialog
				.findViewById(R.id.rl_dg_report);
		
		// Report is always offered; the other three start hidden. Circle 1 with tag[1] adds
		// delete. Circle 2 adds close and delete for tag[2], or close alone for tag[3]. Circle 3
		// adds close for tag[2], or close, add friend and delete for tag[3].
		rl_dg_add_close.setVisibility(View.GONE);
		rl_dg_add_friend.setVisibility(View.GONE);
		rl_dg_delete_friend.setVisibility(View.GONE);
		
		if(circle == 1){ //熟识状态下,有删除好友的选项
			if(tag[1]){
				rl_dg_delete_friend.setVisibility(View.VISIBLE);
			}
		}else{

			
			if(circle == 2){
				if(tag[2]){
					rl_dg_add_close.setVisibility(View.VISIBLE);
					rl_dg_delete_friend.setVisibility(View.VISIBLE);
				}else if(tag[3]){	
					rl_dg_add_close.setVisibility(View.VISIBLE);
				}
				
			}else{
				
				if(circle == 3){
					if(tag[2]){
						rl_dg_add_close.setVisibility(View.VISIBLE);
					}else if(tag[3]){
						rl_dg_add_close.setVisibility(View.VISIBLE);
						rl_dg_add_friend.setVisibility(View.VISIBLE);
						rl_dg_delete_friend.setVisibility(View.VISIBLE);
					}	
				}
			}
		}
		
		rl_dg_add_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				raiseClose(1,"1");
				dialog.dismiss();
			}
		});
		rl_dg_add_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				raiseClose(2,"2");
				dialog.dismiss();
			}
		});
		rl_dg_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportUser();
				dialog.dismiss();
			}
		});
		rl_dg_delete_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDelDialog();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Offers the report reasons as a single-choice list with the first one preselected. The choice
	 * is read only when OK is pressed.
	 */
	private void reportUser(){
		final String [] resons = getResources().getStringArray(R.array.report_user);
		Dialog reportDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.choice_reason)
				.setSingleChoiceItems(resons, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logE("setSingleChoiceItems", String.valueOf(which));
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// the button's "which" is the button id, so read the chosen reason from the list
				which = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				// With nothing checked the position is -1, so it falls back to the first reason
				// and the array index stays in range.
				if (which < 0) {
					which = 0;
				}
				logE("setPositiveButton", String.valueOf(which));
				
				ReportInfo info = new ReportInfo();
				// Type "A" is sent together with both accounts and the group of the reported user.
				info.setType("A");
				info.setAccuser(curUser.getAccount());
				info.setAccused(oUser.getAccount());
				info.setGroupId(oUser.getGroupId());
				info.setContent(resons[which]);
				startReport(info);
				
			}
		}).create();
		reportDialog.show();
	}
	
	/**
	 * Sends the report built from ReportInfo's values. Any success response just shows the
	 * server's message.
	 */
	private void startReport(ReportInfo info){
		Map<String ,String> map = MyMap.getValueMap(info);
		RequestParams params = new RequestParams(map);
		AHC.get("report/addReport", params, new AHC.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					showToastMsg(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse,
					Throwable throwable) {
				showToastRequestFail();
			}
		});
	}
	
}
