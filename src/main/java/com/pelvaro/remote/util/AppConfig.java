/*
 * Reads facts about the running app from the Context: whether the build is debuggable, whether the
 * package name ends in ".lite", the package name without that text, and whether the license-check
 * permission is granted to this package.
 */
package com.pelvaro.remote.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppConfig {

    private static final String PERMISSION_LICENSE = "com.android.vending.CHECK_LICENSE";
    private static final String TAG_LITE = ".lite";

    public static boolean isDebug(Context context) {
        // A bit test on the flags that the installed package declares.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isLite(Context context) {
        return context.getPackageName().endsWith(TAG_LITE);
    }

    public static String getRegularPackageName(Context context) {
        // replace removes every ".lite" in the name, not only at the end: "com.x.remote.lite"
        // becomes "com.x.remote".
        return context.getPackageName().replace(TAG_LITE, "");
    }

    public static boolean isLicensing(Context context) {
        PackageManager pm = context.getPackageManager();
        int hasPerm = pm.checkPermission(PERMISSION_LICENSE, context.getPackageName());
        return (hasPerm == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean isAds(Context context) {
        return context.getPackageName().endsWith(TAG_LITE);
    }
}
