package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Aliyun EMAS push SDK's AndroidPopupActivity (the SDK is not served by Maven Central).
 * No push delivery: when a notification (an Intent) opens it, the Intent's "title" and "summary" extras and
 * its other String extras are handed to onSysNoticeOpened.
 */
public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        Map<String, String> extraMap = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals("title") && !key.equals("summary") && extras.get(key) instanceof String) {
                extraMap.put(key, extras.getString(key));
            }
        }
        onSysNoticeOpened(extras.getString("title"), extras.getString("summary"), extraMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
