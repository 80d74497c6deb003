/*
 * Shows a guide screen that asks the user to turn on a security setting. It picks the guide image
 * by the stored language, opens SafeSettingActivity for a result, and offers a password-verify
 * link. It hands both outcomes to the host through OnOpenGuideListener, which must be set with
 * setOnOpenGuideListener. Until then, taps and results have no effect.
 */
package com.dallalix.springs.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseFragment;
import com.dallalix.springs.presenter.VerifyPasswordPresenter;
import com.dallalix.springs.ui.activity.mine.SafeSettingActivity;
import com.dallalix.springs.utils.AppUtils;
import com.dallalix.springs.utils.PreferencesUtils;

/**
 * Description : 开启引导页面.
 */
public class OpenGuideFragment extends BaseFragment
    implements View.OnClickListener {
    private ImageView ivOpenGuide;
    private LinearLayout llGoOpen;
    private TextView tvPwdVerify;
    private LinearLayout parentLayout;

    /**
     * Host callback that stays null until setOnOpenGuideListener is called; every use checks for
     * null, so an unset listener silently drops events.
     */
    private OnOpenGuideListener mListener;

    /**
     * Request code that onActivityResult matches to recognise the return from SafeSettingActivity.
     */
    private static final int REQUEST_CODE_SAFE_SETTING = 1;

    public interface OnOpenGuideListener {
        void onShowPasswordVerify();

        void onSetSwitchCallback();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_open_guide;
    }

    @Override
    public void initPresenter() {
        mPresenter = new VerifyPasswordPresenter();
    }

    @Override
    public void initView(View rootView) {
        parentLayout = rootView.findViewById(R.id.parent_layout);
        ivOpenGuide = rootView.findViewById(R.id.iv_open_guide);
        llGoOpen = rootView.findViewById(R.id.ll_go_open);
        tvPwdVerify = rootView.findViewById(R.id.tv_password_verify);
        llGoOpen.setOnClickListener(this);
        tvPwdVerify.setOnClickListener(this);
        initStatusBar(getActivity(), parentLayout, 0);
        // Only the exact stored value "zh_CN" selects the Chinese image; the empty default or any
        // other value falls through to the English image.
        String language = PreferencesUtils.getString("springs_data",
            "language_type", "");
        int srcId = "zh_CN".equals(language)
            ? R.mipmap.img_open_guide : R.mipmap.img_open_guide_en;
        ivOpenGuide.setImageResource(srcId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns stop here, so the listener hears only a RESULT_OK from
        // SafeSettingActivity.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_SAFE_SETTING) {
            if (mListener != null) {
                mListener.onSetSwitchCallback();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that AppUtils.isFastDoubleClick flags return early and do nothing.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_go_open:
                Intent intent = new Intent(getActivity(), SafeSettingActivity.class);
                // Marks the launch as coming from this guide for SafeSettingActivity to read.
                intent.putExtra("fromOpenGuide", true);
                startActivityForResult(intent, REQUEST_CODE_SAFE_SETTING);
                break;
            case R.id.tv_password_verify:
                if (mListener != null) {
                    mListener.onShowPasswordVerify();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show/hide does not rerun initView, so the status bar styling is reapplied here each time
        // the fragment becomes visible again.
        if (!hidden) {
            initStatusBar(getActivity(), parentLayout, 0);
        }
    }

    public void setOnOpenGuideListener(OnOpenGuideListener listener) {
        this.mListener = listener;
    }
}
