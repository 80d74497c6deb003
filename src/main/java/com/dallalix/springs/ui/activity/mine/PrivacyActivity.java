/*
 * Shows a privacy page in a bridged web view under a titled header and lets the page open a
 * terms-detail screen. initView sets the title and status bar, binds bridgeWebView to the layout's
 * web view, loads the fixed URL, then registers the "goUserTerms" handler. That handler turns the
 * page's JSON payload into a title and URL and routes to the terms detail screen with both as
 * string extras.
 */
package com.dallalix.springs.ui.activity.mine;

import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewActivity;
import com.dallalix.springs.model.UserServiceTermsModel;
import com.dallalix.springs.utils.StringUtil;

@Route(path = "/app/mine/privacy")
public class PrivacyActivity extends BaseWebViewActivity {
    private static final String URL = "https://www.webapp-portal.example/app/index.html#/privacyPath?browser=android";

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        //初始化头部
        initTitle(getResources().getString(R.string.mine_privacy));
        initStatusBar(this,getResources().getColor(R.color.color_ffffffff), true);

        //初始化webview
        bridgeWebView = findViewById(R.id.webView_privacy);
        initWebViewUtils(bridgeWebView, URL);
        // This must run after the findViewById above, since the handler is registered on the
        // bridgeWebView instance assigned there.
        registerMethod();
    }

    private void registerMethod() {
        bridgeWebView.registerHandler("goUserTerms", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("aa", "goUserTerms=====handler===1234=" + data);
                // On a null or empty payload the handler returns without navigating, and the
                // callback function is never invoked, so the page gets no reply.
                if(StringUtil.isEmpty(data)) return;

                UserServiceTermsModel model = new Gson().fromJson(data, UserServiceTermsModel.class);
                // Gson yields null for a JSON null payload, so this check skips navigation then;
                // malformed JSON throws instead and is not caught here.
                if(null != model) {
                    ARouter.getInstance()
                            .build("/app/login/termsDetail")
                            .withString("title", model.title)
                            .withString("url", model.url)
                            .navigation();
                }
            }

        });
    }
}
