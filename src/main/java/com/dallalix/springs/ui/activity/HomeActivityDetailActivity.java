/*
 * Shows one activity's detail page, built from the intent's "activityId", with a title that falls
 * back to a string resource. A CustomWebChromeClient receives this activity and the video
 * container view. The getter and setter expose that container to other code.
 */
package com.dallalix.springs.ui.activity;

import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewActivity;
import com.dallalix.springs.ui.view.CustomWebChromeClient;
import com.dallalix.springs.utils.StringUtil;

/**
 * <ul>
 * <li>文件名称: HomeActivityDetailActivity</li>
 * <li>文件描述: 首页活动明细</li>
 * </ul>
 */

@Route(path = "/app/home/activityDetail")
public class HomeActivityDetailActivity extends BaseWebViewActivity
{
    private static final String URL = "https://www.webapp.example/app/index.html#/activity/detail?browser=android";

    private RelativeLayout videoContainer;

    @Override
    public void initPresenter()
    {

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_home_activity_detail;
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
        // A missing "activityId" extra defaults to 0.
        long activityId = getIntent().getLongExtra("activityId", 0L);

        // Appended after browser=android inside the URL fragment; for example, id 15 gives
        // "...?browser=android&activityId=15", and a missing id gives "&activityId=0".
        String activityUrl = URL + "&activityId=" + activityId;

        bridgeWebView = findViewById(R.id.webView);
        videoContainer = findViewById(R.id.video_container);
        initWebViewUtils(bridgeWebView, activityUrl);

        // Set after initWebViewUtils, so it replaces any chrome client set earlier on this
        // WebView.
        bridgeWebView.setWebChromeClient(new CustomWebChromeClient<HomeActivityDetailActivity>(this, videoContainer));
    }

    public RelativeLayout getVideoContainer()
    {
        // Null until initView has run findViewById.
        return videoContainer;
    }

    public void setVideoContainer(RelativeLayout videoContainer)
    {
        this.videoContainer = videoContainer;
    }
}
