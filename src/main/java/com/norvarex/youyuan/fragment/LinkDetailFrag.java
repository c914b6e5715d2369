/*
 * Places a list of users as items on a CircleMenuLayout and opens a user's profile when an item is
 * tapped. newInstance stores the list in the arguments bundle, and onCreate reads it back.
 * onCreateView finds the menu layout, then onActivityCreated feeds the list to it and attaches the
 * click listener.
 */
package com.norvarex.youyuan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.activity.UserInfoActivity;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.customview.CircleMenuLayout;
import com.norvarex.youyuan.utils.Skip;

import java.io.Serializable;
import java.util.List;

/**
 * 查看关系界面
 * 
 */
public class LinkDetailFrag extends Fragment {
	private CircleMenuLayout mCircleMenuLayout;
	protected String[] avatars;
	private List<User> list;

	/**
	 * The cast needs the list's runtime class to be Serializable, as ArrayList is; otherwise it
	 * throws ClassCastException.
	 */
	public static LinkDetailFrag newInstance(List<User> users) {
		LinkDetailFrag fragment = new LinkDetailFrag();
		Bundle args = new Bundle();
		args.putSerializable("link", (Serializable) users);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Empty public constructor, which the framework needs to recreate the fragment; the data
	 * arrives through the arguments instead.
	 */
	public LinkDetailFrag() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// list is null when no arguments were set, and onActivityCreated dereferences it, so build
		// this fragment through newInstance.
		list = getArguments() != null ? (List<User>) getArguments()
				.getSerializable("link") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.act_see_link, container, false);
		mCircleMenuLayout = (CircleMenuLayout) v.findViewById(R.id.id_menulayout);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		avatars = new String[list.size()];
		// avatars is parallel to list: avatars[i] is the avatar of list.get(i).
		for (int i = 0; i < avatars.length; i++) {
			avatars[i] = list.get(i).getAvatar();
		}

		mCircleMenuLayout.setMenuItemLayoutId(R.layout.circle_menu_item);
		mCircleMenuLayout.setMenuItemData(list, getActivity());

		initListener();
	}

	public void initListener() {
		mCircleMenuLayout
				.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {

					@Override
					public void itemClick(View view, int pos) {
						
						// pos indexes the same list given to setMenuItemData, so positions line up.
						String account =list.get(pos).getAccount();
						// Opens UserInfoActivity with the tapped user's account under the
						// "account" extra, the same key LeftFrag uses.
						Skip.skip(getActivity(), UserInfoActivity.class, new Intent().putExtra("account", account));
					}

					@Override
					public void itemCenterClick(View view) {
						
					}

				});

	}

}
