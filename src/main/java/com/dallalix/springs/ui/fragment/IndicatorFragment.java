/*
 * Hosts a web page in a bridge web view and links it to native screens. The page can call the
 * registered "addIndicator" handler to open AddIndicatorActivity, and when that activity returns
 * RESULT_OK the fragment calls the page's "getfundList" handler so the page refreshes its data. A
 * "refreshIndicator" message event reloads the whole page instead. The status bar setup is
 * repeated each time the fragment is shown again.
 */
package com.dallalix.springs.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewFragment;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.ui.activity.AddIndicatorActivity;

/**
 * 三件套
 */
public class IndicatorFragment extends BaseWebViewFragment {
    private static final String URL = "https://www.app-host.example/app/index.html#/indicatorPath?browser=android";
    /**
     * Matched in onActivityResult to recognise the return from AddIndicatorActivity.
     */
    private static final int REQUEST_CODE_ADD_INDICATOR = 1;
    private BridgeWebView bridgeWebView;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_indicator;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView(View view) {
        bridgeWebView = view.findViewById(R.id.webView);
        initWebViewUtils(getActivity(), bridgeWebView, URL);
        // Handlers are registered after initWebViewUtils, once bridgeWebView is assigned, so the
        // page can call "addIndicator" after it loads.
        registerMethod();
        initStatusBar(getActivity(), null, 0);
    }

    private void registerMethod() {
        bridgeWebView.registerHandler("addIndicator", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("aa","addIndicator=======handler==="+data);
                // The page's data is only logged; the activity opens only while the fragment is
                // attached, because getActivity is null otherwise.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), AddIndicatorActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ADD_INDICATOR);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or otherwise unsuccessful results leave the page as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
       //添加三件套返回到三件套页面，要触发页面刷新
        if (requestCode == REQUEST_CODE_ADD_INDICATOR) {
            // Asks the page to reload its list through its own "getfundList" handler; the reply is
            // ignored and no data is passed.
            bridgeWebView.callHandler("getfundList", null, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            initStatusBar(getActivity(), null, 0);
        }
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // Only the exact "refreshIndicator" message reloads the page; other events are handled by
        // the base class alone.
        if("refreshIndicator".equals(event.getMessage())){//刷新三件套页面
             bridgeWebView.reload();
        }
    }
}
