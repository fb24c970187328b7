package com.elbera.communityclient.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 手指不能左右滑动的 ViewPager: pages change only through setCurrentItem (the tab titles).
 * Touches pass on to the page's own views.
 */
public class NoSlideViewPager extends ViewPager {

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves every touch to the page's children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming nothing means a swipe on bare page area starts no page drag.
        return false;
    }
}
