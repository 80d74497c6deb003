/*
 * Shows a configurable, non-cancelable confirmation dialog with a title, a message and either one
 * button or two. The setters only store values in fields. onCreate reads those fields once, when
 * the dialog is first built, so they must be called before the first show(). Later calls do not
 * change views that already exist. Clicks go through onClick, which picks a callback by view id
 * and then dismisses. The two-button and one-button callbacks are held in separate fields, and
 * each may be null.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dallalix.springs.R;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnLeft;
    private Button btnRight;
    private Button btnOne;
    private boolean isShowTitle;
    private String strTitle;
    private String strMessage;
    private OnClickCallbackListener onClickCallbackListener;
    private OnClickOneCallbackListener clickOneCallbackListener;

    private Context mContext;
    private String strLeft;
    private String strRight;
    private boolean isLeftSelect;
    private boolean isRightSelect;
    /**
     * False by default, so the dialog uses the two-button layout unless
     * setOneBtnLayoutVisible(true) is called.
     */
    private boolean isShowOneButton = false;
    private boolean isOneSelect;
    private String strOne;
    private RelativeLayout rlLayoutOne;
    private RelativeLayout rlLayoutTwo;

    public CommonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        // Only buttons that onCreate registered reach this method, so in one-button mode only
        // btn_one arrives here. In two-button mode only btn_left and btn_rigth arrive.
        switch (v.getId()){
            case R.id.btn_left:
                if (onClickCallbackListener != null){
                    onClickCallbackListener.onClickLeftBtn();
                }
                break;
            case R.id.btn_rigth:
                if (onClickCallbackListener != null){
                    onClickCallbackListener.onClickRightBtn();
                }
                break;
            case R.id.btn_one:
                if (clickOneCallbackListener != null){
                    clickOneCallbackListener.onClickBtn();
                }
                break;
            default:
                // Any other id returns without dismissing, so only the three known buttons close
                // the dialog.
                return;
        }
        // Dismissal happens after the callback runs and does not depend on whether a listener was
        // set.
        CommonDialog.this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // As in any Dialog, the window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);

        // Sets the window width to the display width, with the dialog centered.
        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = width;
        dialogWindow.setAttributes(lp);

        // With cancelling disabled, a button press is the only way out, which guarantees that one
        // of the callbacks fires.
        setCancelable(false);

        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
        rlLayoutTwo = findViewById(R.id.rl_button_layout_two);
        btnLeft = findViewById(R.id.btn_left);
        btnRight = findViewById(R.id.btn_rigth);
        rlLayoutOne = findViewById(R.id.rl_button_layout_one);
        btnOne = findViewById(R.id.btn_one);

        // isShowTitle defaults to false, so the title stays hidden unless setTitleVisibility(true)
        // was called first.
        if (isShowTitle){
            tvTitle.setVisibility(View.VISIBLE);
        }else {
            tvTitle.setVisibility(View.GONE);
        }
        // The text is assigned even when the title is hidden, so a later visibility change would
        // show the stored title.
        tvTitle.setText(strTitle);
        tvMessage.setText(strMessage);


        // One-button mode shows rl_button_layout_one and hides the two-button container entirely.
        // strLeft, strRight and their selection flags are then ignored.
        if (isShowOneButton){
            rlLayoutOne.setVisibility(View.VISIBLE);
            rlLayoutTwo.setVisibility(View.GONE);
            btnOne.setText(strOne);
            // Selected buttons get white text on bg_round_corner_6dp, and unselected buttons get
            // the other text color on the white background. The two-button branch applies the same
            // pair of styles.
            if (isOneSelect){
                btnOne.setTextColor(mContext.getResources().getColor(R.color.color_ffffffff));
                btnOne.setBackgroundResource(R.drawable.bg_round_corner_6dp);
            }else {
                btnOne.setTextColor(mContext.getResources().getColor(R.color.color_ff6b6182));
                btnOne.setBackgroundResource(R.drawable.bg_white_round_corner_6dp20);
            }
            // Only the visible button gets a click listener, so hidden buttons can never trigger
            // callbacks.
            btnOne.setOnClickListener(this);
        }else {
            rlLayoutOne.setVisibility(View.GONE);
            rlLayoutTwo.setVisibility(View.VISIBLE);
            //控件赋值
            btnLeft.setText(strLeft);
            btnRight.setText(strRight);
            //判断按钮是否被选中，被选中的按钮显示为渐变色，为选中的按钮显示为白色
            if (isLeftSelect){
                btnLeft.setTextColor(mContext.getResources().getColor(R.color.color_ffffffff));
                btnLeft.setBackgroundResource(R.drawable.bg_round_corner_6dp);
            }else {
                btnLeft.setTextColor(mContext.getResources().getColor(R.color.color_ff6b6182));
                btnLeft.setBackgroundResource(R.drawable.bg_white_round_corner_6dp20);
            }
            // The left and right flags are checked independently, so both buttons, or neither, may
            // be styled as selected.
            if (isRightSelect){
                btnRight.setTextColor(mContext.getResources().getColor(R.color.color_ffffffff));
                btnRight.setBackgroundResource(R.drawable.bg_round_corner_6dp);
            }else {
                btnRight.setTextColor(mContext.getResources().getColor(R.color.color_ff6b6182));
                btnRight.setBackgroundResource(R.drawable.bg_white_round_corner_6dp20);
            }
            btnLeft.setOnClickListener(this);
            btnRight.setOnClickListener(this);
        }
    }

    /**
     * This callback is used only by the single button in one-button mode.
     */
    public void setClickOneCallbackListener(OnClickOneCallbackListener clickOneCallbackListener) {
        this.clickOneCallbackListener = clickOneCallbackListener;
    }

    //不需要title和button的都在此处进行设置
    public void setTitleVisibility(boolean isShowTitle){
        // Takes effect only if called before the dialog is first shown, because onCreate reads it
        // once.
        this.isShowTitle = isShowTitle;
    }
    public void setStrTitle(String strTitle){
        this.strTitle = strTitle;
    }
    public void setStrMessage(String strMessage){
        this.strMessage = strMessage;
    }
    //需要一个按钮的，都在此处进行设置
    public void setOneBtnLayoutVisible(boolean isShowOneButton){
        // Switches between the one-button and two-button layouts, and must be set before the first
        // show().
        this.isShowOneButton = isShowOneButton;
    }
    public void setOneButton(String strOne,boolean isOneSelect){
        // isOneSelect picks between the filled and the white button style in onCreate.
        this.strOne = strOne;
        this.isOneSelect = isOneSelect;
    }
    //需要两个按钮的都在此处进行设置
    public void setLeftButton(String strLeft,boolean isLeftSelect){
        // isLeftSelect picks the filled style when true, and the label is applied only in
        // two-button mode.
        this.strLeft = strLeft;
        this.isLeftSelect = isLeftSelect;
    }
    public void setRightButton(String strRight,boolean isRightSelect){
        this.strRight = strRight;
        this.isRightSelect = isRightSelect;
    }

    public void setOnClickCallbackListener(OnClickCallbackListener onClickCallbackListener) {
        this.onClickCallbackListener = onClickCallbackListener;
    }
    /**
     * The two-button callback passes no data, so the caller tells the buttons apart by which
     * method is called.
     */
    public interface OnClickCallbackListener{
        void onClickLeftBtn();
        void onClickRightBtn();
    }
    /**
     * Kept separate from OnClickCallbackListener, so one-button dialogs register through
     * setClickOneCallbackListener instead.
     */
    public interface OnClickOneCallbackListener{
        void onClickBtn();
    }
}
