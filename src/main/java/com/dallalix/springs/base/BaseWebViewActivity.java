/*
 * Base for screens built around a JsBridge web view. A subclass finds its BridgeWebView and calls
 * initWebViewUtils. That call adds fullscreen video support when the layout has a video container,
 * enables JavaScript and DOM storage, and serves requests from StaticFileManager's local files
 * when it has them. It then registers getCommonParams and getToken and loads the URL. Both
 * handlers answer only while the current page is on the same host as the loaded URL. A SendToken
 * event later pushes the stored token to the page.
 */
package com.dallalix.springs.base;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.common.manage.StaticFileManager;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.model.SendCommonParams;
import com.dallalix.springs.model.User;
import com.dallalix.springs.ui.view.CustomWebChromeClient;
import com.dallalix.springs.ui.view.TitleNavigationBar;
import com.dallalix.springs.utils.PreferencesUtils;
import com.dallalix.springs.utils.statusbar.StatusBarUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseWebViewActivity extends BaseActivity {

    protected BridgeWebView bridgeWebView;
    private WebChromeClient.CustomViewCallback viewCallback;

    public void initWebViewUtils(BridgeWebView webView, String url) {
        // Stored before the page loads so that onMessageEvent can push tokens to this view;
        // subclasses that also assign the field pass the same view.
        bridgeWebView = webView;
        // 有视频容器的页面支持全屏播放
        RelativeLayout videoContainer = findViewById(R.id.video_container);
        // Layouts without a video container keep the view's default chrome client.
        if (videoContainer != null) {
            webView.setWebChromeClient(new CustomWebChromeClient<>(this, videoContainer));
        }
        initBridgeWebView(this, webView, url);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The base handling runs first; the token is only pushed once initWebViewUtils has set
        // bridgeWebView.
        super.onMessageEvent(event);
        if ("SendToken".equals(event.getMessage()) && bridgeWebView != null) {
            sendToken(bridgeWebView);
        }
    }

    public BridgeWebView getBridgeWebView() {
        return bridgeWebView;
    }

    public TitleNavigationBar getTitleBar() {
        return titleBar;
    }

    public WebChromeClient.CustomViewCallback getViewCallback() {
        return viewCallback;
    }

    public void setViewCallback(WebChromeClient.CustomViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * WebView设置：开启JS和DOM存储，本地静态资源拦截，H5通过getCommonParams/getToken获取公共参数和token
     * （只交给与url同一主机的页面）
     */
    static void initBridgeWebView(final Activity activity, final BridgeWebView webView, final String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A null response means there is no local copy, and the request follows the normal
                // bridge client path.
                WebResourceResponse response = StaticFileManager.getInstance().getLocalWebResource(request.getUrl());
                return response != null ? response : super.shouldInterceptRequest(view, request);
            }
        });
        webView.registerHandler("getCommonParams", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // When the host check fails the callback is never called, so the page gets no
                // reply rather than an error.
                if (isOwnPage(webView, url)) {
                    function.onCallBack(new Gson().toJson(getCommonParams(activity)));
                }
            }
        });
        webView.registerHandler("getToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (isOwnPage(webView, url)) {
                    // Answers with an empty string when no token is stored.
                    function.onCallBack(PreferencesUtils.getString("springs_data", "token", ""));
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * 当前页面是否与应用加载的url同一主机
     */
    private static boolean isOwnPage(WebView webView, String url) {
        String host = Uri.parse(url).getHost();
        // String.valueOf turns a null current URL into the text null, which has no host, so the
        // check fails before any page is shown. Example: a loaded URL on host h with the current
        // page on host h gives true; after navigating to host k it gives false.
        return host != null && host.equals(Uri.parse(String.valueOf(webView.getUrl())).getHost());
    }

    /**
     * token刷新后传给H5
     */
    static void sendToken(BridgeWebView webView) {
        // A null callback means any reply from the page is ignored.
        webView.callHandler("sendToken", PreferencesUtils.getString("springs_data", "token", ""), null);
    }

    private static SendCommonParams getCommonParams(Context context) {
        CustomApplication application = CustomApplication.getInstance();
        SendCommonParams params = new SendCommonParams();
        // Stored as an int and sent as text; with no identity type saved, the default 0 gives "0".
        params.currentLoginIdType = String.valueOf(PreferencesUtils.getInt("springs_data", "current_identity_type", 0));
        params.showReportColumn = PreferencesUtils.getBoolean("springs_data", "show_report_column", false);
        params.identityTypeMap = application.getIdentityTypeMap();
        params.cmsColumnList = application.getCMSColumnList();
        params.deviceID = application.getUniqueID();
        params.deviceName = Build.MODEL;
        User user = application.getLoginUser();
        // Without a logged-in user, the ID and account fields are left unset.
        if (user != null) {
            params.userId = user.userId;
            params.userAccount = user.userAccount;
        }
        params.languageType = PreferencesUtils.getString("springs_data", "language_type", "");
        params.textSize = PreferencesUtils.getString("springs_data", "text_size", "standard");
        // Converts the status bar height from pixels to dp, truncating: 72 px at density 3.0 gives
        // "24", and 73 px also gives "24".
        params.statusBarHeight = String.valueOf((int) (StatusBarUtil.getStatusBarHeight(context)
                / context.getResources().getDisplayMetrics().density));
        params.aliyunDeviceId = PreferencesUtils.getString("EMAS_ACCS_SDK", PreferencesUtils.KEY_ALIBABA_PUSH_DEVICE_ID, "");
        params.onetimeToken = PreferencesUtils.getString("springs_data", "onetimeToken", "");
        params.browser = "android";
        return params;
    }
}
