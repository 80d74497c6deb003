/*
 * Handles the opening of a system push notification: the notification's extra map is converted
 * into a PushMessageModel, saved to preferences, and then StartActivity is launched and this
 * activity closes.
 */
package com.dallalix.springs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.google.gson.Gson;
import com.dallalix.springs.model.PushMessageModel;
import com.dallalix.springs.utils.PreferencesUtils;

import java.util.Map;

/**
 * <ul>
 * <li>文件名称: AliPushActivity</li>
 * <li>文件描述: 消息推送</li>
 * </ul>
 */

public class AliPushActivity extends AndroidPopupActivity
{
    private static final String TAG = "AliPushActivity";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap)
    {
        Log.e(TAG, "title: " + title + ", content: " + summary + ", extMap: " + extraMap);

        // With a null map this returns early, without launching StartActivity and without
        // finishing.
        if (extraMap == null)
        {
            return;
        }

        Gson gson = new Gson();
        // Gson serializes the string map and parses it back into the model, matching map keys to
        // model fields by name.
        String json = gson.toJson(extraMap);
        PushMessageModel pushMessageModel = gson.fromJson(json, PushMessageModel.class);

        // 保存推送消息至本地
        PreferencesUtils.saveByJson("springs_data", PreferencesUtils.PUSH_MESSAGE_MODEL, pushMessageModel);

        // StartActivity starts after the message is saved, so it can read PUSH_MESSAGE_MODEL from
        // preferences.
        startActivity(new Intent(AliPushActivity.this, StartActivity.class));

        finish();
    }
}
