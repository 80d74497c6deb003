/*
 * Web page for the terms of use or the privacy policy. A caller may pass title and url. Without a
 * url, the title is picked by termsType (2 gives privacy, any other value gives terms), and the
 * url is the fixed base followed by termsType. With language_tag 1, an agree button saves the
 * privacy flag as "1" and closes the page.
 */
package com.dallalix.springs.ui.activity;

import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseWebViewActivity;
import com.dallalix.springs.utils.PreferencesUtils;

/**
 * <ul>
 * <li>文件名称: TermsDetailActivity</li>
 * <li>文件描述: 使用条款 / 隐私政策</li>
 * </ul>
 */
@Route(path = "/app/login/termsDetail")
public class TermsDetailActivity extends BaseWebViewActivity {
    /**
     * Ends with "termsType=" so the type number can be appended; for example, type 2 gives
     * "...termsType=2".
     */
    private static final String URL = "https://www.webapp.example/app/index.html#/terms?browser=android&termsType=";

    @Override
    public int getLayoutId() {
        return R.layout.activity_terms_detail;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // Defaults to 1, the terms of use.
        int termsType = getIntent().getIntExtra("termsType", 1);
        // When a url is supplied, the title from the intent is used as is, even if it is null.
        if (url == null) {
            title = getString(termsType == 2 ? R.string.login_privacy_policy : R.string.login_terms_of_use);
            url = URL + termsType;
        }
        initTitle(title);
        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);

        // Inherited field; it must be set before initWebViewUtils uses it.
        bridgeWebView = findViewById(R.id.webView);
        initWebViewUtils(bridgeWebView, url);

        // 登录页隐私同意：同意后不再弹出
        if (getIntent().getIntExtra("language_tag", 0) == 1) {
            Button btnAgree = findViewById(R.id.btn_agree);
            btnAgree.setVisibility(View.VISIBLE);
            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferencesUtils.saveString("springs_data", PreferencesUtils.LOGIN_PRIVACY_TAG, "1");
                    finish();
                }
            });
        }
    }
}
