/*
 * Android screen that lets the user choose one of up to three identity types and hands the choice
 * to the presenter. Only the types listed in the application-wide identity map are shown. Tapping
 * a row sends the code 1, 2 or 3 to the presenter, and this activity implements the view callbacks
 * that react to the outcome. On success it either requests user tokens, when a stored one-time
 * token exists, or restarts the main menu. A partner-expiry dialog can request an authorization
 * email, and its callback opens a confirmation route carrying the address.
 */
package com.dallalix.springs.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.contract.ISelectIdentityTypeContract;
import com.dallalix.springs.model.IdentityTypeMap;
import com.dallalix.springs.model.UserIdentityTypeModel;
import com.dallalix.springs.presenter.SelectIdentityTypePresenter;
import com.dallalix.springs.ui.view.CommonDialog;
import com.dallalix.springs.utils.AppUtils;
import com.dallalix.springs.utils.PreferencesUtils;
import com.dallalix.springs.utils.StringUtil;

import java.util.List;

/**
 * 描述：选择身份界面
 */
@Route(path = "/app/selectIdentityType")
public class SelectIdentityTypeActivity extends BaseActivity<SelectIdentityTypePresenter>
        implements ISelectIdentityTypeContract.View, View.OnClickListener {

    private TextView tvIndividualCustomers;
    private TextView tvInstitutionalContact;
    private TextView tvCooperativePartner;
    private RelativeLayout rlIndividualCustomers;
    private RelativeLayout rlInstitutionalContact;
    private RelativeLayout rlCooperativePartner;

    /**
     * Code of the last tapped row. It persists between clicks, so a click from an unrecognised
     * view id resends the previous value, or 0 if no row was chosen yet.
     */
    private int identityType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_identity_type;
    }

    @Override
    public void initPresenter() {
        mPresenter = new SelectIdentityTypePresenter();
    }

    @Override
    public void initView() {
        initStatusBar(this, getResources().getColor(R.color.color_fff9fafc), true);
        rlIndividualCustomers = findViewById(R.id.rl_individual_customers);
        tvIndividualCustomers = findViewById(R.id.tv_individual_customers);
        rlInstitutionalContact = findViewById(R.id.rl_institutional_customers);
        tvInstitutionalContact = findViewById(R.id.tv_institutional_customers);
        rlCooperativePartner = findViewById(R.id.rl_cooperative_partner);
        tvCooperativePartner = findViewById(R.id.tv_cooperative_partner);

        // Rows start hidden so that only types present in the show list appear; with a null map or
        // an empty list, no row is visible.
        rlIndividualCustomers.setVisibility(View.GONE);
        rlInstitutionalContact.setVisibility(View.GONE);
        rlCooperativePartner.setVisibility(View.GONE);

        rlIndividualCustomers.setOnClickListener(this);
        rlInstitutionalContact.setOnClickListener(this);
        rlCooperativePartner.setOnClickListener(this);

        IdentityTypeMap identityTypeMap = CustomApplication.getInstance().getIdentityTypeMap();
        if(identityTypeMap != null){
            List<UserIdentityTypeModel> userIdentityTypeModels = identityTypeMap.userIdentityShowList;
            if (userIdentityTypeModels!=null && userIdentityTypeModels.size()>0) {
                // Each entry's identityValue selects a row (1 individual, 2 institutional, 3
                // cooperative partner), and any other value is ignored. If a value repeats, the
                // later entry's name wins. Example: a list holding only {3, "Partner"} shows just
                // the partner row, labelled "Partner".
                for (UserIdentityTypeModel userIdentityTypeModel:userIdentityTypeModels) {
                    if (userIdentityTypeModel.identityValue == 1) {
                        rlIndividualCustomers.setVisibility(View.VISIBLE);
                        tvIndividualCustomers.setText(userIdentityTypeModel.identityName);
                    }
                    if (userIdentityTypeModel.identityValue == 2) {
                        rlInstitutionalContact.setVisibility(View.VISIBLE);
                        tvInstitutionalContact.setText(userIdentityTypeModel.identityName);
                    }
                    if (userIdentityTypeModel.identityValue == 3) {
                        rlCooperativePartner.setVisibility(View.VISIBLE);
                        tvCooperativePartner.setText(userIdentityTypeModel.identityName);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Drops rapid repeat taps so the presenter is not asked twice for one choice.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        if (mPresenter == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.rl_individual_customers:
                identityType = 1;
                break;
            case R.id.rl_institutional_customers:
                identityType = 2;
                break;
            case R.id.rl_cooperative_partner:
                identityType = 3;
                break;
            default:
                break;
        }
        // Example: tapping the institutional row sets identityType to 2, and 2 is what the
        // presenter receives.
        mPresenter.getIdentityInfo(identityType);
    }

    @Override
    public void sendAuthEmailCallback(String email) {
        // Hides the loading indicator shown when the dialog's send button was pressed. It then
        // opens the success route with the email as an extra and closes this screen, so Back does
        // not return here.
        dismissLoadingView();
        ARouter.getInstance().build("/app/sendAuthEmailSuccess")
                .withString("email", email)
                .navigation();
        finish();
    }

    @Override
    public void onSuccess() {
        // Reads the one-time token from the "springs_data" preferences, defaulting to empty. A
        // non-empty token leads to a token request, answered through getUserTokensSuccess or
        // getUserTokensFail; an empty one restarts the main menu and closes this screen.
        String onetimeToken = PreferencesUtils.getString("springs_data", "onetimeToken", "");
        if (StringUtil.isNotEmpty(onetimeToken)) {
            mPresenter.getUserTokens();
        } else {
            MainMenuActivity.doRestart(this);
            finish();
        }
    }

    @Override
    public void onFail(String msg) {
        // Shows the failure as a short toast; the screen stays open so another row can be tried.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getUserTokensSuccess() {
        dismissLoadingView();
        // Opens the main menu route and finishes this screen.
        ARouter.getInstance().build("/app/mainMenu").navigation();
        finish();
    }

    @Override
    public void getUserTokensFail(String msg) {
        dismissLoadingView();
        // The screen stays open after a token failure, leaving the choice available again.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPartnerExpiryDialog() {
        // The dialog has no title, a cancel button on the left and a send-email button on the
        // right.
        final CommonDialog partnerExpiryDialog = new CommonDialog(this, R.style.Theme_AppCompat_Dialog);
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
                // Shows the loading indicator before asking for the email; sendAuthEmailCallback
                // later hides it. The dialog is closed whether or not a presenter exists.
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
