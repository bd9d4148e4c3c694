/*
 * Keeps the server address and port, and a license flag, in the default SharedPreferences, and
 * builds the server text for display from ServerData's state. The address and port setters commit
 * synchronously and return whether the write succeeded, while the license flag is applied in the
 * background. The getters fall back to defaults from string resources.
 */
package com.pelvaro.remote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelvaro.remote.R;
import com.pelvaro.remote.data.ServerData;

public class PreferenceUtil {

    private static final String ADDRESS = "server.address";
    private static final String PORT = "server.port";

    private static final String KEY_LICENSE = "license";

    public static boolean hasLicense(Context context) {
        // When licensing is not in use this is always true; otherwise the stored flag counts,
        // false until register stores one.
        return ( ! AppConfig.isLicensing(context)) || PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_LICENSE, false);
    }

    public static void register(Context context, boolean license) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_LICENSE, license);
        editor.apply();
    }

    public static boolean isConfig(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // Only stored values count: an address must be saved and the saved port must be above 0;
        // the resource defaults are not considered.
        return p.getString(ADDRESS, null) != null && p.getInt(PORT, 0) > 0;
    }

    public static boolean setAddress(Context context, String value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.edit().putString(ADDRESS, value).commit();
    }

    public static String getAddress(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.getString(ADDRESS, context.getString(R.string.server_properties_default_address));
    }

    public static boolean setPort(Context context, int value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        return p.edit().putInt(PORT, value).commit();
    }

    public static int getPort(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // The default port comes from a string resource and is parsed, so it must be a decimal
        // integer.
        return p.getInt(PORT, Integer.parseInt(context.getString(R.string.server_properties_default_port)));
    }

    public static String getServer(Context context) {
        // When connected, ServerData.localhost is shown, or the stored address if it is empty;
        // otherwise the main_status text.
        return ServerData.connected
                ? (TextUtils.isEmpty(ServerData.localhost) ? getAddress(context) : ServerData.localhost)
                : context.getString(R.string.main_status);
    }

    public static String getServerStatus(Context context) {
        // Same as getServer except that an empty localhost falls back to main_status, not to the
        // address.
        return ServerData.connected
                ? (TextUtils.isEmpty(ServerData.localhost) ? context.getString(R.string.main_status) : ServerData.localhost)
                : context.getString(R.string.main_status);
    }
}
