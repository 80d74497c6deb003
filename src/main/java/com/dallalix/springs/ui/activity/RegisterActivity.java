/*
 * Shows the registration web page and returns to the caller when the page says so. Besides the
 * base handlers, the page can call registerSuccess, which sets RESULT_OK with isRegisterSuccess
 * true and closes the screen. It can also call goLogin, which just closes the screen, so the
 * caller sees the default canceled result.
 */
package com.dallalix.springs.ui.activity;

import android.content.Intent;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewActivity;
import com.dallalix.springs.utils.KeyBoardUtil;

/**
 * <ul>
 * <li>文件名称: RegisterActivity</li>
 * <li>文件描述: 注册</li>
 * </ul>
 */

@Route(path = "/app/login/register")
public class RegisterActivity extends BaseWebViewActivity
{
    private static final String URL = "https://www.webapp.example/app/index.html#/register?browser=android";

    @Override
    public void initPresenter()
    {

    }

    @Override
    public int getLayoutId()
    {
        // Reuses the forgot-password layout, which must contain the webView ID looked up below.
        return R.layout.activity_forget_password;
    }

    @Override
    public void initView()
    {
        KeyBoardUtil.getInstance(this).init();
        bridgeWebView = findViewById(R.id.webView);
        initWebViewUtils(bridgeWebView, URL);
        // Adds registerSuccess and goLogin on top of the getCommonParams and getToken handlers the
        // base registers.
        registerMethod();

        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);
    }

    /**
     * 注册事件
     */
    private void registerMethod()
    {
        /**
         * JS调Android告知注册成功
         */
        bridgeWebView.registerHandler("registerSuccess", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                Log.i("aa", "registerSuccess=======handler===" + data);

                Intent intent = new Intent();
                intent.putExtra("isRegisterSuccess", true);
                // The result must be set before finish for the caller to receive it.
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        /**
         * JS调Android返回到登录界面
         */
        bridgeWebView.registerHandler("goLogin", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                Log.i("aa", "goLogin=======handler===" + data);

                // No result is set, so the caller gets RESULT_CANCELED with no data.
                finish();
            }
        });
    }
}
