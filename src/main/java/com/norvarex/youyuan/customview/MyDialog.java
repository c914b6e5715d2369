/*
 * Static helpers build an area-picker dialog and a sex-choice dialog. Every static builder stores
 * its dialog in one shared static field, so each call replaces the reference held by the earlier
 * one. The area picker shows itself and, when cancelled, writes the chosen place from CityPicker's
 * static fields into a TextView. getPlaceDialog builds the same picker without showing it. The sex
 * dialog writes "男" or "女" into the given TextView and closes.
 */
package com.norvarex.youyuan.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.city.CityPicker;
import com.norvarex.youyuan.utils.CommonUtil;

public class MyDialog {
	public Context context;
	int theme;
	/**
	 * Shared by all static builders. The sex listeners read this field at click time, so they
	 * dismiss whichever dialog it holds by then.
	 */
	private static Dialog dialog;
	public Dialog getDialog(Context context,int theme) {
		Dialog dialog=new Dialog(context, theme);
		return dialog;
	}
	public static String area;
	public static String birthday;
	
	/**
	 * Dialog 设置地址
	 * @param context
	 * @param tv_city
	 */
	public static void selectPlaceDialog(Context context,final TextView tv_city){
		dialog=new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
		dialog.setTitle("选择地区");
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dlg_slelect_area);
		Window w = dialog.getWindow();
		// The dialog sits at the bottom of the screen, and the width set below stretches it across
		// the full screen width.
		w.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams wmlp=w.getAttributes();
		wmlp.width=LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(wmlp);
		// Only a cancel updates tv_city, not a plain dismiss. For example, province "A", city "B"
		// and couny "C" give the text "A B C".
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CommonUtil.setTextView(tv_city,  CityPicker.province+" "+CityPicker.city+" "+CityPicker.couny);
			}
		});
		dialog.show();
	}
	/**
	 * 获取Dialog 地址
	 * @param context
	 * @return
	 */
	public static Dialog getPlaceDialog(Context context){
		dialog=new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
		// requestWindowFeature must come before setContentView, which is why this call precedes
		// the layout.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dlg_slelect_area);
		Window w = dialog.getWindow();
		w.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wmlp=w.getAttributes();
		wmlp.width=LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(wmlp);
		// Returned unshown, so the caller shows it and reads the picker result itself.
		return dialog;
	}
	/**
	 * 选择性别Dialog
	 * @param context
	 * @param tv_sex
	 * @param title
	 */
	public static void selectSexDialog(Context context, final TextView tv_sex, String title) {
		dialog = new Dialog(context);
		// Same order rule as above: the title feature is removed before the content view is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dlg_alert_sex);
		RelativeLayout rl_man=(RelativeLayout) dialog.findViewById(R.id.rl_man);
		RelativeLayout rl_woman=(RelativeLayout) dialog.findViewById(R.id.rl_woman);
		rl_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_sex.setText("男");
				dialog.dismiss();
			}
		});
		rl_woman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_sex.setText("女");
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
	
}
