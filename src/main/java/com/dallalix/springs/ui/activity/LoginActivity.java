/*
 * Runs the login screen: it reads the account, password and optional verify code, checks them
 * locally, and asks the presenter to log in. The presenter answers through the View callbacks,
 * which close the loading view and then route, show a dialog or reveal the verify-code row.
 * onCreate applies the stored language and then either passes an incoming identityTypeMap to the
 * presenter or offers an app update. The language setting is shared between the preferences file
 * "springs_data", the languageType field and the language checkbox. Sub-screens are started with
 * request codes, and their results return to onActivityResult.
 */
package com.dallalix.springs.ui.activity;

import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.permissionx.guolindev.PermissionX;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.common.manage.NationalLanguageManager;
import com.dallalix.springs.common.manage.StaticFileManager;
import com.dallalix.springs.contract.ILoginContract;
import com.dallalix.springs.model.ApplyListItemBean;
import com.dallalix.springs.model.IdentityTypeMap;
import com.dallalix.springs.presenter.LoginPresenter;
import com.dallalix.springs.ui.view.CommonDialog;
import com.dallalix.springs.ui.view.InReviewdDialog;
import com.dallalix.springs.ui.view.LoginProcessingDialog;
import com.dallalix.springs.ui.view.PermissionDialog;
import com.dallalix.springs.utils.AppUtils;
import com.dallalix.springs.utils.DateUtils;
import com.dallalix.springs.utils.ImageLoaderUtils;
import com.dallalix.springs.utils.PermissionUtils;
import com.dallalix.springs.utils.PreferencesUtils;
import com.dallalix.springs.utils.StringUtil;
import com.dallalix.springs.utils.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@Route(path = "/app/login")
public class LoginActivity extends BaseActivity<LoginPresenter> implements ILoginContract.View, View.OnClickListener {

    /**
     * The request codes tell onActivityResult which sub-screen is returning. They must stay
     * distinct.
     */
    private final static int REQUEST_CODE_FORGET_PASSWORD = 1;
    private final static int REQUEST_CODE_REGISTER = 2;
    private final static int REQUEST_CODE_BINDING = 3;

    private TextView tvInputErrorTip;
    private EditText etAccount, etPassword, etVerifyCode;
    private TextView tvForgetPassword, tvRegister, tvTermsOfUse;
    private ImageView ivAccountClean, imgVerifyCode, ivAppIcon;

    private Button btnLogin;
    private CheckBox cbAgreement, cbLanguageSwitch;
    /**
     * These are snapshots of the inputs, refreshed on each checkValidate call.
     */
    private String strAccount, strPassword, strVerifyCode;
    private LinearLayout llVerificationCode;
    /**
     * PermissionDailog assigns this before it can call doPermission, which depends on that order
     * to have a non-null array.
     */
    private String[] permissions;
    /**
     * This keeps its last value between checks and starts at 0. Below API N it is never assigned,
     * so it stays 0 and the dialog is shown.
     */
    private long dayDiff;
    /**
     * This is the time of the current permission check. It is written to preferences only when the
     * user taps a dialog button.
     */
    public volatile static long onetime;

    /**
     * Holds "zh_CN" or "en_US". In onResume it can also hold an empty string read from
     * preferences.
     */
    private String languageType;
    private RelativeLayout rlTopView;

    /**
     * Comes from the intent in onCreate. When it is non-null, the presenter routes right away, and
     * initView skips clearing application data.
     */
    private IdentityTypeMap identityTypeMap = null;

    /*启动权限列表*/
    private void doPermission() {
        // The system request below uses this list of all entries in permissions. permSet and
        // customSet are working copies for the background-location branch.
        ArrayList<String> permList = new ArrayList<>(Arrays.asList(permissions));
        HashSet<String> permSet = new HashSet<>(permList);
        HashSet<String> customSet = new HashSet<>();
        boolean customEnable = false;

        // 有后台定位权限时，按系统版本与targetSdkVersion分别处理
        if (permSet.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
                customEnable = true;
                permSet.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                permSet.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
                customSet.add("android.permission.ACCESS_BACKGROUND_LOCATION"); // 单独申请后台定位权限
            }
        }

        // PermissionX asks for every permission in permList in one request.
        PermissionBuilder permissionRequest = PermissionX.init(this).permissions(permList);
        permissionRequest.request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
            }
        });
    }

    /*检查权限列表*/
    private void PermissionDailog() {
        //检查权限
        permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
        // Returns the permissions not yet granted. An empty list means nothing is asked and no
        // dialog appears.
        List<String> deniedPermissions = PermissionUtils.checkMorePermissions(this, permissions);
        if (deniedPermissions.size() != 0) {//有未申请的权限，检查是否弹窗
            // Falls back to 0 if no check time was ever saved, so the saved date is the epoch.
            long savedTime = PreferencesUtils.getLong("springs_data", "onetime", 0L);
            Date saveOneTime = new Date();
            saveOneTime.setTime(savedTime);
            // The current time goes into the static field so that both dialog buttons can store it
            // later.
            onetime = System.currentTimeMillis();
            Date currentTime = new Date();
            currentTime.setTime(onetime);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dayDiff = DateUtils.getDayDiff(saveOneTime, currentTime);
            }
            // The dialog shows when the day difference is 0 or at least 7. For example, a
            // difference of 3 shows nothing and a difference of 8 shows the dialog.
            if (dayDiff == 0 | dayDiff >= 7) {
                final PermissionDialog dialog = new PermissionDialog(LoginActivity.this, R.style.Theme_AppCompat_Dialog);//构建对话框
                dialog.setOnClickCallbackListener(new PermissionDialog.OnClickCallbackListener() {
                    @Override
                    public void onClickLeftBtn() {
                        // The left button records the time and closes the dialog without
                        // requesting anything.
                        PreferencesUtils.saveLong("springs_data", "onetime", onetime);
                        dialog.cancel();
                    }

                    @Override
                    public void onClickRightBtn() {
                        // The right button records the time and then starts the system permission
                        // request.
                        PreferencesUtils.saveLong("springs_data", "onetime", onetime);
                        doPermission();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Opens the terms page with termsType 1. setTextViewHTML attaches this span to the first link
     * in the agreement text.
     */
    public ClickableSpan clickableUse = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            ARouter.getInstance().build("/app/login/termsDetail")
                    .withInt("termsType", 1)
                    .navigation();
        }

    };

    /**
     * Opens the terms page with termsType 2. setTextViewHTML attaches this span to every link
     * after the first.
     */
    public ClickableSpan clickablePrivacy = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            ARouter.getInstance().build("/app/login/termsDetail")
                    .withInt("termsType", 2)
                    .navigation();
        }

    };

    @Override
    public void onClick(View view) {
        // Taps that come too quickly after the previous one are dropped for every view routed
        // here.
        if (AppUtils.isFastDoubleClick()) return;
        switch (view.getId()) {
            case R.id.iv_account_clean:
                if (etAccount != null) {
                    etAccount.getText().clear();
                }
                break;
            // The loading view is shown only after local checks pass. The presenter then reads the
            // fields back through getAccount, getPassWord and getVerifyCode.
            case R.id.btn_login:
                if (checkValidate()) {
                    if (mPresenter != null) {
                        showLoadingView();
                        mPresenter.requestLogin();
                    }
                }
                break;
            case R.id.tv_forget_pwd:
                // The result comes back to onActivityResult under REQUEST_CODE_FORGET_PASSWORD.
                ARouter.getInstance().build("/app/login/forgetPassword").navigation(this, REQUEST_CODE_FORGET_PASSWORD);
                break;
            case R.id.tv_register:
                ARouter.getInstance().build("/app/login/register").navigation(this, REQUEST_CODE_REGISTER);
                break;
            // Tapping the image clears the typed code and loads a new image, so an old answer is
            // not sent with a new picture.
            case R.id.iv_verify_code:
                etVerifyCode.setText("");
                showVerifyCodeImage();
                break;
        }
    }


    @Override
    public void initPresenter() {
        mPresenter = new LoginPresenter();
    }

    /**
     * 初始化界面
     */
    @Override
    public void initView() {
        initStatusBar(this, 0, false);
        rlTopView = findViewById(R.id.rl_top_view);
        // The language toggle is built in code and added to the top layout. It is right-aligned
        // and pushed below the status bar by its height plus 10.
        cbLanguageSwitch = new CheckBox(this);
        cbLanguageSwitch.setButtonDrawable(R.drawable.btn_language_switch_selector);
        cbLanguageSwitch.setText(R.string.mine_language);
        RelativeLayout.LayoutParams checkboxLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkboxLayoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(this) + 10, 20, 0);
        checkboxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cbLanguageSwitch.setLayoutParams(checkboxLayoutParams);
        cbLanguageSwitch.setChecked(true);
        rlTopView.addView(cbLanguageSwitch);

        ivAppIcon = findViewById(R.id.iv_app_icon);
        etAccount = findViewById(R.id.et_account);
        tvInputErrorTip = findViewById(R.id.tv_input_error_tip);
        ivAccountClean = findViewById(R.id.iv_account_clean);
        etPassword = findViewById(R.id.et_password);
        etPassword.setTypeface(Typeface.DEFAULT);
        llVerificationCode = findViewById(R.id.ll_verify_code);
        etVerifyCode = findViewById(R.id.et_verify_code);
        imgVerifyCode = findViewById(R.id.iv_verify_code);
        // The verify-code row stays hidden until loginFail reveals it.
        llVerificationCode.setVisibility(View.GONE);
        cbAgreement = findViewById(R.id.cb_agreement);
        tvTermsOfUse = findViewById(R.id.tv_terms_of_use);
        btnLogin = findViewById(R.id.btn_login);
        tvForgetPassword = findViewById(R.id.tv_forget_pwd);
        tvRegister = findViewById(R.id.tv_register);

        ivAccountClean.setOnClickListener(this);
        imgVerifyCode.setOnClickListener(this);
        cbAgreement.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvRegister.setOnClickListener(this);

        // The checked state follows the current language. Both setChecked calls happen before the
        // listener is attached, so they do not trigger a language switch and restart.
        cbLanguageSwitch.setChecked(TextUtils.equals("zh_CN", languageType));
        cbLanguageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked means Chinese and unchecked means English. Each toggle saves the choice
                // and restarts the screen.
                languageType = isChecked ? "zh_CN" :"en_US";
                switchLanguage(languageType);
            }
        });

        // The logo variant is chosen from the same language value.
        ivAppIcon.setImageResource(TextUtils.equals("zh_CN", languageType) ? R.mipmap.img_app_logo_white : R.mipmap.img_app_logo_en_white);

        etAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the account has text. INVISIBLE keeps its
                // layout space when it is hidden.
                if (etAccount.getText().toString().length() > 0) {
                    ivAccountClean.setVisibility(View.VISIBLE);
                } else {
                    ivAccountClean.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 清除application中的数据
        if (identityTypeMap == null) {
            // Application-held data is cleared only when no identityTypeMap was passed in.
            CustomApplication.getInstance().clearData();
        }

        String strCheckBoxAgreement = getResources().getString(R.string.login_checkbox_agreement);
        String strTermsOfUse = getResources().getString(R.string.login_terms_of_use);
        String strAnd = getResources().getString(R.string.login_and);
        String strPrivacy = getResources().getString(R.string.login_privacy_policy);

        // Builds the agreement sentence as HTML with two anchor tags. setTextViewHTML replaces the
        // anchors' link targets with in-app spans, so the href values are never opened.
        StringBuilder stringBuilderHtml = new StringBuilder();
        stringBuilderHtml.append(strCheckBoxAgreement);
        stringBuilderHtml.append("<a href='https://www.company.example/'>");
        stringBuilderHtml.append(strTermsOfUse);
        stringBuilderHtml.append("</a>");
        stringBuilderHtml.append(strAnd);
        stringBuilderHtml.append("<a href='https://www.company.example/'>");
        stringBuilderHtml.append(strPrivacy);
        stringBuilderHtml.append("</a>");
        String htmlText = stringBuilderHtml.toString();
        setTextViewHTML(tvTermsOfUse, htmlText);

        // The permission prompt comes last, after all views are wired.
        PermissionDailog();
    }

    /**
     * The checks run in order and stop at the first failure. The order is: empty account, empty
     * password, account format, verify code when its row is visible, and the agreement checkbox. A
     * toast or the inline tip explains each failure.
     */
    private boolean checkValidate() {
        strAccount = getAccount();
        strPassword = getPassWord();
        strVerifyCode = getVerifyCode();

        if (StringUtil.isEmpty(strAccount)) {
            Toast.makeText(this, getString(R.string.validate_account_cannot_be_null), Toast.LENGTH_LONG).show();
            return false;
        }

        if (StringUtil.isEmpty(strPassword)) {
            Toast.makeText(this, getString(R.string.validate_password_cannot_be_null), Toast.LENGTH_LONG).show();
            return false;
        }

        // The account must be all digits or an email. An all-digit account must be exactly 11
        // characters. For example, "12345678901" passes, "1234" fails and shows the tip, and an
        // address that isEmail accepts passes.
        if (!StringUtil.isNumber(strAccount) && !StringUtil.isEmail(strAccount)) {
            tvInputErrorTip.setVisibility(View.VISIBLE);
            return false;
        } else {
            if (StringUtil.isNumber(strAccount) && strAccount.length() != 11) {
                tvInputErrorTip.setVisibility(View.VISIBLE);
                return false;
            }
        }
        // The inline tip is hidden only once the account format passes.
        tvInputErrorTip.setVisibility(View.GONE);

        // The code is required only after loginFail has made its row visible.
        if (llVerificationCode.getVisibility() == View.VISIBLE && StringUtil.isEmpty(strVerifyCode)) {
            Toast.makeText(this, getString(R.string.validate_verify_code_cannot_be_null), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!cbAgreement.isChecked()) {
            Toast.makeText(this, getString(R.string.validate_please_agreement), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * 解析 span 标签
     *
     * @param text
     * @param urlSpan
     */
    private void makeLinkClickable(SpannableStringBuilder text, URLSpan urlSpan) {
        // Swaps a URLSpan for a ClickableSpan over the same range with the same flags.
        int start = text.getSpanStart(urlSpan);
        int end = text.getSpanEnd(urlSpan);
        int flags = text.getSpanFlags(urlSpan);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Log.v("", "");
            }
        };
        text.setSpan(clickable, start, end, flags);
        text.removeSpan(urlSpan);
    }

    private void setDefauleLanguage(){
        // An empty stored value is derived from the system language: "en" gives "en_US" and
        // anything else gives "zh_CN". The derived value is saved back so it is used from then on.
        languageType = PreferencesUtils.getString("springs_data", "language_type", "");
        if (StringUtil.isEmpty(languageType)) {
            languageType = "en".equals(NationalLanguageManager.getInstance().getSystemLanguage()) ? "en_US" : "zh_CN";
            PreferencesUtils.saveString("springs_data", "language_type", languageType);
        }
        // The chosen language is applied on every call, whether it was stored or just derived.
        NationalLanguageManager.getInstance().saveSelectLanguage(this, languageType);
    }

    private void setTextViewHTML(TextView text, String html) {
        // Html.fromHtml turns each anchor into a URLSpan, which the loop then replaces.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (int i = 0; i < urls.length; i++) {
            URLSpan span = urls[i];
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            // Index 0 gets the terms-of-use span, and any later link gets the privacy span.
            strBuilder.setSpan(i == 0 ? clickableUse : clickablePrivacy, start, end, flags);
            int color = getResources().getColor(R.color.color_e6000000);
            // The link text is tinted in the same range. SPAN_EXCLUSIVE_INCLUSIVE extends the
            // color to text inserted at the end.
            strBuilder.setSpan(new ForegroundColorSpan(color), start, end,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // Removing the URLSpan leaves only the in-app span to react to taps.
            strBuilder.removeSpan(span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod, the TextView does not deliver taps to ClickableSpan.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showVerifyCodeImage() {
        // The image URL carries the device unique ID from the application as the equipmentCode
        // query value.
        String imageUrl = EnumRequestURL.verifyCodeImage.getUrl() + "?equipmentCode=" + CustomApplication.getInstance().getUniqueID();
        ImageLoaderUtils.getInstance().loadImage(this, imageUrl, 0, 0, imgVerifyCode);
    }

    /**
     * Saves the language first, then rebuilds the screen so the new locale takes effect.
     */
    private void switchLanguage(String language) {
        NationalLanguageManager.getInstance().saveSelectLanguage(this, language);
        restart(this);
    }

    private void restart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK combined with CLEAR_TASK drops the current task's activities and starts a fresh
        // login screen in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public String getAccount() {
        // Returns null before the view is found. After that it returns the text, which may be an
        // empty string.
        if (etAccount != null) {
            return etAccount.getText().toString();
        }
        return null;
    }

    @Override
    public String getPassWord() {
        if (etPassword != null) {
            return etPassword.getText().toString();
        }
        return null;
    }

    @Override
    public String getVerifyCode() {
        // Returns null while the row is hidden, so a caller can tell "no code needed" apart from
        // an empty code.
        if (llVerificationCode != null) {
            if (llVerificationCode.getVisibility() == View.GONE) {
                return null;
            } else {
                return etVerifyCode.getText().toString();
            }
        }
        return null;
    }

    @Override
    public void jumpToBinding() {
        dismissLoadingView();
        // The binding result is handled in onActivityResult under REQUEST_CODE_BINDING.
        ARouter.getInstance().build("/app/login/bindingAccount").navigation(this, REQUEST_CODE_BINDING);
    }

    @Override
    public void jumpToHome() {
        dismissLoadingView();
        ARouter.getInstance().build("/app/mainMenu").navigation();
        // Finishing means Back from home does not return to login.
        finish();
    }

    @Override
    public void jumpToSelectIdentityType() {
        dismissLoadingView();
        ARouter.getInstance().build("/app/selectIdentityType").navigation();
        finish();
    }

    @Override
    public void loginFail(String errMsg) {
        dismissLoadingView();
        // After a failed login, the verify-code row stays visible and a fresh image is loaded.
        // From then on, checkValidate requires a code.
        llVerificationCode.setVisibility(View.VISIBLE);
        Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
        showVerifyCodeImage();
    }

    @Override
    public void getIdentityInfoFail(String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        dismissLoadingView();
    }

    @Override
    public void getUserTokensFail(String errMsg) {
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
        dismissLoadingView();
    }

    @Override
    public void showInReviewDialog(List<ApplyListItemBean> applyListData) {
        dismissLoadingView();
        InReviewdDialog inReviewdDialog = new InReviewdDialog(this, R.style.Theme_AppCompat_Dialog);
        inReviewdDialog.setProductsData(applyListData);
        inReviewdDialog.setOnClickCallbackListener(new InReviewdDialog.OnClickCallbackListener() {
            @Override
            public void onClickCloseBtn() {
                inReviewdDialog.dismiss();
            }
        });
        inReviewdDialog.show();
    }

    @Override
    public void showPartnerExpiryDialog() {
        dismissLoadingView();
        CommonDialog partnerExpiryDialog = new CommonDialog(this, R.style.Theme_AppCompat_Dialog);
        partnerExpiryDialog.setTitleVisibility(false);
        partnerExpiryDialog.setStrMessage(getResources().getString(R.string.dialog_partner_expiry_message));
        partnerExpiryDialog.setLeftButton(getResources().getString(R.string.cancel), false);
        partnerExpiryDialog.setRightButton(getResources().getString(R.string.dialog_partner_expiry_send_email), true);
        partnerExpiryDialog.setOnClickCallbackListener(new CommonDialog.OnClickCallbackListener() {
            @Override
            public void onClickLeftBtn() {
                jumpToSelectIdentityType();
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

    @Override
    public void sendAuthEmailCallback(String email) {
        // Passes the returned email to the success page and closes login.
        dismissLoadingView();
        ARouter.getInstance()
                .build("/app/sendAuthEmailSuccess")
                .withString("email", email)
                .navigation();
        finish();
    }

    @Override
    public void showLoginProcessingDialog() {
        // The loading view is closed first so that only the processing dialog is showing.
        dismissLoadingView();
        LoginProcessingDialog loginProcessingDialog = new LoginProcessingDialog(this, R.style.Theme_AppCompat_Dialog);
        loginProcessingDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_FORGET_PASSWORD:
                if (data != null) {
                    boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                    boolean isGoRegiterAccount = data.getBooleanExtra("isGoRegister", false);
                    // A forgot-password flow that did not succeed but asks to register opens
                    // registration, whose result returns here under REQUEST_CODE_REGISTER.
                    if (!isSuccess && isGoRegiterAccount) {
                        ARouter.getInstance().build("/app/login/register").navigation(this, REQUEST_CODE_REGISTER);
                    }
                }
                break;
            case REQUEST_CODE_REGISTER:
                if (data != null) {
                    // A successful registration continues to account binding.
                    boolean isSuccess = data.getBooleanExtra("isRegisterSuccess", false);
                    if (isSuccess) {
                        jumpToBinding();
                    }
                }
                break;
            case REQUEST_CODE_BINDING:
                if (data != null) {
                    // After a completed binding, a non-empty identityType is sent with -1, and an
                    // empty or missing one is sent as null with 0. An incomplete binding runs
                    // initView again.
                    String identityType = data.getStringExtra("identityType");
                    boolean isCompleteBinding = data.getBooleanExtra("isCompleteBinding", false);
                    if (isCompleteBinding) {
                        if (mPresenter != null) {
                            if (StringUtil.isNotEmpty(identityType)) {
                                mPresenter.getIdentityInfo(identityType, -1);
                            } else {
                                mPresenter.getIdentityInfo(null, 0);
                            }
                        }
                    } else {
                        initView();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The loading view is closed before leaving, so none outlives the screen.
        dismissLoadingView();
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        dismissLoadingView();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-reads and re-applies the stored language. A non-empty value is written
        // back unchanged.
        languageType = PreferencesUtils.getString("springs_data", "language_type", "");
        if (!StringUtil.isEmpty(languageType)) {
            PreferencesUtils.saveString("springs_data", "language_type", languageType);
        }
        NationalLanguageManager.getInstance().saveSelectLanguage(this, languageType);

        // The privacy tag defaults to "0". Any value other than "1" opens the privacy terms page,
        // with language_tag 1, on every resume.
        String tag = PreferencesUtils.getString("springs_data", PreferencesUtils.LOGIN_PRIVACY_TAG, "0");
        if(TextUtils.isEmpty(tag) || !tag.equals("1")){
            ARouter.getInstance().build("/app/login/termsDetail")
                    .withInt("termsType", 2)
                    .withInt("language_tag", 1)
                    .navigation();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Language setup and reading the identityTypeMap both happen before super.onCreate. That
        // way, both are in place if the base class setup reaches initView.
        setDefauleLanguage();
        identityTypeMap = (IdentityTypeMap) getIntent().getSerializableExtra("identityTypeMap");
        super.onCreate(savedInstanceState);
        if (identityTypeMap != null) {
            // A passed-in identity map skips the update check and lets the presenter route at
            // once.
            mPresenter.doJumpPage(identityTypeMap, true);
        } else {
            if (CustomApplication.getInstance().isShowUpdateVersion()) {
                // Update type 0 passes false and type 1 passes true. Any other type returns early
                // and leaves the show-update flag set.
                if (StaticFileManager.getInstance().getAppUpdateType() == 0) {
                    AppUtils.showUpdateVersion(this, false);
                } else if (StaticFileManager.getInstance().getAppUpdateType() == 1) {
                    AppUtils.showUpdateVersion(this, true);
                } else {
                    return;
                }
                // Clearing the flag after showing the prompt keeps it from appearing again while
                // the flag stays false.
                CustomApplication.getInstance().setShowUpdateVersion(false);
            }
        }
    }

}
