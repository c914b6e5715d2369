/*
 * Works as a menu of three rows, and each row opens its own activity through Skip.skip:
 * SquareActivity, ErDuPeopleActivity or NearPersonActivity. It loads no data and holds no state
 * apart from the three row views.
 */
package com.norvarex.youyuan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.activity.ErDuPeopleActivity;
import com.norvarex.youyuan.activity.NearPersonActivity;
import com.norvarex.youyuan.activity.SquareActivity;
import com.norvarex.youyuan.base.BaseFragment;
import com.norvarex.youyuan.utils.Skip;

public class FindFrag extends BaseFragment {
	private RelativeLayout rl_find_square;
	private RelativeLayout rl_find_erdu;
	private RelativeLayout rl_find_near;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.frag_find, null);
		initView(view);
		initListener();
		return view;
	}

	@Override
	public void initView(View view) {
		rl_find_square = (RelativeLayout) view
				.findViewById(R.id.rl_find_square);
		rl_find_erdu = (RelativeLayout) view.findViewById(R.id.rl_find_erdu);
		rl_find_near = (RelativeLayout) view.findViewById(R.id.rl_find_near);
	}

	/**
	 * Left empty; onCreateView calls only initView and initListener.
	 */
	@Override
	public void initData() {

	}

	@Override
	public void initListener() {
		// The listeners attach to the rows found in initView, so initView has to run first.
		rl_find_square.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Skip.skip(getActivity(), SquareActivity.class);
			}
		});
		rl_find_erdu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Skip.skip(getActivity(), ErDuPeopleActivity.class);
			}
		});
		rl_find_near.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Skip.skip(getActivity(), NearPersonActivity.class);
			}
		});
	}

}
