/*
 * Fragment counterpart of the base activity. onCreateView inflates the layout, runs initPresenter,
 * attaches the presenter, passes the root view to initView and subscribes to EventBus. The
 * presenter is detached and the subscription removed in onDestroy, not when the view is destroyed.
 * A loading dialog bound to the host activity is created lazily, and a network-exception event
 * closes it.
 */
package com.dallalix.springs.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.ui.view.LoadingDialog;
import com.dallalix.springs.utils.statusbar.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements IBaseView {

    protected P mPresenter;
    private LoadingDialog loadingDialog;

    public abstract int getLayoutId();

    public abstract void initPresenter();

    public abstract void initView(View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // initPresenter runs again each time the view is recreated, replacing any earlier
        // mPresenter.
        initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        initView(rootView);
        // onCreateView can run more than once for the same fragment. The check keeps a second
        // register from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        dismissLoadingView();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        EventBus.getDefault().unregister(this);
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
     * 状态栏：color为0时透明沉浸，否则为纯色；topView 顶部留出状态栏高度
     */
    public void initStatusBar(Activity activity, View topView, int color) {
        if (color == 0) {
            StatusBarUtil.setTranslucentStatus(activity);
        } else {
            StatusBarUtil.setStatusBarColor(activity, color);
        }
        // Only the top padding changes, and it is replaced, not added to. For example, a status
        // bar 72 px tall gives a top padding of 72 whatever the view had before; left, right and
        // bottom keep their values.
        if (topView != null) {
            topView.setPadding(topView.getPaddingLeft(), StatusBarUtil.getStatusBarHeight(activity),
                    topView.getPaddingRight(), topView.getPaddingBottom());
        }
    }

    public void showLoadingView() {
        if (loadingDialog == null) {
            // Uses the host activity as context, so this must be called while the fragment is
            // attached.
            loadingDialog = new LoadingDialog(getActivity());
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
