/*
 * A full-screen popup that offers taking or choosing a photo. Its panel fades and slides up from
 * the bottom. The two photo buttons are public, so the caller attaches their actions. The cancel
 * text dismisses the popup. The caller opens it through the one-argument showAtLocation, which
 * anchors it to the bottom of the parent's window.
 */
package com.norvarex.youyuan.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvarex.youyuan.R;

public class SelPicPopupWindows  extends PopupWindow{
	private View view;
	public Button bt_takePhoto,bt_selPhoto;
	
	public SelPicPopupWindows(Context mContext){
		view = View.inflate(mContext, R.layout.item_popupwindows, null);
		// The whole view fades in and the inner panel slides up, both started on the inflated view
		// before it is shown.
		view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(
				AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// A PopupWindow needs a background drawable for outside touches and back presses to
		// dismiss it. An empty BitmapDrawable meets that without drawing anything.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setContentView(view);
		setAnimationStyle(R.style.Animations_GrowFromBottom);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		bt_takePhoto = (Button)view.findViewById(R.id.item_popupwindows_camera);
		bt_selPhoto = (Button)view.findViewById(R.id.item_popupwindows_Photo);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	public void showAtLocation(View parent) {
		// Gravity.BOTTOM with offsets 0, 0 puts the popup flush against the bottom of the window
		// that holds parent.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
