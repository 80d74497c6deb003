/*
 * Shows a non-cancelable, full-width, centered dialog from the login-processing layout, with a
 * single close button that only dismisses it. As in InReviewdDialog, onCreate requests no title
 * and applies the language stored under language_type before super.onCreate. It then stretches the
 * window to the display width.
 */
package com.dallalix.springs.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.dallalix.springs.R;
import com.dallalix.springs.common.manage.NationalLanguageManager;
import com.dallalix.springs.utils.PreferencesUtils;

/**
 * 对话框
 */
public class LoginProcessingDialog extends Dialog {
    private Context mContext;
    private Button btnClose;
    public LoginProcessingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested first, because a window feature cannot be requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);    //设置无标题

        String lang = PreferencesUtils.getString("springs_data", "language_type", "");
        NationalLanguageManager.getInstance().saveSelectLanguage(mContext, lang);
        super.onCreate(savedInstanceState);

        // 添加XML当布局
        setContentView(R.layout.dialog_login_processing);
        // Width in pixels of the default display. The window is stretched to this width and
        // centered, and setCancelable(false) below stops the back key from closing it.
        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = width;
        dialogWindow.setAttributes(lp);
        // 点击外部区域不可消失
        this.setCancelable(false);

        btnClose = this.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginProcessingDialog.this.dismiss();
            }
        });

    }
}
