/*
 * Full-screen popup whose content is a vertical layout, aligned to the bottom, over a
 * half-transparent black background; tapping the background dismisses it. show builds the content
 * only on its first call. Subclasses override createContentView, call super, then create
 * parentLayout and add it to rootLayout. If parentLayout is still null, show throws. The context
 * must be an Activity, because show casts it to reach the window's decor view.
 */
package com.dallalix.springs.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 底部弹出框：半透明全屏背景，内容在底部，点击背景关闭
 */
public class BasePopupWindow extends PopupWindow {
    private Context context;
    protected LayoutInflater inflater;
    protected LinearLayout parentLayout;
    protected ViewGroup rootLayout;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 子类先调用super，再把parentLayout加到rootLayout
     */
    public View createContentView() {
        inflater = LayoutInflater.from(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.BOTTOM);
        // ARGB value: alpha 0x80, roughly half opacity, over black.
        layout.setBackgroundColor(0x80000000);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootLayout = layout;
        return rootLayout;
    }

    public void show() {
        // Content and window settings are set once; later calls only show the existing content
        // again.
        if (getContentView() == null) {
            setContentView(createContentView());
            // Making the content clickable makes it consume its own taps, so they don't fall
            // through to the background listener and dismiss the popup.
            parentLayout.setClickable(true);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
