/*
 * Lets the user turn gesture login on or off and open the draw screen to change the gesture, then
 * reports the chosen state to the caller. The isOpen field starts from the stored switch in
 * initView and follows the checkbox from then on. The title-bar back arrow and the system back key
 * both call onActivityFinish, which returns RESULT_OK with an "isOpen" extra. Toggling the
 * checkbox saves nothing itself; the caller stores the returned value.
 */
package com.dallalix.springs.ui.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.ui.view.TitleNavigationBar;

/**
 * 使用手势密码页面Activity
 */
@Route(path = "/app/mine/safesetting/useGesturePassword")
public class UseGesturePasswordActivify extends BaseActivity implements View.OnClickListener {


    /**
     * 绘制手势密码请求Code
     */
    private static final int REQUEST_CODE_DRAW_GESTURE = 1;

    /**
     * 开关
     */
    private CheckBox cbGesturePwdSwitch;
    /**
     * 修改手势密码布局
     */
    private RelativeLayout rlChangeGesturePwd;
    /**
     * 是否打开手势登录
     */
    private boolean isOpen = false;

    /**
     * 初始化标题
     */
    private void initTitle() {
        titleBar = findViewById(R.id.view_title_bar);
        titleBar.setTitle(R.string.safesetting_draw_gesture_password_title);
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

    /**
     * 退出页面
     */
    private void onActivityFinish() {
        // The result is always RESULT_OK, and it carries the current value of the isOpen field for
        // the caller to save.
        Intent intent = new Intent();
        intent.putExtra("isOpen", isOpen);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_use_gesture_password;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        initTitle();
        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);
        cbGesturePwdSwitch = findViewById(R.id.cb_gesture_password_switch);
        rlChangeGesturePwd = findViewById(R.id.rl_change_gesture_password);

        rlChangeGesturePwd.setOnClickListener(this);
        // The checkbox is set before its listener is attached, so restoring the state does not run
        // the listener. That is why the change row's visibility is also set explicitly here.
        isOpen = CustomApplication.getInstance().getGestureLoginSwitch();
        cbGesturePwdSwitch.setChecked(isOpen);
        rlChangeGesturePwd.setVisibility(cbGesturePwdSwitch.isChecked() ? View.VISIBLE : View.GONE);
        //监听开关变化
        cbGesturePwdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When gesture login is off, the option to change the gesture is hidden.
                rlChangeGesturePwd.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                isOpen = isChecked;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled draw screen leaves everything as it was.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            //绘制手势密码
            case REQUEST_CODE_DRAW_GESTURE:
                if (data == null) {
                    return;
                }
                // This local variable is separate from the field. The drawn result is stored at
                // once, while the field and checkbox keep their state, and the field's value is
                // what onActivityFinish later returns.
                boolean isOpen = data.getBooleanExtra("isOpen", false);
                //保存手势登录状态
                CustomApplication.getInstance().saveGestureLoginSwitch(isOpen);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onActivityFinish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //更改手势密码
            case R.id.rl_change_gesture_password:
                // The draw screen opens with REQUEST_CODE_DRAW_GESTURE, so its "isOpen" result
                // comes back to onActivityResult.
                ARouter.getInstance().build("/app/mine/safesetting/drawGesturePssword").navigation(this, REQUEST_CODE_DRAW_GESTURE);
                break;
        }
    }
}
