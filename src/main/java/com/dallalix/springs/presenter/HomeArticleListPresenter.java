/*
 * Fetches one page of articles for a column from the server and routes the outcome to the view: a
 * first or single-page result replaces the list, later pages are appended, and a page past the
 * last signals the end. Each replacing result is also written as JSON to a file named by column id
 * and request language under the external files directory. getCacheArticleList rebuilds the same
 * path to read it back, and showCacheData replays it through the same pullRefreshList call, so the
 * view can show stored content without waiting for a response.
 */
package com.dallalix.springs.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.base.BasePresenter;
import com.dallalix.springs.common.EnumRequestURL;
import com.dallalix.springs.contract.IHomeArticleListContract;
import com.dallalix.springs.model.ArticleListItemModel;
import com.dallalix.springs.model.GetArticleListData;
import com.dallalix.springs.model.GetArticleListResponseModel;
import com.dallalix.springs.model.network.BaseNullParams;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;
import com.dallalix.springs.utils.CheckNetworkUtils;
import com.dallalix.springs.utils.FileUtils;
import com.dallalix.springs.utils.NetworkUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class HomeArticleListPresenter extends BasePresenter<IHomeArticleListContract.View> implements IHomeArticleListContract.Presenter {

    /**
     * Page size sent as the limit parameter on every article request.
     */
    private static final int LIMIT = 15;

    @Override
    public void getArticleList(final int columnId, final int currentPage) {
        if (mView == null) {
            return;
        }
        // Showing the no-network state does not end the method; the request below is still issued
        // and its callbacks still run.
        if(!CheckNetworkUtils.isNetworkAvailable(CustomApplication.getInstance().getContext())){
            mView.showNoNetWork();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("columnId", columnId);
        params.put("page", currentPage);
        params.put("limit", LIMIT);
        // The anonymous TypeToken subclass captures the response type, so the network layer can
        // deserialize into GetArticleListResponseModel and pass it to onSuccess as a plain Object.
        Type type = new TypeToken<GetArticleListResponseModel>() {
        }.getType();
        NetworkUtils.getInstance().getRequest(EnumRequestURL.getArticleList.getUrl(), params, type, new NetworkCallback() {
            @Override
            public void onFailure(int code, Exception ex) {
                mView.showLoadFailed();
            }

            @Override
            public void onSuccess(Object data) {
                Log.i("aa","=====onSuccess==");
                // A null payload leads to no view call at all, so the view keeps whatever state it
                // had.
                if (data != null) {
                    GetArticleListResponseModel responseModel = (GetArticleListResponseModel)data;
                    if (responseModel.code == NetworkStatusCode.SUCCESS.code) {
                        GetArticleListResponseModel.GetArticleListModel articleListModel = responseModel.getData();
                        // The wrapper, its data and its articleList are checked level by level; a
                        // null at any level ends in showNoData.
                        if (articleListModel == null) {
                            mView.showNoData();
                            return;
                        }
                        GetArticleListData getArticleListData = articleListModel.data;
                        if(getArticleListData == null) {
                            mView.showNoData();
                            return;
                        }
                        GetArticleListData.ArticleListModel result = getArticleListData.articleList;
                        if (result == null) {
                            mView.showNoData();
                            return;
                        }
                        List<ArticleListItemModel> articleList = result.list;
                        if ((null != articleList)&& articleList.size()!=0) {
                            // Chooses replace or append: currPage 1 or totalPage 1 refreshes, e.g.
                            // page 1 of 4 refreshes, page 3 of 4 calls loadMoreData, and page 5 of
                            // 4 calls noMoreData.
                            if (result.currPage == 1 || result.totalPage == 1) {
                                mView.pullRefreshList(result.currPage, getArticleListData.topList , result.list, result.totalPage);
                                // Only the refresh branch writes the cache, so the file holds a
                                // first or single page together with its topList.
                                cacheArticleList(columnId, getArticleListData);
                            } else {
                                if (result.currPage > result.totalPage) {
                                    mView.noMoreData();
                                } else {
                                    mView.loadMoreData(result.currPage , result.list, result.totalPage);
                                }
                            }
                        } else {
                            // An empty or null list shows no data on any page, including later
                            // ones.
                            mView.showNoData();
                        }
                    }else{
                        // Any code other than SUCCESS is shown as a load failure; the server
                        // message is not passed on.
                        mView.showLoadFailed();
                    }
                }
            }
        });
    }

    /**
     * Serializes the whole GetArticleListData, topList included, with Gson and overwrites this
     * column's file; every I/O error is printed and swallowed, so a failed write never reaches the
     * caller.
     */
    private void cacheArticleList(int columnId, GetArticleListData data) {
        // 与请求头同一语言
        String languageDesc = new BaseNullParams().getHeaderParams().language;
        String cacheDir = FileUtils.getExternalFileDir(CustomApplication.getInstance().getContext()).getPath() + "/cache_home_page/";
        File cacheDirFile = new File(cacheDir);
        if (!cacheDirFile.exists()) {
            // mkdir creates only this one directory level and its result is not checked; a failure
            // shows up later when the stream cannot be opened.
            cacheDirFile.mkdir();
        }
        String cacheFile = cacheDir + "article_list_" + columnId + "_" + languageDesc + ".txt";
        File file = new File(cacheFile);
        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String str = new Gson().toJson(data);
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try {
            // FileOutputStream is opened without the append flag, so each call truncates the file
            // and replaces the previous cache.
            fos = new FileOutputStream(file);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(str);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer flushes its buffer and closes the wrapped stream, so the later
            // fos.close finds it already closed.
            if(bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the same path cacheArticleList writes to; Gson returns null for null or empty text,
     * in which case this method returns null, and the if/else returns data either way.
     */
    public GetArticleListData getCacheArticleList(int columnId) {
        // 与请求头同一语言
        String languageDesc = new BaseNullParams().getHeaderParams().language;
        String cacheDir = FileUtils.getExternalFileDir(CustomApplication.getInstance().getContext()).getPath() + "/cache_home_page/";
        String cacheFile = cacheDir + "article_list_" + columnId + "_" + languageDesc + ".txt";
        String str = FileUtils.readFileContent(cacheFile);
        GetArticleListData data = new Gson().fromJson(str, GetArticleListData.class);
        if (data == null) {
            return null;
        } else {
            return data;
        }
    }

    /**
     * With no cached data nothing is shown and the view stays as it was; a cached but empty list
     * shows no data.
     */
    public void showCacheData(int columnId) {
        if (mView == null) {
            return;
        }
        
        GetArticleListData getArticleListData = getCacheArticleList(columnId);

        if(getArticleListData != null) {
            GetArticleListData.ArticleListModel result = getArticleListData.articleList;
            if (result == null) {
                mView.showNoData();
                return;
            }
            List<ArticleListItemModel> articleList = result.list;
            if (null == articleList || articleList.size() == 0) {
                mView.showNoData();
                return;
            }
            // only a cached first page is shown
            if (result.currPage != 1 && result.totalPage != 1) {
                return;
            }
            // Passing the cached currPage and totalPage lets the view set up paging as if this
            // response had just arrived.
            mView.pullRefreshList(result.currPage, getArticleListData.topList , result.list, result.totalPage);
        }
    }
}
