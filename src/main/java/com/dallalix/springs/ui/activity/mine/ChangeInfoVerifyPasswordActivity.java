/*
 * Makes the user re-enter their password before changing the mobile number or email. The password
 * is hashed with MD5Utils and sent through VerifyPasswordPresenter. On success, the title passed
 * in picks which change screen to open for a result. When that screen returns, this activity
 * finishes with mobileSuccess or emailSuccess set to true, or with an empty intent if neither
 * update was reported. A failed check with no attempts left posts a JumpToLogin event instead of
 * showing a toast.
 */
package com.dallalix.springs.ui.activity.mine;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.contract.IVerifyPasswordContract;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.presenter.VerifyPasswordPresenter;
import com.dallalix.springs.ui.view.TitleNavigationBar;
import com.dallalix.springs.utils.MD5Utils;
import com.dallalix.springs.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/app/mine/baseinfo/changeInfoVerifyPwd")
public class ChangeInfoVerifyPasswordActivity extends BaseActivity<VerifyPasswordPresenter> implements IVerifyPasswordContract.View {

    private EditText etPassword;
    private Button btnNextStep;

    /**
     * Doubles as the route selector: onVerifySuccess compares it with the mobile and email title
     * strings.
     */
    private String title;    //标题
    /**
     * Loaded in initView from resources, so the comparison in onVerifySuccess uses the same
     * strings the change screens show in their title bars.
     */
    private String mobileTitle;
    private String emailTitle;

    /**
     * The same request code serves both change screens. Which one answered is told apart by the
     * extra keys in onActivityResult.
     */
    private static final int REQUEST_CODE_CHANGE_INFO = 1;    //请求码（修改信息）

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_info_verify_password;
    }

    @Override
    public void initPresenter() {
        mPresenter = new VerifyPasswordPresenter();
    }

    @Override
    public void initView() {
        // 获取Title
        title = getIntent().getStringExtra("title");

        // 初始化Title
        initTitle();

        // 初始化状态栏
        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);

        // 初始化EditText
        etPassword = findViewById(R.id.et_password);
        etPassword.setTypeface(Typeface.DEFAULT);

        // 初始化Button
        btnNextStep = findViewById(R.id.btn_next_step);

        // 设置监听
        mobileTitle = getResources().getString(R.string.baseinfo_change_mobile_title);
        emailTitle = getResources().getString(R.string.baseinfo_change_email_title);
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field returns silently, and nothing is sent.
                if (StringUtil.isEmpty(etPassword.getText().toString())) return;

                if (mPresenter != null) {
                    // Only the MD5Utils hash of the text is passed to the presenter, not the text
                    // itself.
                    String password = MD5Utils.hashKey(etPassword.getText().toString());
                    mPresenter.verifyUserPassword(password);
                }
            }
        });
    }

    private void initTitle() {
        titleBar = findViewById(R.id.view_title_bar);
        titleBar.setTitle(title);
        titleBar.setListener(new TitleNavigationBar.NavigaionBarListener() {
            @Override
            public void onLeftImageClick() {
                onActivityFinish();
            }

            @Override
            public void onRightImageClick() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The change screens always return RESULT_OK, even when the user backs out without
        // updating.
        if (resultCode != RESULT_OK) return;

        if (requestCode == REQUEST_CODE_CHANGE_INFO) {
            // A null intent leaves this screen open. A non-null one always finishes it, and the
            // extras decide which result is sent back.
            if (data != null) {
                boolean updateMobileSuccess = data.getBooleanExtra("updateMobileSuccess", false);
                boolean updateEmailSuccess = data.getBooleanExtra("updateEmailSuccess", false);

                // The mobile key is checked first. Each change screen sets only its own key, so
                // just one of the two can be true.
                if (updateMobileSuccess) {
                    onActivityFinish("mobileSuccess");
                } else if (updateEmailSuccess) {
                    onActivityFinish("emailSuccess");
                } else {
                    // Reached when the user backed out of a change screen. It still finishes with
                    // RESULT_OK, but with no success extra.
                    onActivityFinish();
                }
            }
        }
    }

    @Override
    public void onVerifySuccess() {
        // If the title matches neither string, no screen opens and the form stays as it is.
        if (mobileTitle.equals(title)) {
            ARouter.getInstance()
                    .build("/app/mine/baseinfo/changeMobile")
                    .navigation(this, REQUEST_CODE_CHANGE_INFO);
        } else if (emailTitle.equals(title)) {
            ARouter.getInstance()
                    .build("/app/mine/baseinfo/changeEmail")
                    .navigation(this, REQUEST_CODE_CHANGE_INFO);
        }
    }

    @Override
    public void onVerifyFail(int remainCount) {
        // Zero attempts left sends the app toward login through an EventBus event. Any other count
        // only shows a toast, and the user can try again.
        if (remainCount == 0) {
            EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
        } else {
            Toast.makeText(this, getResources().getString(R.string.toast_password_verify_password_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used when no update happened: the caller gets RESULT_OK with no extras.
     */
    private void onActivityFinish() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The key names the successful update, and its value is always true.
     */
    private void onActivityFinish(String type) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(type, true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
