package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for lzyzsd JsBridge's BridgeWebView (not served by Maven Central).
 * Page to native: the page opens jsbridge://message/&lt;JSON {handlerName, data, callbackId} or {responseId, responseData}&gt;;
 * the named handler gets the data and a CallBackFunction that answers the page.
 * Native to page: callHandler sends {handlerName, data, callbackId} through loadUrl("javascript:...") and keeps the
 * callback until the page answers with that responseId.
 */
public class BridgeWebView extends WebView {
    static final String SCHEME = "jsbridge://message/";
    static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},n=0;"
            + "function post(m){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + SCHEME + "'+encodeURIComponent(JSON.stringify(m));document.body.appendChild(f);f.remove();}"
            + "window.WebViewJavascriptBridge={handlers:{},"
            + "registerHandler:function(h,fn){this.handlers[h]=fn;},"
            + "callHandler:function(h,d,cb){var id;if(cb){id='js_cb_'+(++n);cbs[id]=cb;}post({handlerName:h,data:d,callbackId:id});},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var c=cbs[m.responseId];delete cbs[m.responseId];if(c)c(m.responseData);return;}"
            + "var fn=this.handlers[m.handlerName];if(fn)fn(m.data,function(r){if(m.callbackId)post({responseId:m.callbackId,responseData:r});});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        Map<String, String> message = new HashMap<>();
        message.put("handlerName", handlerName);
        message.put("data", data);
        if (callBack != null) {
            String callbackId = "native_cb_" + (++uniqueId);
            responseCallbacks.put(callbackId, callBack);
            message.put("callbackId", callbackId);
        }
        // Sends at once, even before a page has loaded; the JsBridge library holds messages sent
        // before the first page finishes loading and delivers them afterwards.
        dispatchToPage(message);
    }

    void handleMessage(String url) {
        try {
            JSONObject message = new JSONObject(Uri.decode(url.substring(SCHEME.length())));
            String responseId = message.optString("responseId", null);
            if (responseId != null) {
                CallBackFunction callBack = responseCallbacks.remove(responseId);
                if (callBack != null) {
                    callBack.onCallBack(message.optString("responseData", null));
                }
                return;
            }
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            if (handler == null) {
                return;
            }
            final String callbackId = message.optString("callbackId", null);
            handler.handler(message.optString("data", null), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId != null) {
                        Map<String, String> response = new HashMap<>();
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                        dispatchToPage(response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dispatchToPage(Map<String, String> message) {
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + new JSONObject(message) + ");");
    }
}
