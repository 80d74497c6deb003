/*
 * Shows the binding web page and returns a binding result to the caller. When the page calls
 * completeBinding with data, the identity type is taken from that JSON. When it sends no data,
 * getIdentityInfo(0) posts a request for the identity configuration, stores the returned menus,
 * columns and identity map in CustomApplication and preferences, and derives the result from
 * currentIdType. onJumpHome is the only place that sets a result. It puts isCompleteBinding and
 * identityType into a RESULT_OK Intent and finishes.
 */
package com.dallalix.springs.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseWebViewActivity;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.model.CompleteBindingModel;
import com.dallalix.springs.model.GetIdentityInfoData;
import com.dallalix.springs.model.GetIdentityInfoRequestParams;
import com.dallalix.springs.model.GetIdentityInfoResponseModel;
import com.dallalix.springs.model.User;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.KeyBoardUtil;
import com.dallalix.springs.utils.NetworkUtils;
import com.dallalix.springs.utils.PreferencesUtils;
import com.dallalix.springs.utils.StringUtil;

import java.lang.reflect.Type;

/**
 * <ul>
 * <li>文件名称: BindingAccountAcitivity</li>
 * <li>文件描述: 绑定交易账户</li>
 * </ul>
 */

@Route(path = "/app/login/bindingAccount")
public class BindingAccountAcitivity extends BaseWebViewActivity
{
    private static final String URL = "https://www.webapp.example/app/index.html#/binding?browser=android";

    @Override
    public void initPresenter()
    {

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_binding_account;
    }

    @Override
    public void initView()
    {
        // Optional suffix for the page URL, read from the "urlParams" extra.
        String strUrl = getIntent().getStringExtra("urlParams");

        initStatusBar(this, getResources().getColor(R.color.color_fff9fafc), true);
        KeyBoardUtil.getInstance(this).init();
        bridgeWebView = findViewById(R.id.webView);

        if (StringUtil.isEmpty(strUrl))
        {
            initWebViewUtils(bridgeWebView, URL);
        }
        else
        {
            // The suffix is appended as given, with no separator added; for example, "&a=1" yields
            // the base URL followed by "&a=1".
            initWebViewUtils(bridgeWebView, URL + strUrl);
        }

        registerMethod();
    }

    /**
     * 注册事件
     */
    private void registerMethod()
    {
        /**
         * JS调Android告知绑定成功
         */
        bridgeWebView.registerHandler("completeBinding", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                Log.i("aa", "completeBinding=======handler===" + data);

                // Non-null data is taken as the binding result. Null data makes the activity query
                // the server instead.
                if (data != null)
                {
                    Gson gson = new Gson();
                    CompleteBindingModel completeBindingModel = gson.fromJson(data, CompleteBindingModel.class);
                    // If Gson yields null, nothing happens and the page stays open with no result
                    // set.
                    if (completeBindingModel != null)
                    {
                        String identityType = completeBindingModel.identityType;
                        onJumpHome(true, identityType);
                    }
                }
                else // 未传递数据时重新获取身份信息
                {
                    // Passes 0 as the current identity type in the request.
                    getIdentityInfo(0);
                }
            }
        });

        /**
         * JS调Android关闭当前页面
         */
        bridgeWebView.registerHandler("bindingBack", new BridgeHandler()
        {
            @Override
            public void handler(String data, CallBackFunction function)
            {
                Log.i("aa", "bindingBack=======handler===" + data);

                // Closes without a result, so the caller sees the default cancelled result.
                finish();
            }
        });
    }

    /**
     * 获取身份信息配置
     */
    private void getIdentityInfo(int currentIdType)
    {
        User user = CustomApplication.getInstance().getLoginUser();
        // With no logged-in user, the request is sent with an empty userId rather than being
        // skipped.
        String userId = "";

        if (user != null)
        {
            userId = user.userId;
        }

        GetIdentityInfoRequestParams getIdentityInfoRequestParams = new GetIdentityInfoRequestParams();
        getIdentityInfoRequestParams.currentIdType = currentIdType;
        getIdentityInfoRequestParams.userId = userId;

        NetworkUtils networkUtils = NetworkUtils.getInstance();
        // The anonymous TypeToken subclass keeps the response type so NetworkUtils can parse the
        // body into GetIdentityInfoResponseModel.
        Type type = new TypeToken<GetIdentityInfoResponseModel>()
        {
        }.getType();
        networkUtils.postRequest(EnumRequestURL.getIdentityInfo.getUrl(), getIdentityInfoRequestParams, type, new NetworkCallback()
        {
            @Override
            public void onSuccess(Object object)
            {
                // The success callback casts the object to the response model; a null object is
                // ignored silently.
                if (object != null)
                {
                    GetIdentityInfoResponseModel getIdentityInfoResponseModel = (GetIdentityInfoResponseModel) object;

                    if (getIdentityInfoResponseModel.code == NetworkStatusCode.SUCCESS.code)
                    {
                        GetIdentityInfoResponseModel.GetIdentityInfoContentData data = getIdentityInfoResponseModel.getData();
                        if (data != null)
                        {
                            GetIdentityInfoData identityInfoData = data.data;
                            if (identityInfoData != null)
                            {
                                // 保存身份信息配置
                                PreferencesUtils.saveBoolean("springs_data", "show_report_column", identityInfoData.showReportColumn);

                                CustomApplication.getInstance().saveDynamicMenuTop(identityInfoData.appTopColumnList);
                                CustomApplication.getInstance().saveDynamicMenuBottom(identityInfoData.appBottomsColumnList);
                                CustomApplication.getInstance().saveIdentityTypeMap(identityInfoData.identityTypeMap);
                                CustomApplication.getInstance().saveCMSColumnList(identityInfoData.cmsColumnList);

                                // If identityTypeMap or identityInfoData is null, the
                                // configuration is saved but onJumpHome is not called, and the
                                // page stays open.
                                if (identityInfoData.identityTypeMap != null)
                                {
                                    // currentIdType 0 means "not bound" here. Any other value
                                    // counts as bound and is sent as text; for example, 2 becomes
                                    // identityType "2".
                                    if (identityInfoData.identityTypeMap.currentIdType == 0)
                                    {
                                        onJumpHome(false, "");
                                    }
                                    else
                                    {
                                        onJumpHome(true, (identityInfoData.identityTypeMap.currentIdType + ""));
                                    }
                                }

                            }
                        }
                        else
                        {
                            // Reached when the code is SUCCESS but the content is null; the server
                            // message is shown.
                            Toast.makeText(BindingAccountAcitivity.this, getIdentityInfoResponseModel.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(BindingAccountAcitivity.this, getIdentityInfoResponseModel.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int code, Exception exception)
            {
                // Failures without an exception show nothing.
                if (exception != null)
                {
                    Toast.makeText(BindingAccountAcitivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 返回绑定结果并关闭页面
     */
    private void onJumpHome(boolean isCompleteBinding, String identityType)
    {
        // The caller reads "isCompleteBinding" and "identityType"; identityType is "" when
        // unbound.
        Intent intent = new Intent();
        intent.putExtra("isCompleteBinding", isCompleteBinding);
        intent.putExtra("identityType", identityType);
        setResult(RESULT_OK, intent);

        finish();
    }
}
