/*
 * Base for the app's activities that use a presenter. onCreate adds the activity to the
 * application's list and reapplies the stored language. It then inflates getLayoutId, calls
 * initPresenter, attaches the presenter and calls initView, in that order, and finally subscribes
 * to EventBus. onDestroy undoes these steps in reverse: it closes the loading dialog, detaches the
 * presenter, unsubscribes and removes the activity from the list. Subclasses must assign
 * mPresenter inside initPresenter for it to be attached. A null presenter is allowed and is
 * skipped. A network-exception event closes the loading dialog.
 */
package com.dallalix.springs.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.common.manage.NationalLanguageManager;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.ui.view.LoadingDialog;
import com.dallalix.springs.ui.view.TitleNavigationBar;
import com.dallalix.springs.utils.PreferencesUtils;
import com.dallalix.springs.utils.statusbar.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements IBaseView {

    /**
     * Assigned by subclasses in initPresenter. It stays null on screens without a presenter, and
     * every use in this class checks for that.
     */
    protected P mPresenter;
    /**
     * Only set by initTitle, so it is null on screens that never call it.
     */
    protected TitleNavigationBar titleBar;
    private LoadingDialog loadingDialog;

    public abstract int getLayoutId();

    public abstract void initPresenter();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomApplication.getInstance().addActivity(this);
        // 应用已选择的语言
        NationalLanguageManager.getInstance().saveSelectLanguage(this,
                PreferencesUtils.getString("springs_data", "language_type", ""));
        // Runs after the locale is applied, so strings in the inflated layout come out in the
        // chosen language.
        setContentView(getLayoutId());
        initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        // initView runs after attachView, so presenter requests started in initView already have a
        // view to report to.
        initView();
        // A subclass may register itself earlier, inside initView. This check then skips a second
        // register, which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingView();
        if (mPresenter != null) {
            // Detaching clears the presenter's view reference, so later reads of mView in the
            // presenter see null.
            mPresenter.detachView();
        }
        EventBus.getDefault().unregister(this);
        CustomApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 网络异常时关闭加载框
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("networkException".equals(event.getMessage())) {
            dismissLoadingView();
        }
    }

    /**
     * 标题栏，左侧图标返回
     */
    public void initTitle(String title) {
        // The layout must contain view_title_bar, or findViewById returns null and setTitle
        // throws.
        titleBar = findViewById(R.id.view_title_bar);
        titleBar.setTitle(title);
        titleBar.setListener(new TitleNavigationBar.NavigaionBarListener() {
            @Override
            public void onLeftImageClick() {
                onBackPressed();
            }

            @Override
            public void onRightImageClick() {

            }
        });
    }

    /**
     * 状态栏：color为0时透明沉浸，否则为纯色；darkIcons 深色图标
     */
    public void initStatusBar(Activity activity, int color, boolean darkIcons) {
        if (color == 0) {
            StatusBarUtil.setTranslucentStatus(activity);
        } else {
            StatusBarUtil.setStatusBarColor(activity, color);
        }
        // Icon darkness is applied in both branches, whether the bar is translucent or a solid
        // color.
        StatusBarUtil.setStatusBarDarkIcon(activity, darkIcons);
    }

    public void showLoadingView() {
        // One dialog per activity, created on first use. The isShowing check stops repeated calls
        // from showing it again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingView() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
