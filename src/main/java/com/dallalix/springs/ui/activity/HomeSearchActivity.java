/*
 * Drives a search screen that switches between three panels: a history list, a paged result list
 * inside a load-more layout, and a status view for error, empty or offline states. The keyboard
 * search action and taps on history entries set the keyword, reset the page to 1 and ask the
 * presenter for results. Clearing the box, or resuming while results are hidden, asks the
 * presenter for history instead. The presenter answers through the view callbacks below, and each
 * callback decides which panel is visible. mCurrentPage, mTotalPage and inputKey are shared
 * between the first request and later load-more requests, so paging continues the last submitted
 * keyword.
 */
package com.dallalix.springs.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;
import com.dallalix.springs.R;
import com.dallalix.springs.base.BaseActivity;
import com.dallalix.springs.contract.IHomeSearchContract;
import com.dallalix.springs.model.HomeSearchHistoryItemModel;
import com.dallalix.springs.model.SearchListItemModel;
import com.dallalix.springs.presenter.HomeSearchPresent;
import com.dallalix.springs.ui.adapter.HomeSearchHistoryAdapter;
import com.dallalix.springs.ui.adapter.HomeSearchListAdapter;
import com.dallalix.springs.ui.view.statusview.PageStatusView;
import com.dallalix.springs.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/homeSearch")
public class HomeSearchActivity extends BaseActivity<HomeSearchPresent> implements IHomeSearchContract.View , View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvHistoryList;
    private RecyclerView rvResultList;
    private ImageView imgBack;
    private ImageView imgClearHistory;
    private LinearLayout llSearchHistory;
    private EditText etSearch;

    private HomeSearchHistoryAdapter historyAdapter ;
    private HomeSearchListAdapter resultAdapter ;

    private ClassicsHeader refreshHeader;
    private ClassicsFooter refreshFooter;

    private PageStatusView pageStatusView;

    private LinearLayout searchBarLayout;

    /**
     * Backing list handed to the result adapter; showSearchResultView creates it on first use and
     * clears it for each new search, and loadMoreData appends later pages to it.
     */
    private List<SearchListItemModel> mSearchResultList ;

    /**
     * Last keyword sent for page 1; load-more reuses it, so later pages match the same query even
     * if the box text has changed since.
     */
    private String inputKey ;
    /**
     * Both counters start at 1, so a load-more before any result arrives sees them equal and goes
     * to noMoreData instead of sending a request.
     */
    private int mCurrentPage = 1 ;
    private int mTotalPage = 1 ;

    /**
     * Pull-to-refresh is turned off and only load-more is on; the layout starts hidden until
     * showSearchResultView reveals it.
     */
    private void initRefreshLayout(){
        refreshLayout = findViewById(R.id.view_refresh_layout);
        refreshHeader = findViewById(R.id.refresh_header);
        refreshFooter = findViewById(R.id.refresh_footer);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setVisibility(View.GONE);

        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("aa", "=====onLoadMore=1=");
                // On the last page, e.g. page 3 of 3, no request is sent and the footer switches
                // to its no-more-data state; otherwise, e.g. page 2 of 3, the page becomes 3 and
                // that page is requested with the same inputKey.
                if(mCurrentPage == mTotalPage){
                    noMoreData();
                }else {
                    mCurrentPage ++ ;
                    mPresenter.doRequestSearchResult(mCurrentPage,inputKey);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Log.i("aa", "=====onRefresh=1=");
                // Restarts paging from page 1 with the current keyword.
                mCurrentPage = 1 ;
                mPresenter.doRequestSearchResult(mCurrentPage,inputKey);
            }

            @Override
            public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_search ;
    }

    @Override
    public void initPresenter() {
        mPresenter = new HomeSearchPresent();
    }

    @Override
    public void initView() {
        searchBarLayout = findViewById(R.id.search_bar_layout);
        imgBack = findViewById(R.id.img_back);
        etSearch = findViewById(R.id.et_input_search);
        etSearch.requestFocus();

        imgBack.setOnClickListener(this);

        initStatusBar(this,getResources().getColor(R.color.color_ffffffff) ,true);

        initRefreshLayout();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty box triggers anything, e.g. after the user deletes all the text,
                // which brings back the history list; typing by itself never sends a search.
                if(etSearch.getText().toString().length() == 0){
                    if(mPresenter != null){
                        mPresenter.getSearchHistory();
                    }

                }
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Trimming means input of only spaces counts as empty and only shows a
                        // prompt toast; returning true in both branches consumes the action so the
                        // keyboard's default handling does not run.
                        inputKey = etSearch.getText().toString().trim();
                        if(TextUtils.isEmpty(inputKey)){
                            Toast.makeText(HomeSearchActivity.this, getResources().getString(R.string.home_search_key),Toast.LENGTH_SHORT).show();
                            return true ;
                        }
                        // The keyword goes into history before the page-1 request is sent; any
                        // other IME action returns false and is left to default handling.
                        if(mPresenter != null){
                            HomeSearchHistoryItemModel historyItemModel = new HomeSearchHistoryItemModel() ;
                            historyItemModel.title = inputKey ;
                            mPresenter.addHistory(historyItemModel);
                        }
                        mCurrentPage = 1 ;
                        if(mPresenter != null){
                            mPresenter.doRequestSearchResult(mCurrentPage,inputKey);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        pageStatusView = findViewById(R.id.status_view);

        llSearchHistory = findViewById(R.id.ll_search_history);
        imgClearHistory = findViewById(R.id.img_history_clear);
        rvHistoryList = findViewById(R.id.recycler_view_history);
        imgClearHistory.setOnClickListener(this);
        LinearLayoutManager historyLayoutManager = new LinearLayoutManager(this);
        rvHistoryList.setLayoutManager(historyLayoutManager);
        rvResultList = findViewById(R.id.recycler_view_result);
        LinearLayoutManager resultLayoutManager = new LinearLayoutManager(this);
        rvResultList.setLayoutManager(resultLayoutManager);
    }

    @Override
    public void loadMoreData(int a_currentPage, List<SearchListItemModel> a_searchListItemModels,int a_totalPage) {
        // Page number and total are taken from the response rather than from the increment made in
        // onLoadMore. Items are appended to mSearchResultList, which showSearchResultView creates;
        // an empty or null page only ends the loading animation.
        mCurrentPage = a_currentPage ;
        mTotalPage = a_totalPage ;
        refreshLayout.finishLoadMore();
        if(a_searchListItemModels != null && a_searchListItemModels.size() > 0){
            for(SearchListItemModel model : a_searchListItemModels){
                mSearchResultList.add(model);
            }
            if(resultAdapter == null){
                resultAdapter = new HomeSearchListAdapter(this,mSearchResultList);
                rvResultList.setAdapter(resultAdapter);
            }else {
                resultAdapter.refreshAdapter(mSearchResultList);
            }
        }
    }

    @Override
    public void noMoreData() {
        // Reached both from the presenter and from onLoadMore on the last page; the no-more-data
        // flag set here stays until showSearchResultView clears it for the next search.
        refreshLayout.finishLoadMore();
        refreshFooter.setNoMoreData(true);
    }

    @Override
    public void onClick(View v) {
        // The back icon closes the screen and the clear icon asks the presenter to drop all
        // history; clicks from any other view fall through unhandled.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break ;
            case R.id.img_history_clear:
                if(mPresenter != null){
                    mPresenter.clearAllSearchHistory();
                }
                break ;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 正在显示搜索结果时（如从结果详情返回）保留结果
        if(mPresenter != null && refreshLayout.getVisibility() != View.VISIBLE){
            mPresenter.getSearchHistory();
        }
    }

    @Override
    public void showLoadFailed() {
        if(refreshLayout != null){
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            refreshLayout.setVisibility(View.GONE);
        }
        if(llSearchHistory != null){
            llSearchHistory.setVisibility(View.GONE);
        }

        if(pageStatusView != null){
            pageStatusView.setVisibility(View.VISIBLE);
            pageStatusView.showErrorContent();
        }
    }

    @Override
    public void showNoData() {
        if(refreshLayout != null){
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            refreshLayout.setVisibility(View.GONE);
        }
        if(llSearchHistory != null){
            llSearchHistory.setVisibility(View.GONE);
        }

        if(pageStatusView != null){
            pageStatusView.setVisibility(View.VISIBLE);
            pageStatusView.showEmptyContent();
        }
    }

    @Override
    public void showNoNetWork() {
        if(refreshLayout != null){
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            refreshLayout.setVisibility(View.GONE);
        }
        if(llSearchHistory != null){
            llSearchHistory.setVisibility(View.GONE);
        }

        if(pageStatusView != null){
            pageStatusView.setVisibility(View.VISIBLE);
            pageStatusView.showNoNetworkContent();
        }
    }

    @Override
    public void showSearchHistoryView(List<HomeSearchHistoryItemModel> a_searchHistoryItemModels) {
        refreshLayout.setVisibility(View.GONE);
        pageStatusView.setVisibility(View.GONE);

        if(a_searchHistoryItemModels == null || a_searchHistoryItemModels.size() == 0){
            llSearchHistory.setVisibility(View.GONE);
        }else {
            llSearchHistory.setVisibility(View.VISIBLE);
            if(historyAdapter == null){
                historyAdapter = new HomeSearchHistoryAdapter(this,a_searchHistoryItemModels);
                rvHistoryList.setAdapter(historyAdapter);
            }else {
                historyAdapter.refreshAdapter(a_searchHistoryItemModels);
            }

            historyAdapter.setOnItemOnClickListener(new HomeSearchHistoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int a_position, HomeSearchHistoryItemModel a_model) {
                    // A tap fills the box, moves the cursor through AppUtils and starts a page-1
                    // search; unlike the keyboard action, it does not add the keyword to history
                    // again.
                    if(a_model != null){
                        inputKey = a_model.title ;
                        etSearch.setText(inputKey);
                        AppUtils.setCursorPosition(etSearch);
                        mCurrentPage = 1 ;
                        if(mPresenter != null){
                            mPresenter.doRequestSearchResult(mCurrentPage,inputKey);
                        }
                    }
                }

                @Override
                public void onItemDelete(int a_position, HomeSearchHistoryItemModel a_model) {
                    if(a_searchHistoryItemModels != null ){
                        // The same index is removed from the local list and passed to the
                        // presenter, so both must hold entries in the same order; the panel hides
                        // once the last entry is gone.
                        a_searchHistoryItemModels.remove(a_position);
                        mPresenter.deleteHistory(a_position);
                        historyAdapter.refreshAdapter(a_searchHistoryItemModels);
                        if(a_searchHistoryItemModels.size() == 0){
                            llSearchHistory.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void showSearchResultView(List<SearchListItemModel> a_searchRsultItemModels,int a_totalPage) {
        // Replaces the results rather than appending to them. Only the total page count comes from
        // here; mCurrentPage is left alone, since every caller sets it to 1 before requesting.
        mTotalPage = a_totalPage ;
        if(pageStatusView != null){
            pageStatusView.setVisibility(View.GONE);
        }
        llSearchHistory.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.finishRefresh();
        // 新的搜索从第一页开始，重置“没有更多数据”
        refreshFooter.setNoMoreData(false);
        // Created lazily on the first result and shared by reference with the adapter, so clearing
        // and refilling it here changes what the adapter shows.
        if(mSearchResultList == null){
            mSearchResultList = new ArrayList<>();
        }
        mSearchResultList.clear();
        // With no results, the result layout is hidden again and the status view is made visible
        // without choosing its content here.
        if(a_searchRsultItemModels == null || a_searchRsultItemModels.size() == 0){
            refreshLayout.setVisibility(View.GONE);
            pageStatusView.setVisibility(View.VISIBLE);
        }else {
            refreshLayout.setVisibility(View.VISIBLE);
            pageStatusView.setVisibility(View.GONE);
            mSearchResultList.addAll(a_searchRsultItemModels);
            if(resultAdapter == null){
                resultAdapter = new HomeSearchListAdapter(this,mSearchResultList);
                rvResultList.setAdapter(resultAdapter);
            }else {
                resultAdapter.refreshAdapter(mSearchResultList);
            }
        }
    }
}
