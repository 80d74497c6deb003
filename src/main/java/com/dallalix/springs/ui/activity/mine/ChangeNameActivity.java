/*
 * Screen for editing the user's name: it checks that the typed name is not empty, sends the
 * trimmed name to the presenter, and closes with a result once the presenter reports success. The
 * presenter's callbacks, onSuccessName and onFail, end the loading state that onClick starts. A
 * text watcher shows the clear icon while the field has text and hides it when the field is empty.
 */
package com.dallalix.springs.ui.activity.mine;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.contract.IUpdateUserNameContract;
import com.dallalix.springs.presenter.UpdateUserNamePresenter;
import com.dallalix.springs.utils.StringUtil;

/**
 * 修改名称
 */
@Route(path = "/app/mine/baseinfo/changeName")
public class ChangeNameActivity extends BaseActivity<UpdateUserNamePresenter>
        implements IUpdateUserNameContract.View,View.OnClickListener{

    private Button btnConfirm;//确定按钮
    private EditText etName;//用户名输入框
    private ImageView ivNameDelete;//删除输入框内容按钮

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_name;
    }

    @Override
    public void initPresenter() {
        // onClick sends no request while mPresenter is null, so the presenter must be set here
        // first.
        mPresenter = new UpdateUserNamePresenter();
    }

    @Override
    public void initView() {
        initTitle(getResources().getString(R.string.baseinfo_change_name_title));
        initStatusBar(this,getResources().getColor(R.color.color_ffffffff),true);
        etName = findViewById(R.id.et_name);
        ivNameDelete = findViewById(R.id.iv_input_delete);
        btnConfirm = findViewById(R.id.btn_confirm);

        ivNameDelete.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        //设置删除按钮的显示
        if (StringUtil.isEmpty(etName.getText().toString())) {
            ivNameDelete.setVisibility(View.GONE);
        }else {
            ivNameDelete.setVisibility(View.VISIBLE);
        }
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(etName.getText().toString().length() > 0) {
                    ivNameDelete.setVisibility(View.VISIBLE);
                }else{
                    ivNameDelete.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 关闭页面并返回成功或失败的信息即operState
     */
    private void onActivityFinish(String operState,boolean operSuccess){
        Intent intent = new Intent();
        // The key is the caller's operState string, so the caller gets the flag under that key;
        // onSuccessName gives "nameSuccess" = true. The result code is RESULT_OK in every case.
        intent.putExtra(operState,operSuccess);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_input_delete:
                if (etName != null) {
                    // Clearing the text fires afterTextChanged, which then hides the icon.
                    etName.setText("");
                }
                break;
            case R.id.btn_confirm:
                String name = etName.getText().toString();
                // The empty check uses the raw text, and trimming happens only on the value sent,
                // so " Ann " is sent as "Ann".
                if (StringUtil.isEmpty(name)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_please_input_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mPresenter != null) {
                    // The loading view stays until onSuccessName or onFail dismisses it.
                    showLoadingView();
                    mPresenter.updateUserAccountInfo(name.trim());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessName() {
        dismissLoadingView();
        onActivityFinish("nameSuccess",true);
    }

    @Override
    public void onFail(String msg) {
        // The screen stays open after a failure, so the user can edit the name and confirm again.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        dismissLoadingView();
    }


}
