/*
 * Stand-in for the tab indicator library com.shizhefei.view.indicator, which no registry serves:
 * a small replacement written for this project, holding only what the app uses.
 */
package com.shizhefei.view.indicator.transition;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

/**
 * Colours TextView tabs: the selected colour on the current tab, the other on the rest.
 */
public class OnTransitionTextListener implements Indicator.OnTransitionListener {

	private int selectColor;
	private int unSelectColor;

	public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
		selectColor = context.getResources().getColor(selectColorId);
		unSelectColor = context.getResources().getColor(unSelectColorId);
		return this;
	}

	@Override
	public void onTransition(View tab, boolean selected) {
		((TextView) tab).setTextColor(selected ? selectColor : unSelectColor);
	}
}
