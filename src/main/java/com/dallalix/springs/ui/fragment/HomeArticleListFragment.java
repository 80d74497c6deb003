/*
 * Shows one home tab's paged article list. The tab id and name come from the fragment arguments in
 * onCreate. initView shows any cached list through the presenter and then requests page 1.
 * Pull-to-refresh and the three reload buttons reset to page 1, while load-more asks for the next
 * page until the current page equals the total. The presenter answers through the view callbacks:
 * pullRefreshList rebuilds the rows, loadMoreData appends to them, and the three failure callbacks
 * swap the refresh layout for the status view. mCurrentPage and mTotalPage are shared by the
 * listeners and these callbacks, and every response overwrites them.
 */
package com.dallalix.springs.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseFragment;
import com.dallalix.springs.contract.IHomeArticleListContract;
import com.dallalix.springs.model.ArticleListItemInfo;
import com.dallalix.springs.model.ArticleListItemModel;
import com.dallalix.springs.presenter.HomeArticleListPresenter;
import com.dallalix.springs.ui.adapter.HomeArticleListAdapter;
import com.dallalix.springs.ui.view.statusview.PageStatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the view side of IHomeArticleListContract, so HomeArticleListPresenter drives every
 * list, empty, error and no-network state through the overridden callbacks below.
 */
public class HomeArticleListFragment extends BaseFragment<HomeArticleListPresenter>
        implements IHomeArticleListContract.View {
    private PageStatusView pageStatusView;
    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader refreshHeader;
    private ClassicsFooter refreshFooter;
    private RecyclerView recyclerView;

    private int tabId;
    private String mTabName;
    /**
     * Both counters start at 1, so a load-more gesture before any response arrives finds them
     * equal and goes straight to noMoreData.
     */
    private int mCurrentPage = 1;
    private int mTotalPage = 1;
    /**
     * Flat row list handed to the adapter: an optional single top row first, then one row per
     * article; it stays null until the first successful response.
     */
    private List<ArticleListItemInfo> mArticleList;

    private HomeArticleListAdapter adapter;

    /**
     * Stores the tab id and name under "tab_id" and "tab_name"; onCreate reads them back from the
     * same keys, so the keys must match in both places.
     */
    public static HomeArticleListFragment newInstance(int tabId, String tabName) {
        HomeArticleListFragment fragment = new HomeArticleListFragment();
        Bundle args = new Bundle();
        args.putInt("tab_id", tabId);
        args.putString("tab_name", tabName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_article_list;
    }

    @Override
    public void initPresenter() {
        mPresenter = new HomeArticleListPresenter();
    }

    @Override
    public void initView(View view) {
        pageStatusView = view.findViewById(R.id.status_view);
        //初始化SmartRefreshLayout的header、footer、监听及相关设置
        initRefreshLayout(view);

        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The cache is only shown when getCacheArticleList returns non-null, and the network
        // request for page 1 is always sent afterwards, so fresh data replaces the cached rows
        // once pullRefreshList runs.
        if (mPresenter != null) {
            //先读取缓存
            if(mPresenter.getCacheArticleList(tabId) != null){
                mPresenter.showCacheData(tabId);
            }
            //读取最新数据
            mPresenter.getArticleList(tabId, mCurrentPage);
        }

        // All three reload buttons (error, no network, empty) do the same thing: reset to page 1
        // and request again, which routes the result through pullRefreshList.
        pageStatusView.setOnItemClickListener(R.id.tv_reload, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentPage = 1;
                mPresenter.getArticleList(tabId, mCurrentPage);
            }
        });
        pageStatusView.setOnItemClickListener(R.id.tv_reload_network, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentPage = 1;
                mPresenter.getArticleList(tabId, mCurrentPage);
            }
        });
        pageStatusView.setOnItemClickListener(R.id.tv_empty_reload, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCurrentPage = 1;
                mPresenter.getArticleList(tabId, mCurrentPage);
            }
        });
    }

    //初始化SmartRefreshLayout的header、footer、监听及相关设置
    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.view_refresh_layout);
        refreshHeader = view.findViewById(R.id.refresh_header);
        refreshFooter = view.findViewById(R.id.refresh_footer);

        //禁止时间提示
        refreshHeader.setEnableLastTime(false);
        // Load-more is enabled for good; when the last page is reached, the footer is put into its
        // no-more-data state instead of being disabled.
        refreshLayout.setEnableLoadMore(true);//启用加载
        //设置监听
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("aa","=====onLoadMore=1=");
                // Example: after page 3 of 3 arrives, mCurrentPage == mTotalPage == 3, so no
                // request is sent and the footer shows no more data; on page 2 of 3 the counter
                // becomes 3 and page 3 is requested.
                if(mCurrentPage == mTotalPage){
                    noMoreData();
                }else{
                    mCurrentPage++;
                    mPresenter.getArticleList(tabId, mCurrentPage);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Log.i("aa","=====onRefresh=1=");
                mCurrentPage = 1;
                mPresenter.getArticleList(tabId, mCurrentPage);

            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
                // Turns the last-update time off again on every state change, so the header never
                // shows it whatever state it passes through.
                refreshHeader.setEnableLastTime(false);
            }
        });
    }

    @Override
    public void pullRefreshList(int currentPage, List<ArticleListItemModel> topList, List<ArticleListItemModel> articleList, int totalPage) {
        // The page numbers from the response replace the local counters, so a load-more increment
        // is corrected by whatever page the presenter reports.
        mCurrentPage = currentPage;
        mTotalPage = totalPage;

        // Hides the status view, shows the list and stops the header animation, so a reload from
        // an error screen returns to the normal list.
        if(pageStatusView != null){
            pageStatusView.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.finishRefresh();

        if(mArticleList == null){
            mArticleList = new ArrayList<>();
        }
        // The same list instance is cleared and refilled, so a refresh drops all earlier pages and
        // counts as page 1 content.
        mArticleList.clear();

        // All top items share one row whose topList holds the whole list and whose itemModel is
        // null; if topList is null or empty, no top row is added.
        if(topList != null && topList.size() > 0){
            ArticleListItemInfo itemInfo = new ArticleListItemInfo();
            itemInfo.modelType = ArticleListItemInfo.MODEL_TYPE_TOP_ITEM;
            itemInfo.topList = topList;
            itemInfo.itemModel = null;
            mArticleList.add(itemInfo);
        }

        if (articleList != null && articleList.size() > 0) {
            for (ArticleListItemModel articleListItemModel : articleList) {
                ArticleListItemInfo itemInfo = new ArticleListItemInfo();
                itemInfo.modelType = ArticleListItemInfo.MODEL_TYPE_LIST_ITEM;
                itemInfo.topList = null;
                itemInfo.itemModel = articleListItemModel;
                mArticleList.add(itemInfo);
            }
        }

        // Each refresh builds a new adapter over the rebuilt list, which also gives loadMoreData
        // an adapter to reuse later.
        adapter = new HomeArticleListAdapter(getActivity(), mTabName, mArticleList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadMoreData(int currentPage, List<ArticleListItemModel> articleList, int totalPage) {
        mCurrentPage = currentPage;
        mTotalPage = totalPage;
        // Stops only the footer animation; the header is untouched because this callback answers a
        // load-more request.
        refreshLayout.finishLoadMore();

        // New pages are appended after the existing rows, keeping the top row and earlier pages in
        // place; an empty or null page adds nothing.
        if (articleList != null && articleList.size() > 0) {
            for (ArticleListItemModel articleListItemModel : articleList) {
                ArticleListItemInfo itemInfo = new ArticleListItemInfo();
                itemInfo.modelType = ArticleListItemInfo.MODEL_TYPE_LIST_ITEM;
                itemInfo.topList = null;
                itemInfo.itemModel = articleListItemModel;
                mArticleList.add(itemInfo);
            }
        }

        // The adapter is still null if no refresh response has built one yet; otherwise the
        // existing adapter is refreshed with the grown list.
        if(adapter == null){
            adapter = new HomeArticleListAdapter(getActivity(), mTabName, mArticleList);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.refreshAdapter(mArticleList);
        }

    }

    @Override
    public void showLoadFailed() {
        // Both the refresh and the load-more animations are finished because either request may
        // have failed, then the list is hidden behind the error status page.
        if (refreshLayout != 	null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            refreshLayout.setVisibility(View.GONE);
        }

        if(pageStatusView != null){
            pageStatusView.setVisibility(View.VISIBLE);
            pageStatusView.showErrorContent();
        }
    }

    @Override
    public void showNoData() {
        // Same sequence as showLoadFailed but the status view shows its empty content, whose
        // reload button requests page 1 again.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            refreshLayout.setVisibility(View.GONE);
        }

        if(pageStatusView != null){
            pageStatusView.setVisibility(View.VISIBLE);
            pageStatusView.showEmptyContent();
        }
    }

    @Override
    public void showNoNetWork() {
        // Same sequence as showLoadFailed but the status view shows its no-network content.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            refreshLayout.setVisibility(View.GONE);
        }

        if(pageStatusView != null){
            pageStatusView.setVisibility(View.VISIBLE);
            pageStatusView.showNoNetworkContent();
        }
    }

    @Override
    public void noMoreData() {
        // Puts the footer into its no-more-data state, used both by the presenter and by
        // onLoadMore when the last page is already loaded.
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments tabId stays 0 and mTabName null, and those values are what requests
        // and adapters receive.
        if (getArguments() != null) {
            tabId = getArguments().getInt("tab_id");
            mTabName = getArguments().getString("tab_name");
        }
    }

}
