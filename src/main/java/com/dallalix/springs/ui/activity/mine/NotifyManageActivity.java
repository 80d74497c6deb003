/*
 * Shows the user's notification settings in four sections (domestic personal, foreign personal,
 * emergency contact, fellow traveller) and sends a change when one of the nine channel checkboxes
 * is tapped. initView binds the views, routes every checkbox click to this activity and asks the
 * presenter for the current settings. The presenter's onSuccess list is dispatched by relationType
 * to the show methods, which fill a section and tag its checkboxes with the record id. A tap
 * stores that id and one switch value in fields that the contract getters return, then calls the
 * presenter. noticeSettingSuccess then sets the checkbox state and image.
 */
package com.dallalix.springs.ui.activity.mine;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.contract.INotifyManageContract;
import com.dallalix.springs.model.GetUserNoticeInfoItemModel;
import com.dallalix.springs.presenter.NotifyManagePresenter;

import java.util.List;

/**
 通知管理
 */
@Route(path = "/app/mine/notifyManager")
public class NotifyManageActivity extends BaseActivity<NotifyManagePresenter> implements View.OnClickListener, INotifyManageContract.View{
    /**
     * Compared against model.relationType in onSuccess to pick the section a record fills; a
     * record whose code matches none of the four is ignored.
     */
    private final static String RELATION_TYPE_GN = "0";//国内个人
    private final static String RELATION_TYPE_HW = "1";//国外个人
    private final static String RELATION_TYPE_CONTACT = "2";//应急联系人
    private final static String RELATION_TYPE_PARTNER = "3";//同行人

    private LinearLayout llDomesticPersonal; //国内个人
    private CheckBox cbDomesticSMS;//国内个人 短信
    private  TextView tvDomesticSMSMobile;//国内个人 短信手机号
    private CheckBox cbDomesticEmail;//国内个人 邮箱switch
    private  TextView tvDomesticEmail;//国内个人 邮箱
    private CheckBox cbDomesticWechat;//国内个人 微信switch

    private LinearLayout llForeignPersonal; //国外个人
    private CheckBox cbForeignSMS;//国外个人 短信
    private  TextView tvForeignSMSMobile;//国外个人 短信手机号
    private CheckBox cbForeignEmail;//国外个人 邮箱switch
    private  TextView tvForeignEmail;//国外个人 邮箱
    private CheckBox cbForeignWechat;//国外个人 微信switch

    private LinearLayout llContact; //应急联系人
    private CheckBox cbContactSMS;//应急联系人 短信switch
    private  TextView tvContactSMSMobile;//应急联系人 短信手机号
    private CheckBox cbContactEmail;//应急联系人 邮箱switch
    private  TextView tvContactEmail;//应急联系人 邮箱

    private LinearLayout llPartner; //同行人
    private CheckBox cbPartnerEmail;//同行人 邮箱switch
    private  TextView tvPartnerEmail;//同行人 邮箱

    /**
     * Pending change built by onClick and returned by the getters below. Only the tapped channel's
     * switch holds "1" (on) or "0" (off); the other two are set to "" on every click.
     */
    private String id = "";
    private String emailSwitch = "";
    private String msgSwitch = "";
    private String wechatSwitch = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_notify_manage;
    }

    @Override
    public void initPresenter() {
        mPresenter = new NotifyManagePresenter();
    }

    @Override
    public void initView() {
        //初始化头部
        initTitle(getResources().getString(R.string.notify_manager_title));
        initStatusBar(this,getResources().getColor(R.color.color_ffffffff), true);

        llDomesticPersonal = findViewById(R.id.ll_domestic_personal);
        cbDomesticSMS = findViewById(R.id.cb_sms_switch_domestic);
        tvDomesticSMSMobile = findViewById(R.id.tv_sms_mobile_domestic);
        cbDomesticEmail= findViewById(R.id.cb_email_switch_domestic);
        tvDomesticEmail= findViewById(R.id.tv_email_domestic);
        cbDomesticWechat= findViewById(R.id.cb_wechat_switch_domestic);

        llForeignPersonal = findViewById(R.id.ll_foreign_personal);
        cbForeignSMS = findViewById(R.id.cb_sms_switch_foreign);
        tvForeignSMSMobile = findViewById(R.id.tv_sms_mobile_foreign);
        cbForeignEmail= findViewById(R.id.cb_email_switch_foreign);
        tvForeignEmail= findViewById(R.id.tv_email_foreign);
        cbForeignWechat= findViewById(R.id.cb_wechat_switch_foreign);

        llContact = findViewById(R.id.ll_contact);
        cbContactSMS = findViewById(R.id.cb_sms_switch_contact);
        tvContactSMSMobile = findViewById(R.id.tv_sms_mobile_contact);
        cbContactEmail= findViewById(R.id.cb_email_switch_contact);
        tvContactEmail= findViewById(R.id.tv_email_contact);

        llPartner = findViewById(R.id.ll_partner);
        cbPartnerEmail= findViewById(R.id.cb_email_switch_partner);
        tvPartnerEmail= findViewById(R.id.tv_email_partner);

        // All nine checkboxes share one listener, which tells them apart by view id; their tags
        // are set later by the show methods.
        cbDomesticSMS.setOnClickListener(this);
        cbDomesticWechat.setOnClickListener(this);
        cbDomesticEmail.setOnClickListener(this);

        cbForeignSMS.setOnClickListener(this);
        cbForeignWechat.setOnClickListener(this);
        cbForeignEmail.setOnClickListener(this);

        cbContactSMS.setOnClickListener(this);
        cbContactEmail.setOnClickListener(this);

        cbPartnerEmail.setOnClickListener(this);

        // The fetch runs after every view is bound, because onSuccess writes straight into these
        // fields.
        if(null != mPresenter) {
            mPresenter.getUserNoticeInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // New checked state of the tapped box, passed to the presenter and echoed back through
        // noticeSettingSuccess.
        boolean check = false;
        // The tag is the model.id that a show method stored. If no record filled this section, the
        // tag and therefore id are null.
        this.id = (String) v.getTag();
        // A CheckBox toggles itself before its click listener runs, so isChecked already gives the
        // requested state. Example: domestic SMS was off, the user taps it, so msgSwitch becomes
        // "1", wechatSwitch and emailSwitch become "", and check is true.
        switch(v.getId()){
            case R.id.cb_sms_switch_domestic:
                this.msgSwitch = cbDomesticSMS.isChecked() ? "1":"0";
                this.wechatSwitch = "";
                this.emailSwitch = "";
                check = cbDomesticSMS.isChecked();
                break;
            case R.id.cb_wechat_switch_domestic:
                this.msgSwitch = "";
                this.wechatSwitch = cbDomesticWechat.isChecked() ? "1":"0";
                this.emailSwitch = "";
                check = cbDomesticWechat.isChecked();
                break;
            case R.id.cb_email_switch_domestic:
                this.msgSwitch = "";
                this.wechatSwitch = "";
                this.emailSwitch = cbDomesticEmail.isChecked() ? "1":"0";
                check = cbDomesticEmail.isChecked();
                break;
            case R.id.cb_sms_switch_foreign:
                this.msgSwitch = cbForeignSMS.isChecked() ? "1":"0";
                this.wechatSwitch = "";
                this.emailSwitch = "";
                check = cbForeignSMS.isChecked();
                break;
            case R.id.cb_wechat_switch_foreign:
                this.msgSwitch = "";
                this.wechatSwitch = cbForeignWechat.isChecked() ? "1":"0";
                this.emailSwitch = "";
                check = cbForeignWechat.isChecked();
                break;
            case R.id.cb_email_switch_foreign:
                this.msgSwitch = "";
                this.wechatSwitch = "";
                this.emailSwitch = cbForeignEmail.isChecked() ? "1":"0";
                check = cbForeignEmail.isChecked();
                break;
            case R.id.cb_sms_switch_contact:
                this.msgSwitch = cbContactSMS.isChecked() ? "1":"0";
                this.wechatSwitch = "";
                this.emailSwitch = "";
                check = cbContactSMS.isChecked();
                break;
            case R.id.cb_email_switch_contact:
                this.msgSwitch = "";
                this.wechatSwitch = "";
                this.emailSwitch = cbContactEmail.isChecked() ? "1":"0";
                check = cbContactEmail.isChecked();
                break;
            case R.id.cb_email_switch_partner:
                this.msgSwitch = "";
                this.wechatSwitch = "";
                this.emailSwitch = cbPartnerEmail.isChecked() ? "1":"0";
                check = cbPartnerEmail.isChecked();
                break;
        }

        // The view id goes along so the result can be mapped back to the same checkbox in
        // noticeSettingSuccess.
        if(null != mPresenter) {
            mPresenter.userNoticeSetting(v.getId(), check);
        }
    }

    @Override
    public void onSuccess(List<GetUserNoticeInfoItemModel> list) {
        // A null list leaves every section as it is; an empty list fills nothing.
        if(null == list) return;
        for(GetUserNoticeInfoItemModel model : list){
            // Each record fills the section for its code. If two records share a code, the later
            // one overwrites the earlier one's texts, states and tags.
            switch(model.relationType){
                case RELATION_TYPE_GN: //国内个人消息
                    showDomesticPersonal(model);
                    break;
                case RELATION_TYPE_HW: //国外个人消息
                    showForeignPersonal(model);
                    break;
                case RELATION_TYPE_CONTACT: //应急联系人消息
                    showContact(model);
                    break;
                case RELATION_TYPE_PARTNER: //同行人消息
                    showPartner(model);
                    break;
            }
        }
    }

    @Override
    public void onFail(String msg) {
        Toast.makeText(NotifyManageActivity.this, msg, Toast.LENGTH_SHORT).show();
        // On a failed load all four sections are hidden, so no switch can be tapped without a
        // record id in its tag.
        llDomesticPersonal.setVisibility(View.GONE);
        llForeignPersonal.setVisibility(View.GONE);
        llContact.setVisibility(View.GONE);
        llPartner.setVisibility(View.GONE);
    }

    /**
     * Record id of the most recently tapped checkbox.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * "1", "0", or "" when the last tap was on another channel.
     */
    @Override
    public String emailSwitch() {
        return emailSwitch;
    }

    @Override
    public String msgSwitch() {
        return msgSwitch;
    }

    @Override
    public String wechatSwitch() {
        return wechatSwitch;
    }

    /**
     * Maps the echoed view id back to its checkbox. Ids outside these nine cases are ignored.
     */
    @Override
    public void noticeSettingSuccess(int id, boolean check) {
        switch(id){
            case R.id.cb_sms_switch_domestic:
                setSwitchStatus(cbDomesticSMS, check);
                break;
            case R.id.cb_wechat_switch_domestic:
                setSwitchStatus(cbDomesticWechat, check);
                break;
            case R.id.cb_email_switch_domestic:
                setSwitchStatus(cbDomesticEmail, check);
                break;
            case R.id.cb_sms_switch_foreign:
                setSwitchStatus(cbForeignSMS, check);
                break;
            case R.id.cb_wechat_switch_foreign:
                setSwitchStatus(cbForeignWechat, check);
                break;
            case R.id.cb_email_switch_foreign:
                setSwitchStatus(cbForeignEmail, check);
                break;
            case R.id.cb_sms_switch_contact:
                setSwitchStatus(cbContactSMS, check);
                break;
            case R.id.cb_email_switch_contact:
                setSwitchStatus(cbContactEmail, check);
                break;
            case R.id.cb_email_switch_partner:
                setSwitchStatus(cbPartnerEmail, check);
                break;
        }
    }

    /**
     * Sets the checked state together with its on or off switch image, so the two always match.
     */
    private void setSwitchStatus(CheckBox cb, boolean check){
        cb.setChecked(check);
        cb.setButtonDrawable(check ? R.mipmap.img_switch_open : R.mipmap.img_switch_close);
    }

    /**
     * Fills the domestic section. Each switch is checked only when its numeric flag equals 1; any
     * other value leaves it unchecked. All three boxes share the record's id as their tag.
     */
    private void showDomesticPersonal(GetUserNoticeInfoItemModel model){
        if(null == model) return;
        if(RELATION_TYPE_GN.equals(model.relationType)){
            llDomesticPersonal.setVisibility(View.VISIBLE);
            tvDomesticSMSMobile.setText(model.mobile);
            cbDomesticSMS.setChecked(model.msgSwitch == 1 ? true : false);
            cbDomesticSMS.setTag(model.id);
            tvDomesticEmail.setText(model.email);
            cbDomesticEmail.setChecked(model.emailSwitch == 1 ? true : false);
            cbDomesticEmail.setTag(model.id);
            cbDomesticWechat.setChecked(model.wechatSwitch == 1 ? true : false);
            cbDomesticWechat.setTag(model.id);
        }else{
            llDomesticPersonal.setVisibility(View.GONE);
        }
    }
    /**
     * Fills the foreign section in the same way, including the WeChat switch.
     */
    private void showForeignPersonal(GetUserNoticeInfoItemModel model){
        if(null == model) return;
        if(RELATION_TYPE_HW.equals(model.relationType)){
            llForeignPersonal.setVisibility(View.VISIBLE);
            tvForeignSMSMobile.setText(model.mobile);
            cbForeignSMS.setChecked(model.msgSwitch == 1 ? true : false);
            cbForeignSMS.setTag(model.id);
            tvForeignEmail.setText(model.email);
            cbForeignEmail.setChecked(model.emailSwitch == 1 ? true : false);
            cbForeignEmail.setTag(model.id);
            cbForeignWechat.setChecked(model.wechatSwitch == 1 ? true : false);
            cbForeignWechat.setTag(model.id);
        }else{
            llForeignPersonal.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the emergency contact section, which has only SMS and email switches.
     */
    private void showContact(GetUserNoticeInfoItemModel model){
        if(null == model) return;
        if(RELATION_TYPE_CONTACT.equals(model.relationType)){
            llContact.setVisibility(View.VISIBLE);
            tvContactSMSMobile.setText(model.mobile);
            cbContactSMS.setChecked(model.msgSwitch == 1 ? true : false);
            cbContactSMS.setTag(model.id);
            tvContactEmail.setText(model.email);
            cbContactEmail.setChecked(model.emailSwitch == 1 ? true : false);
            cbContactEmail.setTag(model.id);
        }else{
            llContact.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the fellow traveller section, which has only an email switch.
     */
    private void showPartner(GetUserNoticeInfoItemModel model){
        if(null == model) return;
        if(RELATION_TYPE_PARTNER.equals(model.relationType)){
            llPartner.setVisibility(View.VISIBLE);
            tvPartnerEmail.setText(model.email);
            cbPartnerEmail.setChecked(model.emailSwitch == 1 ? true : false);
            cbPartnerEmail.setTag(model.id);
        }else {
            llPartner.setVisibility(View.GONE);
        }
    }
}
