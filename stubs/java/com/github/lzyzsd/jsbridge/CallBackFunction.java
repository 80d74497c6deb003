package com.github.lzyzsd.jsbridge;

/** Stand-in for lzyzsd JsBridge (not served by Maven Central): receives an answer. */
public interface CallBackFunction {
    void onCallBack(String data);
}
