/*
 * Detects the EMUI or MIUI vendor system by reading a system property through reflection on the
 * hidden SystemProperties class.
 */
package com.dallalix.springs.utils;

import android.text.TextUtils;

/**
 * 厂商ROM判断
 */
public class RomUtil {

    public static boolean check(String rom) {
        if ("EMUI".equals(rom)) {
            // A non-empty version property counts as that system being present.
            return !TextUtils.isEmpty(getProp("ro.build.version.emui"));
        }
        if ("MIUI".equals(rom)) {
            return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
        }
        // Any name other than EMUI or MIUI returns false.
        return false;
    }

    private static String getProp(String name) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
