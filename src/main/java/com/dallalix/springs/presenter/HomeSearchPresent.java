/*
 * Runs a paged title search against the server and keeps a search history in preferences. The
 * history is one JSON object under a fixed preferences file and key; every history method reads
 * it, changes its list, and writes the whole object back, so the stored value is the only state
 * shared between calls. Search results reach the view as a fresh list on the first page or
 * appended on later ones, and the end of results is signalled separately once the current page
 * reaches the total.
 */
package com.dallalix.springs.presenter;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IHomeSearchContract;
import com.dallalix.springs.model.GetSearchListData;
import com.dallalix.springs.model.GetSearchListResponseModel;
import com.dallalix.springs.model.HomeSearchHistoryItemModel;
import com.dallalix.springs.model.HomeSearchHistoryListModel;
import com.dallalix.springs.model.SearchListItemModel;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.CheckNetworkUtils;
import com.dallalix.springs.utils.NetworkUtils;
import com.dallalix.springs.utils.PreferencesUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class HomeSearchPresent extends BasePresenter<IHomeSearchContract.View> implements IHomeSearchContract.Presenter {

    /**
     * Page size sent as the limit parameter on each search request.
     */
    private static final int LIMIT = 15;

    @Override
    public void getSearchHistory() {
        // When no stored object comes back, the view receives a null list rather than an empty
        // one.
        HomeSearchHistoryListModel homeSearchHistoryListModel = (HomeSearchHistoryListModel) PreferencesUtils.getByJson(
                "springs_data","home_search_history", HomeSearchHistoryListModel.class);
        if (mView != null) {
            mView.showSearchHistoryView(homeSearchHistoryListModel==null?null:homeSearchHistoryListModel.historyList);
        }
    }

    @Override
    public void doRequestSearchResult(final int page, String title) {
        if (mView == null) {
            return;
        }
        // Flagging no network does not stop the method; the search request is still sent.
        if(!CheckNetworkUtils.isNetworkAvailable(CustomApplication.getInstance().getContext())){
            mView.showNoNetWork();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", LIMIT);
        params.put("title", title);
        Type type = new TypeToken<GetSearchListResponseModel>() {
        }.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.getSearchResultList.getUrl(), params, type, new NetworkCallback() {
            @Override
            public void onFailure(int code, Exception ex) {
                if (mView != null) {
                    mView.showLoadFailed();
                }
            }
            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    GetSearchListResponseModel responseModel = (GetSearchListResponseModel)data;
                    if (responseModel.code == NetworkStatusCode.SUCCESS.code) {
                        GetSearchListResponseModel.GetSearchListModel searchListModel = responseModel.getData();
                        if (searchListModel == null) {
                            mView.showNoData();
                            return;
                        }
                        GetSearchListData getSearchListData = searchListModel.data;
                        if(getSearchListData == null) {
                            mView.showNoData();
                            return;
                        }
                        List<SearchListItemModel> articleList = getSearchListData.list;
                        // A first or single page replaces the results through
                        // showSearchResultView; a later page is appended, and an empty later page
                        // is read as the end of results.
                        if ((getSearchListData.currPage == 1 || getSearchListData.totalPage == 1)) {
                            if (null != articleList && articleList.size() != 0) {
                                mView.showSearchResultView(articleList, getSearchListData.totalPage);
                            } else {
                                mView.showNoData();
                            }
                        } else {
                            if (null != articleList && articleList.size() != 0) {
                                mView.loadMoreData(getSearchListData.currPage, articleList , getSearchListData.totalPage);
                            } else {
                                mView.noMoreData();
                            }
                        }
                        // This check runs after either branch, so the last page triggers a display
                        // call and noMoreData; e.g. page 2 of 2 with items calls loadMoreData then
                        // noMoreData, and an empty page 2 of 2 calls noMoreData twice.
                        if (getSearchListData.currPage >= getSearchListData.totalPage) {
                            mView.noMoreData();
                        }
                    }else{
                        // Any code other than SUCCESS is shown as a load failure without the
                        // server message.
                        mView.showLoadFailed();
                    }
                }
            }
        });
    }

    @Override
    public void addHistory(HomeSearchHistoryItemModel homeSearchHistoryItemModel) {
        // Moves the entry to the front: an item with the same title is removed first, so titles
        // stay unique and the newest search sits at index 0; e.g. history [b, a, c] plus a gives
        // [a, b, c].
        HomeSearchHistoryListModel homeSearchHistoryListModel =  (HomeSearchHistoryListModel) PreferencesUtils.getByJson(
                "springs_data","home_search_history", HomeSearchHistoryListModel.class);
        if (homeSearchHistoryListModel == null) {
            homeSearchHistoryListModel = new HomeSearchHistoryListModel();
        }
        List<HomeSearchHistoryItemModel> list = homeSearchHistoryListModel.historyList;
        // Only an existing list is changed; with a null historyList the model is saved back
        // without the new entry.
        if (list != null) {
            for (HomeSearchHistoryItemModel itemModel : list) {
                if (homeSearchHistoryItemModel.title.equals(itemModel.title)) {
                    // Breaking right after the removal keeps the for-each iterator from advancing
                    // over the changed list, which would throw ConcurrentModificationException.
                    list.remove(itemModel);
                    break;
                }
            }
            list.add(0,homeSearchHistoryItemModel);
        }
        homeSearchHistoryListModel.historyList = list;
        PreferencesUtils.saveByJson("springs_data","home_search_history", homeSearchHistoryListModel);
    }

    @Override
    public void deleteHistory(int position) {
        // position indexes the stored list, so it must match the order last shown to the view; an
        // index out of range throws from remove.
        HomeSearchHistoryListModel homeSearchHistoryListModel = (HomeSearchHistoryListModel) PreferencesUtils.getByJson(
                "springs_data","home_search_history", HomeSearchHistoryListModel.class);
        if (homeSearchHistoryListModel == null) {
            homeSearchHistoryListModel = new HomeSearchHistoryListModel();
        }
        homeSearchHistoryListModel.historyList.remove(position);
        PreferencesUtils.saveByJson("springs_data","home_search_history", homeSearchHistoryListModel);
    }

    @Override
    public void clearAllSearchHistory() {
        // The view is given the emptied list before the save, so it shows an empty history whether
        // or not the write that follows takes effect.
        HomeSearchHistoryListModel homeSearchHistoryListModel  = (HomeSearchHistoryListModel) PreferencesUtils.getByJson(
                "springs_data","home_search_history", HomeSearchHistoryListModel.class);
        if (homeSearchHistoryListModel == null) {
            homeSearchHistoryListModel = new HomeSearchHistoryListModel();
        }
        homeSearchHistoryListModel.historyList.clear();
        if (mView != null) {
            mView.showSearchHistoryView(homeSearchHistoryListModel.historyList);
        }
        PreferencesUtils.saveByJson("springs_data","home_search_history", homeSearchHistoryListModel);
    }

}
