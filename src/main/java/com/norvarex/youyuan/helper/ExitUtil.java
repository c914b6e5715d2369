/*
 * Ends the current login in one of three ways and restarts the app at either the splash screen or
 * the login screen. reLogin and backToLogin both call logoutChat and then start. toLogin first
 * saves a null password through SharedPreferencesHelper and then runs backToLogin.
 */
package com.norvarex.youyuan.helper;

import android.content.Context;
import android.content.Intent;

import com.norvarex.youyuan.activity.LoginActivity;
import com.norvarex.youyuan.activity.SplashActivity;
import com.norvarex.youyuan.base.MyApp;

/**
 * 退出当前登录
 */
public class ExitUtil {

    /**
     * 退出环信后用保存的账号密码重新登陆（启动页自动登录）
     */
    public static void reLogin(Context context) {
        logoutChat();
        start(context, SplashActivity.class);
    }

    /**
     * 退出登录，清除保存的密码，回到登录界面
     */
    public static void toLogin(Context context) {
        SharedPreferencesHelper.savePassword(context, null);
        backToLogin(context);
    }

    /**
     * 退出环信，保留保存的密码，回到登录界面（改密码后用新密码登录）
     */
    public static void backToLogin(Context context) {
        logoutChat();
        start(context, LoginActivity.class);
    }

    private static void logoutChat() {
        // The null argument is passed straight to MyApp's logout.
        MyApp.getInstance().logout(null);
    }

    // 清空任务栈，只留下新打开的界面
    private static void start(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK together with it
        // removes every activity already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
