/*
 * A ViewPager whose touch handling can be switched off and whose single-argument setCurrentItem
 * uses a stored smooth-scroll choice.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off and whose setCurrentItem(int) can skip the scroll.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private boolean smoothScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When paging is off, this returns false without calling the superclass, so the pager
        // never starts a drag and touches go to its child views; pages can still be changed in
        // code, for example by tab taps.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this overload reads the flag; setCurrentItem(int, boolean) keeps the caller's
        // choice.
        super.setCurrentItem(item, smoothScroll);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }
}
