/*
 * Lets the user pick an identity type from a popup list and switches to it through a server
 * request. The caller supplies the current type and the list with setIdentityData, and a listener
 * with setOnCheckCallbackListener. createContentView builds one row per list entry and marks the
 * row whose value equals the current type. Tapping a row stores its value and calls
 * getIdentityInfo. That method posts the choice, saves the returned settings into preferences and
 * the application object, notifies the listener and dismisses. The fields are read when the view
 * is built, so they must be set beforehand.
 */
package com.dallalix.springs.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePopupWindow;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.model.GetIdentityInfoData;
import com.dallalix.springs.model.GetIdentityInfoRequestParams;
import com.dallalix.springs.model.GetIdentityInfoResponseModel;
import com.dallalix.springs.model.IdentityTypeMap;
import com.dallalix.springs.model.User;
import com.dallalix.springs.model.UserIdentityTypeModel;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.utils.NetworkUtils;
import com.dallalix.springs.utils.PreferencesUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 切换身份类型弹窗
 */

public class SwitchIdentityTypeDialog extends BasePopupWindow implements View.OnClickListener {
    private Context mContext;
    private LinearLayout viewParent;
    /**
     * Holds the selected value. setIdentityData sets it, and each row click overwrites it before
     * the request is sent, whether or not the request succeeds.
     */
    private int identityType; //当前身份类型
    private OnCheckCallbackListener callbackListener;
    /**
     * Null until setIdentityData is called. addItemView adds no rows while it is null.
     */
    private List<UserIdentityTypeModel> userIdentityShowList = null;

    public SwitchIdentityTypeDialog(Context context) {
        super(context);
        mContext = context;
    }

    // 添加选择项
    private void addItemView(){
        // Each row's tag is its identityValue, boxed as an Integer, which setSelectedView and
        // onClick later cast back to int. Every row uses this object as its click listener.
        if (userIdentityShowList == null){
            return;
        }
        for (UserIdentityTypeModel itemObj: userIdentityShowList) {
            View viewItem = LayoutInflater.from(this.mContext).inflate(R.layout.item_switch_identity_type, null);
            TextView tvIdentityType = viewItem.findViewById(R.id.tv_identity_type);
            viewItem.setTag(itemObj.identityValue);
            tvIdentityType.setText(itemObj.identityName);
            viewItem.setOnClickListener(this);
            viewParent.addView(viewItem);
        }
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

    // 设置默认项
    private void setSelectedView() {
        // Compares every added row's tag with identityType. With rows tagged 1, 2 and 3 and
        // identityType 2, only the second row gets the highlight color and a visible check mark,
        // and the others are reset. This runs only when the view is built, so a later click does
        // not move the mark.
        for (int i = 0; i < viewParent.getChildCount(); i++) {
            int value = (int) viewParent.getChildAt(i).getTag();
            if (identityType == value){
                TextView tvIdentityType = viewParent.getChildAt(i).findViewById(R.id.tv_identity_type);
                ImageView ivCheckMark = viewParent.getChildAt(i).findViewById(R.id.img_check_mark);
                onChecked(tvIdentityType, ivCheckMark);
            }else{
                TextView tvIdentityType = viewParent.getChildAt(i).findViewById(R.id.tv_identity_type);
                ImageView ivCheckMark = viewParent.getChildAt(i).findViewById(R.id.img_check_mark);
                onUnchecked(tvIdentityType, ivCheckMark);
            }

        }

    }

    @Override
    public View createContentView() {
        super.createContentView();
        // parentLayout, inflater and rootLayout are inherited from BasePopupWindow. Rows are added
        // and marked before the layout is attached to rootLayout.
        parentLayout = (LinearLayout) inflater.inflate(R.layout.dialog_switch_identity_type, null);
        viewParent = parentLayout.findViewById(R.id.view_add);
        // 添加选择项
        addItemView();

        setSelectedView();
        rootLayout.addView(parentLayout);

        return rootLayout;
    }

    /**
     * 获取用户身份信息
     */
    public void getIdentityInfo(int identityType){
        // With no logged-in user, the request is still sent, with an empty userId.
        User user = CustomApplication.getInstance().getLoginUser();
        String userId = "";
        if (user != null){
            userId = user.userId;
        }
        //参数
        GetIdentityInfoRequestParams params = new GetIdentityInfoRequestParams();
        // The parameter, not the field, is sent. The parameter also shadows the field inside the
        // callback below.
        params.currentIdType = identityType;
        params.userId = userId;
        Type type = new TypeToken<GetIdentityInfoResponseModel>(){}.getType();
        NetworkUtils.getInstance().postRequest(EnumRequestURL.getIdentityInfo.getUrl(), params, type, new NetworkCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A null result does nothing. A response without content data shows the server's
                // msg as a toast and leaves the dialog open.
                if (obj != null){
                    GetIdentityInfoResponseModel model = (GetIdentityInfoResponseModel) obj;
                    GetIdentityInfoResponseModel.GetIdentityInfoContentData contentData = model.getData();

                    if (contentData == null) {
                        Toast.makeText(CustomApplication.getInstance().getContext(), model.msg, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    GetIdentityInfoData data = contentData.data;
                    if (data != null) {

                        // 保存显示或隐藏回报栏
                        PreferencesUtils.saveBoolean("springs_data", "show_report_column", data.showReportColumn);

                        // 保存栏目列表数据
                        CustomApplication.getInstance().saveCMSColumnList(data.cmsColumnList);

                        //当前身份类型
                        IdentityTypeMap identityTypeMap = data.identityTypeMap;
                        // The map is saved even when it is null, before the null check below. The
                        // report-column flag and the CMS column list are stored just before it.
                        CustomApplication.getInstance().saveIdentityTypeMap(identityTypeMap);
                        if (identityTypeMap != null){
                            int currentIdType = identityTypeMap.currentIdType;
                            boolean isExpiry = identityTypeMap.partnerExpiryFlag;

                            // Requesting type 3 while partnerExpiryFlag is set fires
                            // onPartnerExpiry instead of a selection callback. Otherwise a nonzero
                            // currentIdType is looked up in the returned userIdentityShowList, and
                            // onCheckCallback fires once for each entry with that value.
                            if (identityType == 3 && isExpiry){
                                if (callbackListener != null) callbackListener.onPartnerExpiry();

                            }else{
                                if (currentIdType != 0) {
                                    //获取用户身份类型
                                    List<UserIdentityTypeModel> identityList = identityTypeMap.userIdentityShowList;
                                    if (identityList != null && identityList.size() != 0){
                                        for (UserIdentityTypeModel itemObj: identityList) {
                                            if (identityTypeMap.currentIdType == itemObj.identityValue){
                                                if (callbackListener != null) callbackListener.onCheckCallback(itemObj);
                                            }
                                        }
                                    }
                                }
                            }

                            // Reached in both branches whenever the map is non-null. If data or
                            // the map is null, the dialog stays open.
                            SwitchIdentityTypeDialog.this.dismiss();
                        }

                    }
                }

            }

            @Override
            public void onFailure(int code, Exception e) {
                // A failure only shows the exception message. The dialog stays open and nothing is
                // saved.
                if (e != null) {
                    Toast.makeText(CustomApplication.getInstance().getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Reads the tag set in addItemView, and the cast unboxes the Integer.
        identityType = (int) v.getTag();
        getIdentityInfo(identityType);
    }

    /**
     * 传输数据
     */
    public void setIdentityData(int checked, List<UserIdentityTypeModel> identityList){
        // These values are only stored here. Call this before the view is built, since addItemView
        // and setSelectedView read the fields at that point.
        this.identityType = checked;
        this.userIdentityShowList = identityList;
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
        /**
         * 选择 回调
         */
        void onCheckCallback(UserIdentityTypeModel identityTypeModel);

        /**
         * 合伙人已过期 回调
         */
        void onPartnerExpiry();
    }
}
