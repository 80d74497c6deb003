/*
 * Overlay that shows at most one of three inflated status layouts. The constructor inflates the
 * error, empty and no-network views into this FrameLayout and starts with all three hidden. Each
 * public show method goes through showContent, which makes only the chosen view visible and also
 * makes the container visible.
 */
package com.dallalix.springs.ui.view.statusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dallalix.springs.R;

/**
 * 页面状态视图：加载失败 / 暂无数据 / 无网络
 */
public class PageStatusView extends FrameLayout {

    private View errorView;
    private View emptyView;
    private View noNetworkView;

    public PageStatusView(Context context) {
        this(context, null);
    }

    public PageStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing false for attachToRoot keeps the layout params from the XML; the views are added
        // explicitly below.
        errorView = inflater.inflate(R.layout.view_status_error, this, false);
        emptyView = inflater.inflate(R.layout.view_status_empty, this, false);
        noNetworkView = inflater.inflate(R.layout.view_status_no_network, this, false);
        addView(errorView);
        addView(emptyView);
        addView(noNetworkView);
        // null matches none of the three views, so all of them start GONE and the container's own
        // visibility is left unchanged.
        showContent(null);
    }

    private void showContent(View view) {
        errorView.setVisibility(view == errorView ? VISIBLE : GONE);
        emptyView.setVisibility(view == emptyView ? VISIBLE : GONE);
        noNetworkView.setVisibility(view == noNetworkView ? VISIBLE : GONE);
        // This method never hides the container, so passing null leaves it visible if it already
        // was.
        if (view != null) {
            setVisibility(VISIBLE);
        }
    }

    public void showErrorContent() {
        showContent(errorView);
    }

    public void showEmptyContent() {
        showContent(emptyView);
    }

    public void showNoNetworkContent() {
        showContent(noNetworkView);
    }

    public void setOnItemClickListener(int childViewId, OnClickListener listener) {
        // The search covers all three status layouts; if the same id appears in more than one,
        // only the first match gets the listener, searching error, then empty, then no-network.
        View child = findViewById(childViewId);
        if (child != null) {
            child.setOnClickListener(listener);
        }
    }
}
