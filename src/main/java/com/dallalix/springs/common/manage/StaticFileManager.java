/*
 * Keeps a local copy of the H5 static assets current and serves it to a WebView.
 * doRequestVersionJsonFile fetches a version descriptor. When isUpdateFile finds it newer than
 * static_files/version.json, or no local copy exists, doRequestJsonFile fetches a manifest map,
 * saves it to preferences, and startDownloadFiles downloads each listed URL into
 * static_files_temp. The shared count and downloadFailed fields track the batch; after the last
 * result, downloadAllCallback renames the temp folder to static_files on full success or deletes
 * it. getLocalWebResource later matches request URLs against the saved manifest and streams the
 * cached file.
 */
package com.dallalix.springs.common.manage;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.google.gson.reflect.TypeToken;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.common.StaticFileVersionConfig;
import com.dallalix.springs.model.StaticFileVersionBean;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.utils.AppUtils;
import com.dallalix.springs.utils.FileUtils;
import com.dallalix.springs.utils.NetworkUtils;
import com.dallalix.springs.utils.PreferencesUtils;
import com.dallalix.springs.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5静态资源统一管理类
 * */
public class StaticFileManager {
    /**
     * Lazily created single instance, built under the class lock in getInstance.
     */
    private static StaticFileManager mInstance;
    private static final String TAG = "StaticFileManager";
    /**
     * Downloads started but not yet reported back. It is incremented before each downloadFile call
     * and decremented in either callback, so zero means every queued file has a result.
     */
    private int count=0;
    // 本轮下载是否有文件失败，全部结束后才处理临时目录
    private boolean downloadFailed=false;
    /**
     * Stays -1 until isUpdateFile runs, then holds AppUtils.updateType for "2.0.0" against the
     * server's Android version; it is read through getAppUpdateType.
     */
    private int appUpdateType=-1;

    private StaticFileManager() {
    }

    /**
     * The null check outside the lock avoids locking on every call; the re-check inside stops two
     * threads that both passed the first check from creating two instances.
     */
    public static StaticFileManager getInstance() {
        if (mInstance == null) {
            synchronized (StaticFileManager.class) {
                if (mInstance == null) {
                    mInstance = new StaticFileManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 是否需要更新本地文件
     * */
    private boolean isUpdateFile(StaticFileVersionBean staticFileVersionBean){
        // A null descriptor means no update and writes nothing to preferences.
        if (staticFileVersionBean==null){
            return false;
        }

        //保存服务端返回的安卓版本号
        PreferencesUtils.saveString("springs_data", "static_file_app_version",staticFileVersionBean.getAndroidVersion());
        //判断属于大版本更新还是微升级
        appUpdateType= AppUtils.updateType("2.0.0",staticFileVersionBean.getAndroidVersion());

        // Read from static_files/version.json; null when that file is missing or empty, which is
        // the first-run case.
        StaticFileVersionBean localVersionBean= getLocalVersionBean();
        if (localVersionBean==null){
            //第一次时，还没有本地缓存，肯定要更新
            PreferencesUtils.saveString("springs_data", "static_file_version",staticFileVersionBean.getVersion());
            return true;
        }else{
            String version=staticFileVersionBean.getVersion();

            // Only a positive result of compareVersion(server, local) triggers an update; zero or
            // negative keeps the current files.
            int compareVersion=AppUtils.compareVersion(version,localVersionBean.getVersion());
            if (compareVersion>0){
                //需要重新覆盖本地资源
                PreferencesUtils.saveString("springs_data", "static_file_version",staticFileVersionBean.getVersion());
                return true;
            }else{
                //不需要更新
                return false;
            }
        }
    }

    /**
     * 请求资源版本文件
     * */
    public void doRequestVersionJsonFile(String url){
        // The TypeToken tells NetworkUtils to parse the body as StaticFileVersionBean, which is
        // why onSuccess can cast data to that type.
        Type type = new TypeToken<StaticFileVersionBean>() {
        }.getType();
        NetworkUtils.getInstance().getRequest(url, type, new NetworkCallback() {
            @Override
            public void onFailure(int code, Exception e) {
                Log.i(TAG,"===onFailure===");
            }

            @Override
            public void onSuccess(Object data) {
                StaticFileVersionBean staticFileVersionBean= (StaticFileVersionBean) data;
                if (staticFileVersionBean==null)
                    return;

                Log.i(TAG,"===onSuccess==="+isUpdateFile(staticFileVersionBean));

                // The manifest URL is built from the server_url string resource plus
                // "app/manifest.json", not from the url argument.
                if (isUpdateFile(staticFileVersionBean)){
                    Log.i(TAG,"===staticFileVersionBean==="+staticFileVersionBean.getVersion());
                    doRequestJsonFile(CustomApplication.getInstance().getString(R.string.server_url) + "app/manifest.json");
                }

            }
        });
    }

    /**
     * 请求资源json文件
     * */
    public void doRequestJsonFile(String url){
        // A raw Map type makes the parser return a map; the cast below assumes its values are URL
        // strings.
        Type type = new TypeToken<Map>() {
        }.getType();
        NetworkUtils.getInstance().getRequest(url, type, new NetworkCallback() {
            @Override
            public void onFailure(int code, Exception e) {
                Log.i(TAG,"===onFailure===");
            }

            @Override
            public void onSuccess(Object data) {
                Log.i(TAG,"===onSuccess==="+data.toString());
                Map<String, String> map = (Map<String, String>) data;
                Log.i(TAG,"=====map=="+map.size());
                //保存资源文件地址表
                PreferencesUtils.saveByJson("springs_data", "static_file_map",map);

                //下载资源文件
                startDownloadFiles(map);

            }
        });
    }



    /**
     * Downloads land in this temp folder under the app's external files dir, so a partial batch
     * never overwrites static_files.
     */
    private String getDownloadStaticFilePath(){
        File folder = FileUtils.getExternalFileDir(CustomApplication.getInstance().getContext());
        return folder.getPath() + "/static_files_temp/";
    }

    //自动下载服务器最新的文件
    private void startDownloadFiles(Map<String, String> resultMap){

        if (resultMap==null)
            return;

        String downloadStaticFileDirPath = getDownloadStaticFilePath();
        Collection<String> files = resultMap.values();


        // Only the map values (file URLs) are used; the keys are ignored.
        for (String downFileUrl:files) {
            if (!StringUtil.isNotEmpty(downFileUrl))
                continue;
            Log.d(TAG, "downFileUrl= " + downFileUrl);
            int start = downFileUrl.indexOf("app/")+4;
            int end = downFileUrl.length();
            String temPath = downFileUrl.substring(start, end);

            String downloadFileDirPath;
            if (temPath.contains("/")){
                int lastSlash = temPath.lastIndexOf("/");
                temPath = temPath.substring(0, lastSlash);
                downloadFileDirPath = new StringBuilder().append(downloadStaticFileDirPath).append(temPath).append("/").toString();
            }else{
                //如果不包含，说明直接下载到根目录
                downloadFileDirPath = downloadStaticFileDirPath;
            }

            // After ".." is resolved, a target dir that falls outside the temp folder is skipped.
            // Skipped files are not counted.
            if (!isInsideFolder(downloadStaticFileDirPath, downloadFileDirPath)) {
                Log.d(TAG, "skip download outside folder: " + downFileUrl);
                continue;
            }

            // Incremented before the request so the matching callback's decrement balances it.
            count++;
            NetworkUtils.getInstance().downloadFile(downFileUrl, downloadFileDirPath, new NetworkUtils.DownloadFileCallback() {

                @Override
                public void onFailure(String errorInfo) {
                    count--;
                    // One failure marks the whole batch; onDownloadFinished clears the flag after
                    // reporting.
                    downloadFailed=true;
                    onDownloadFinished();
                }

                @Override
                public void onSuccess(File resultFile) {
                    count--;
                    Log.d(TAG, "count = "+count+", file downloaded "+resultFile.getAbsolutePath());
                    onDownloadFinished();
                }
            });
        }
    }

    //所有文件都有结果后：全部成功才替换本地资源
    private void onDownloadFinished(){
        // Acts only when every counted download has reported. If no file was queued, neither
        // callback fires and this is never reached.
        if (count==0){
            boolean isSuccess=!downloadFailed;
            // Reset so the next batch starts without a stale failure.
            downloadFailed=false;
            if (downloadAllCallback!=null){
                downloadAllCallback.onDownloadAll(isSuccess);
            }
        }
    }

    /**
     * Receives the batch outcome once, when the outstanding count returns to zero.
     */
    public interface OnDownloadAllCallback{
        public void onDownloadAll(boolean isSuccess);
    }

    /**
     * Public, replaceable default handler: success promotes the temp folder to the live folder,
     * failure discards it.
     */
    public OnDownloadAllCallback downloadAllCallback=new OnDownloadAllCallback() {
        @Override
        public void onDownloadAll(boolean isSuccess) {
            if (isSuccess){
                //将文件夹static_files_temp重命名为static_files
                FileUtils.renameFile(getDownloadStaticFilePath(), getStaticFilePath());
                Log.d(TAG, "rename " + getDownloadStaticFilePath() + " to " + getStaticFilePath());
            }else{
                //删除临时下载文件夹
                FileUtils.deleteDirFile(getDownloadStaticFilePath());
            }
        }
    };

    /**
     * 获取静态资源文件缓存路径
     * */
    private String getStaticFilePath(){
        //文件夹根路径
        File folder = FileUtils.getExternalFileDir(CustomApplication.getInstance().getContext());
        // The live folder read by getLocalVersionBean, getLocalStaticFile and getLocalWebResource.
        return folder.getPath() + "/static_files/";
    }

    /**
     * 获取本地资源版本号
     * */
    public StaticFileVersionBean getLocalVersionBean(){
        // version.json sits inside the downloaded asset folder, so the local version changes only
        // when a temp folder is renamed into place.
        String localVersionFilePath = new StringBuilder().append(getStaticFilePath()).append("version.json").toString();
        Log.d(TAG, "localVersionFilePath = " + localVersionFilePath);
        File localVersionFile = new File(localVersionFilePath);
        if (!localVersionFile.exists()){
            Log.d(TAG, "localVersionFile not found ");
            return null;
        }

        String localVersionFileContent = FileUtils.readFileContent(localVersionFilePath);
        if (StringUtil.isEmpty(localVersionFileContent))
            return null;

        Log.d(TAG, "localVersionFileContent = " + localVersionFileContent);

        StaticFileVersionBean localVersionBean = new StaticFileVersionBean();
        // getString throws JSONException on a missing key. Fields set before that key keep their
        // values, later ones stay unset, and the partly filled bean is still returned rather than
        // null.
        try {
            JSONObject obj = new JSONObject(localVersionFileContent);
            localVersionBean.setVersion(obj.getString(StaticFileVersionConfig.version));
            localVersionBean.setAppVersion(obj.getString(StaticFileVersionConfig.appVersion));
            localVersionBean.setAndroidVersion(obj.getString(StaticFileVersionConfig.androidVersion));
            localVersionBean.setIosVersion(obj.getString(StaticFileVersionConfig.iosVersion));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return localVersionBean;
    }

    /**
     * 获取本地资源文件访问地址
     * */
    public String getLocalStaticFile(String url){
        int start = url.indexOf("app/")+4;
        int end = url.length();
        String temPath = url.substring(start, end);
        String resultPath = getStaticFilePath() + temPath;
        Log.i(TAG,"========file=="+resultPath);
        return resultPath;
    }

    /**
     * 获取本地资源返回结果对象
     * */
    public WebResourceResponse getLocalWebResource(Uri url){

        // This is the manifest saved by doRequestJsonFile. Before the first successful manifest
        // fetch it is absent, and the method returns null.
        Map<String, String> map = (Map<String, String>) PreferencesUtils.getByJson("springs_data", "static_file_map", Map.class);
        if (map==null || map.size()<=0)
            return null;

        String matchedUrl="";
        Collection<String> files = map.values();
        // The first manifest value that is a substring of the request URL wins; the map's
        // iteration order decides among several matches.
        for (String fileUrl:files) {
            if (url.toString().contains(fileUrl)) {
                matchedUrl = fileUrl;
                break;
            }
        }
        if (StringUtil.isNotEmpty(matchedUrl)){
            Log.i(TAG,"====22=="+matchedUrl);
            String filePath = getLocalStaticFile(matchedUrl);
            Log.i(TAG,"====33=="+filePath);
            // Refuses any resolved file path outside static_files.
            if (!isInsideFolder(getStaticFilePath(), filePath)) {
                return null;
            }
            try {
                // The MIME type comes from the request path's extension, not from the stored file.
                String mime = getMimeType(url.getPath());
                Log.i(TAG,"====44=="+mime);
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("Access-Control-Allow-Origin", "*");
                headerMap.put("Access-Control-Allow-Headers", "Content-Type");

                // If the file is not on disk yet, for example before the temp folder has been
                // promoted, the catch below returns null.
                return new WebResourceResponse(mime, "utf-8", new FileInputStream(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private boolean isInsideFolder(String basePath, String path) {
        try {
            // The trailing separator on both sides stops a sibling prefix match:
            // "/x/static_files2/" does not start with "/x/static_files/". The base folder itself
            // still counts as inside.
            String base = new File(basePath).getCanonicalPath() + File.separator;
            String target = new File(path).getCanonicalPath() + File.separator;
            return target.startsWith(base);
        } catch (IOException e) {
            // A path that cannot be canonicalized is treated as outside.
            return false;
        }
    }

    private String getMimeType( String fileUrl ) {
        // text/plain is returned for a null path or any extension not listed below.
        String mime = "text/plain";

        if (fileUrl == null) {
            return mime;
        }

        // Lower-casing makes the match case-insensitive, so ".PNG" maps to image/png.
        String lowerCaseUrl=fileUrl.toLowerCase();

        if(lowerCaseUrl.endsWith(".js")){
            mime = "text/javascript";
        }else if(lowerCaseUrl.endsWith(".css")){
            mime = "text/css";
        }else if(lowerCaseUrl.endsWith(".png")){
            mime =  "image/png";
        }else if(lowerCaseUrl.endsWith(".jpg")){
            mime =  "image/jpeg";
        }else if(lowerCaseUrl.endsWith(".gif")){
            mime =  "image/gif";
        }else if(lowerCaseUrl.endsWith(".html")){
            mime =  "text/html";
        }else if(lowerCaseUrl.endsWith(".json")){
            mime =  "application/json";
        }else if(lowerCaseUrl.endsWith(".eot")){
            mime =  "application/vnd.ms-fontobject";
        }else if(lowerCaseUrl.endsWith(".svg")){
            mime =  "image/svg+xml";
        }else if(lowerCaseUrl.endsWith(".ico")){
            mime =  "image/vnd.microsoft.icon";
        }else if(lowerCaseUrl.endsWith(".woff")){
            mime =  "font/woff";
        }else if(lowerCaseUrl.endsWith(".woff2")){
            mime =  "font/woff2";
        }else if(lowerCaseUrl.endsWith(".pdf")){
            mime =  "application/pdf";
        }

        return mime;
    }

    /**
     * Returns -1 if no version check has completed yet.
     */
    public int getAppUpdateType() {
        return appUpdateType;
    }
}
