/*
 * Stand-in for the tab indicator library com.shizhefei.view.indicator, which no registry serves:
 * a small replacement written for this project, holding only what the app uses.
 */
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

/**
 * The mark under the current tab.
 */
public interface ScrollBar {

	/** Draws the mark under the tab spanning left..right, on a strip whose bottom edge is at bottom. */
	void draw(Canvas canvas, int left, int right, int bottom);
}
