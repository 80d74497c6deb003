package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;
import com.dallalix.springs.model.ArticleListItemModel;

import java.util.List;

public interface IHomeArticleListContract {
    interface View extends IBaseView {
        void pullRefreshList(int dataSize, List<ArticleListItemModel> oldList, List<ArticleListItemModel> newList, int type);

        void loadMoreData(int dataSize, List<ArticleListItemModel> list, int type);

        void noMoreData();

        void showLoadFailed();

        void showNoData();

        void showNoNetWork();
    }

    interface Presenter extends IBasePresenter<View> {
        void getArticleList(int type, int flag);
    }
}
