/*
 * Shows one tab's paged list of activities with pull-to-refresh and load-more. initView wires the
 * refresh layout, adapter and reload buttons, shows the presenter's cached list if there is one,
 * then requests page one. The presenter answers through pullRefreshList, which replaces the list
 * (optional top block first), or loadMoreData, which appends to it. Both store the page numbers
 * that onLoadMore compares to decide between fetching the next page and stopping. The no-network,
 * failure and empty callbacks hide the refresh layout behind PageStatusView, and pullRefreshList
 * shows it again. Taps on items open either the live-broadcast route or the detail route through
 * ARouter.
 */
package com.dallalix.springs.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseFragment;
import com.dallalix.springs.contract.IHomeActivityListContract;
import com.dallalix.springs.model.ActivityListItemInfo;
import com.dallalix.springs.model.ActivityListItemModel;
import com.dallalix.springs.presenter.HomeActivityListPresenter;
import com.dallalix.springs.ui.adapter.HomeActivityListAdapter;
import com.dallalix.springs.ui.view.statusview.PageStatusView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivityListFragment extends BaseFragment<HomeActivityListPresenter> implements IHomeActivityListContract.View {
    /**
     * Read from the "tab_name" argument in onCreate. It is passed to the adapter and used as the
     * title for the detail and web-view routes.
     */
    private String mTabName;
    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader refreshHeader;
    private ClassicsFooter refreshFooter;
    private RecyclerView recyclerView;
    private HomeActivityListAdapter adapter;
    private PageStatusView pageStatusView;
    /**
     * Rows backing the adapter: when present, one top-block entry comes first at index 0, followed
     * by one entry per activity. It is null until the first pullRefreshList.
     */
    private List<ActivityListItemInfo> mActivityList;
    /**
     * Page numbers start at 1. Both values are overwritten by each presenter response, not only by
     * the local increments.
     */
    private int mCurrentPage = 1;
    private int mTotalPage = 1;

    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.view_refresh_layout);
        refreshHeader = view.findViewById(R.id.refresh_header);
        refreshFooter = view.findViewById(R.id.refresh_footer);
        // Display of the last refresh time is turned off here and again on every state change in
        // onStateChanged.
        refreshHeader.setEnableLastTime(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Log.i("aa", "=====onRefresh=1=");
                // A pull always restarts from page one, and pullRefreshList then replaces the
                // whole list.
                mCurrentPage = 1;
                mPresenter.getActivityList(mCurrentPage);
            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
                refreshHeader.setEnableLastTime(false);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("aa", "=====onLoadMore=1=");
                // With page 3 of 3 loaded, the footer is switched to no-more-data and nothing is
                // requested. With page 2 of 3, mCurrentPage becomes 3 before the request, and
                // loadMoreData later stores the page the presenter reports.
                if (mCurrentPage == mTotalPage) {
                    noMoreData();
                } else {
                    mCurrentPage++;
                    mPresenter.getActivityList(mCurrentPage);
                }
            }
        });
    }

    /**
     * Stores the tab name in the arguments under "tab_name", so onCreate can read it back when the
     * fragment is created.
     */
    public static HomeActivityListFragment newInstance(String tabName) {
        HomeActivityListFragment fragment = new HomeActivityListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tab_name",tabName);
        Log.i("aa", "====1234==="+tabName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_activity_list;
    }

    @Override
    public void initPresenter() {
        mPresenter = new HomeActivityListPresenter();
    }

    @Override
    public void initView(View view) {
        pageStatusView = view.findViewById(R.id.status_view);

        initRefreshLayout(view);

        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // At this point mActivityList is usually still null; the rows arrive later through
        // refreshAdapter.
        adapter = new HomeActivityListAdapter(getActivity(), mTabName, mActivityList);
        recyclerView.setAdapter(adapter);
        adapter.setItemClick(new HomeActivityListAdapter.ItemClick() {
            @Override
            public void onClick(int position) {
                // The adapter position is used directly as an index into mActivityList, so adapter
                // rows must match its order, including the top entry at index 0.
                ActivityListItemModel itemModel = mActivityList.get(position).itemModel;
                // Live-broadcast items go to the broadcast route with only the id. Other items go
                // to the detail route, which also carries the tab name as the title.
                if (itemModel.liveBroadcast) {
                    ARouter.getInstance()
                            .build("/app/liveBroadcast")
                            .withLong("activityId", itemModel.activityId)
                            .navigation();
                } else {
                    ARouter.getInstance()
                            .build("/app/home/activityDetail")
                            .withLong("activityId", itemModel.activityId)
                            .withString("title", mTabName)
                            .navigation();
                }
            }
        });

        if (mPresenter != null) {
            // Cached data is shown first so the list is filled at once, and a fresh request for
            // mCurrentPage (page one on first display) follows regardless.
            if (mPresenter.getCacheActivityList() != null) {
                mPresenter.showCacheData();
            }
            mPresenter.getActivityList(mCurrentPage);
        }

        // Both reload buttons, for the general error and for no network, reset to page one and
        // fetch again.
        pageStatusView.setOnItemClickListener(R.id.tv_reload, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentPage = 1;
                mPresenter.getActivityList(mCurrentPage);
            }
        });

        pageStatusView.setOnItemClickListener(R.id.tv_reload_network, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentPage = 1;
                mPresenter.getActivityList(mCurrentPage);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTabName = getArguments().getString("tab_name");
        }
        Log.i("aa","====1234==="+mTabName);
    }

    @Override
    public void pullRefreshList(int currentPage, List<ActivityListItemModel> topList, List<ActivityListItemModel> activityList, int totalPage) {

        // The presenter's page values replace the local ones, so a refresh that reports a
        // different total changes when load-more stops.
        mCurrentPage = currentPage;
        mTotalPage = totalPage;

        // Reverses the hiding done by the error and empty callbacks, so the list becomes visible
        // again after a failed earlier load.
        if (pageStatusView != null) {
            pageStatusView.setVisibility(View.GONE);
        }

        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.finishRefresh();

        if (mActivityList == null) {
            mActivityList = new ArrayList<>();
        }
        // The same list object is cleared and refilled rather than replaced. loadMoreData appends
        // to it without creating it, so it relies on a pullRefreshList having run first.
        mActivityList.clear();

        // All top items are grouped into one entry with no itemModel, rather than one entry each.
        if (topList != null && topList.size() > 0) {
            ActivityListItemInfo listItemInfo = new ActivityListItemInfo();
            listItemInfo.modelType = ActivityListItemInfo.MODEL_TYPE_TOP_ITEM;
            listItemInfo.topList = topList;
            listItemInfo.itemModel = null;
            mActivityList.add(listItemInfo);
        }

        if (activityList != null && activityList.size() > 0) {
            for (ActivityListItemModel activityListItem : activityList) {
                ActivityListItemInfo listItemInfo = new ActivityListItemInfo();
                listItemInfo.modelType = ActivityListItemInfo.MODEL_TYPE_LIST_ITEM;
                listItemInfo.topList = null;
                listItemInfo.itemModel = activityListItem;
                mActivityList.add(listItemInfo);
            }
        }
        adapter.refreshAdapter(mActivityList);
    }

    @Override
    public void loadMoreData(int currentPage, List<ActivityListItemModel> activityList, int totalPage) {
        mCurrentPage = currentPage;
        mTotalPage = totalPage;

        // Ends the footer's loading state even when the page brings no items, so load-more can be
        // triggered again.
        refreshLayout.finishLoadMore();

        // New items are added to the end of the existing rows, after everything already shown.
        if (activityList != null && activityList.size() > 0) {
            for (ActivityListItemModel activityListItem : activityList) {
                ActivityListItemInfo listItemInfo = new ActivityListItemInfo();
                listItemInfo.modelType = ActivityListItemInfo.MODEL_TYPE_LIST_ITEM;
                listItemInfo.topList = null;
                listItemInfo.itemModel = activityListItem;
                mActivityList.add(listItemInfo);
            }
        }
        adapter.refreshAdapter(mActivityList);
    }

    @Override
    public void noMoreData() {
        // Puts the footer into its no-more-data state, which onLoadMore triggers once the last
        // page is reached.
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void showNoNetWork() {
        // refreshLayout is checked for null because it is assigned only in initView; any running
        // refresh or load is ended before the layout is hidden.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            refreshLayout.setVisibility(View.GONE);
        }
        pageStatusView.showNoNetworkContent();
    }

    @Override
    public void showLoadFailed() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            refreshLayout.setVisibility(View.GONE);
        }
        pageStatusView.showErrorContent();
    }

    @Override
    public void showNoData() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            refreshLayout.setVisibility(View.GONE);
        }
        pageStatusView.showEmptyContent();
    }

    @Override
    public void showWebView(String url) {
        ARouter.getInstance()
                .build("/app/liveBroadcast")
                .withString("title", mTabName)
                .withString("id", url)
                .navigation();
    }
}
