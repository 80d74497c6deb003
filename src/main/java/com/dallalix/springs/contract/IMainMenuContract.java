/*
 * Declares the main screen contract. The view exposes its four tab fragments and takes menu texts,
 * icons and fragments to build the menu. The presenter loads data using a Context and resolves
 * activity links, which the view opens in a web view.
 */
package com.dallalix.springs.contract;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;
import com.dallalix.springs.ui.fragment.AccountMainFragment;
import com.dallalix.springs.ui.fragment.HomeFragment;
import com.dallalix.springs.ui.fragment.IndicatorMainFragment;
import com.dallalix.springs.ui.fragment.MineFragment;

import java.util.List;

public interface IMainMenuContract {
    interface View extends IBaseView {

        IndicatorMainFragment getIndicatorMainFragment();

        AccountMainFragment getAccountMainFragment();

        HomeFragment getHomeFragment();

        MineFragment getMineFragment();

        /**
         * Icons are passed as int arrays, separately for the normal and selected states.
         */
        void setMenuData(String[] menuTexts, int[] normalIcons, int[] selectedIcons, List<Fragment> fragments);

        void showWebView(String url, String type);
    }

    interface Presenter extends IBasePresenter<View> {
        void doRequestData(Context context);

        void getlinkedEntityActivityID(String activityId, int type);
    }
}
