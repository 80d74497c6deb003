package com.dallalix.springs.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import c.b0;
import c.c0;
import c.d0;
import c.d_2;
import c.e;
import c.i0.c_2;
import c.r;
import c.u;
import c.v;
import c.w;
import c.y;
import c.z;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.common.manage.NationalLanguageManager;
import com.dallalix.springs.common.manage.RefreshTokenManager;
import com.dallalix.springs.model.MessageEvent;
import com.dallalix.springs.model.network.BaseNullParams;
import com.dallalix.springs.model.network.BaseRequest;
import com.dallalix.springs.model.network.BaseResponse;
import com.dallalix.springs.model.network.LogInterceptor;
import com.dallalix.springs.model.network.NetworkCallback;
import com.dallalix.springs.model.network.NetworkStatusCode;

import d.h;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络请求处理类，对单例模式的OkHttpClient进行封装
 * 包括请求、文件上传和文件下载
 */

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    private static NetworkUtils instance;

    private static final u JSON = u.b("application/json; charset=utf-8");

    private w mOkHttpClient;

    private Gson mGson;

    // 用于切换到UI线程执行回调和异常提示
    private Handler handler;

    public NetworkUtils() {
        this.mOkHttpClient = new w(new w.b_2());
        w.b_2 builder = new w.b_2(this.mOkHttpClient);
        builder.e.add(new LogInterceptor());
        builder.w_2 = c_2.d("timeout", CONNECT_TIMEOUT, TimeUnit.SECONDS);
        builder.x = c_2.d("timeout", READ_TIMEOUT, TimeUnit.SECONDS);
        builder.y = c_2.d("timeout", WRITE_TIMEOUT, TimeUnit.SECONDS);
        builder.v = true;
        this.mOkHttpClient = new w(builder);
        mGson = new Gson();
        handler = new Handler(Looper.getMainLooper());
    }

    public static NetworkUtils getInstance() {
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                // instance进行二次判断确保一定为null才进行赋实例化对象
                if (instance == null) {
                    instance = new NetworkUtils();
                }
            }
        }
        return instance;
    }

    private boolean checkNetwork() {
        Log.d(TAG, "checkNetwork");

        // 获取语言类型
        String mLang = PreferencesUtils.getString("springs_data", "language_type", "");

        if (CheckNetworkUtils.isNetworkAvailable(CustomApplication.getInstance().getContext())) {
            return true;
        }else {
            String msg;

            if (!StringUtil.isEmpty(mLang)) {
                if ("zh_CN".equals(mLang)) {
                    msg = CustomApplication.getInstance().getContext().getResources().getString(R.string.toast_network_unavailable);
                } else {
                    msg = CustomApplication.getInstance().getContext().getResources().getString(R.string.toast_network_unavailable_en);
                }
            } else {
                //如果尚未设置语言，则跟随系统语言
                if (!"en".equals(NationalLanguageManager.getInstance().getSystemLanguage())) {
                    msg = CustomApplication.getInstance().getContext().getResources().getString(R.string.toast_network_unavailable);
                } else {
                    msg = CustomApplication.getInstance().getContext().getResources().getString(R.string.toast_network_unavailable_en);
                }
            }
            Log.w(TAG, "checkNetwork with error: " + msg);
            Toast.makeText(CustomApplication.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new MessageEvent("networkException"));
        }

        return false;
    }

    public boolean onlyCheckNetwork() {

        if (CheckNetworkUtils.isNetworkAvailable(CustomApplication.getInstance().getContext())) {
            return true;
        } else {
            EventBus.getDefault().post(new MessageEvent("networkException"));
        }

        return false;
    }

    /**
     * 构造请求
     *
     * @param httpMethodType 请求方式
     */
    private z buildRequest(String url,
                                           BaseRequest request,
                                           HttpMethodType httpMethodType) {
        z.a_2 requestBuilder = new z.a_2();
        requestBuilder.e(url);

        if (request == null) {
            request = new BaseNullParams();
        }
        requestBuilder.a("Accept-Language", request.getHeaderParams().language);
        requestBuilder.a("Accept-Side", request.getHeaderParams().side);
        requestBuilder.a("Accept-SystemSide", request.getHeaderParams().systemSide);
        requestBuilder.a("onetimeToken", request.getHeaderParams().onetimeToken);
        requestBuilder.a("token", request.getHeaderParams().token);
        requestBuilder.a("userCurrentIdType", request.getHeaderParams().userCurrentIdType);

        if (httpMethodType == HttpMethodType.GET) {
            requestBuilder.d("GET", null);
        } else if (httpMethodType == HttpMethodType.PUT) {
            Log.d(TAG, "PUT BODY: " + mGson.toJson(request));
            requestBuilder.d("PUT", c0.c(JSON, mGson.toJson(request)));
        } else if (httpMethodType == HttpMethodType.POST) {
            Log.d(TAG, "POST BODY: " + mGson.toJson(request));
            requestBuilder.d("POST", c0.c(JSON, mGson.toJson(request)));
        }
        return requestBuilder.b();
    }


    /**
     * 转换为GET请求的URL
     */
    private String getGetRequestParams(String url, Map<String, Object> params, boolean urlHasQuestion) {
        Iterator iterator = params.keySet().iterator();
        Iterator iterator2 = params.values().iterator();
        StringBuffer paramStr = new StringBuffer();
        if (urlHasQuestion) {
            paramStr.append("?");
        } else {
            paramStr.append("&");
        }
        for (int i = 0; i < params.size(); i++) {
            String value = null;
            try {
                value = URLEncoder.encode(iterator2.next().toString(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            paramStr.append(((String)iterator.next()) + "=" + value);
            if (i != params.size() -1) {
                paramStr.append("&");
            }
        }
        return url + paramStr.toString();
    }

    /**
     * 异步请求（GET无参数）
     */
    public void getRequest(String url,
                           Type type,
                           NetworkCallback callBack) {
        if (!checkNetwork()) {
            return;
        }
        Log.d(TAG, "GET URL: " + url);
        z httpRequest = buildRequest(url, null, HttpMethodType.GET);
        doRequest(httpRequest, type, callBack);
    }

    /**
     * 异步请求（GET有参数）
     */
    public void getRequest(String url,
                           Map<String, Object> params,
                           Type type,
                           NetworkCallback callBack) {
        if (!checkNetwork()) {
            return;
        }
        String urlParam = getGetRequestParams(url, params, true);
        Log.d(TAG, "GET URL: " + urlParam);
        z httpRequest = buildRequest(urlParam, null, HttpMethodType.GET);
        doRequest(httpRequest, type, callBack);
    }

    /**
     * 异步put请求
     */
    public void putRequest(String url,
                           BaseRequest request,
                           Type type,
                           NetworkCallback callBack) {
        if (!checkNetwork()) {
            return;
        }
        Log.d(TAG, "PUT URL: " + url);
        z httpRequest = buildRequest(url, request, HttpMethodType.PUT);
        Log.d(TAG, "PUT PARAMS: " + mGson.toJson(request));
        doRequest(httpRequest, type, callBack);
    }

    /**
     * 异步POST请求
     */
    public void postRequest(String url,
                            BaseRequest request,
                            Type type,
                            NetworkCallback callBack) {
        if (!checkNetwork()) {
            return;
        }
        Log.d(TAG, "POST URL: " + url);
        z httpRequest = buildRequest(url, request, HttpMethodType.POST);
        Log.d(TAG, "POST PARAMS: " + mGson.toJson(request));
        doRequest(httpRequest, type, callBack);
    }

    /**
     * 文件上传
     */
    public void uploadFile(String url,
                           File file,
                           final UploadFileCallback callback) {
        String fileName = file.getName();
        Log.d(TAG, "fileName: " + fileName);
        String mineType = "application/octet-stream";
        b0 fileBody = new b0(u.b(mineType), file);
        h boundary = h.d(UUID.randomUUID().toString());
        u multipartType = v.b;
        Objects.requireNonNull(multipartType, "type == null");
        if (!multipartType.d.equals("multipart")) {
            throw new IllegalArgumentException("multipart != " + multipartType);
        }
        // 构造表单字段 file 的 Content-Disposition 头
        StringBuilder disposition = new StringBuilder("form-data; name=");
        v.e(disposition, "file");
        if (fileName != null) {
            disposition.append("; filename=");
            v.e(disposition, fileName);
        }
        String[] headerPairs = new String[]{"Content-Disposition", disposition.toString()};
        for (int i = 0; i < headerPairs.length; i++) {
            if (headerPairs[i] == null) {
                throw new IllegalArgumentException("Headers cannot be null");
            }
            headerPairs[i] = headerPairs[i].trim();
        }
        for (int i = 0; i < headerPairs.length; i += 2) {
            String headerName = headerPairs[i];
            String headerValue = headerPairs[i + 1];
            if (headerName.length() == 0 || headerName.indexOf(0) != -1 || headerValue.indexOf(0) != -1) {
                throw new IllegalArgumentException("Unexpected header: " + headerName + ": " + headerValue);
            }
        }
        r partHeaders = new r(headerPairs);
        if (partHeaders.a("Content-Type") != null) {
            throw new IllegalArgumentException("Unexpected header: Content-Type");
        }
        if (partHeaders.a("Content-Length") != null) {
            throw new IllegalArgumentException("Unexpected header: Content-Length");
        }
        ArrayList<v.a_2> parts = new ArrayList<>();
        parts.add(new v.a_2(partHeaders, fileBody));
        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        v multipartBody = new v(boundary, multipartType, parts);
        z.a_2 requestBuilder = new z.a_2();
        requestBuilder.e(url);
        requestBuilder.d("POST", multipartBody);

        z httpRequest = requestBuilder.b();
        d_2 call = mOkHttpClient.a(httpRequest);
        e uploadCallback = new e() {
            @Override
            public void onFailure(d_2 call, IOException e) {
                Log.e(TAG, "upload file failed", e);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onResponse(d_2 call, d0 response) throws IOException {
                Log.d(TAG, "upload file successful");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (response.e()) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    }
                });
            }
        };
        ((y) call).a(uploadCallback);
    }

    /**
     * 下载文件
     */
    public void downloadFile(final String url,
                             final String cacheDir,
                             final DownloadFileCallback callback) {
        if (!checkNetwork()) {
            return;
        }
        final String path = cacheDir;
        Log.d("NetworkUtils", "trying to download file: " + url + " to: " + path);
        z httpRequest = buildRequest(url, null, HttpMethodType.GET);
        d_2 call = mOkHttpClient.a(httpRequest);
        e downloadCallback = new e() {
            @Override
            public void onFailure(d_2 call, final IOException e) {
                Log.e(TAG, "文件下载失败", e);
                File file = FileUtils.getCacheFileByUrl(cacheDir, url);
                if (file.exists()) {
                    Log.e(TAG, "删除下载失败文件");
                    file.delete();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(d_2 call, d0 response) throws IOException {
                Log.d(TAG, "下载文件-->onResponse");
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                File fileN = null;
                try {
                    is = response.g.g().D();
                    response.g.c();
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();
                        Log.d(TAG, "创建缓存目录： " + file.toString());
                    }
                    fileN = FileUtils.getCacheFileByUrl(cacheDir, url);

                    Log.d(TAG, "创建缓存文件： " + fileN.toString());
                    if (!fileN.exists()) {
                        fileN.createNewFile();
                    }

                    fos = new FileOutputStream(fileN);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    Log.d(TAG, "文件下载成功,准备展示文件。");
                    fos.flush();
                    final File finalFileN = fileN;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(finalFileN);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "文件下载异常", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ise) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ose) {
                        }
                    }
                }
            }
        };
        ((y) call).a(downloadCallback);
    }

    /**
     * 执行请求
     */
    private void doRequest(z httpRequest, final Type type, final NetworkCallback callBack) {
        if (httpRequest == null) {
            return;
        }
        final URL url;
        try {
            url = new URL(httpRequest.a_5.j);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        final String requestUrl = url.toString();
        d_2 call = mOkHttpClient.a(httpRequest);
        e exeCallback = new e() {
            @Override
            public void onFailure(d_2 call, final IOException e) {
                if (e != null) {
                    Log.e(TAG, "Exception", e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        serviceException();
                    }
                });
            }

            @Override
            public void onResponse(d_2 call, d0 response) throws IOException {
                final String responseStr = response.g.j();
                Log.d(TAG, "Response: " + responseStr + ", successful = " + response.e());
                if (response.e()) {
                    try {
                        // 版本监测和android升级检测接口这两个网络请求，并不遵循原有的gson返回格式检验
                        if (requestUrl.contains("version.json") || requestUrl.contains("manifest.json")) {
                            final Object responseObj = mGson.fromJson(responseStr, type);
                            callBackSuccess(callBack, responseObj);
                            return;
                        }

                        final BaseResponse baseResponse = mGson.fromJson(responseStr, type);

                        // 是否token失效
                        if (baseResponse.code == NetworkStatusCode.LOGIN_TIMEOUT.code ||
                                baseResponse.code == NetworkStatusCode.TOKEN_INVALID.code) {
                            RefreshTokenManager.getInstance().doVerifyBindDevice();
                            callBackFailure(callBack, response.c_4, new Exception("token失效，请刷新"));
                            return;
                        }else if (baseResponse.code == NetworkStatusCode.TOKEN_NULL.code ||
                                baseResponse.code == NetworkStatusCode.IDENTITY_TYPE_CHANGED.code) {
                            EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
                            return;
                        }

                        callBackSuccess(callBack, baseResponse);
                    } catch (JsonParseException e) {
                        callBackFailure(callBack, response.c_4, e);
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            serviceException();
                        }
                    });
                }
            }
        };
        ((y) call).a(exeCallback);
    }

    private void callBackFailure(final NetworkCallback callBack, final int code, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(code, e);
            }
        });
    }

    private void callBackSuccess(final NetworkCallback callBack, final Object obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(obj);
            }
        });
    }

    private void serviceException() {

        String msg;

        // 获取语言类型
        String mLang = PreferencesUtils.getString("springs_data", "language_type", "");

        if (!StringUtil.isEmpty(mLang)) {
            if ("zh_CN".equals(mLang)) {
                msg = CustomApplication.getInstance().getContext().getResources().getString(R.string.toast_service_exception);
            } else {
                msg = CustomApplication.getInstance().getContext().getResources().getString(R.string.toast_service_exception_en);
            }
        } else {
            //如果尚未设置语言，则跟随系统语言
            if (!"en".equals(NationalLanguageManager.getInstance().getSystemLanguage())) {
                msg = CustomApplication.getInstance().getContext().getResources().getString(R.string.toast_service_exception);
            } else {
                msg = CustomApplication.getInstance().getContext().getResources().getString(R.string.toast_service_exception_en);
            }
        }

        Toast.makeText(CustomApplication.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new MessageEvent("networkException"));
    }

    // 请求类型
    public enum HttpMethodType {
        GET, POST, PUT
    }

    private static final long CONNECT_TIMEOUT = 10;

    private static final long READ_TIMEOUT = 10;

    private static final long WRITE_TIMEOUT = 30;

    // 文件下载的回调
    public interface DownloadFileCallback {
        void onSuccess(File responseFile);
        void onFailure(String msg);
    }

    // 文件上传的基本回调
    public interface UploadFileCallback {
        void onSuccess();
        void onFailure();
    }
}
