/*
 * Swaps the WebView for a full-screen view that the page supplies, such as HTML5 video, and swaps
 * back when that view is hidden. onShowCustomView hides the bridge WebView and title bar, puts the
 * view in videoContainer, sets landscape and full screen, and stores the callback on the activity.
 * onHideCustomView undoes these steps, calls the stored callback, and restores portrait and a
 * white status bar. The activity holds the callback between the two calls.
 */
package com.dallalix.springs.ui.view;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dallalix.springs.base.BaseWebViewActivity;
import com.dallalix.springs.utils.statusbar.StatusBarUtil;

public class CustomWebChromeClient<T extends BaseWebViewActivity> extends WebChromeClient {
    private T activity;
    private RelativeLayout videoContainer;

    /**
     * Resets orientation to unspecified and drops the full-screen flag; both callers run it first
     * and then set their own orientation and flags.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void clearFullScreen(){
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public CustomWebChromeClient(T activity, RelativeLayout videoContainer) {
        this.activity = activity;
        this.videoContainer = videoContainer;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onHideCustomView() {
        clearFullScreen();
        // Tells the page its custom view is gone, using the callback kept by onShowCustomView; the
        // null check covers the case where none was stored.
        if (activity.getViewCallback() != null) {
            activity.getViewCallback().onCustomViewHidden();
        }
        activity.getBridgeWebView().setVisibility(View.VISIBLE);
        // Dropping the old child leaves the container empty, so the next onShowCustomView holds
        // only its own view.
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.GONE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getTitleBar().setVisibility(View.VISIBLE);
        StatusBarUtil.setStatusBarColor(activity, Color.parseColor("#ffffff"));

        super.onHideCustomView();
    }

    /**
     * 监听网页的title变化
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        clearFullScreen();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getBridgeWebView().setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
        videoContainer.addView(view);
        // Kept on the activity so onHideCustomView can notify the page later.
        activity.setViewCallback(callback);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getTitleBar().setVisibility(View.GONE);
        StatusBarUtil.setTranslucentStatus(activity);
        super.onShowCustomView(view, callback);
    }
}
