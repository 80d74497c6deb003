/*
 * Inflates fragment_second_verify_null only, with no view setup and no presenter created.
 */
package com.dallalix.springs.ui.fragment;

import android.view.View;

import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseFragment;

public class SecondVerifyNullFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_second_verify_null;
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public void initPresenter() {

    }
}
