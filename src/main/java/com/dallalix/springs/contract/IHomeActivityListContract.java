/*
 * Declares the view and presenter pair for a paged activity list. The presenter loads pages by
 * number and resolves an activity to a linked entity id; the view receives refreshed or appended
 * pages, empty and error states, and a request to open a web view.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;
import com.dallalix.springs.model.ActivityListItemModel;

import java.util.List;

public interface IHomeActivityListContract {
    interface View extends IBaseView {
        /**
         * A refresh carries a separate top list alongside the page items, plus the total page
         * count.
         */
        void pullRefreshList(int currentPage, List<ActivityListItemModel> topList, List<ActivityListItemModel> list, int totalPage);

        void loadMoreData(int currentPage, List<ActivityListItemModel> list, int totalPage);

        void noMoreData();

        void showLoadFailed();

        void showNoData();

        void showNoNetWork();

        void showWebView(String linkedEntityId);
    }

    interface Presenter extends IBasePresenter<View> {
        void getActivityList(int currentPage);

        void getlinkedEntityActivityID(String activityId, int type);
    }
}
