/*
 * Asks for a password in a non-cancelable, full-width, centered dialog with two buttons. The left
 * button reports a plain click. The right button passes the field's current text to the listener.
 * Both buttons then dismiss the dialog. Unlike InReviewdDialog, onCreate does not reapply the
 * stored language.
 */
package com.dallalix.springs.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.dallalix.springs.R;

/**
 * 对话框
 */
public class PasswordVerifyDialog extends Dialog {
    private Context mContext;
    private Button btnLeft, btnRight;
    private EditText etInputPassword;
    /**
     * Optional. When it is null, both buttons simply dismiss.
     */
    private OnClickCallbackListener onClickCallbackListener;

    public PasswordVerifyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);    //设置无标题

        super.onCreate(savedInstanceState);

        // 添加XML当布局
        setContentView(R.layout.dialog_password_verify);
        // The display width in pixels becomes the window width, so the dialog fills the screen
        // horizontally.
        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = width;

        dialogWindow.setAttributes(lp);
        // 点击外部区域不可消失
        this.setCancelable(false);

        etInputPassword = this.findViewById(R.id.et_input_password);
        // Sets the field's font back to the platform default. This overrides any typeface chosen
        // by the layout or by its input type.
        etInputPassword.setTypeface(Typeface.DEFAULT);
        btnLeft = this.findViewById(R.id.btn_left);
        btnRight = this.findViewById(R.id.btn_rigth);



        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallbackListener != null) onClickCallbackListener.onClickLeftBtn();
                PasswordVerifyDialog.this.dismiss();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time and forwarded without validation, so an empty
                // field sends an empty string.
                if (onClickCallbackListener != null) onClickCallbackListener.onClickRightBtn(
                        etInputPassword.getText().toString());
                PasswordVerifyDialog.this.dismiss();
            }
        });

    }
    public void setOnClickCallbackListener (OnClickCallbackListener listener){
        onClickCallbackListener = listener;
    }
    /**
     * Both callbacks fire before dismiss. onClickRightBtn receives the typed password as plain
     * text.
     */
    public interface OnClickCallbackListener{
        void onClickLeftBtn();

        void onClickRightBtn(String password);
    }
}
