/*
 * A progress dialog whose content is replaced by a custom loading layout once it is created, with
 * the window sized to wrap that layout, closable with the back key but not by tapping outside.
 */
package com.dallalix.springs.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.dallalix.springs.R;

/**
 * 加载对话框
 */
public class LoadingDialog extends ProgressDialog{
    private Context mContext;

    public LoadingDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    private void init(){
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_loading);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that the custom layout replaces the view ProgressDialog
        // installs there, and the window size is set afterwards for that layout.
        init();
    }

    @Override
    public void show() {
        super.show();
    }
}
