/*
 * Loads the home page activity list page by page and mirrors the first page into a per-language
 * cache file. getActivityList sends the page number and a fixed limit. It then routes the response
 * to the view as a full refresh, an appended page, no more data, no data, or a load failure; only
 * the refresh case writes the cache. showCacheData reads that file back so the first page can be
 * shown from disk. getlinkedEntityActivityID separately asks for the activity ID tied to a linked
 * entity and opens it in a web view.
 */
package com.dallalix.springs.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IHomeActivityListContract;
import com.dallalix.springs.model.ActivityListItemModel;
import com.dallalix.springs.model.GetActivityListData;
import com.dallalix.springs.model.GetActivityListResponseModel;
import com.dallalix.springs.model.GetlinkedEntityActivityIDResponseModel;
import com.dallalix.springs.model.LinkedEntityActivityIDData;
import com.dallalix.springs.model.network.BaseNullParams;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.CheckNetworkUtils;
import com.dallalix.springs.utils.FileUtils;
import com.dallalix.springs.utils.NetworkUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 首页活动列表 presenter
 */
public class HomeActivityListPresenter extends BasePresenter<IHomeActivityListContract.View> implements IHomeActivityListContract.Presenter {

    /**
     * Page size sent as limit on every request.
     */
    private static final int LIMIT = 15;

    @Override
    public void getActivityList(final int currentPage) {
        if (mView == null) {
            return;
        }
        // The no-network state is shown, but the method does not return, so the request below is
        // still sent.
        if (!CheckNetworkUtils.isNetworkAvailable(CustomApplication.getInstance().getContext())) {
            mView.showNoNetWork();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", currentPage);
        params.put("limit", LIMIT);
        Type type = new TypeToken<GetActivityListResponseModel>() {
        }.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.getActivityList.getUrl(), params, type, new NetworkCallback() {
            @Override
            public void onFailure(int code, Exception ex) {
                mView.showLoadFailed();
            }

            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    return;
                }
                GetActivityListResponseModel responseModel = (GetActivityListResponseModel) data;
                // A non-success code is treated as a failure, not as an empty list.
                if (responseModel.code != NetworkStatusCode.SUCCESS.code) {
                    mView.showLoadFailed();
                    return;
                }
                GetActivityListResponseModel.GetActivityListModel activityListModel = responseModel.getData();
                if (activityListModel == null || activityListModel.data == null) {
                    mView.showNoData();
                    return;
                }
                GetActivityListData result = activityListModel.data;
                List<ActivityListItemModel> activityList = result.list;
                if (activityList != null && activityList.size() != 0) {
                    // Example with totalPage 3: currPage 1 refreshes the list and rewrites the
                    // cache, currPage 2 or 3 appends, and currPage 4 reports no more data. A
                    // single-page result always refreshes. An empty list on any page goes to
                    // showNoData instead.
                    if (result.currPage == 1 || result.totalPage == 1) {
                        mView.pullRefreshList(result.currPage, result.topList, result.list, result.totalPage);
                        cacheActivityList(result);
                    } else if (result.currPage > result.totalPage) {
                        mView.noMoreData();
                    } else {
                        mView.loadMoreData(result.currPage, result.list, result.totalPage);
                    }
                } else {
                    mView.showNoData();
                }
            }
        });
    }

    @Override
    public void getlinkedEntityActivityID(String activityId, int type) {
        if (mView == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("linkedEntityId", activityId);
        params.put("linkedEntityType", type);
        Type resType = new TypeToken<GetlinkedEntityActivityIDResponseModel>() {
        }.getType();
        // Failures are ignored, and a response without data leaves the view unchanged.
        NetworkUtils.getInstance().getRequest(EnumRequestURL.getLiveBroadcastEvent.getUrl(), params, resType, new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    return;
                }
                LinkedEntityActivityIDData data = ((GetlinkedEntityActivityIDResponseModel) result).getData();
                if (data != null) {
                    mView.showWebView(data.id);
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
            }
        });
    }

    // 缓存文件：cache_home_page/activity_list_<语言>.txt
    private String getCacheFile() {
        String languageDesc = new BaseNullParams().getHeaderParams().language; // 与请求头同一语言
        String cacheDir = FileUtils.getExternalFileDir(CustomApplication.getInstance().getContext()).getPath() + "/cache_home_page/";
        return cacheDir + "activity_list_" + languageDesc + ".txt";
    }

    private void cacheActivityList(GetActivityListData data) {
        File file = new File(getCacheFile());
        // mkdir creates only the cache_home_page level, so the external files directory must
        // already exist; an existing folder is fine.
        file.getParentFile().mkdir();
        // The file is overwritten on each first-page load; write failures are only printed and do
        // not affect what the view was shown.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(new Gson().toJson(data));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public GetActivityListData getCacheActivityList() {
        String str = FileUtils.readFileContent(getCacheFile());
        // Gson returns null for null or empty text, which showCacheData treats as no cache.
        return new Gson().fromJson(str, GetActivityListData.class);
    }

    public void showCacheData() {
        if (mView == null) {
            return;
        }
        GetActivityListData result = getCacheActivityList();
        if (result == null) {
            return;
        }
        // An empty cached list shows the no-data state rather than nothing.
        if (result.list == null || result.list.size() == 0) {
            mView.showNoData();
            return;
        }
        // only a cached first page is shown
        if (result.currPage != 1 && result.totalPage != 1) {
            return;
        }
        mView.pullRefreshList(result.currPage, result.topList, result.list, result.totalPage);
    }
}
