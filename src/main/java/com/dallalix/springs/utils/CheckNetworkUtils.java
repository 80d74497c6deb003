/*
 * Two checks on the active connection through ConnectivityManager. One asks only whether the
 * active network is connected; the other asks whether the system has validated that the network
 * reaches the internet.
 */
package com.dallalix.springs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class CheckNetworkUtils {

    /**
     * 是否有可用网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, so the result is false.
        return info != null && info.isConnected();
    }

    /**
     * 当前网络是否已验证可以访问外网
     */
    public static boolean netWorkIsConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // A network that is connected but has no internet access, such as a captive portal, lacks
        // VALIDATED, so this can be false while isNetworkAvailable is true.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
