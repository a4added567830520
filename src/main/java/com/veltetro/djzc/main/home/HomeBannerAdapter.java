package com.veltetro.djzc.main.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Banner pages. Holds the caller's list by reference: the caller clears and refills it, then calls
 * notifyDataSetChanged.
 */
public class HomeBannerAdapter extends FragmentStatePagerAdapter {

	List<Fragment> list;

	public HomeBannerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// The refilled list holds new fragments, so every old page is dropped and rebuilt.
		return POSITION_NONE;
	}
}
