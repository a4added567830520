package com.veltetro.djzc.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Banner pager that moves to the next page every interval while started. With cycle on, the
 * last page is followed by page 0; without it, scrolling stops at the last page.
 */
public class AutoScrollViewPager extends ViewPager {

	long interval = 3000;
	boolean cycle;

	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				int next = getCurrentItem() + 1;
				if (next < count) {
					setCurrentItem(next, true);
				} else if (cycle) {
					setCurrentItem(0, true);
				}
			}
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starting again restarts the wait; it never schedules a second timer.
	 */
	public void startAutoScroll() {
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		removeCallbacks(scrollTask);
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	/** Milliseconds between pages; takes effect from the next page. */
	public void setInterval(long interval) {
		this.interval = interval;
	}
}
