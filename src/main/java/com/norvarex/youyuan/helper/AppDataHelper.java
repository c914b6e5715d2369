/*
 * Keeps the signed-in user's three identities in a static cache backed by the LiteOrm database and
 * the account list in SharedPreferences: slot 0 comes from the "user" key, 1 from "friend" and 2
 * from "world". initUsers fills every slot from a login response, getUser reloads a missing slot
 * from the database, and setUser writes through to both. The account helpers map an account string
 * to a circle number or a cached user, and upLoginRecord and upLoginInfo send device and location
 * data to the server. onInit must run first because it allocates the array the other methods
 * index.
 */
package com.norvarex.youyuan.helper;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.LoginRecord;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.database.LiteOrmUtil;
import com.norvarex.youyuan.utils.AHC;
import com.norvarex.youyuan.utils.MyMap;
import com.norvarex.youyuan.utils.MyNetwork;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONObject;

public class AppDataHelper {
	/**
	 * Three slots; index i pairs with the i-th account saved by saveAllAccount.
	 */
	private static User[] users;

	public void onInit() {
		users = new User[3];
	}

	/**
	 * On a cache miss, loads the user for the account stored at that index from the database and
	 * passes it through setUser, which also rewrites that database row.
	 */
	public User getUser(Context context,int index) {
		User user = users[index];
		if (user == null) {
			String[] accounts = SharedPreferencesHelper.getAllAccount(context);
			user = LiteOrmUtil.query(accounts[index]);
			setUser(context,index, user);
		}
		return user;
	}
	
	/**
	 * Replaces the cached slot and the database row. The old row is found by the account currently
	 * saved at that index, deleted, and then the new user is saved.
	 */
	public static void setUser(Context context,int index,User user) {
		users[index] = user;
			String[] accounts = SharedPreferencesHelper.getAllAccount(context);
			User oldUser = LiteOrmUtil.query(accounts[index]);
		    if (oldUser != null) {
				LiteOrmUtil.getInstance().delete(oldUser);
			}
			LiteOrmUtil.getInstance().save(user);
	}

	public static boolean initUsers(Context context, JSONObject response,
			String account, String pwd) {

		// Cache slots are filled only once all three parsed, so on a false return they keep the
		// previous users.
		User[] parsed = new User[3];
		parsed[0] = JSON.parseObject(response.optString("user"),
				User.class);
		parsed[1] = JSON.parseObject(response.optString("friend"),
				User.class);
		parsed[2] = JSON.parseObject(response.optString("world"),
				User.class);

		if (parsed[0] == null || parsed[1] == null || parsed[2] == null) {
			return false;
		}
		System.arraycopy(parsed, 0, users, 0, users.length);
		// setUser runs before saveAllAccount below, so it finds the old rows by the accounts saved
		// at the previous login.
		for (int i = 0; i < users.length; i++) {
			setUser(context,i,users[i]);
		}
		SharedPreferencesHelper.saveAccount(context, account);
		SharedPreferencesHelper.savePassword(context, pwd);
		SharedPreferencesHelper.saveAllAccount(context, users[0].getAccount(),
				users[1].getAccount(), users[2].getAccount());

		return true;
	}

	/**
	 * Seven-character accounts are circle 1 whatever their first letter. Other accounts starting
	 * with "a" are 2, with "m" are 3, and anything else falls back to 1. So "a1234" gives 2 and
	 * "abcdefg" gives 1.
	 */
	public static int getCirlceByAccount(String account) {
		int circle = 1;
		if (account.length() == 7) {
			circle = 1;
		} else {
			if (account.startsWith("a")) {
				circle = 2;
			} else if (account.startsWith("m")) {
				circle = 3;
			}
		}
		return circle;
	}

	/**
	 * Follows the same rules as getCirlceByAccount but returns the cached user from the 0-based
	 * slot. When no rule matches it returns null instead of a default.
	 */
	public static User getMyUserByAccount(String account) {
		User user = null;
		if (account.length() == 7) {
			user = MyApp.getInstance().getUser(0);
		} else {
			if (account.startsWith("a")) {
				user = MyApp.getInstance().getUser(1);
			} else if (account.startsWith("m")) {
				user = MyApp.getInstance().getUser(2);
			}
		}
		return user;
	}
	
	/**
	 * Uploads only when a location fix exists; without one the record is built and then dropped.
	 */
	public static void upLoginRecord(String account) {
		LoginRecord record = new LoginRecord();
		String brand = Build.BRAND + " " + Build.MODEL;
		record.setAccount(account);
		record.setBrand(brand);
		record.setOs("android");
		record.setIp(MyNetwork.getLocalIpAddress());
		System.out.println("手机系统ip："+ MyNetwork.getLocalIpAddress()+"---手机型号："+brand);
		if (BaiduMapUtil.getBDLocation() != null) {
			record.setLatitude
			(String.valueOf(BaiduMapUtil.getLatitude()));
			record.setLongitude(String.valueOf(BaiduMapUtil.getLongitude()));
			upLoginInfo(record);
			}
		}
	
	/**
	 * Sends the record's fields as query parameters to user/loginLog. Both handlers are empty, so
	 * the result is ignored.
	 */
	public static void upLoginInfo(LoginRecord record) {
		Map<String, String> params = MyMap.getValueMap(record);
		RequestParams reqparams = new RequestParams(params);
		AHC.get("user/loginLog",reqparams, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable throwable) {
			}
		});
		}
	}
