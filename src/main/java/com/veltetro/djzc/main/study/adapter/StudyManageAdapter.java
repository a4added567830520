/*
 * Feeds an indicator-backed ViewPager from two parallel inputs: a fragment list for the page
 * content and a name array for the tab labels. getFragmentForPage and getViewForTab are both
 * indexed by position, so the two inputs must line up. tabNames must be at least as long as list.
 */
package com.veltetro.djzc.main.study.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the tab screens: list.get(i) is page i, labelled tabNames[i] on a TextView tab.
 */
public class StudyManageAdapter extends IndicatorFragmentPagerAdapter {

	Context context;
	List<Fragment> list;
	String[] tabNames;

	public StudyManageAdapter(Context context, FragmentManager fragmentManager,
			List<Fragment> list, String[] tabNames) {
		super(fragmentManager);
		this.context = context;
		this.list = list;
		this.tabNames = tabNames;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Fragment getFragmentForPage(int position) {
		return list.get(position);
	}

	@Override
	public View getViewForTab(int position, ViewGroup container) {
		TextView tab = new TextView(context);
		// A new TextView is made on each call and nothing is recycled. A position past the end of
		// tabNames throws.
		tab.setText(tabNames[position]);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(16);
		// This is 10 dp converted to pixels. At density 2.0 it gives 20 px of padding on each
		// side.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		tab.setPadding(padding, padding, padding, padding);
		return tab;
	}
}
