/*
 * Shows one recommended article's detail page. The URL is built from the intent's "articleId", and
 * the title falls back to a string resource when empty. A CustomWebChromeClient receives this
 * activity and the video container view.
 */
package com.dallalix.springs.ui.activity;

import android.webkit.WebChromeClient;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewActivity;
import com.dallalix.springs.ui.view.CustomWebChromeClient;
import com.dallalix.springs.utils.StringUtil;

/**
 * <ul>
 * <li>文件名称: HomeArticleDetailActivity</li>
 * <li>文件描述: 首页文章推荐明细</li>
 * </ul>
 */

@Route(path = "/app/home/articleDetail")
public class HomeArticleDetailActivity extends BaseWebViewActivity
{
    private static final String URL = "https://www.webapp.example/app/index.html#/homePage/detail?browser=android";

    private RelativeLayout videoContainer;
    private WebChromeClient.CustomViewCallback mCallBack;

    @Override
    public void initPresenter()
    {

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_home_article_detail;
    }

    @Override
    public void initView()
    {
        String strTitle = getIntent().getStringExtra("title");
        if (StringUtil.isEmpty(strTitle))
        {
            // Used when the "title" extra is null or empty.
            strTitle = getResources().getString(R.string.detail_title);
        }

        initTitle(strTitle);
        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);

        // A missing "articleId" extra defaults to 0.
        long articleId = getIntent().getLongExtra("articleId", 0L);

        // For example, id 42 gives "...?browser=android&articleId=42" inside the URL fragment, and
        // a missing id gives "&articleId=0".
        String articleUrl = URL + "&articleId=" + articleId;

        bridgeWebView = findViewById(R.id.webView);
        videoContainer = findViewById(R.id.video_container);
        initWebViewUtils(bridgeWebView, articleUrl);

        // Replaces any chrome client set earlier on this WebView, so it is set after
        // initWebViewUtils.
        bridgeWebView.setWebChromeClient(new CustomWebChromeClient<HomeArticleDetailActivity>(this, videoContainer));
    }

}
