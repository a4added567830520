/*
 * Stand-in for the tab indicator library com.shizhefei.view.indicator, which no registry serves:
 * a small replacement written for this project, holding only what the app uses.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A solid bar of one colour, height in px, along the bottom of the current tab.
 */
public class ColorBar implements ScrollBar {

	private final Paint paint = new Paint();
	private final int height;

	public ColorBar(Context context, int color, int height) {
		paint.setColor(color);
		this.height = height;
	}

	@Override
	public void draw(Canvas canvas, int left, int right, int bottom) {
		canvas.drawRect(left, bottom - height, right, bottom, paint);
	}
}
