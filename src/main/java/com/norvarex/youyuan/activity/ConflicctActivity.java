package com.norvarex.youyuan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.helper.ExitUtil;

/**
 * Tells the user their account has signed in on another device, using a dialog shown as soon as
 * this title-less activity is created. The dialog's two buttons hand off to ExitUtil, either to
 * log in again or to go to the login screen.
 */
public class ConflicctActivity extends Activity {
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.act_conflict);
	    showBox(this);
	  }

	  public static void showBox(final Context context) {	
		  android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(context);
		  dialog.setTitle("提示");
		  dialog.setMessage("你的账号在其他设备上登陆");
		  dialog.setIcon(android.R.drawable.ic_dialog_info);
		  dialog.setPositiveButton("重新登陆",new DialogInterface.OnClickListener() {	@Override
			public void onClick(DialogInterface dialog, int which) {
				ExitUtil.reLogin(context);
			}
		  });
		  dialog.setNegativeButton("退出",new DialogInterface.OnClickListener() {@Override
			public void onClick(DialogInterface dialog, int which) {
				ExitUtil.toLogin(context);
			}
		  });	
		  android.app.AlertDialog mDialog  = dialog.create();
		  // The dialog is not cancelable, so back or an outside tap cannot close it; the user must
		  // choose one of the two buttons.
		  mDialog.setCancelable(false);
		  mDialog.show();
	  }
}
