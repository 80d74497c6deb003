/*
 * Shows the add-indicator web page and reports back to the caller when the page says an indicator
 * was added. It shares the second-verification gate used by other web pages: onStop sets
 * MainMenuActivity.isSecondVerify, onResume starts SecondVerifyActivity for result while the flag
 * is set, and onActivityResult clears the flag on success or posts JumpToHome and finishes on
 * failure. The single JS handler addIndicatorSuccess sets RESULT_OK and closes the page.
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

import org.greenrobot.eventbus.EventBus;

/**
 * <ul>
 * <li>文件名称: AddIndicatorActivity</li>
 * <li>文件描述: 添加指标</li>
 * </ul>
 */

@Route(path = "/app/indicator/addIndicator")
public class AddIndicatorActivity extends BaseWebViewActivity
{
    private static final String URL = "https://www.webapp.example/app/index.html#/addIndicatorPath?browser=android";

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
        return R.layout.activity_add_indicator;
    }

    @Override
    public void initView()
    {
        // The title and status bar are set before the WebView is found; initTitle takes the
        // localized string resource.
        initTitle(getResources().getString(R.string.add_indicator_title));
        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);

        bridgeWebView = findViewById(R.id.webView);
        initWebViewUtils(bridgeWebView, URL);
        // Registered after initWebViewUtils, on the same bridgeWebView assigned just above.
        registerMethod();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // If SecondVerifyActivity returns anything other than RESULT_OK, the flag stays true and
        // onResume repeats the verification.
        if (resultCode != RESULT_OK)
        {
            return;
        }

        Log.i("aa", "=====onActivityResult==activity=1=");

        switch (requestCode)
        {
            case REQUEST_CODE_SECOND_VERIFY: // 二次验证密码
                if (data != null)
                {
                    // The extra defaults to false, so RESULT_OK without it is handled as a failure
                    // and closes this page.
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
        Log.i("aa", "=====onDestroy==activity=1=");

        // Resets the shared menu index and clears the verification flag, so the next screen does
        // not inherit a pending verification from this page.
        MainMenuActivity.INDEX_CURRENT = MainMenuActivity.INDEX_CURRENT_ACTIVITY;
        MainMenuActivity.isSecondVerify = false;

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Because onActivityResult runs first on return, a successful verification has already
        // cleared this flag by the time it is checked here.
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

        Log.i("aa", "=====onStop==activity=1=");

        // Also runs when SecondVerifyActivity covers this page, which is why only an explicit
        // success result stops the check.
        MainMenuActivity.isSecondVerify = true;
    }

    /**
     * 注册事件
     */
    private void registerMethod()
    {
        /**
         * JS调Android告知添加指标成功
         */
        bridgeWebView.registerHandler("addIndicatorSuccess", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                Log.i("aa", "addIndicatorSuccess=======handler===" + data);

                // The result Intent carries no extras; the caller only gets RESULT_OK as the
                // signal.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }
}
