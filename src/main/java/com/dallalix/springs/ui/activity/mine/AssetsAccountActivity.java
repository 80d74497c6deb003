/*
 * Shows the assets account web page under a titled header, using the base web view setup with no
 * presenter and no extra bridge handlers.
 */
package com.dallalix.springs.ui.activity.mine;

import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewActivity;

/**
 * desc ：资产账户
 */
public class AssetsAccountActivity extends BaseWebViewActivity {
    private static final String URL = "https://www.webapp.example/app/index.html#/assetsAccount?browser=android";

    @Override
    public int getLayoutId() {
        return R.layout.activity_assets_account;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        //初始化头部
        initTitle(getResources().getString(R.string.assets_account_title));
        initStatusBar(this,getResources().getColor(R.color.color_ffffffff), true);

        //初始化webview
        bridgeWebView = findViewById(R.id.webView);
        // Loading starts here, after the title and status bar are set.
        initWebViewUtils(bridgeWebView, URL);
    }
}
