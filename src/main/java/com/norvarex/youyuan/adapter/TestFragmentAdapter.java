/*
 * Feeds a pager of exactly four pages; position 0 to 3 is passed to SplashFrag.newInstance, which
 * builds each page.
 */
package com.norvarex.youyuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvarex.youyuan.fragment.SplashFrag;

/**
 * 引导页,四页
 */
public class TestFragmentAdapter extends FragmentPagerAdapter {

	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return SplashFrag.newInstance(position);
	}

	@Override
	public int getCount() {
		return 4;
	}
}
