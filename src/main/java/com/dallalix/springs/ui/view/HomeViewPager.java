/*
 * Extends ViewPager with a flag that turns off user swiping. When the flag is set, both touch
 * hooks return false before the pager sees the event. Page changes made in code are not affected
 * by these overrides.
 */
package com.dallalix.springs.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HomeViewPager extends ViewPager {
    /**
     * Defaults to false, so swiping works unless setNoScroll(true) is called.
     */
    private boolean noScroll = false;
    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (noScroll) {
            // Returning false here lets touches pass to child views, so page content stays usable
            // while swiping is blocked.
            return false;
        }
        else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (noScroll) {
            // Returning false here also stops the pager from consuming touches that reach it
            // directly.
            return false;
        }
        else {
            return super.onTouchEvent(event);
        }
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
