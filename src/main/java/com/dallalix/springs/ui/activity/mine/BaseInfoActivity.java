/*
 * Shows the user's name, mobile number and email. initView wires the three rows and loads the data
 * behind a loading dialog. Tapping a row opens an edit screen for a result. When an edit reports
 * success, the screen marks the mine page for refresh, returns RESULT_OK to its own caller and
 * reloads. Both presenter callbacks close the dialog.
 */
package com.dallalix.springs.ui.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.contract.IBaseInfoContract;
import com.dallalix.springs.model.GetUserBasicInfoData;
import com.dallalix.springs.presenter.BaseInfoPresenter;
import com.dallalix.springs.ui.fragment.MineFragment;
import com.dallalix.springs.utils.AppUtils;

/**
 * 个人信息：姓名、手机号、邮箱
 */
public class BaseInfoActivity extends BaseActivity<BaseInfoPresenter>
        implements IBaseInfoContract.View, View.OnClickListener {

    /**
     * One request code is shared by all three edit flows; the result extras tell which field
     * changed.
     */
    private static final int REQUEST_CODE_CHANGE_INFO = 1;

    private TextView tvName, tvMobile, tvEmail;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_info;
    }

    @Override
    public void initPresenter() {
        mPresenter = new BaseInfoPresenter();
    }

    @Override
    public void initView() {
        initTitle(getResources().getString(R.string.baseinfo_title));
        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);
        tvName = findViewById(R.id.tv_name);
        tvMobile = findViewById(R.id.tv_mobile);
        tvEmail = findViewById(R.id.tv_email);
        findViewById(R.id.ll_name).setOnClickListener(this);
        findViewById(R.id.ll_mobile).setOnClickListener(this);
        findViewById(R.id.ll_email).setOnClickListener(this);

        showLoadingView();
        mPresenter.getUserBasicInfo();
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps, so an edit screen is not opened twice.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_name:
                ARouter.getInstance().build("/app/mine/baseinfo/changeName")
                        .navigation(this, REQUEST_CODE_CHANGE_INFO);
                break;
            case R.id.ll_mobile:
                // Mobile and email use the same route and differ only in the title extra.
                ARouter.getInstance().build("/app/mine/baseinfo/changeInfoVerifyPwd")
                        .withString("title", getString(R.string.baseinfo_change_mobile_title))
                        .navigation(this, REQUEST_CODE_CHANGE_INFO);
                break;
            case R.id.ll_email:
                ARouter.getInstance().build("/app/mine/baseinfo/changeInfoVerifyPwd")
                        .withString("title", getString(R.string.baseinfo_change_email_title))
                        .navigation(this, REQUEST_CODE_CHANGE_INFO);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result for this request code that carries data.
        if (resultCode != RESULT_OK || requestCode != REQUEST_CODE_CHANGE_INFO || data == null) {
            return;
        }
        // Any one flag is enough; for example, a name edit returning nameSuccess = true triggers
        // the refresh.
        if (data.getBooleanExtra("nameSuccess", false)
                || data.getBooleanExtra("mobileSuccess", false)
                || data.getBooleanExtra("emailSuccess", false)) {
            // 我的页面返回时刷新
            MineFragment.isNeedRefresh = true;
            // Sets the result this activity returns when it finishes, so its caller also learns
            // the info changed.
            setResult(RESULT_OK);
            showLoadingView();
            mPresenter.getUserBasicInfo();
        }
    }

    @Override
    public void onSuccess(GetUserBasicInfoData data) {
        dismissLoadingView();
        // Null data leaves the fields as they were.
        if (data == null) {
            return;
        }
        tvName.setText(data.userName);
        tvMobile.setText(data.mobile);
        tvEmail.setText(data.email);
    }

    @Override
    public void onFail(String msg) {
        dismissLoadingView();
        // msg can be empty when the failure carried no message.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
