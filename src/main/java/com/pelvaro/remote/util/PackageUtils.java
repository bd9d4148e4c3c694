/*
 * Looks up an installed package by name and gives its PackageInfo, display label or icon; each of
 * these is null when the package is not installed.
 */
package com.pelvaro.remote.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class PackageUtils {

    /**
     * Returns the PackageInfo, or NULL if the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for the basic package details only.
            packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) { }
        return packageInfo;
    }

    public static String getPackageLabel(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        // The label and the icon are loaded through the package's ApplicationInfo, so both depend
        // on the lookup above.
        return (packageInfo != null) ? packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString() : null;
    }

    public static Drawable getPackageIcon(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        return  (packageInfo != null) ? packageInfo.applicationInfo.loadIcon(context.getPackageManager()) : null;
    }
}
