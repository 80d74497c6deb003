/*
 * Makes the activity's root content view shrink when the soft keyboard covers part of the window.
 * getInstance returns a new helper on each call. init has to run after the layout is set, because
 * it takes the first child of the content frame. It then registers a global-layout listener that,
 * on each layout pass, sets that child's height to the visible space below its parent's top.
 */
package com.dallalix.springs.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出时调整内容高度（沉浸式状态栏下adjustResize失效的问题）
 */
public class KeyBoardUtil {
    private Activity activity;
    private View contentView;
    private int usableHeightPrevious;

    private KeyBoardUtil(Activity activity) {
        this.activity = activity;
    }

    public static KeyBoardUtil getInstance(Activity activity) {
        return new KeyBoardUtil(activity);
    }

    public void init() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content frame must already hold a child here, or contentView is null and the next
        // line fails.
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContentView();
            }
        });
    }

    private void resizeContentView() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int[] location = new int[2];
        ((View) contentView.getParent()).getLocationOnScreen(location);
        // The visible frame's bottom minus the parent's top on screen; with a frame bottom of 1200
        // and a parent top of 0, the height becomes 1200.
        int usableHeightNow = rect.bottom - location[1];
        // requestLayout starts another global layout pass, and this equality check stops the
        // resize from repeating once the height is settled.
        if (usableHeightNow != usableHeightPrevious) {
            contentView.getLayoutParams().height = usableHeightNow;
            contentView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
