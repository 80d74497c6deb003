package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for lzyzsd JsBridge (not served by Maven Central): catches the bridge's URL scheme
 * (jsbridge://message/&lt;url-encoded JSON&gt;) and hands the message to the BridgeWebView;
 * installs the page-side bridge script when a page has loaded.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(BridgeWebView.SCHEME)) {
            webView.handleMessage(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Unlike JsBridge's, this hook dispatches no queued startup messages.
        webView.loadUrl("javascript:" + BridgeWebView.PAGE_SCRIPT);
    }
}
