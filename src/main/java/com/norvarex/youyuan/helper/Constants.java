/*
 * Holds shared app paths, request codes and broadcast action strings. The directory paths are
 * built from the external storage root when the class loads. The request codes are all distinct
 * (1–9, then 0x10 = 16 and 0x11 = 17), so activity results can be told apart.
 */
package com.norvarex.youyuan.helper;

import android.os.Environment;

public class Constants {

    public static String DIR_APP = Environment.getExternalStorageDirectory()
            + "/youyuan";
    public static String DIR_APP_IMAGE = DIR_APP + "/image";
    public static String DIR_APP_CACHE = DIR_APP + "/cache";

    public static final int REQUESTCODE_ALERT_SPECIAL = 1;
    public static final int REQUESTCODE_ALERT_LABLE = 2;
    public static final int REQUESTCODE_UPLOADAVATAR_CAMERA = 3;
    public static final int REQUESTCODE_UPLOADAVATAR_LOCATION = 4;
    public static final int REQUESTCODE_UPLOADAVATAR_CROP = 5;
    public static final int REQUESTCODE_TAKE_PICTURE = 6;
    public static final int REQUESTCODE_TAKE_CAMERA = 7;
    public static final int REQUESTCODE_TAKE_LOCAL = 8;
    public static final int REQUESTCODE_TAKE_LOCATION = 9;
    public static final int REQUEST_CODE_PUBLISH_DYNAMIC = 0x10;
    public static final int REQUEST_CODE_SQUARE_DETAIL = 0x11;
    /**
     * Action strings for broadcasts; senders and receivers must use these exact values.
     */
    public static final String RELOGIN = "action.relogin";
    public static final String REFRESH_FRIEND_LIST = "refresh.friendList";
    public static final String REFRESH_CURRENT_USER =  "referesh.current.user";
}
