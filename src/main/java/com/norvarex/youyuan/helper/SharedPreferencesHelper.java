/*
 * Wraps three private SharedPreferences files behind static getters and setters. The saveLogin
 * file keeps the first-login flag, the last account and password, and three more accounts. The
 * erdu file keeps one refresh timestamp. The identify file keeps a start time and a counter that
 * throttle verification-code sends. Each call looks up its file again from the given Context, and
 * every write goes through apply(), so it is queued asynchronously rather than written before the
 * method returns.
 */
package com.norvarex.youyuan.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvarex.youyuan.base.LogManager;

public class SharedPreferencesHelper {
    /**
     * Keys for the three accounts that saveAllAccount writes together and getAllAccount reads back
     * in the same order.
     */
    private static final String CLOSE_ACCOUNT = "account1";
    private static final String FRIEND_ACCOUNT = "account2";
    private static final String WORLD_ACCOUNT = "account3";

    private static String IS_FIRST_LOGIN = "isFirstLogin";
    private static String ACCOUNT = "account";
    private static String PASWORD = "password";

    private static String LAST_REFESH_TIME = "lastRefeshTime";

    private static String FIRST_SEND_TIME = "firstTime";
    private static String SEND_NUM = "sendNum";
    /**
     * Length of the throttling window in milliseconds: 2 × 60 × 1000 = 120000.
     */
    private static long TWO_MINUTE = 2 * 60 * 1000;

    private static SharedPreferences getLoginInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("saveLogin", Context.MODE_PRIVATE);
        return sp;
    }

    private static SharedPreferences getErduInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("erdu", Context.MODE_PRIVATE);
        return sp;
    }

    private static SharedPreferences getIdentifyInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("identify", Context.MODE_PRIVATE);
        return sp;
    }
    /**
     * 是否为第一次登陆
     */
    public static boolean isFirstLogin(Context context) {
        // Defaults to true, so a fresh install reports a first login until putFirstLogin stores
        // false.
        boolean isFirstLogin = getLoginInfo(context).getBoolean(IS_FIRST_LOGIN, true);
        return isFirstLogin;
    }

    /**
     * 设为非第一次登陆后修改标志位
     */
    public static void putFirstLogin(Context context, boolean isFirstLogin) {
        SharedPreferences.Editor editor = getLoginInfo(context).edit();
        editor.putBoolean(IS_FIRST_LOGIN, isFirstLogin).apply();
    }
    /**
     * 获取上次登陆的账号
     */
    public static String getAccount(Context context) {
        // Returns null when no account has been saved yet; getPassword does the same for the
        // password.
        String account = getLoginInfo(context).getString(ACCOUNT, null);
        return account;
    }

    /**
     * 保存账号
     */
    public static void saveAccount(Context context, String account) {
        SharedPreferences.Editor editor = getLoginInfo(context).edit();
        editor.putString(ACCOUNT, account).apply();
    }

    /**
     * 获取上次登陆的密码
     */
    public static String getPassword(Context context) {
        String password = getLoginInfo(context).getString(PASWORD, null);
        return password;
    }

    /**
     *  保存密码
     */
    public static void savePassword(Context context, String password) {
        SharedPreferences.Editor editor = getLoginInfo(context).edit();
        editor.putString(PASWORD, password).apply();
    }

    /**
     * 保存所有账号（熟人账号、密友账号、世界圈账号）
     */
    public static void saveAllAccount(Context context, String closeAccount, String friendAccount, String worldAccount) {
        getLoginInfo(context).edit().putString(CLOSE_ACCOUNT, closeAccount).putString(FRIEND_ACCOUNT, friendAccount).putString(WORLD_ACCOUNT, worldAccount).apply();
    }

    /**
     * 返回所有账号（熟人账号、密友账号、世界圈账号）
     */
    public static String[] getAllAccount(Context context) {
        // Element 0 holds the close account, 1 the friend account and 2 the world account; any
        // that was never saved comes back as null.
        String[] arrs = {
                getLoginInfo(context).getString(CLOSE_ACCOUNT, null),
                getLoginInfo(context).getString(FRIEND_ACCOUNT, null),
                getLoginInfo(context).getString(WORLD_ACCOUNT, null)
        };

        return arrs;
    }

    /**
     * 返回二度刷新时间
     */
    public static long getLastRefeshTime(Context context) {
        // Returns 0 when no refresh time has been saved.
        long time = getErduInfo(context).getLong(LAST_REFESH_TIME, 0);

        return time;
    }

    /**
     * 保存二度刷新时间
     */
    public static void saveLastRefeshTime(Context context) {
        SharedPreferences.Editor editor = getErduInfo(context).edit();
        // Stores the current wall-clock time rather than a passed-in value, so this must be called
        // at the moment the refresh happens.
        editor.putLong(LAST_REFESH_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * 两分钟内限制验证码发送次数
     */
    public static boolean ifCanSendIdentifyingCode(Context context) {
        boolean ifCanSend = true;
        SharedPreferences sp = getIdentifyInfo(context);
        SharedPreferences.Editor editor = sp.edit();

        // A stored 0 means no send has been recorded, so the first branch starts a new window with
        // a count of 1.
        long firstTime = sp.getLong(FIRST_SEND_TIME, 0);
        long curTime = System.currentTimeMillis();
        if (firstTime == 0) {
            editor.putLong(FIRST_SEND_TIME, curTime).putInt(SEND_NUM, 1);
        } else if ((curTime - firstTime) > TWO_MINUTE) {
            editor.putLong(FIRST_SEND_TIME, curTime).putInt(SEND_NUM, 1);
        } else {
            int num = sp.getInt(SEND_NUM, 0);
            LogManager.logE("num", num + "");
            // The count is only raised when a send is allowed, so within one window four calls
            // return true and the fifth and later return false: counts go 1, 2, 3, 4, then 4 > 3
            // refuses. Refused calls do not extend the window.
            if (num > 3) {
                ifCanSend = false;
            } else {
                num++;
                editor.putInt(SEND_NUM, num);
            }

        }
        // Applied on every path; when sending is refused nothing was changed, so no new values are
        // written.
        editor.apply();

        return ifCanSend;
    }

}
