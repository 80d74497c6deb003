/*
 * OkHttp interceptor that logs each request and its response. It logs the method, URL, headers and
 * body, forwards the request, then logs the status, URL, elapsed milliseconds and up to 1 MiB of
 * the response body.
 */
package com.dallalix.springs.model.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * 打印网络请求和响应日志
 */
public class LogInterceptor implements Interceptor {
    private static final String TAG = "LogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String body = "";
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            // The body is copied into a buffer only to read it as UTF-8 text for the log.
            request.body().writeTo(buffer);
            body = buffer.readUtf8();
        }
        Log.d(TAG, "request: " + request.method() + " " + request.url() + "\n" + request.headers() + body);
        long startTime = System.currentTimeMillis();
        Response response = chain.proceed(request);
        Log.d(TAG, "response: " + response.code() + " " + request.url() + " ("
                + (System.currentTimeMillis() - startTime) + "ms)\n" + response.peekBody(1024 * 1024).string());
        return response;
    }
}
