/*
 * Shows the account-detail web page in a bridge WebView and guards it with a second verification.
 * The launching intent's "data" extra is read in initView and handed to the page when it calls
 * productDetailParams. The shared flag MainMenuActivity.isSecondVerify controls the check: onStop
 * sets it, onResume launches SecondVerifyActivity while it is set, and onActivityResult either
 * clears it or posts JumpToHome and closes. onDestroy clears the flag and resets
 * MainMenuActivity.INDEX_CURRENT.
 */
package com.dallalix.springs.ui.activity;

import android.content.Intent;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewActivity;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * <ul>
 * <li>文件名称: AccountDetailActivity</li>
 * <li>文件描述: 账户详情</li>
 * </ul>
 */

@Route(path = "/app/account/accountDetail")
public class AccountDetailActivity extends BaseWebViewActivity
{
    /**
     * The part after '#' is a URL fragment, so the browser=android query travels inside the
     * fragment, not the server query string.
     */
    private static final String URL = "https://www.webapp.example/app/index.html#/myAccount/detail?browser=android";

    /**
     * 二次验证请求码
     */
    private static final int REQUEST_CODE_SECOND_VERIFY = 1;

    @Override
    public void initPresenter()
    {

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_account_detail;
    }

    @Override
    @SuppressWarnings({"ConstantConditions"})
    public void initView()
    {
        // Null when the extra is absent; in that case productDetailParams never answers the page.
        String strData = getIntent().getStringExtra("data");

        bridgeWebView = findViewById(R.id.webView);
        initWebViewUtils(bridgeWebView, URL);
        // strData is captured as a final parameter, so the handler always returns the value read
        // at creation.
        registerMethod(strData);

        // Color 0 as an ARGB int is fully transparent.
        initStatusBar(this, 0, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled verification leaves isSecondVerify as onStop set it, so the next onResume
        // launches SecondVerifyActivity again.
        if (resultCode != RESULT_OK)
        {
            return;
        }

        Log.i("aa", "=====onActivityResult==activity");

        // Android calls onActivityResult before onResume on return. Trace for success: onStop sets
        // the flag to true, this branch sets it to false, and onResume then sees false and does
        // not relaunch.
        switch (requestCode)
        {
            case REQUEST_CODE_SECOND_VERIFY: // 二次验证密码
                if (data != null)
                {
                    // A missing "isVerifySuccess" extra defaults to false and is treated as a
                    // failed verification.
                    if (data.getBooleanExtra("isVerifySuccess", false))
                    {
                        MainMenuActivity.isSecondVerify = false;
                    }
                    else
                    {
                        // 返回首页
                        EventBus.getDefault().post(new MessageEvent("JumpToHome"));
                        finish();
                    }
                }
                break;
        }

    }

    @Override
    public void onDestroy()
    {
        Log.i("aa", "=====onDestroy==activity==");

        // Runs before super.onDestroy so the shared state is reset even though this instance is
        // going away.
        MainMenuActivity.INDEX_CURRENT = MainMenuActivity.INDEX_CURRENT_ACTIVITY;
        MainMenuActivity.isSecondVerify = false;
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Launching SecondVerifyActivity covers this page and triggers onStop, which sets the flag
        // again. Only a successful result clears it before the next onResume.
        if (MainMenuActivity.isSecondVerify)
        {
            Intent intent = new Intent(this, SecondVerifyActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SECOND_VERIFY);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Log.i("aa", "=====onStop==activity==");

        // Set on every stop, including when the app goes to the background, so any return to this
        // page asks for verification.
        MainMenuActivity.isSecondVerify = true;
    }

    /**
     * 注册事件
     */
    private void registerMethod(final String strData)
    {
        /**
         * JS获取页面传入的数据
         */
        bridgeWebView.registerHandler("productDetailParams", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                Log.i("aa", "productDetailParams=======handler===" + data);

                if (StringUtil.isEmpty(strData))
                {
                    // An empty or null strData means the callback is never invoked and the page's
                    // request gets no reply.
                    return;
                }

                function.onCallBack(strData);
            }
        });

        /**
         * JS调Android关闭当前页面
         */
        bridgeWebView.registerHandler("goBack", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                Log.i("aa", "goBack=======handler===" + data);

                // Finishes without calling setResult, so the caller receives the default cancelled
                // result.
                finish();
            }
        });
    }
}
