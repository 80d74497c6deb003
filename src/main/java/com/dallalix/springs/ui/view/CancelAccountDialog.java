/*
 * Shows a centered, full-screen-width, non-cancelable dialog with a text field and two buttons.
 * Each button first calls the optional OnClickCallbackListener and then dismisses the dialog. The
 * right button passes along whatever the user typed. The listener is read at click time, so it can
 * be set before or after the dialog is shown.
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
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.dallalix.springs.R;

public class CancelAccountDialog extends Dialog {
    private Button btnLeft;
    private Button btnRight;
    private EditText etInputContent;
    private Context mContext;
    private OnClickCallbackListener onClickCallbackListener;

    public CancelAccountDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_account);

        // Stretches the dialog window to the full width of the default display, so the layout's
        // own margins set the visible width.
        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = width;
        dialogWindow.setAttributes(lp);

        // Back presses and outside touches cannot close the dialog, so only the two buttons
        // dismiss it.
        setCancelable(false);

        etInputContent = findViewById(R.id.et_input_content);
        btnLeft = findViewById(R.id.btn_left);
        btnRight = findViewById(R.id.btn_rigth);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallbackListener!=null){
                    onClickCallbackListener.onClickLeftBtn();
                }
                // The dialog dismisses even when no listener is set.
                CancelAccountDialog.this.dismiss();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCallbackListener!=null){
                    // The text is read at the moment of the click and may be an empty string if
                    // nothing was typed.
                    onClickCallbackListener.onClickRightBtn(etInputContent.getText().toString());
                }
                CancelAccountDialog.this.dismiss();
            }
        });
    }

    public void setOnClickCallbackListener(OnClickCallbackListener onClickCallbackListener) {
        this.onClickCallbackListener = onClickCallbackListener;
    }

    public interface OnClickCallbackListener{
        void onClickLeftBtn();
        void onClickRightBtn(String content);
    }
}
