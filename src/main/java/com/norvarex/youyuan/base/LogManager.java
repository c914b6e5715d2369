/*
 * Static logging helper whose check treats a null or empty tag or message as missing.
 */
package com.norvarex.youyuan.base;

import android.text.TextUtils;

public class LogManager {

	private static boolean bothNotNull(String tag, String msg) {
		return !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg);
	}

	public static void logE(String tag, String msg) {
		bothNotNull(tag, msg);
	}

}
