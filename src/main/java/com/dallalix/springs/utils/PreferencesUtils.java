/*
 * Typed get and save helpers over SharedPreferences files named by the caller, always opened in
 * private mode through the application context that CustomApplication provides. Objects are stored
 * as JSON strings with Gson and read back into a class the caller gives. Writes use apply, so
 * memory updates at once and the disk write happens in the background.
 */
package com.dallalix.springs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dallalix.springs.app.CustomApplication;

/**
 * SharedPreferences 读写工具
 */
public class PreferencesUtils {
    public static final String KEY_ALIBABA_PUSH_DEVICE_ID = "alibaba_push_device_id";
    public static final String LOGIN_PRIVACY_TAG = "login_privacy_tag";
    public static final String PUSH_MESSAGE_MODEL = "push_message_model";

    private static SharedPreferences getPreferences(String fileName) {
        // The preferences are looked up on each call by file name, so callers keep no reference.
        return CustomApplication.getInstance().getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(String fileName, String key, String defValue) {
        return getPreferences(fileName).getString(key, defValue);
    }

    public static void saveString(String fileName, String key, String value) {
        // apply returns at once and reports no failure to the caller; this holds for every save
        // method here.
        getPreferences(fileName).edit().putString(key, value).apply();
    }

    public static int getInt(String fileName, String key, int defValue) {
        return getPreferences(fileName).getInt(key, defValue);
    }

    public static void saveInt(String fileName, String key, int value) {
        getPreferences(fileName).edit().putInt(key, value).apply();
    }

    public static long getLong(String fileName, String key, long defValue) {
        return getPreferences(fileName).getLong(key, defValue);
    }

    public static void saveLong(String fileName, String key, long value) {
        getPreferences(fileName).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String fileName, String key, boolean defValue) {
        return getPreferences(fileName).getBoolean(key, defValue);
    }

    public static void saveBoolean(String fileName, String key, boolean value) {
        getPreferences(fileName).edit().putBoolean(key, value).apply();
    }

    /**
     * 读取以JSON保存的对象，不存在时返回null
     */
    public static Object getByJson(String fileName, String key, Class<?> cls) {
        // A missing key and a stored empty string both give null.
        String json = getString(fileName, key, "");
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        // The caller must cast the result to cls; JSON that does not parse makes Gson throw.
        return new Gson().fromJson(json, cls);
    }

    /**
     * 以JSON保存对象
     */
    public static void saveByJson(String fileName, String key, Object obj) {
        saveString(fileName, key, new Gson().toJson(obj));
    }

    public static void clearPreference(String fileName, String key) {
        // Removes only this key and leaves the rest of the file as it was.
        getPreferences(fileName).edit().remove(key).apply();
    }
}
