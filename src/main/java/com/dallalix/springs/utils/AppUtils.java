/*
 * Static helpers for the app's version checks and update flow, plus two small UI helpers.
 * showUpdateVersion builds a dialog whose confirm button runs doUpdate. doUpdate picks a market
 * app using isGooglePlayServicesAvailable, RomUtil.check and isAppExists, opens this app's details
 * page through launchAppDetail, and then always exits through CustomApplication. updateType
 * compares two dotted versions and records on CustomApplication whether an update prompt should
 * show; compareVersion is a separate full-length comparison. The only shared state is the static
 * lastClickTime used by isFastDoubleClick.
 */
package com.dallalix.springs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dallalix.springs.R;
import com.dallalix.springs.app.CustomApplication;
import com.dallalix.springs.ui.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Time of the last click that isFastDoubleClick accepted; it starts at 0, so the first call is
     * never treated as a repeat.
     */
    private static long lastClickTime;

    /**
     * Window in milliseconds within which a second click counts as a repeat.
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Compare versions
     *
     * @return 0代表相等，1代表version1大于version2，-1代表version1小于version2
     */
    public static int compareVersion(String version1, String version2) {
        if (version1.equals(version2)) {
            return 0;
        }
        // Parts are split on literal dots and parsed with Integer.parseInt, so a non-numeric part
        // throws NumberFormatException to the caller.
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int index = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        // Stops at the first differing part; diff keeps that difference, or 0 if every shared part
        // matched.
        while (index < minLen
                && (diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        if (diff == 0) {
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

    /**
     * Opens this app's details page in the first matching market, trying the Play Services check
     * first and then the two RomUtil.check branches. If no branch matches, or the market app is
     * not installed, nothing is launched, but exitApp still runs.
     */
    private static void doUpdate(Context context) {
        String pkgName = "com.springs.app4intl4prod";
        String marketPkgName = "";
        if (AppUtils.isGooglePlayServicesAvailable(context)) {
            marketPkgName = "com.android.vending";
            if (AppUtils.isAppExists(context, marketPkgName)) {
                launchAppDetail(context, pkgName, marketPkgName);
            }
        } else if (RomUtil.check("EMUI")) {
            marketPkgName = "com.huawei.appmarket";
            if (AppUtils.isAppExists(context, marketPkgName)) {
                launchAppDetail(context, pkgName, marketPkgName);
            }
        } else if (RomUtil.check("MIUI")) {
            marketPkgName = "com.xiaomi.market";
            if (AppUtils.isAppExists(context, marketPkgName)) {
                launchAppDetail(context, pkgName, marketPkgName);
            }
        }
        CustomApplication.getInstance().exitApp();
    }

    /**
     * Scans every installed package name; a null list from the package manager is treated as no
     * packages.
     */
    private static boolean isAppExists(Context context, String pkgName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        List<String> pkgNameList = new ArrayList<>();
        if (null != installedPackages) {
            for (int i = 0; i < installedPackages.size(); i++) {
                pkgNameList.add(installedPackages.get(i).packageName);
            }
        }
        return pkgNameList.contains(pkgName);
    }

    /**
     * Returns true for a click less than MIN_CLICK_DELAY_TIME ms after the last accepted one,
     * without moving lastClickTime, so rapid taps are measured from the first tap. A zero or
     * negative gap, as after the clock is set back, is accepted and resets the mark.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    private static void launchAppDetail(final Context context, String pkgName, final String marketPkgName) {
        try {
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            // The market URI scheme lets the chosen store resolve the id, and setPackage restricts
            // the intent to that store app.
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkgName)) {
                intent.setPackage(marketPkgName);
            }
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the caret to the end of the current text; text that is not Spannable is left
     * untouched.
     */
    public static void setCursorPosition(EditText editText) {
        Editable etext = editText.getText();
        if (etext instanceof Spannable) {
            Selection.setSelection((Spannable) etext, etext.length());
        }
    }

    public static void showUpdateVersion(Context context, boolean isForced) {
        final CommonDialog updateVersion = new CommonDialog(context, R.style.Theme_AppCompat_Dialog);
        updateVersion.setTitleVisibility(true);
        updateVersion.setStrTitle(context.getResources().getString(R.string.dialog_aboutapp_update_version_title));
        updateVersion.setStrMessage(context.getResources().getString(R.string.dialog_aboutapp_update_version_message));
        // A forced update offers only the single update button. Otherwise the left button just
        // closes the dialog and the right one runs doUpdate.
        if (isForced) {
            updateVersion.setOneBtnLayoutVisible(true);
            updateVersion.setOneButton(context.getResources().getString(R.string.dialog_aboutapp_update_version_btn), true);
            updateVersion.setClickOneCallbackListener(new CommonDialog.OnClickOneCallbackListener() {
                @Override
                public void onClickBtn() {
                    updateVersion.cancel();
                    AppUtils.doUpdate(context);
                }
            });
        } else {
            updateVersion.setLeftButton(context.getResources().getString(R.string.cancel), false);
            updateVersion.setRightButton(context.getResources().getString(R.string.confirm), true);
            updateVersion.setOnClickCallbackListener(new CommonDialog.OnClickCallbackListener() {

                @Override
                public void onClickLeftBtn() {
                    updateVersion.cancel();
                }

                @Override
                public void onClickRightBtn() {
                    updateVersion.cancel();
                    AppUtils.doUpdate(context);
                }
            });
        }
        updateVersion.show();
    }

    /**
     * Compares only the first two dotted parts. It returns 1 if n_version's first part is higher,
     * and 0 if the first parts match and n_version's second part is higher. Otherwise it returns
     * -1, and the show-update flag on CustomApplication is set to match. For f "2.3.9" and n
     * "2.4.0" the result is 0; for "2.3.1" and "2.3.5" it is -1, since third parts end the loop.
     * Null input returns -1 without touching the flag.
     */
    public static int updateType(String f_version, String n_version) {
        if (f_version == null || n_version == null){
            return -1;
        }
        String[] fArray = f_version.split("\\.");
        String[] nArray = n_version.split("\\.");
        for (int i = 0; i < nArray.length && i < fArray.length; i++) {
            Integer f = Integer.valueOf(fArray[i]);
            Integer n = Integer.valueOf(nArray[i]);
            if (i == 0) {
                if(n > f){
                    CustomApplication.getInstance().setShowUpdateVersion(true);
                    return 1;
                } else if (n < f) {
                    // 大版本已高于服务端，无需比较小版本
                    break;
                }
            } else if (i == 1) {
                if(n > f){
                    CustomApplication.getInstance().setShowUpdateVersion(true);
                    return 0;
                }
            } else {
                break;
            }
        }
        CustomApplication.getInstance().setShowUpdateVersion(false);
        return -1;
    }
}
