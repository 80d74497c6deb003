/*
 * Lets the user choose between zh_CN and en_US in a popup and confirms the choice with the server.
 * setLanguageType supplies the current code, which createContentView uses to mark one of the two
 * rows. A row click sets the new code and calls doUpdateLanguage. That method keeps the code under
 * switch_language_type only while the request is pending and sends a PUT. On a confirmed success
 * it stores the code under language_type, which InReviewdDialog and LoginProcessingDialog read
 * when created, then notifies the listener and dismisses.
 */
package com.dallalix.springs.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BasePopupWindow;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.model.UpdataLanguageResponse;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.utils.NetworkUtils;
import com.dallalix.springs.utils.PreferencesUtils;

import java.lang.reflect.Type;

/**
 * 切换语言对话框
 */

public class SwitchLanguageDialog extends BasePopupWindow implements View.OnClickListener {
    private Context mContext;
    /**
     * Set by setLanguageType and then by each click before the server replies, so it keeps the
     * clicked value even if the update is refused.
     */
    private String languageType;
    private RelativeLayout rlChina,rlEnglish;
    private TextView tvChina, tvEnglish;
    private ImageView ivChinaCheckMark, ivEnglishCheckMark;
    private OnCheckCallbackListener callbackListener;


    public SwitchLanguageDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * 更新语言设置
     */
    private void doUpdateLanguage(){
        // 保存语言切换选择对象
        PreferencesUtils.saveString("springs_data", "switch_language_type", languageType);
        Type dType = new TypeToken<UpdataLanguageResponse>(){}.getType();
        // Called with null params. The response is parsed into UpdataLanguageResponse through the
        // TypeToken type.
        NetworkUtils.getInstance().putRequest(EnumRequestURL.updateLanguage.getUrl(),
                null, dType, new NetworkCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // 清除
                        PreferencesUtils.clearPreference("springs_data", "switch_language_type");

                        // switch_language_type is cleared by this point. A null result changes
                        // nothing else. Otherwise the server msg is toasted. Only when data is
                        // true is language_type saved, the listener called and the dialog
                        // dismissed. A false or missing data keeps the old language and leaves the
                        // dialog open.
                        if (obj != null) {
                            UpdataLanguageResponse response = (UpdataLanguageResponse) obj;

                            Toast.makeText(SwitchLanguageDialog.this.mContext, response.msg, Toast.LENGTH_SHORT).show();
                            UpdataLanguageResponse.UpdateLanguageData contentData = response.getData();
                            if (contentData != null) {
                                if (contentData.data) {
                                    // 保存语言类型
                                    PreferencesUtils.saveString("springs_data", "language_type", languageType);
                                    if (callbackListener != null) callbackListener.onCheckCallback(languageType);
                                    SwitchLanguageDialog.this.dismiss();
                                }

                            }
                        }

                    }

                    @Override
                    public void onFailure(int code, Exception e) {
                        // 清除
                        PreferencesUtils.clearPreference("springs_data", "switch_language_type");
                    }
                });

    }

    /**
     * 选中
     */
    private void onChecked(TextView tvText,  ImageView ivCheckMark){
        tvText.setTextColor(mContext.getResources().getColor(R.color.color_ff6b6182));
        ivCheckMark.setVisibility(View.VISIBLE);

    }

    /**
     * 未选中
     */
    private void onUnchecked(TextView tvText, ImageView ivCheckMark){
        tvText.setTextColor(mContext.getResources().getColor(R.color.color_ff000000));
        ivCheckMark.setVisibility(View.GONE);
    }


    @Override
    public View createContentView() {
        super.createContentView();
        parentLayout = (LinearLayout) inflater.inflate(R.layout.dialog_switch_language, null);


        rlChina = parentLayout.findViewById(R.id.rl_china);
        tvChina = parentLayout.findViewById(R.id.tv_china);
        ivChinaCheckMark = parentLayout.findViewById(R.id.img_check_mark_china);
        rlChina.setOnClickListener(this);

        rlEnglish = parentLayout.findViewById(R.id.rl_english);
        tvEnglish = parentLayout.findViewById(R.id.tv_english);
        ivEnglishCheckMark = parentLayout.findViewById(R.id.img_check_mark_english);
        rlEnglish.setOnClickListener(this);

        // Any value other than zh_CN marks English, including null when setLanguageType was never
        // called.
        if ("zh_CN".equals(languageType)) {
            onChecked(tvChina, ivChinaCheckMark);
            onUnchecked(tvEnglish, ivEnglishCheckMark);
        }else{
            onUnchecked(tvChina, ivChinaCheckMark);
            onChecked(tvEnglish, ivEnglishCheckMark);
        }

        rootLayout.addView(parentLayout);
        return rootLayout;
    }

    @Override
    public void onClick(View v) {
        // Only the two rows register this listener. The update is sent even when the tapped
        // language is already the current one.
        switch (v.getId()) {
            case R.id.rl_china:
                languageType = "zh_CN";   //中文
                break;
            case R.id.rl_english:
                languageType = "en_US";    //英文
                break;
        }
        doUpdateLanguage();
    }

    /**
     * 传输数据
     */
    public void setLanguageType(String languageType){
        this.languageType = languageType;
    }
    /**
     * 设置选择完成回调
     */
    public void setOnCheckCallbackListener(OnCheckCallbackListener listener){
        this.callbackListener = listener;
    }

    /**
     * 回调接口
     */
    public interface  OnCheckCallbackListener{
        void onCheckCallback(String languageType);
    }
}
