/*
 * Shows a list of second-degree contacts that are loaded from the server and cached in the LiteOrm
 * database, with a one-hour window during which the cache is used instead of a network call.
 * onCreate runs initView, initData and initListener in that order, because each step uses views or
 * the adapter made by the step before it. The users list holds everything that was loaded, and the
 * search box shows a filtered subset by handing the adapter a new list while users stays
 * untouched. Tapping a row opens UserInfoActivity with that user's account.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.ERDUAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.BaseListAdapter;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.database.LiteOrmUtil;
import com.norvarex.youyuan.helper.SharedPreferencesHelper;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.Skip;
import com.norvarex.youyuan.utils.StringUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *  二度人脉列表activity
 */
public class ErDuPeopleActivity extends BaseActivity {
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv_actual;
	
	private List<User> users;
	private ERDUAdapter adapter;
	
    private EditText query;
    private ImageButton clearSearch;
	
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour. If the last saved refresh is younger than this,
	 * getErDuPeople shows the database rows and makes no request.
	 */
	private static int SAVE_TIME = 60 * 60 * 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_erdu_people);
		
		initView();
		initData();
		initListener();
	}
	
	@Override
	public void initView() {
		
		// The search header is added to the list here, before initData calls setAdapter, which
		// older ListView versions require.
		View headerView = View.inflate(this, R.layout.header_search, null);
		query = (EditText) headerView.findViewById(R.id.et_search);
		query.setHint(R.string.search_people_lable);
		clearSearch = (ImageButton) headerView.findViewById(R.id.search_clear);
		// The clear button stays hidden until the query has text; onTextChanged switches its
		// visibility.
		clearSearch.setVisibility(View.INVISIBLE);
		TextView tv_explain = (TextView) headerView.findViewById(R.id.tv_explain);
		tv_explain.setText("添加二度人脉，拓展你的人脉关系");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        lv_actual = mPullRefreshListView.getRefreshableView();
        lv_actual.addHeaderView(headerView);
        lv_actual = mPullRefreshListView.getRefreshableView();
        
        registerForContextMenu(lv_actual);  //注册上下文菜单
        
        CommonUtil.hiddenSoftInput(this);
	}
	
	@Override
	public void initData() {
		// users is the full, unfiltered list. setFilterData reads it, and an empty query passes it
		// back to the adapter.
		users = new ArrayList<User>();
        adapter = new ERDUAdapter(this, users);
		lv_actual.setAdapter(adapter);
		
		getErDuPeople();
		
	}
	@Override
	public void initListener() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// After 1000 ms the refresh indicator is closed and the list is loaded again,
				// still subject to the one-hour cache rule.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						mPullRefreshListView.onRefreshComplete();
						getErDuPeople();
					}
				}, 1000);
            }
            
        });
		
		adapter.setOnDefaultClickListener(new BaseListAdapter.OnDefaultClickListener() {
			
			@Override
			public void onItemClick(int index) {
				User user = (User) adapter.getItem(index);
				// The chosen user's account is passed under the key "account".
				Skip.skip(ErDuPeopleActivity.this, UserInfoActivity.class, new Intent().putExtra("account", user.getAccount()));
				
			}
		});
		
		/**
		 * Listview 手指滑动隐藏软键盘
		 */
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
					CommonUtil.hideSoftInput(ErDuPeopleActivity.this, query);
			        // Returning false leaves the touch event unconsumed, so the list still scrolls
			        // and handles clicks after the keyboard is hidden.
			        return false;
				
			}
			
		});
		//搜索
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text shows the clear button and filters the list. Empty text, for
				// example after the clear button is pressed, hides the button and restores the
				// full users list.
				if (s.length() > 0) {
	                clearSearch.setVisibility(View.VISIBLE);
	                setFilterData(s);
	            }else{
	            	clearSearch.setVisibility(View.INVISIBLE);
	            	adapter.setList(users);
	            }
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//清空editview内容
		clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with length 0, and that is what restores
                // the full list.
                query.getText().clear();
                CommonUtil.hideSoftInput(ErDuPeopleActivity.this, query);
            }
        });
	}
	
	protected void setFilterData(CharSequence prefix) {
		// Each user's label is split on commas, and the user is kept if any part starts with the
		// typed text. For label "java,android" and prefix "an", "android" matches. The break stops
		// one user from being added twice, and users are kept in their original order. The match
		// is case-sensitive, and a user whose words array is null is left out.
		String prefixString = prefix.toString();
		final List<User> newValues = new ArrayList<User>();
		int count = users.size();
		for (int i = 0; i < count; i++) {
			User value = users.get(i);
			
			//标签是否以输入的字符串开始 
			String[] words = StringUtil.getStringArray(value.getLable(), ",");
			if(words!=null){
				int wordCount = words.length;
	   		 	for (int k = 0; k < wordCount; k++) {
	   		 		if (words[k].startsWith(prefixString)) {
	   		 			newValues.add(value);
	   		 			break;
	   		 		}
	   		 	}
			}
		}
		
		// Only the adapter gets the filtered list; users itself is not changed.
		adapter.setList(newValues);
	}

	/**
	   * 获取二度人脉
	   */
    private synchronized void getErDuPeople() {
    	// A refresh is allowed unless a saved time exists and is less than SAVE_TIME old. A value
    	// of 0 means no time has been saved. Example: a refresh saved 30 minutes ago gives
    	// 1,800,000 < 3,600,000, so the cached rows are used.
    	boolean isCanReresh = true;
    	long lastTime = SharedPreferencesHelper.getLastRefeshTime(this);
    	if(lastTime != 0){
    		long time = System.currentTimeMillis()-lastTime;
    		if(time < SAVE_TIME){
    			isCanReresh = false;
    		}
    	}
    	
    	// Any cached user whose account equals one of these stored accounts is dropped from the
    	// list before it is shown.
    	String[] accounts = SharedPreferencesHelper.getAllAccount(this);
    	
    	QueryBuilder qb = new QueryBuilder(User.class);
    	final List<User> localList = (List<User>) LiteOrmUtil.getInstance().query(qb);
    	if(localList != null){
    		logE("num1", localList.size()+"");
    	}
    	
    	List<User> delList = new ArrayList<User>();
    	for (User user : localList) {

    		for(int i=0; i<accounts.length; i++){
    			if(user.getAccount().equals(accounts[i])){
    				delList.add(user);
    			}
    		}
    		
    	}
    	// The removal happens only in memory; the matching rows stay in the database.
    	localList.removeAll(delList);
    	if(localList != null){
    		logE("num1", localList.size()+"");
    	}
    	
		// Inside the cache window the remaining rows are appended to users and the adapter is
		// notified, with no network request.
		if(localList!=null && !isCanReresh){
			users.addAll(localList);
	        adapter.notifyDataSetChanged();
			return;
		}
    	
    	
        showLoadingDialog();
        RequestParams params = new RequestParams();
    	// The request is sent with the account of MyApp's user at index 0.
    	params.put("account", MyApp.getInstance().getUser(0).getAccount());
    	AHC.get("user/twoPeopleHub", params, new AHC.JsonHandler(){
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					dismissLoadingDialog();
					
					String code = response.optString("code");
					logE("code", code);
					// A "zero" code means success and carries a list, while a "one" code means
					// there are no such contacts and shows the empty-data image instead.
					if(AHC.codeEqualsZero(code)){
						
						String listString = response.optString("list");
						
						
						List<User> list = JSON.parseObject(listString, new TypeReference<List<User>>() {} );
						
						if(list != null){
							// Only the rows still in localList are deleted, that is, those left
							// after the account filter. The new list is then shown, stored and
							// time-stamped, which starts a new one-hour window.
							int num = LiteOrmUtil.getInstance().delete(localList);
							logE("num", num+"");
							
							users.addAll(list);
							adapter.notifyDataSetChanged();
							
							LiteOrmUtil.getInstance().insert(list);
							SharedPreferencesHelper.saveLastRefeshTime(ErDuPeopleActivity.this);
						}
					}else if(AHC.codeEqualsOne(code)){
						//无二度人脉
						addEmptyDataView(ErDuPeopleActivity.this, lv_actual, R.drawable.bg_no_erdu_people);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
    		@Override
    		public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
    			// The refresh time is not saved on failure, so the next call tries the network
    			// again.
    			dismissLoadingDialog();
    			showToastRequestFail();
    		}
    	});
    }
}
