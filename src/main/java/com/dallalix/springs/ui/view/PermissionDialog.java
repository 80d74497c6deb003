/*
 * Shows a non-cancelable, full-width, centered dialog whose title and message come from the
 * permission_apply and permission_content string resources. Each of its two buttons notifies an
 * optional listener, left or right, and then dismisses. The caller decides what each choice means.
 * It does not reapply the stored language before inflating.
 */
package com.dallalix.springs.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dallalix.springs.R;

/**
 * 权限申请对话框
 */
public class PermissionDialog extends Dialog {
    private Context mContext;
    private Button btnLeft, btnRight;
    private TextView tv_title, tv_message;
    private OnClickCallbackListener onClickCallbackListener;

    public PermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because features cannot be requested once content
        // exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);    //设置无标题

        super.onCreate(savedInstanceState);

        // 添加XML当布局
        setContentView(R.layout.dialog_permission);
        // Display width in pixels. It is assigned to lp.width so the dialog spans the screen.
        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = width;

        dialogWindow.setAttributes(lp);
        // 点击外部区域不可消失
        this.setCancelable(false);

        tv_title = this.findViewById(R.id.tv_title);
        tv_message = this.findViewById(R.id.tv_message);
        // These texts are set in code, so they replace whatever the layout holds for these two
        // views.
        tv_title.setText(R.string.permission_apply);
        tv_message.setText(R.string.permission_content);

        btnLeft = this.findViewById(R.id.btn_left);
        btnRight = this.findViewById(R.id.btn_rigth);



        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first and then the dialog closes. With no listener, a click
                // only dismisses.
                if (onClickCallbackListener != null) onClickCallbackListener.onClickLeftBtn();
                PermissionDialog.this.dismiss();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallbackListener != null) onClickCallbackListener.onClickRightBtn();
                PermissionDialog.this.dismiss();
            }
        });

    }
    public void setOnClickCallbackListener (OnClickCallbackListener listener){
        onClickCallbackListener = listener;
    }
    /**
     * Neither callback carries data, so the caller tells the choices apart by which method fires.
     */
    public interface OnClickCallbackListener{
        void onClickLeftBtn();
        void onClickRightBtn();
    }
}
