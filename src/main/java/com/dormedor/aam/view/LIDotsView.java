/*
 * initDots() rebuilds the row as count oval views and colours them through changeDot(), which the
 * paging code calls with an index directly or through next() and previous(). The background colour
 * is stored so that setDotsGradientBackground() can turn it into a gradient, which requires
 * setDotsBackground() to run first.
 */
package com.dormedor.aam.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dormedor.aam.util.LIUtils;

/**
 * A row of dots, one per page or slide, the current one highlighted.
 */
public class LIDotsView extends LinearLayout {

	private static final int DOT_ON = 0xFFFFFFFF;
	private static final int DOT_OFF = 0xFF808080;

	private int _dotsBackground;

	public LIDotsView(Context context) {
		this(context, null);
	}

	public LIDotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void initDots(int count, int selected) {
		removeAllViews();
		// 8 dp in pixels, e.g. 16 px on a 2.0 density screen; margins of half that on each side
		// put one dot's width between neighbours.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			dot.setBackgroundDrawable(shape);
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			addView(dot, params);
		}
		changeDot(selected);
	}

	/**
	 * Highlights the dot at index; an index without a dot highlights none.
	 */
	public void changeDot(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			((GradientDrawable) getChildAt(i).getBackground()).setColor(i == index ? DOT_ON : DOT_OFF);
		}
	}

	public void next(int currentIndex) {
		// No wrap-around: next(4) with five dots asks for index 5, so no dot is lit.
		changeDot(currentIndex + 1);
	}

	public void previous(int currentIndex) {
		changeDot(currentIndex - 1);
	}

	public void toggleDotsVisibility() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void setDotsBackground(int color) {
		_dotsBackground = color;
		setBackgroundColor(color);
	}

	@SuppressWarnings("deprecation")
	public void setDotsGradientBackground(boolean gradient) {
		if (gradient && LIUtils.hasValue(_dotsBackground)) {
			setBackgroundDrawable(LIUtils.getGradient(_dotsBackground));
		}
	}
}
