/*
 * Shows a non-cancelable, full-width, centered dialog that lists products under review, with a
 * close button. The caller passes a list through setProductsData and an optional listener through
 * setOnClickCallbackListener. onCreate applies the stored language preference, inflates the layout
 * and calls addProducts, which inflates one row per list entry into the product container. The
 * close button notifies the listener first and then dismisses.
 */
package com.dallalix.springs.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dallalix.springs.R;
import com.dallalix.springs.common.manage.NationalLanguageManager;
import com.dallalix.springs.model.ApplyListItemBean;
import com.dallalix.springs.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框
 */
public class InReviewdDialog extends Dialog{
    private Context mContext;
    private Button btnClose;
    private LinearLayout viewProducts;
    private OnClickCallbackListener onClickCallbackListener;
    /**
     * Starts empty rather than null. setProductsData replaces it and may set it to null, which
     * addProducts treats like an empty list. It is read only in onCreate, so it must be set before
     * the dialog is first created.
     */
    private List<ApplyListItemBean> list = new ArrayList<ApplyListItemBean>();
    public InReviewdDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    /**
     * Hides the product container when the list is null or empty. Otherwise it appends one
     * inflated row per entry, so three beans give three rows. A null bean still adds a row, but
     * that row keeps the layout's default texts.
     */
    private void addProducts(){
        if (list == null || list.size() == 0){
            viewProducts.setVisibility(View.GONE);
            return;
        }
        viewProducts.setVisibility(View.VISIBLE);
        for (ApplyListItemBean bean : list) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_in_review_product ,null);
            TextView tv_product_name = view.findViewById(R.id.tv_product_name);
            TextView tv_channel_name = view.findViewById(R.id.tv_channel_name);
            TextView tv_other_name = view.findViewById(R.id.tv_other_name);
            if (bean != null){
                tv_product_name.setText(bean.fundName);
                tv_channel_name.setText(bean.purchaseChannel);
                tv_other_name.setText(bean.otherMsg);
            }
            viewProducts.addView(view);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);    //设置无标题

        // Reads the language saved under language_type, which SwitchLanguageDialog writes after a
        // confirmed change, with an empty default. It is handed on before the layout is inflated.
        String lang = PreferencesUtils.getString("springs_data", "language_type", "");
        NationalLanguageManager.getInstance().saveSelectLanguage(mContext, lang);
        super.onCreate(savedInstanceState);

        // 添加XML当布局
        setContentView(R.layout.dialog_in_review);
        // This is the display width in pixels. Assigning it to lp.width makes the dialog span the
        // whole screen width.
        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = width;
        dialogWindow.setAttributes(lp);
        // 点击外部区域不可消失
        this.setCancelable(false);

        btnClose = this.findViewById(R.id.btn_close);
        viewProducts = this.findViewById(R.id.ll_product_view);
        addProducts();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing, and the dismiss follows it.
                if (onClickCallbackListener != null) onClickCallbackListener.onClickCloseBtn();
                InReviewdDialog.this.dismiss();
            }
        });

    }

    public void setOnClickCallbackListener (OnClickCallbackListener listener){
        onClickCallbackListener = listener;
    }
    public void setProductsData(List<ApplyListItemBean> products){
        this.list = products;
    }

    public interface OnClickCallbackListener{
        void onClickCloseBtn();
    }
}
