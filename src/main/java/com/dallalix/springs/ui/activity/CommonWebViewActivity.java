/*
 * Opens any URL in a bridge WebView with a title bar, both taken from the intent's "url" and
 * "title" extras. It registers no JS handlers.
 */
package com.dallalix.springs.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewActivity;

/**
 * <ul>
 * <li>文件名称: CommonWebViewActivity</li>
 * <li>文件描述: 通用webview视图</li>
 * </ul>
 */

@Route(path = "/user/commonWebView")
public class CommonWebViewActivity extends BaseWebViewActivity
{
    @Override
    public void initPresenter()
    {

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_common_webview;
    }

    @Override
    public void initView()
    {
        // Both extras are passed on as read; a missing extra reaches initTitle or initWebViewUtils
        // as null.
        String strUrl = getIntent().getStringExtra("url");
        String strTitle = getIntent().getStringExtra("title");

        initTitle(strTitle);
        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);

        bridgeWebView = findViewById(R.id.webView);
        // No bridge handlers are registered, so the page cannot ask this activity to close or
        // return a result.
        initWebViewUtils(bridgeWebView, strUrl);
    }
}
