/*
 * Pairs a view and presenter for a paged article list selected by column id. The presenter fetches
 * pages; the view shows them or the no-more, empty, failure and offline states.
 */
package com.dallalix.springs.contract;

import com.dallalix.springs.base.IBasePresenter;
import com.dallalix.springs.base.IBaseView;
import com.dallalix.springs.model.ArticleListItemModel;

import java.util.List;

public interface IHomeArticleListContract {
    interface View extends IBaseView {
        /**
         * A refresh carries a separate top list alongside the regular items and the total page
         * count.
         */
        void pullRefreshList(int currentPage, List<ArticleListItemModel> topList, List<ArticleListItemModel> list, int totalPage);

        void loadMoreData(int currentPage, List<ArticleListItemModel> list, int totalPage);

        void noMoreData();

        void showLoadFailed();

        void showNoData();

        void showNoNetWork();
    }

    interface Presenter extends IBasePresenter<View> {
        void getArticleList(int columnId, int currentPage);
    }
}
