/*
 * Shows a live broadcast page in a bridge web view, whose URL is built from an id. The id comes
 * from the launching intent, or, when only a numeric activityId is given, from a presenter lookup
 * whose GetLiveBroadcastEvent callback builds the URL and calls showWebView. The nested chrome
 * client moves full-screen web video into a separate container in landscape and restores the
 * portrait page when playback leaves full screen.
 */
package com.dallalix.springs.ui.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewActivity;
import com.dallalix.springs.model.GetlinkedEntityActivityIDResponseModel;
import com.dallalix.springs.model.LinkedEntityActivityIDData;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.presenter.LiveBroadcastPresenter;
import com.dallalix.springs.ui.view.CustomWebChromeClient;
import com.dallalix.springs.utils.statusbar.StatusBarUtil;

@Route(path = "/app/liveBroadcast")
public class LiveBroadcastActivity extends BaseWebViewActivity {
    public static final String TAG = "LiveBroadcastActivity" ;
    /**
     * The fixed part already carries a query string, so callers append "&id=" plus the id.
     */
    private static final String  URL = "https://www.webapp-host.example/app/index.html#/liveBroadcast?browser=android" ;
    private RelativeLayout videoContainer;
    private WebChromeClient.CustomViewCallback mCallBack;
    private LiveBroadcastPresenter presenter;

    /**
     * Sets the title, loads the URL through the base class helper and installs a chrome client
     * bound to videoContainer, which initView must have found before this runs.
     */
    private void showWebView(String url,String title) {
        initTitle(title);
        Log.i(TAG, "webview url: " + url);
        initWebViewUtils(bridgeWebView, url);
        bridgeWebView.setWebChromeClient(new CustomWebChromeClient<>(this,videoContainer));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_activity_detail;
    }

    @Override
    public void initPresenter() {
        // The same presenter instance is kept in both fields, so initView can call its typed
        // lookup method through presenter.
        mPresenter = presenter = new LiveBroadcastPresenter(new GetLiveBroadcastEvent(this));
    }

    @Override
    public void initView() {
        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);
        bridgeWebView = findViewById(R.id.webView);
        videoContainer = findViewById(R.id.video_container);

        // A string id takes precedence over activityId, whose default of 0 means no lookup, so
        // with neither extra nothing is loaded. For example, id "42" with no title loads the base
        // URL plus "&id=42" under the detail_title string.
        String id = getIntent().getStringExtra("id");
        Long activityId = getIntent().getLongExtra("activityId", 0L);
        Log.d(TAG, "activityId: " + activityId);

        if (id != null) {
            String title = getIntent().getStringExtra("title");
            if (title == null) {
                title = getResources().getString(R.string.detail_title);
            }

            showWebView(URL + "&id=" + id, title);
        } else if (activityId != 0) {
            Log.d(TAG, "getLiveBroadcastEvent");
            presenter.getLiveBroadcastEvent(String.valueOf(activityId), 2);
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        @SuppressLint("SourceLockedOrientationActivity")
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Full-screen is cleared first, then the web view is hidden and the player view is
            // placed in videoContainer; the callback is kept so onHideCustomView can tell the web
            // view that the custom view is gone.
            clearFullScreen();

            bridgeWebView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            videoContainer.addView(view);

            mCallBack = callback;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getTitleBar().setVisibility(View.GONE);

            StatusBarUtil.setTranslucentStatus(LiveBroadcastActivity.this);

            super.onShowCustomView(view, callback);
        }

        @Override
        @SuppressLint("SourceLockedOrientationActivity")
        public void onHideCustomView() {
            // Reverses onShowCustomView: notifies the stored callback, shows the web view again,
            // empties the container, locks portrait, restores the title bar and paints the status
            // bar white.
            clearFullScreen();

            if (mCallBack != null) {
                mCallBack.onCustomViewHidden();
            }

            bridgeWebView.setVisibility(View.VISIBLE);

            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getTitleBar().setVisibility(View.VISIBLE);

            String statusBarColorText = "#ffffff";
            int statusBarColor = Color.parseColor(statusBarColorText);
            StatusBarUtil.setStatusBarColor(LiveBroadcastActivity.this, statusBarColor);

            super.onHideCustomView();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * Unlocks the orientation and clears the window's fullscreen flag.
         */
        @SuppressLint("SourceLockedOrientationActivity")
        private void clearFullScreen() {

            // Unspecified lets the system choose the orientation again before the callers lock it
            // to landscape or portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * A static class that holds the activity through an explicit field and calls back into it once
     * the lookup returns.
     */
    public static class GetLiveBroadcastEvent extends NetworkCallback {
        private LiveBroadcastActivity activity;

        public GetLiveBroadcastEvent(LiveBroadcastActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object response) {
            Log.d(TAG, response.toString());
            // The response is cast to the lookup model; when its data is null nothing is loaded,
            // and otherwise data.id builds the URL and data.subject becomes the title.
            GetlinkedEntityActivityIDResponseModel activityIDModel = (GetlinkedEntityActivityIDResponseModel) response;
            LinkedEntityActivityIDData data = activityIDModel.getData();
            if (data != null) {
                String id = data.id;
                String title = data.subject;

                String url = URL + "&id=" + id;
                activity.showWebView(url, title);
            }
        }

        @Override
        public void onFailure(int errCode, Exception ex) {
            // Failures are only logged, so the page stays empty.
            Log.e(TAG, String.valueOf(errCode),ex);
        }
    }
}
