/*
 * Stand-in for the tab indicator library com.shizhefei.view.indicator, which no registry serves:
 * a small replacement written for this project, holding only what the app uses.
 */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Joins an Indicator to a ViewPager: a tapped tab opens its page, and a page change moves the
 * indicator and is reported to the OnIndicatorPageChangeListener.
 */
public class IndicatorViewPager {

	private final Indicator indicator;
	private final ViewPager viewPager;
	private OnIndicatorPageChangeListener listener;
	private int currentItem;

	public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				IndicatorViewPager.this.viewPager.setCurrentItem(position, true);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int preItem = currentItem;
				currentItem = position;
				IndicatorViewPager.this.indicator.setCurrentItem(position);
				if (listener != null) {
					listener.onIndicatorPageChange(preItem, position);
				}
			}
		});
	}

	public void setAdapter(IndicatorPagerAdapter adapter) {
		indicator.setAdapter(adapter);
		viewPager.setAdapter(adapter.getPagerAdapter());
		currentItem = viewPager.getCurrentItem();
		indicator.setCurrentItem(currentItem);
	}

	public void setCurrentItem(int item, boolean anim) {
		viewPager.setCurrentItem(item, anim);
	}

	public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
		this.listener = listener;
	}

	public interface OnIndicatorPageChangeListener {
		void onIndicatorPageChange(int preItem, int currentItem);
	}

	/**
	 * Gives the pages (as a PagerAdapter) and a tab view for each page.
	 */
	public interface IndicatorPagerAdapter {

		int getCount();

		View getViewForTab(int position, ViewGroup container);

		PagerAdapter getPagerAdapter();
	}

	/**
	 * Pages that are fragments, held by a FragmentPagerAdapter on the given FragmentManager.
	 */
	public static abstract class IndicatorFragmentPagerAdapter implements IndicatorPagerAdapter {

		private final FragmentPagerAdapter pagerAdapter;

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}
			};
		}

		public abstract Fragment getFragmentForPage(int position);

		@Override
		public PagerAdapter getPagerAdapter() {
			return pagerAdapter;
		}
	}
}
