/*
 * Pairs a search view and presenter. The presenter runs paged title searches and manages the
 * search history: load, add, delete by position and clear all. The view shows results, history,
 * appended pages, or the empty, failure and offline states.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;
import com.dallalix.springs.model.HomeSearchHistoryItemModel;
import com.dallalix.springs.model.SearchListItemModel;

import java.util.List;

public interface IHomeSearchContract {
    interface View extends IBaseView {
        void showSearchResultView(List<SearchListItemModel> list, int totalPage);

        void showSearchHistoryView(List<HomeSearchHistoryItemModel> list);

        void loadMoreData(int currentPage, List<SearchListItemModel> list, int totalPage);

        void noMoreData();

        void showLoadFailed();

        void showNoData();

        void showNoNetWork();
    }

    interface Presenter extends IBasePresenter<View> {

        void doRequestSearchResult(int page, String title);

        void getSearchHistory();

        /**
         * History entries are removed by list position, not by item.
         */
        void deleteHistory(int position);

        void clearAllSearchHistory();

        void addHistory(HomeSearchHistoryItemModel historyItemModel);
    }
}
