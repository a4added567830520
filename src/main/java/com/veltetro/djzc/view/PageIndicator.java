package com.veltetro.djzc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.veltetro.djzc.R;

/**
 * Dots at the bottom centre of its area, one per page of the pager, the current page's red.
 * The pager's single page listener belongs to its screen, so the dots follow the pager's
 * scrolling instead: each page change scrolls the pager, and the window reports that scroll.
 */
public class PageIndicator extends View {

	ViewPager viewPager;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float radius;
	int drawnItem = -1;

	private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			if (viewPager != null && viewPager.getCurrentItem() != drawnItem) {
				invalidate();
			}
		}
	};

	public PageIndicator(Context context) {
		super(context);
		radius = 4 * context.getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		invalidate();
	}

	/** Wrapped, it takes only the dots' height, so the frame it is added to stays the pager's height. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((int) (radius * 6), heightMeasureSpec));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(scrollListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		drawnItem = viewPager.getCurrentItem();
		float gap = radius * 4;
		float x = getWidth() / 2f - gap * (count - 1) / 2;
		float y = getHeight() - radius * 3;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == drawnItem ? getResources().getColor(R.color.main_red) : Color.LTGRAY);
			canvas.drawCircle(x + gap * i, y, radius, paint);
		}
	}
}
