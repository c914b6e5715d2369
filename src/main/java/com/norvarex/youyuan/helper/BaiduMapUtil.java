/*
 * Wraps a single static Baidu LocationClient that takes a location fix for the login record.
 * initConfig creates the client once and sets its options, and start and stop check isStarted
 * first. The listener keeps the latest fix, uploads the login record for user slot 0 through
 * AppDataHelper, and stops the client. initConfig must run before start, and getLatitude and
 * getLongitude need a fix to exist.
 */
package com.norvarex.youyuan.helper;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.norvarex.youyuan.base.MyApp;

public class BaiduMapUtil {

	/**
	 * Set true by the first start and not reset by stop.
	 */
	public static boolean haveStarted = false;
	private static LocationMode tempMode = LocationMode.Hight_Accuracy;
	private static String tempcoor = "gcj02";
	private static LocationClient mLocationClient;
	private static BDLocation bdLocation;
	private static MyLocationListener mMyLocationListener;

	public static void initConfig(Context context) {

		// Later calls reuse the first client, along with the context from that first call.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context);
			mMyLocationListener = new MyLocationListener();
			mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
			configLocationClientOption();
		}
	}

	public static BDLocation getBDLocation() {
		return bdLocation;
	}

	public static boolean isStarted() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			return true;
		} else {
			return false;
		}
	}

	public static void start() {
		if (!isStarted()) {
			mLocationClient.start();
			haveStarted = true;
		}
	}
	
	public static void stop() {
		if (isStarted()) {
			mLocationClient.stop();
		}
	}

	public static class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is stored but triggers nothing, so the client is not stopped until a
			// non-null fix arrives.
			bdLocation = location;
			if (bdLocation != null) {
				AppDataHelper.upLoginRecord(
						MyApp.getInstance().getUser(0)
								.getAccount());
				BaiduMapUtil.stop();

				System.out.println(location.getLatitude());
				System.out.println(location.getLongitude());
			}

		}
	}

	public static double getLongitude() {
		return bdLocation.getLongitude();
	}

	public static double getLatitude() {
		return bdLocation.getLatitude();
	}

	public static void configLocationClientOption() {

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的定位结果坐标类型
		int span = Integer.valueOf("5000");
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
}
