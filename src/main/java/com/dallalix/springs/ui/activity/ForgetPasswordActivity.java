/*
 * Shows the forgot-password web page and turns its three JS calls into results for the caller.
 * forgetSuccess returns RESULT_OK with isSuccess, goRegister returns RESULT_OK with isGoRegister,
 * and goLogin just closes. KeyBoardUtil is set up before the page loads.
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
 * <li>文件名称: ForgetPasswordActivity</li>
 * <li>文件描述: 忘记密码</li>
 * </ul>
 */

@Route(path = "/app/login/forgetPassword")
public class ForgetPasswordActivity extends BaseWebViewActivity
{
    private static final String URL = "https://www.webapp.example/app/index.html#/forget?browser=android";

    @Override
    public void initPresenter()
    {

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_forget_password;
    }

    @Override
    public void initView()
    {
        // The keyboard helper is set up before the WebView is loaded.
        KeyBoardUtil.getInstance(this).init();
        bridgeWebView = findViewById(R.id.webView);
        initWebViewUtils(bridgeWebView, URL);
        registerMethod();

        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);
    }

    /**
     * 注册事件
     */
    private void registerMethod()
    {
        /**
         * JS调Android告知忘记密码操作成功
         */
        bridgeWebView.registerHandler("forgetSuccess", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                Log.i("aa", "forgetSuccess=======handler===" + data);

                // The caller tells the outcomes apart by which boolean extra is present:
                // "isSuccess" here, "isGoRegister" below.
                Intent intent = new Intent();
                intent.putExtra("isSuccess", true);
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

                // No setResult call, so the caller gets the default cancelled result; this closing
                // is itself the return to the login screen.
                finish();
            }
        });

        /**
         * JS调Android跳转到注册界面
         */
        bridgeWebView.registerHandler("goRegister", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                Log.i("aa", "goRegister=======handler===" + data);

                Intent intent = new Intent();
                intent.putExtra("isGoRegister", true);
                // Also RESULT_OK, so callers must check the extra rather than the result code to
                // tell registration apart from a successful reset.
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }
}
