/*
 * Shows a confirmation after an authorization email is sent, with the address from the "email"
 * Intent extra placed into the message. initView picks the single button's target from the user
 * relation list in the application's identity map and stores it in jumpType, which the click
 * handler reads. The login target clears the stored user info and restarts LoginActivity in a new
 * task; the identity target opens the identity selection route through ARouter. Back presses are
 * ignored, so the button is the only way out.
 */
package com.dallalix.springs.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.model.IdentityTypeMap;
import com.dallalix.springs.utils.PreferencesUtils;

import java.util.List;

/**
 * 描述：发送延迟授权邮箱提醒
 */
@Route(path = "/app/sendAuthEmailSuccess")
public class SendAuthEmailSuccessActivity extends BaseActivity {

    private static final int JUMP_TYPE_LOGIN = 1;
    private static final int JUMP_TYPE_IDENTITY = 2;

    /**
     * Starts at 0, which matches neither target; if jumpPage receives it, it returns without
     * finishing.
     */
    private int jumpType = 0;

    private void initTitle() {
        titleBar = findViewById(R.id.view_title_bar);
        titleBar.setTitle(getResources().getString(R.string.send_auth_email_success_title));
        titleBar.setLeftIconVisibile(View.GONE);
    }

    private void jumpPage(int jumpType) {
        switch (jumpType) {
            case JUMP_TYPE_LOGIN:
                // Removes "user_info" from the "springs_data" preferences before the login screen
                // opens; the NEW_TASK and CLEAR_TASK flags remove the existing activities.
                PreferencesUtils.clearPreference("springs_data", "user_info");
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case JUMP_TYPE_IDENTITY:
                ARouter.getInstance().build("/app/selectIdentityType").navigation();
                break;
            default:
                return;
        }
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_auth_email_success;
    }

    @Override
    public void initPresenter() {

    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void initView() {
        initTitle();
        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);
        String email = getIntent().getStringExtra("email");
        Button btnView = findViewById(R.id.btn_view);
        TextView tvContentTip = findViewById(R.id.tv_content_tip);
        // If the "email" extra is missing, null is passed to the format.
        tvContentTip.setText(String.format(getResources().getString(R.string.send_auth_email_success_message), email));

        IdentityTypeMap identityTypeMap = CustomApplication.getInstance().getIdentityTypeMap();
        List<String> userRelationList = identityTypeMap == null ? null : identityTypeMap.userRelationList;
        // 没有身份信息时，按单一身份处理：返回登录页
        jumpType = JUMP_TYPE_LOGIN;
        String btnText = getResources().getString(R.string.send_auth_email_success_go_login);
        // Example: 1 relation gives login; 3 relations give identity selection; an empty list also
        // gives identity selection, because only a size of exactly 1 picks login. A missing map or
        // list keeps the login default.
        if (userRelationList!=null) {
            if (userRelationList.size() == 1) {
                jumpType = JUMP_TYPE_LOGIN;
                btnText = getResources().getString(R.string.send_auth_email_success_go_login);
            } else {
                jumpType = JUMP_TYPE_IDENTITY;
                btnText = getResources().getString(R.string.send_auth_email_success_switch_identity);
            }
        }
        btnView.setText(btnText);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpPage(jumpType);
            }
        });
    }

    /**
     * Left empty so that the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
