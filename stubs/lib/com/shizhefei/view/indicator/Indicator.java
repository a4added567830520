/*
 * Stand-in for the tab indicator library com.shizhefei.view.indicator, which no registry serves:
 * a small replacement written for this project, holding only what the app uses.
 */
package com.shizhefei.view.indicator;

import android.view.View;

/**
 * A row of tabs, one per page, that shows the current one.
 */
public interface Indicator {

	/** Builds one tab per page from the adapter's tab views. */
	void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter);

	void setCurrentItem(int item);

	/** Told when the user taps a tab. */
	void setOnItemSelectListener(OnItemSelectedListener listener);

	/** Styles each tab as selected or not whenever the current tab changes. */
	void setOnTransitionListener(OnTransitionListener listener);

	interface OnItemSelectedListener {
		void onItemSelected(int position);
	}

	interface OnTransitionListener {
		void onTransition(View tab, boolean selected);
	}
}
