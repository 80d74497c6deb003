package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;
import com.dallalix.springs.model.ActivityListItemModel;

import java.util.List;

public interface IHomeActivityListContract {
    interface View extends IBaseView {
        void pullRefreshList(int dataSize, List<ActivityListItemModel> oldList, List<ActivityListItemModel> newList, int type);

        void loadMoreData(int dataSize, List<ActivityListItemModel> list, int type);

        void noMoreData();

        void showLoadFailed();

        void showNoData();

        void showNoNetWork();

        void showWebView(String linkedEntityId);
    }

    interface Presenter extends IBasePresenter<View> {
        void getActivityList(int type);

        void getlinkedEntityActivityID(String activityId, int type);
    }
}
