/*
 * Shows the about page in a bridge web view, under a white title bar with dark status icons; there
 * is no presenter.
 */
package com.dallalix.springs.ui.activity.mine;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewActivity;

/**
 * desc ：关于我们
 */
@Route(path = "/app/mine/aboutApp")
public class AboutAppActivity extends BaseWebViewActivity {
    private static final String URL ="https://www.webapp-portal.example/app/index.html#/aboutApp?browser=android";

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_webview;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        //初始化头部
        initTitle(getResources().getString(R.string.about_app_title));
        initStatusBar(this,getResources().getColor(R.color.color_ffffffff), true);

        //初始化webview
        bridgeWebView = findViewById(R.id.webView);
        // Fixed address; nothing from the intent changes the page.
        initWebViewUtils(bridgeWebView, URL);
    }
}
