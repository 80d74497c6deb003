/*
 * Drives the user's settings page. It binds one row per setting, sends each tap to a screen, route
 * or dialog, and fills in the name, mobile, identity, language and cache size from the presenter's
 * response. Control goes from clicks to dialogs or presenter calls, and the presenter answers
 * through the IMineContract.View callbacks, which update the views and the "springs_data"
 * preferences. State is shared through those preferences, the application-wide identity type map
 * saved in onSuccess and read by the identity dialog, and the static isNeedRefresh flag, which
 * this class only reads and clears. Data reloads each time the fragment becomes visible, or when a
 * screen started for a result returns RESULT_OK while isNeedRefresh is set.
 */
package com.dallalix.springs.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseFragment;
import com.dallalix.springs.contract.IMineContract;
import com.dallalix.springs.model.GetUserSettingInfoData;
import com.dallalix.springs.model.IdentityTypeMap;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.model.UserIdentityTypeModel;
import com.dallalix.springs.presenter.MinePresenter;
import com.dallalix.springs.ui.activity.MainMenuActivity;
import com.dallalix.springs.ui.activity.mine.AssetsAccountActivity;
import com.dallalix.springs.ui.activity.mine.BaseInfoActivity;
import com.dallalix.springs.ui.view.CommonDialog;
import com.dallalix.springs.ui.view.SwitchIdentityTypeDialog;
import com.dallalix.springs.ui.view.SwitchLanguageDialog;
import com.dallalix.springs.ui.view.SwitchTextSizeDialog;
import com.dallalix.springs.utils.AppUtils;
import com.dallalix.springs.utils.PreferencesUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Description : 我的fragment.
 */
public class MineFragment extends BaseFragment<MinePresenter>
    implements IMineContract.View, View.OnClickListener {
    private LinearLayout llUserInfo;
    private LinearLayout llAssetAccount;
    private LinearLayout llIdentityType;
    private LinearLayout llTextSize;
    private LinearLayout llLanguage;
    private LinearLayout llClearCache;
    private LinearLayout llNotice;
    private LinearLayout llQA;
    private LinearLayout llAboutApp;
    private LinearLayout llPrivacy;
    private LinearLayout llSafeSetting;
    private Button btnExit;
    private TextView tvCurrentIdentity;
    private TextView tvCurrentlanguage;
    private TextView tvUserName;
    private TextView tvUserMobile;
    private TextView tvCacheSize;

    /**
     * Request codes tag the two screens started for a result, so onActivityResult can tell them
     * apart from any other result that reaches this fragment.
     */
    private static final int REQUEST_CODE_BASE_INFO = 1;
    private static final int REQUEST_CODE_ASSETS_ACCOUNT = 2;
    /**
     * Public and static, so it is one flag for every instance. onActivityResult reloads only while
     * it is true and then sets it back to false.
     */
    public static boolean isNeedRefresh = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initPresenter() {
        mPresenter = new MinePresenter();
    }

    /**
     * Looks up every view and registers this fragment as the click listener for the eleven rows
     * and the exit button. It must run before any presenter callback, because the callbacks write
     * to these fields.
     */
    @Override
    public void initView(View rootView) {
        llUserInfo = rootView.findViewById(R.id.ll_user_info);
        tvUserName = rootView.findViewById(R.id.tv_user_name);
        tvUserMobile = rootView.findViewById(R.id.tv_mobile_num);
        llAssetAccount = rootView.findViewById(R.id.ll_asset_account);
        llIdentityType = rootView.findViewById(R.id.ll_identity_type);
        tvCurrentIdentity = rootView.findViewById(R.id.tv_current_identity);
        llLanguage = rootView.findViewById(R.id.ll_language);
        tvCurrentlanguage = rootView.findViewById(R.id.tv_current_language);
        llTextSize = rootView.findViewById(R.id.ll_text_size);
        llClearCache = rootView.findViewById(R.id.ll_clear_cache);
        tvCacheSize = rootView.findViewById(R.id.tv_cache_size);
        llNotice = rootView.findViewById(R.id.ll_notice_manager);
        llQA = rootView.findViewById(R.id.ll_qa);
        llAboutApp = rootView.findViewById(R.id.ll_about_app);
        llPrivacy = rootView.findViewById(R.id.ll_privacy);
        llSafeSetting = rootView.findViewById(R.id.ll_safe_setting);
        btnExit = rootView.findViewById(R.id.btn_exit);
        llUserInfo.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        llAssetAccount.setOnClickListener(this);
        llIdentityType.setOnClickListener(this);
        llLanguage.setOnClickListener(this);
        llTextSize.setOnClickListener(this);
        llClearCache.setOnClickListener(this);
        llNotice.setOnClickListener(this);
        llQA.setOnClickListener(this);
        llAboutApp.setOnClickListener(this);
        llPrivacy.setOnClickListener(this);
        llSafeSetting.setOnClickListener(this);
        // Also called in onHiddenChanged, so the status bar setup is applied again each time the
        // fragment is shown.
        initStatusBar(getActivity(), llUserInfo, 0);
    }

    /**
     * A reload needs all three conditions: RESULT_OK, one of the two request codes and
     * isNeedRefresh true. For example, returning from BaseInfoActivity with RESULT_OK and the flag
     * set shows the loading view, requests settings and clears the flag. A second return with the
     * flag still false does nothing. The flag is cleared even when mPresenter is null, so that
     * pending refresh is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_BASE_INFO
            || requestCode == REQUEST_CODE_ASSETS_ACCOUNT) {
            if (isNeedRefresh) {
                if (mPresenter != null) {
                    showLoadingView();
                    mPresenter.getUserSettingInfo();
                }
                isNeedRefresh = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // When AppUtils.isFastDoubleClick() reports true, the tap is ignored entirely and nothing
        // in the switch runs.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent;
        // Only the user info and asset account rows use startActivityForResult, so only they can
        // trigger the refresh in onActivityResult. The ARouter paths return nothing to this
        // fragment, four rows open dialogs, and an unmatched id falls to default and does nothing.
        switch (view.getId()) {
            case R.id.ll_user_info:
                intent = new Intent(getActivity(), BaseInfoActivity.class);
                startActivityForResult(intent, REQUEST_CODE_BASE_INFO);
                break;
            case R.id.ll_asset_account:
                intent = new Intent(getActivity(), AssetsAccountActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ASSETS_ACCOUNT);
                break;
            case R.id.ll_identity_type:
                showIdentityTypeDialog();
                break;
            case R.id.ll_language:
                showSwitchLanguageDialog();
                break;
            case R.id.ll_text_size:
                showSwitchTextSizeDialog();
                break;
            case R.id.ll_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.ll_about_app:
                ARouter.getInstance().build("/app/mine/aboutApp").navigation();
                break;
            case R.id.ll_privacy:
                ARouter.getInstance().build("/app/mine/privacy").navigation();
                break;
            case R.id.ll_notice_manager:
                ARouter.getInstance().build("/app/mine/notifyManager").navigation();
                break;
            case R.id.ll_safe_setting:
                ARouter.getInstance().build("/app/mine/safeSetting").navigation();
                break;
            case R.id.ll_qa:
                ARouter.getInstance().build("/app/mine/qaWeb").navigation();
                break;
            case R.id.btn_exit:
                showSafeExit();
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when the hidden state changes. On becoming visible it reloads the settings every
     * time. The loading view shown here is dismissed in onSuccess or onFail.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initStatusBar(getActivity(), llUserInfo, 0);
            if (mPresenter != null) {
                showLoadingView();
                mPresenter.getUserSettingInfo();
            }
        }
    }

    /**
     * Restarts the main menu, then finishes the host activity. If the fragment is detached, it
     * does neither.
     */
    @Override
    public void jumpToMainMenuActivity() {
        if (getActivity() == null) {
            return;
        }
        MainMenuActivity.doRestart(getActivity());
        getActivity().finish();
    }

    /**
     * The fragment does not navigate itself. It only posts the "JumpToLogin" event for whatever
     * EventBus subscriber handles it.
     */
    @Override
    public void onLogout() {
        EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
    }

    /**
     * The loading view is dismissed before the null check, so a null response still clears it and
     * leaves every field unchanged.
     */
    @Override
    public void onSuccess(GetUserSettingInfoData data) {
        dismissLoadingView();
        if (data == null) {
            return;
        }
        setUserInfo(data.userName, data.mobile);
        IdentityTypeMap typeMap = data.identityTypeMap;
        if (typeMap != null) {
            List<UserIdentityTypeModel> models = typeMap.userIdentityShowList;
            // Each entry whose identityValue equals currentIdType is applied, so with duplicate
            // values the last match wins. With no match, the label and the stored preference keep
            // their previous values.
            if (models != null && models.size() != 0) {
                for (UserIdentityTypeModel model : models) {
                    if (typeMap.currentIdType == model.identityValue) {
                        setCurrentIdentityType(model);
                    }
                }
            }
        }
        setCurrentLanguageType(data.languageType);
        // The cache size comes from the presenter as a direct return value, not through a
        // callback.
        tvCacheSize.setText(mPresenter.getCacheSize());
        // Saved whether or not it is null. showIdentityTypeDialog later reads this map, so a null
        // here means the dialog is built without identity data.
        CustomApplication.getInstance().saveIdentityTypeMap(typeMap);
    }

    /**
     * The loading view is dismissed before the activity check, so it is cleared even when no toast
     * can be shown.
     */
    @Override
    public void onFail(String msg) {
        dismissLoadingView();
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Completes the flow started by the right button of showPartnerExpiryDialog, which showed the
     * loading view this call dismisses. The email is passed to the route as the "email" string
     * extra.
     */
    @Override
    public void sendAuthEmailCallback(String email) {
        dismissLoadingView();
        ARouter.getInstance().build("/app/sendAuthEmailSuccess").withString("email", email).navigation();
    }

    /**
     * If clearing fails, the displayed size is left as it was. On success the size is read from
     * the presenter again, once for the log and once for the label.
     */
    @Override
    public void clearCacheCallback(boolean suc) {
        if (suc) {
            Log.i("aa", "===clearCacheCallback==" + mPresenter.getCacheSize());
            tvCacheSize.setText(mPresenter.getCacheSize());
        }
    }

    @Override
    public void getIdentityInfoFail(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        dismissLoadingView();
    }

    /**
     * The dialog's data comes from the application-wide map stored by the last onSuccess. Before
     * any successful load, setIdentityData is skipped. A selection updates the label and
     * preference at once, posts the "refreshAccount" and "refreshIndicator" events, and then asks
     * the presenter for identity info. An expired partner opens showPartnerExpiryDialog instead.
     */
    private void showIdentityTypeDialog() {
        if (getActivity() == null) {
            return;
        }
        final SwitchIdentityTypeDialog dialog = new SwitchIdentityTypeDialog(getActivity());
        IdentityTypeMap identityTypeMap = CustomApplication.getInstance().getIdentityTypeMap();
        if (identityTypeMap != null) {
            dialog.setIdentityData(identityTypeMap.currentIdType, identityTypeMap.userIdentityShowList);
        }
        dialog.setOnCheckCallbackListener(new SwitchIdentityTypeDialog.OnCheckCallbackListener() {
            @Override
            public void onCheckCallback(UserIdentityTypeModel currentIdentity) {
                setCurrentIdentityType(currentIdentity);
                EventBus.getDefault().post(new MessageEvent("refreshAccount"));
                EventBus.getDefault().post(new MessageEvent("refreshIndicator"));
                if (mPresenter != null) {
                    mPresenter.getIdentityInfo();
                }
            }

            @Override
            public void onPartnerExpiry() {
                showPartnerExpiryDialog();
            }
        });
        dialog.show();
    }

    /**
     * Stores the numeric identityValue under "current_identity_type" and shows the model's
     * identityName.
     */
    private void setCurrentIdentityType(UserIdentityTypeModel currentIdentity) {
        tvCurrentIdentity.setText(currentIdentity.identityName);
        PreferencesUtils.saveInt("springs_data",
            "current_identity_type", currentIdentity.identityValue);
    }

    /**
     * The stored language defaults to an empty string when none has been saved. The chosen
     * language is not written here. The stored value changes only in setCurrentLanguageType, when
     * onSuccess delivers the server's value.
     */
    private void showSwitchLanguageDialog() {
        if (getActivity() == null) {
            return;
        }
        String languageType = PreferencesUtils.getString("springs_data",
            "language_type", "");
        SwitchLanguageDialog dialog = new SwitchLanguageDialog(getActivity());
        dialog.setLanguageType(languageType);
        dialog.setOnCheckCallbackListener(new SwitchLanguageDialog.OnCheckCallbackListener() {
            @Override
            public void onCheckCallback(String languageType) {
                // 切换语言后刷新服务器数据
                if (mPresenter != null) {
                    mPresenter.getIdentityInfo();
                }
            }
        });
        dialog.show();
    }

    /**
     * Only the exact string "zh_CN" picks the Chinese label. Any other value, including null,
     * shows the English label. For example, "en_US" shows English, and "zh_CN".equals(null) is
     * false, so null shows English too. The raw value is saved unchanged, so a later
     * showSwitchLanguageDialog reads it back.
     */
    private void setCurrentLanguageType(String languageType) {
        String strCn = getActivity().getResources().getString(R.string.dialog_switch_language_china);
        String strEn = getActivity().getResources().getString(R.string.dialog_switch_language_english);
        String type = ("zh_CN".equals(languageType)) ? strCn : strEn;
        tvCurrentlanguage.setText(type);
        PreferencesUtils.saveString("springs_data",
            "language_type", languageType);
    }

    /**
     * The stored size defaults to "standard". A selection is saved straight to preferences, with
     * no presenter call and no view refresh in this fragment.
     */
    private void showSwitchTextSizeDialog() {
        if (getActivity() == null) {
            return;
        }
        String textSize = PreferencesUtils.getString("springs_data",
            "text_size", "standard");
        SwitchTextSizeDialog dialog = new SwitchTextSizeDialog(getActivity());
        dialog.setTextSize(textSize);
        dialog.setOnCheckCallbackListener(new SwitchTextSizeDialog.OnCheckCallbackListener() {
            @Override
            public void onCheckCallback(String textSize) {
                PreferencesUtils.saveString("springs_data",
                    "text_size", textSize);
            }
        });
        dialog.show();
    }

    /**
     * Confirming asks the presenter to clear the cache, and the new size arrives later through
     * clearCacheCallback. Both buttons close the dialog.
     */
    private void showClearCacheDialog() {
        if (getActivity() == null) {
            return;
        }
        final CommonDialog dialog = new CommonDialog(getActivity(), R.style.Theme_AppCompat_Dialog);
        dialog.setTitleVisibility(false);
        dialog.setStrMessage(getActivity().getResources()
            .getString(R.string.dialog_message_clear_cache));
        dialog.setLeftButton(getActivity().getResources()
            .getString(R.string.cancel), false);
        dialog.setRightButton(getActivity().getResources()
            .getString(R.string.confirm), true);
        dialog.setOnClickCallbackListener(new CommonDialog.OnClickCallbackListener() {
            @Override
            public void onClickLeftBtn() {
                dialog.cancel();
            }

            @Override
            public void onClickRightBtn() {
                // Runs before cancel, so the request is made even though the dialog closes right
                // after.
                if (mPresenter != null) {
                    mPresenter.clearCacheData();
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * On confirm, the dialog is cancelled before logout is requested, which is the reverse of the
     * clear cache order. Cancel only closes the dialog.
     */
    private void showSafeExit() {
        if (getActivity() == null) {
            return;
        }
        final CommonDialog dialog = new CommonDialog(getActivity(), R.style.Theme_AppCompat_Dialog);
        dialog.setTitleVisibility(false);
        dialog.setStrMessage(getActivity().getResources()
            .getString(R.string.dialog_message_safe_exit));
        dialog.setLeftButton(getActivity().getResources()
            .getString(R.string.cancel), false);
        dialog.setRightButton(getActivity().getResources()
            .getString(R.string.confirm), true);
        dialog.setOnClickCallbackListener(new CommonDialog.OnClickCallbackListener() {
            @Override
            public void onClickLeftBtn() {
                dialog.cancel();
            }

            @Override
            public void onClickRightBtn() {
                dialog.cancel();
                if (mPresenter != null) {
                    mPresenter.logout();
                }
            }
        });
        dialog.show();
    }

    private void setUserInfo(String name, String mobile) {
        tvUserName.setText(name);
        tvUserMobile.setText(mobile);
    }

    /**
     * Public, unlike the other dialog builders, and it reads resources through the fragment rather
     * than the activity. Its right button shows the loading view and requests the partner auth
     * email, then closes the dialog. sendAuthEmailCallback dismisses that loading view and
     * navigates with the returned email.
     */
    public void showPartnerExpiryDialog() {
        final CommonDialog partnerExpiryDialog = new CommonDialog(getActivity(), R.style.Theme_AppCompat_Dialog);
        partnerExpiryDialog.setTitleVisibility(false);
        partnerExpiryDialog.setStrMessage(getResources().getString(R.string.dialog_partner_expiry_message));
        partnerExpiryDialog.setLeftButton(getResources().getString(R.string.cancel), false);
        partnerExpiryDialog.setRightButton(getResources().getString(R.string.dialog_partner_expiry_send_email), true);
        partnerExpiryDialog.setOnClickCallbackListener(new CommonDialog.OnClickCallbackListener() {
            @Override
            public void onClickLeftBtn() {
                partnerExpiryDialog.cancel();
            }

            @Override
            public void onClickRightBtn() {
                if (mPresenter != null) {
                    showLoadingView();
                    mPresenter.sendPartnerAuthEmail();
                }
                partnerExpiryDialog.cancel();
            }
        });
        partnerExpiryDialog.show();
    }
}
