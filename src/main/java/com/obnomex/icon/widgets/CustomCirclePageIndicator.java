/*
 * Wraps the circle page indicator so that one flag decides whether it reacts to paging and touch.
 * While the flag is false, the scroll and page callbacks are dropped instead of being passed to
 * the parent class, and touch events are reported as not handled. Callers switch the flag through
 * setCanScroll at any time, and it takes effect on the next callback.
 */
package com.obnomex.icon.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.viewpagerindicator.CirclePageIndicator;

public class CustomCirclePageIndicator extends CirclePageIndicator {

	/**
	 * Starts true, so a new indicator behaves exactly like its parent class until
	 * setCanScroll(false) is called.
	 */
	private boolean canScroll = true;
	
	public CustomCirclePageIndicator(Context context) {
		super(context);
	}

	public CustomCirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCirclePageIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (canScroll)
			super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (canScroll)
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (canScroll)
			super.onPageScrollStateChanged(state);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false tells the view system this view did not consume the event.
		return canScroll ? super.onTouchEvent(ev) : false;
	}
	
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}
}
