/*
 * Fragment base for bridge web views. initWebViewUtils keeps the web view and hands the setup to
 * BaseWebViewActivity's static helper. A "SendToken" event then sends the token through that same
 * view.
 */
package com.dallalix.springs.base;

import android.app.Activity;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.dallalix.springs.model.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseWebViewFragment extends BaseFragment {

    private BridgeWebView webView;

    public void initWebViewUtils(Activity activity, BridgeWebView webView, String url) {
        this.webView = webView;
        BaseWebViewActivity.initBridgeWebView(activity, webView, url);
    }

    /**
     * 子类处理refreshAccount/refreshIndicator等消息，需调用super
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // The null check skips the event when initWebViewUtils has not run yet.
        if ("SendToken".equals(event.getMessage()) && webView != null) {
            BaseWebViewActivity.sendToken(webView);
        }
    }
}
