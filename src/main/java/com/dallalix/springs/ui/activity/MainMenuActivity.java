/*
 * Main screen with bottom tabs. initView asks the presenter for menu data. setMenuData adds every
 * fragment hidden, inflates one tab per entry and selects position 0. onSelectIndex hides the
 * previous fragment, shows the new one, recolors all tabs and stores a fixed tab code in the
 * static INDEX_CURRENT. onResume restores that code, checks token status and handles a stored push
 * message once. onStop sets the static isSecondVerify flag.
 */
package com.dallalix.springs.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.common.manage.RefreshTokenManager;
import com.dallalix.springs.contract.IMainMenuContract;
import com.dallalix.springs.contract.IOnSelectCallback;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.model.PushMessageModel;
import com.dallalix.springs.presenter.MainMenuPresent;
import com.dallalix.springs.ui.fragment.AccountMainFragment;
import com.dallalix.springs.ui.fragment.HomeFragment;
import com.dallalix.springs.ui.fragment.IndicatorMainFragment;
import com.dallalix.springs.ui.fragment.MineFragment;
import com.dallalix.springs.utils.PreferencesUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * <ul>
 * <li>文件名称: MainMenuActivity</li>
 * <li>文件描述: 主菜单（底部标签）</li>
 * </ul>
 */
@Route(path = "/app/mainMenu")
public class MainMenuActivity extends BaseActivity<MainMenuPresent> implements IMainMenuContract.View, IOnSelectCallback {

    // 是否需要二次验证（切到后台后置为true）
    public static boolean isSecondVerify = false;
    // 当前标签：0 首页，1 账户，2 三件套，3 我的
    public static int INDEX_CURRENT = 0;
    // 子页面（账户详情、添加指标）在前台
    public static final int INDEX_CURRENT_ACTIVITY = 4;

    /**
     * Created on first request by its getter and then reused. indexOf can therefore recognise each
     * fragment by reference.
     */
    private HomeFragment homeFragment;
    private IndicatorMainFragment indicatorMainFragment;
    private AccountMainFragment accountMainFragment;
    private MineFragment mineFragment;

    private LinearLayout llMainMenu;
    private List<Fragment> mFragments;
    private int[] mNormalIcons, mSelectedIcons;
    /**
     * -1 means no tab is selected yet, so the first selection has nothing to hide.
     */
    private int mCurrentPosition = -1;

    /**
     * NEW_TASK together with CLEAR_TASK removes the task's existing activities before starting a
     * fresh main screen. NEW_TASK also lets a non-activity context start it.
     */
    public static void doRestart(Context context) {
        Intent intent = new Intent(context, MainMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_menu;
    }

    @Override
    public void initPresenter() {
        mPresenter = new MainMenuPresent();
    }

    @Override
    public void initView() {
        llMainMenu = findViewById(R.id.ll_main_menu);
        // The presenter is already attached here; the tabs are built later, when it calls
        // setMenuData.
        mPresenter.doRequestData(this);
    }

    @Override
    public HomeFragment getHomeFragment() {
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        return homeFragment;
    }

    @Override
    public IndicatorMainFragment getIndicatorMainFragment() {
        if (indicatorMainFragment == null) {
            indicatorMainFragment = new IndicatorMainFragment();
        }
        return indicatorMainFragment;
    }

    @Override
    public AccountMainFragment getAccountMainFragment() {
        if (accountMainFragment == null) {
            accountMainFragment = new AccountMainFragment();
        }
        return accountMainFragment;
    }

    @Override
    public MineFragment getMineFragment() {
        if (mineFragment == null) {
            mineFragment = new MineFragment();
        }
        return mineFragment;
    }

    @Override
    public void setMenuData(String[] menuTexts, int[] normalIcons, int[] selectedIcons, List<Fragment> fragments) {
        // menuTexts, normalIcons and selectedIcons are indexed by the same position as fragments,
        // so each must have at least fragments.size() entries.
        mFragments = fragments;
        mNormalIcons = normalIcons;
        mSelectedIcons = selectedIcons;
        // 全部先隐藏添加，切换标签时 show/hide
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            // Tagged by position, for example "0". Fragments are added hidden once, so switching
            // tabs only toggles visibility and never recreates them.
            ft.add(R.id.fl_main_content, fragments.get(i), String.valueOf(i)).hide(fragments.get(i));
            View tab = LayoutInflater.from(this).inflate(R.layout.item_main_menu_tab, llMainMenu, false);
            ((TextView) tab.findViewById(R.id.tv_menu_title)).setText(menuTexts[i]);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectIndex(position);
                }
            });
            llMainMenu.addView(tab);
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved.
        ft.commitAllowingStateLoss();
        // The selection's show transaction is queued after the add transaction above, so it
        // applies to fragments already added.
        onSelectIndex(0);
    }

    @Override
    public void onSelectIndex(int position) {
        // Ignores calls before menu data arrives, repeated taps on the current tab and positions
        // past the end.
        if (mFragments == null || position == mCurrentPosition || position >= mFragments.size()) {
            return;
        }
        Fragment fragment = mFragments.get(position);
        // The code comes from the fragment's identity, not its position. For example, with a list
        // of home, indicator, account, mine, position 1 stores 2.
        INDEX_CURRENT = indexOf(fragment);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentPosition >= 0) {
            ft.hide(mFragments.get(mCurrentPosition));
        }
        ft.show(fragment).commitAllowingStateLoss();
        mCurrentPosition = position;
        // The tab at position gets the selected icon and color; every other tab gets the normal
        // ones.
        for (int i = 0; i < llMainMenu.getChildCount(); i++) {
            View tab = llMainMenu.getChildAt(i);
            ((ImageView) tab.findViewById(R.id.iv_menu_icon)).setImageResource(i == position ? mSelectedIcons[i] : mNormalIcons[i]);
            ((TextView) tab.findViewById(R.id.tv_menu_title)).setTextColor(getResources().getColor(i == position ? R.color.color_ff6b6182 : R.color.color_4d000000));
        }
    }

    private int indexOf(Fragment fragment) {
        // Any fragment other than account, indicator or mine maps to 0.
        return fragment == accountMainFragment ? 1 : fragment == indicatorMainFragment ? 2 : fragment == mineFragment ? 3 : 0;
    }

    @Override
    public void showWebView(String url, String type) {
        // Only the id query parameter of url is forwarded. For example, "...?id=12" opens the live
        // page with id "12", and a url with no id passes null.
        ARouter.getInstance()
                .build("/app/liveBroadcast")
                .withString("id", Uri.parse(url).getQueryParameter("id"))
                .navigation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJumpToHome(MessageEvent event) {
        // Subscribes separately from the base onMessageEvent, so both receive every MessageEvent.
        if ("JumpToHome".equals(event.getMessage())) {
            onSelectIndex(0);
        }
    }

    @Override
    public void onResume() {
        // 子页面关闭时 INDEX_CURRENT 置为 INDEX_CURRENT_ACTIVITY，回到前台时恢复为当前标签，标签页据此二次验证
        if (mCurrentPosition >= 0) {
            // Runs only once a tab has been selected, because mCurrentPosition stays -1 until
            // then. The code is set before super.onResume.
            INDEX_CURRENT = indexOf(mFragments.get(mCurrentPosition));
        }
        super.onResume();
        RefreshTokenManager.getInstance().checkTokenStatus();
        // 打开推送消息（AliPushActivity 保存）
        PushMessageModel pushMessageModel = (PushMessageModel) PreferencesUtils.getByJson("springs_data", PreferencesUtils.PUSH_MESSAGE_MODEL, PushMessageModel.class);
        if (pushMessageModel != null) {
            // Cleared before it is acted on, so each stored message is handled on one resume only.
            PreferencesUtils.clearPreference("springs_data", PreferencesUtils.PUSH_MESSAGE_MODEL);
            if (pushMessageModel.liveBroadcast) {
                mPresenter.getlinkedEntityActivityID(pushMessageModel.pushId, 2);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop also runs when another of the app's activities fully covers this one, not only
        // when the app goes to the background.
        isSecondVerify = true;
    }
}
