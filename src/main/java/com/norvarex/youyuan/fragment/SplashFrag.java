/*
 * Shows one page of a four-page guide: each instance displays one guide image picked by its
 * position. Only the last page (position 3) shows the login and register buttons. newInstance puts
 * the position into the arguments and onCreate reads it. onCreateView then sets the button
 * visibility, and onActivityCreated sets the image and the click handlers.
 */
package com.norvarex.youyuan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.activity.LoginActivity;
import com.norvarex.youyuan.activity.RegisFirstActivity;
import com.norvarex.youyuan.utils.Skip;

public final class SplashFrag extends Fragment {
	private int position;
	private ImageView iv_splash;
	private Button bt_login, bt_register;
	/**
	 * Indexed by position, so valid positions are 0–3; onCreateView treats 3 as the last page.
	 */
	private int[] imgs = {
			R.drawable.guide_pager_1,R.drawable.guide_pager_2,
			R.drawable.guide_pager_3,R.drawable.guide_pager_4
	};

	/**
	 * Returns a new instance of this fragment for the given page position.
	 */
	public static SplashFrag newInstance(int position) {
		SplashFrag fragment = new SplashFrag();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the first page when no arguments exist.
		position = getArguments() != null ? getArguments().getInt("position") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.frag_splash, container, false);
		iv_splash = (ImageView) v.findViewById(R.id.iv_splash_item);
		bt_login = (Button) v.findViewById(R.id.bt_first_open);
		bt_register = (Button) v.findViewById(R.id.bt_first_regis);
		// The buttons are hidden on pages 0–2 and shown only on page 3.
		if (position != 3) {
			bt_login.setVisibility(View.GONE);
			bt_register.setVisibility(View.GONE);
		}else {
			bt_login.setVisibility(View.VISIBLE);
			bt_register.setVisibility(View.VISIBLE);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		displayNetImage();
	}

	private void displayNetImage() {
		iv_splash.setImageResource(imgs[position]);

		// Listeners are attached on every page, but only page 3 has visible buttons to tap. Each
		// handler finishes the host activity after starting the next screen, so pressing back does
		// not return to the guide.
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Skip.skip(getActivity(), LoginActivity.class);
				getActivity().finish();
			}
		});

		bt_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Skip.skip(getActivity(), RegisFirstActivity.class);
				getActivity().finish();
			}
		});
	}
}
