/*
 * Wraps one shared OkHttpClient to send asynchronous JSON GET, PUT and POST requests, multipart
 * file uploads, and file downloads into a cache directory. Most public entry points first run
 * checkNetwork, which shows a localized toast and posts a "networkException" event when offline.
 * They then use buildRequest to attach header fields taken from the request object, and hand the
 * call to doRequest. OkHttp delivers results on its worker threads, and a Handler bound to the
 * main looper moves callbacks and service-error toasts onto the UI thread. doRequest parses the
 * body with Gson into the caller's Type, handles token-related status codes specially, and reports
 * through NetworkCallback.
 */
package com.dallalix.springs.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络请求处理类，对单例模式的OkHttpClient进行封装
 * 包括请求、文件上传和文件下载
 */

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * Volatile is required for the double-checked locking in getInstance, so other threads never
     * see a reference to a half-constructed object.
     */
    private static volatile NetworkUtils instance;

    /**
     * Content type for the PUT and POST bodies that Gson produces from the request object.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every call from this instance, so all requests reuse the same connection pool and
     * timeout settings.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Serializes request objects into bodies and parses response text into the Type the caller
     * supplies.
     */
    private Gson mGson;

    // 用于切换到UI线程执行回调和异常提示
    private Handler handler;

    /**
     * A plain client is created only so newBuilder can derive the configured one, which then
     * replaces it. The timeouts are in seconds: 10 for connect, 10 for read and 30 for write.
     * Binding the Handler to the main looper lets the constructor run on any thread.
     */
    public NetworkUtils() {
        this.mOkHttpClient = new OkHttpClient();
        OkHttpClient.Builder builder = this.mOkHttpClient.newBuilder();
        builder.addInterceptor(new LogInterceptor());
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        this.mOkHttpClient = builder.build();
        mGson = new Gson();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The outer null check avoids taking the lock on every call once the instance exists.
     */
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

    /**
     * Returns true when the device is online. Otherwise it picks the message language as follows:
     * a stored "zh_CN" gives the Chinese string, and any other non-empty value gives the _en
     * string. If nothing is stored, a system language of "en" gives English and any other system
     * language gives Chinese. The toast is shown on the calling thread, not through the handler.
     */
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
            // Listeners on the default EventBus get the same "networkException" event that
            // serviceException posts.
            EventBus.getDefault().post(new MessageEvent("networkException"));
        }

        return false;
    }

    /**
     * Same connectivity test as checkNetwork, but it shows no toast and reads no language setting.
     */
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
    private Request buildRequest(String url,
                                           BaseRequest request,
                                           HttpMethodType httpMethodType) {
        // Shared by the JSON methods and downloadFile; uploadFile builds its own request and so
        // sends none of these headers.
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // A null request is replaced so the headers can still be read from getHeaderParams. Every
        // GET path passes null, so GETs always carry these default header values.
        if (request == null) {
            request = new BaseNullParams();
        }
        // OkHttp rejects null header values, so all six header-param fields must be non-null.
        requestBuilder.addHeader("Accept-Language", request.getHeaderParams().language);
        requestBuilder.addHeader("Accept-Side", request.getHeaderParams().side);
        requestBuilder.addHeader("Accept-SystemSide", request.getHeaderParams().systemSide);
        requestBuilder.addHeader("onetimeToken", request.getHeaderParams().onetimeToken);
        requestBuilder.addHeader("token", request.getHeaderParams().token);
        requestBuilder.addHeader("userCurrentIdType", request.getHeaderParams().userCurrentIdType);

        // GET has no body. PUT and POST both send the whole request object as JSON. Any other enum
        // value would leave the builder's default method in place.
        if (httpMethodType == HttpMethodType.GET) {
            requestBuilder.method("GET", null);
        } else if (httpMethodType == HttpMethodType.PUT) {
            Log.d(TAG, "PUT BODY: " + mGson.toJson(request));
            requestBuilder.method("PUT", RequestBody.create(JSON, mGson.toJson(request)));
        } else if (httpMethodType == HttpMethodType.POST) {
            Log.d(TAG, "POST BODY: " + mGson.toJson(request));
            requestBuilder.method("POST", RequestBody.create(JSON, mGson.toJson(request)));
        }
        return requestBuilder.build();
    }


    /**
     * 转换为GET请求的URL
     */
    private String getGetRequestParams(String url, Map<String, Object> params, boolean urlHasQuestion) {
        // Uses parallel iterators over keys and values. The pairs stay aligned because both views
        // of the same unmodified map walk its entries in the same order.
        Iterator keyIterator = params.keySet().iterator();
        Iterator valueIterator = params.values().iterator();
        StringBuffer paramStr = new StringBuffer();
        if (urlHasQuestion) {
            paramStr.append("?");
        } else {
            paramStr.append("&");
        }
        for (int i = 0; i < params.size(); i++) {
            String value = null;
            try {
                Object param = valueIterator.next();
                // A null value is encoded as an empty string, giving "key=". Keys are appended
                // without encoding.
                value = URLEncoder.encode(param == null ? "" : param.toString(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            paramStr.append(((String)keyIterator.next()) + "=" + value);
            // The separator goes between pairs only, so no "&" follows the last pair.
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
        // When offline, this returns without ever invoking callBack. The caller learns of the
        // failure only through the toast and the "networkException" event.
        if (!checkNetwork()) {
            return;
        }
        Log.d(TAG, "GET URL: " + url);
        Request httpRequest = buildRequest(url, null, HttpMethodType.GET);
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
        // Always passes true, so the URL given must not already contain a query string.
        String urlParam = getGetRequestParams(url, params, true);
        Log.d(TAG, "GET URL: " + urlParam);
        Request httpRequest = buildRequest(urlParam, null, HttpMethodType.GET);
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
        Request httpRequest = buildRequest(url, request, HttpMethodType.PUT);
        // The request is serialized once more here, only for logging.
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
        Request httpRequest = buildRequest(url, request, HttpMethodType.POST);
        Log.d(TAG, "POST PARAMS: " + mGson.toJson(request));
        doRequest(httpRequest, type, callBack);
    }

    /**
     * 文件上传
     */
    public void uploadFile(String url,
                           File file,
                           final UploadFileCallback callback) {
        // Unlike the other public methods, this one skips checkNetwork, so being offline shows up
        // as an onFailure call.
        String fileName = file.getName();
        Log.d(TAG, "fileName: " + fileName);
        String mineType = "application/octet-stream";
        // The file is sent as octet-stream under the form field "file", with its own name as the
        // part's filename.
        RequestBody fileBody = RequestBody.create(MediaType.parse(mineType), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, fileBody)
                .build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", multipartBody);

        Request httpRequest = requestBuilder.build();
        Call call = mOkHttpClient.newCall(httpRequest);
        Callback uploadCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread; the handler moves the callback to the main
                // thread.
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
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "upload file successful");
                // The status is read before close so the connection can be released right away.
                // Any status outside 200–299 is reported as onFailure.
                final boolean isSuccessful = response.isSuccessful();
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (isSuccessful) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    }
                });
            }
        };
        call.enqueue(uploadCallback);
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
        Log.d("NetworkUtils", "trying to download file: " + url + " to: " + cacheDir);
        // Download requests carry the default header values, because no request object is passed.
        Request httpRequest = buildRequest(url, null, HttpMethodType.GET);
        Call call = mOkHttpClient.newCall(httpRequest);
        Callback downloadCallback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e(TAG, "文件下载失败", e);
                // Also reached from onResponse, for error statuses and copy exceptions. It deletes
                // any partly written file so a truncated copy is not left under the URL's cache
                // path.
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
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "下载文件-->onResponse");
                if (!response.isSuccessful()) {
                    // 错误状态（如404）的内容不是要下载的文件
                    response.close();
                    // The status code is still readable after close. The resulting message, for
                    // example "HTTP 404", reaches DownloadFileCallback.onFailure.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                InputStream is = null;
                // The body is copied in 2048-byte chunks until read returns -1.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                File cacheFile = null;
                try {
                    is = response.body().byteStream();
                    response.body().contentLength();
                    // Creates the cache directory and any missing parents before the file is
                    // created.
                    File file = new File(cacheDir);
                    if (!file.exists()) {
                        file.mkdirs();
                        Log.d(TAG, "创建缓存目录： " + file.toString());
                    }
                    // Uses the same cacheDir-and-url mapping as onFailure, so cleanup targets this
                    // exact file.
                    cacheFile = FileUtils.getCacheFileByUrl(cacheDir, url);

                    Log.d(TAG, "创建缓存文件： " + cacheFile.toString());
                    if (!cacheFile.exists()) {
                        cacheFile.createNewFile();
                    }

                    // FileOutputStream truncates an existing file, so a leftover copy is
                    // overwritten rather than appended to.
                    fos = new FileOutputStream(cacheFile);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    Log.d(TAG, "文件下载成功,准备展示文件。");
                    fos.flush();
                    // The anonymous Runnable needs an effectively final copy of cacheFile.
                    final File finalCacheFile = cacheFile;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(finalCacheFile);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "文件下载异常", e);
                    // Non-IO exceptions are wrapped so the same onFailure path deletes the file
                    // and reports the message.
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                } finally {
                    // Both streams are closed on every path, and errors while closing are ignored.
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
        call.enqueue(downloadCallback);
    }

    /**
     * 执行请求
     */
    private void doRequest(Request httpRequest, final Type type, final NetworkCallback callBack) {
        if (httpRequest == null) {
            return;
        }
        final URL url;
        try {
            // The URL is parsed and turned back into a string so the endpoint checks in onResponse
            // can match on it.
            url = new URL(httpRequest.url().toString());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        final String requestUrl = url.toString();
        Call call = mOkHttpClient.newCall(httpRequest);
        Callback exeCallback = new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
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
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the body cannot be read a second
                // time.
                final String responseStr = response.body().string();
                Log.d(TAG, "Response: " + responseStr + ", successful = " + response.isSuccessful());
                if (response.isSuccessful()) {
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
                            callBackFailure(callBack, response.code(), new Exception("token失效，请刷新"));
                            return;
                        }else if (baseResponse.code == NetworkStatusCode.TOKEN_NULL.code ||
                                baseResponse.code == NetworkStatusCode.IDENTITY_TYPE_CHANGED.code) {
                            // For a null token or a changed identity type, only the "JumpToLogin"
                            // event is posted, and callBack is never invoked.
                            EventBus.getDefault().post(new MessageEvent("JumpToLogin"));
                            return;
                        }

                        // Every other business code, error codes included, goes to onSuccess, so
                        // callers must check baseResponse.code themselves.
                        callBackSuccess(callBack, baseResponse);
                    } catch (JsonParseException e) {
                        // Malformed JSON is reported to the caller together with the HTTP status
                        // code.
                        callBackFailure(callBack, response.code(), e);
                    }
                } else {
                    // Non-2xx statuses, like transport failures, only show the service toast and
                    // post the event; callBack is not called.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            serviceException();
                        }
                    });
                }
            }
        };
        call.enqueue(exeCallback);
    }

    /**
     * callBack is dereferenced on the main thread without a null check, so every JSON request
     * needs a non-null callback.
     */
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

    /**
     * Uses the same language selection as checkNetwork but with the service-exception strings. It
     * is always reached through the handler, so it runs on the main thread.
     */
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
        /**
         * buildRequest maps each constant to the matching HTTP method name.
         */
        GET, POST, PUT
    }

    /**
     * All three timeouts are applied in seconds in the constructor.
     */
    private static final long CONNECT_TIMEOUT = 10;

    private static final long READ_TIMEOUT = 10;

    private static final long WRITE_TIMEOUT = 30;

    // 文件下载的回调
    public interface DownloadFileCallback {
        /**
         * Receives the fully written cache file, posted on the main thread.
         */
        void onSuccess(File responseFile);
        /**
         * Receives the exception message, for example "HTTP 404" for an error status.
         */
        void onFailure(String msg);
    }

    // 文件上传的基本回调
    public interface UploadFileCallback {
        /**
         * Called only when the server answers with a 2xx status.
         */
        void onSuccess();
        /**
         * Covers both transport failures and non-2xx responses, with no detail passed along.
         */
        void onFailure();
    }
}
