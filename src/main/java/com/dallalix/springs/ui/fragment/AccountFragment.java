/*
 * Hosts the account page in a bridged WebView and lets the page's JavaScript call two native
 * handlers by name. initView finds the view, loads the fixed URL through the base class helper,
 * registers the handlers and sets up the status bar. A message event with the text
 * "refreshAccount" reloads the page. The status bar setup runs again whenever the fragment is
 * shown after being hidden.
 */
package com.dallalix.springs.ui.fragment;

import android.util.Log;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewFragment;
import com.dallalix.springs.model.BrowseReportModel;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.utils.StringUtil;

public class AccountFragment extends BaseWebViewFragment {

    private static final String URL = "https://www.app-host.example/app/index.html#/myAccount?browser=android";

    private BridgeWebView bridgeWebView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_account;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView(View view) {
        bridgeWebView = view.findViewById(R.id.webView);
        initWebViewUtils(getActivity(), bridgeWebView, URL);
        registerMethod();
        initStatusBar(getActivity(), null, 0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged runs when a transaction shows or hides this fragment, not on resume, so
        // the status bar setup is repeated here each time it becomes visible again.
        if(!hidden) {
            initStatusBar(getActivity(), null, 0);
        }
    }

    @Override
    public void onMessageEvent(MessageEvent messageEvent) {
        super.onMessageEvent(messageEvent);
        // Only this message reloads the page; every event still goes to the base class first.
        if ("refreshAccount".equals(messageEvent.getMessage())) {
            bridgeWebView.reload();
        }
    }

    private void registerMethod() {
        // 产品详情
        bridgeWebView.registerHandler("productDetail", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("aa", "productDetail=======handler===" + data);
                // An empty payload is ignored; otherwise the raw JSON string is passed unchanged
                // as the "data" extra to the detail route.
                if (StringUtil.isEmpty(data)) {
                    return;
                }
                ARouter.getInstance().build("/app/account/accountDetail")
                        .withString("data", data)
                        .navigation();
            }
        });

        // 浏览报告
        bridgeWebView.registerHandler("browseReport", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("aa", "browseReport=======handler===" + data);
                if (StringUtil.isEmpty(data)) {
                    return;
                }
                // The payload is parsed into BrowseReportModel; its attachmentUrl and reportName
                // decide what opens next.
                BrowseReportModel browseReportModel = new Gson().fromJson(data, BrowseReportModel.class);
                if (browseReportModel != null) {
                    // The suffix match is case-sensitive, so a name ending in ".PNG" goes to the
                    // else branch. The four listed suffixes open in the common WebView screen with
                    // reportName as its title.
                    if (browseReportModel.attachmentUrl.endsWith(".png")
                            || browseReportModel.attachmentUrl.endsWith(".jpg")
                            || browseReportModel.attachmentUrl.endsWith(".jpeg")
                            || browseReportModel.attachmentUrl.endsWith(".txt")) {
                        ARouter.getInstance().build("/user/commonWebView")
                                .withString("url", browseReportModel.attachmentUrl)
                                .withString("title", browseReportModel.reportName)
                                .navigation();
                    } else {
                        // Any other attachment is loaded into this same WebView, replacing the
                        // account page until it is reloaded.
                        bridgeWebView.loadUrl(browseReportModel.attachmentUrl);
                    }
                }
            }
        });
    }
}
