/*
 * Launch screen. initView makes the status bar transparent, subscribes to EventBus early and turns
 * on the update prompt. It then requests the version file and asks the presenter to verify the
 * bound device. A network exception, a failed verification and a failed identity fetch all open
 * login with no identity map, and jumpToLogin finishes this screen.
 */
package com.dallalix.springs.ui.activity;

import android.content.Intent;

import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.common.manage.StaticFileManager;
import com.dallalix.springs.contract.IVerifyBindDeviceContract;
import com.dallalix.springs.model.IdentityTypeMap;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.presenter.VerifyBindDevicePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <ul>
 * <li>文件名称: StartActivity</li>
 * <li>文件描述: 启动页，校验设备绑定后进入登录页</li>
 * </ul>
 */
public class StartActivity extends BaseActivity<VerifyBindDevicePresenter> implements IVerifyBindDeviceContract.View {

    @Override
    public int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    public void initPresenter() {
        mPresenter = new VerifyBindDevicePresenter();
    }

    @Override
    public void initView() {
        initStatusBar(this, 0, false);
        // 无网络时请求即刻发出 networkException，先注册
        EventBus.getDefault().register(this);
        // 检查H5静态资源及App版本，登录页据此提示升级
        CustomApplication.getInstance().setShowUpdateVersion(true);
        // The version file URL is the server address plus the relative path "app/version.json".
        StaticFileManager.getInstance().doRequestVersionJsonFile(getString(R.string.server_url) + "app/version.json");
        // Registration happened earlier in initView, so a network exception raised at once by this
        // request still arrives. BaseActivity's later isRegistered check then skips its own
        // register.
        mPresenter.doVerifyBindDevice();
    }

    /**
     * 网络不可用或服务异常时，同校验失败一样进入登录页
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // isFinishing stops a second event, or one arriving after login was already opened, from
        // opening login again.
        if ("networkException".equals(event.getMessage()) && !isFinishing()) {
            jumpToLogin(null);
        }
    }

    @Override
    public void onVerifyFail(String msg) {
        jumpToLogin(null);
    }

    @Override
    public void jumpToLogin(IdentityTypeMap identityTypeMap) {
        Intent intent = new Intent(this, LoginActivity.class);
        // Callers in this class pass null when no identity map was produced.
        intent.putExtra("identityTypeMap", identityTypeMap);
        startActivity(intent);
        finish();
    }

    @Override
    public void getIdentityInfoFail(String message) {
        jumpToLogin(null);
    }
}
