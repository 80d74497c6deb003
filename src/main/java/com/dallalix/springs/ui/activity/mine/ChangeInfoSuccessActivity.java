/*
 * Shows a completion message whose title and body arrive as intent extras. Its exits (the complete
 * button, the title arrow and the back key) all finish through one method, returning RESULT_OK
 * with updateSuccess set to true. The email and mobile screens treat that flag as the sign to
 * finish themselves with success.
 */
package com.dallalix.springs.ui.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.ui.view.TitleNavigationBar;

@Route(path = "/app/mine/baseinfo/changeSuccess")
public class ChangeInfoSuccessActivity extends BaseActivity {

    /**
     * Stored as a field because initTitle runs after initView reads the extra and needs the value.
     */
    private String title;    //标题

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_info_success;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        // 获取Title
        title = getIntent().getStringExtra("title");
        // Read into a local variable, because it is only set into tvContentTip once, further down.
        String content = getIntent().getStringExtra("content");

        // 初始化Title
        initTitle();

        // 初始化状态栏
        initStatusBar(this, getResources().getColor(R.color.color_ffffffff), true);

        TextView tvContentTip = findViewById(R.id.tv_content_tip);
        Button btnComplete = findViewById(R.id.btn_complete);

        tvContentTip.setText(content);

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActivityFinish();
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
    public void onBackPressed() {
        onActivityFinish();
    }

    /**
     * Reports success no matter how the screen is left. The only check made on a return from here
     * is resultCode plus this flag.
     */
    private void onActivityFinish() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("updateSuccess", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
