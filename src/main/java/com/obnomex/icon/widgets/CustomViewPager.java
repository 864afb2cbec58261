/*
 * A ViewPager whose paging by touch follows a flag set through setCanSwipe, which is on by
 * default.
 */
package com.obnomex.icon.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager whose swiping can be switched off with setCanSwipe.
 */
public class CustomViewPager extends ViewPager {

    private boolean canSwipe = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When swiping is off, the short-circuit skips the superclass and the event is reported as
        // not handled.
        return canSwipe && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets child views keep receiving touches while paging is off.
        return canSwipe && super.onInterceptTouchEvent(ev);
    }
}
