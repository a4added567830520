/*
 * Stand-in for the tab indicator library com.shizhefei.view.indicator, which no registry serves:
 * a small replacement written for this project, holding only what the app uses.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * Tabs in a row (sharing the width equally when split-auto is on) with the scroll bar drawn
 * under the current tab. Tapping a tab selects it.
 */
public class ScrollIndicatorView extends LinearLayout implements Indicator {

	private ScrollBar scrollBar;
	private OnItemSelectedListener itemSelectListener;
	private OnTransitionListener transitionListener;
	private boolean splitAuto;
	private int currentItem;

	public ScrollIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setScrollBar(ScrollBar scrollBar) {
		this.scrollBar = scrollBar;
		invalidate();
	}

	public void setSplitAuto(boolean splitAuto) {
		this.splitAuto = splitAuto;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setLayoutParams(tabParams());
		}
	}

	@Override
	public void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tab = adapter.getViewForTab(i, this);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemSelectListener != null) {
						itemSelectListener.onItemSelected(position);
					}
				}
			});
			addView(tab, tabParams());
		}
		setCurrentItem(currentItem);
	}

	private LayoutParams tabParams() {
		return splitAuto ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
				: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public void setCurrentItem(int item) {
		currentItem = item;
		if (transitionListener != null) {
			for (int i = 0; i < getChildCount(); i++) {
				transitionListener.onTransition(getChildAt(i), i == item);
			}
		}
		invalidate();
	}

	@Override
	public void setOnItemSelectListener(OnItemSelectedListener listener) {
		itemSelectListener = listener;
	}

	@Override
	public void setOnTransitionListener(OnTransitionListener listener) {
		transitionListener = listener;
		setCurrentItem(currentItem);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = getChildAt(currentItem);
		if (scrollBar != null && tab != null) {
			scrollBar.draw(canvas, tab.getLeft(), tab.getRight(), getHeight());
		}
	}
}
