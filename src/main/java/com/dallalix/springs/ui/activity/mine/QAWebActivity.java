/*
 * Loads a fixed question-and-answer page into the layout's bridged web view under a titled header,
 * registering no bridge handlers, so the page only displays content.
 */
package com.dallalix.springs.ui.activity.mine;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewActivity;

/**
 * desc ：常见问题
 */
@Route(path = "/app/mine/qaWeb")
public class QAWebActivity extends BaseWebViewActivity {
    private static final String URL ="https://www.webapp-portal.example/app/index.html#/qaSession?browser=android";

    @Override
    public int getLayoutId() {
        return R.layout.activity_qa_web;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        //初始化头部
        initTitle(getResources().getString(R.string.mine_qa_title));
        initStatusBar(this,getResources().getColor(R.color.color_ffffffff), true);

        //初始化webview
        bridgeWebView = findViewById(R.id.webView);
        initWebViewUtils(bridgeWebView, URL);
    }
}
