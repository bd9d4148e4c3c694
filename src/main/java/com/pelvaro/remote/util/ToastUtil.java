/*
 * Keeps the toast last shown in a static field so that each show first cancels it; the resource-id
 * overloads resolve the text and feed the text overload, the shortest one with LENGTH_SHORT.
 */
package com.pelvaro.remote.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new one cancels the one before.
 */
public class ToastUtil {

    private static Toast toast;

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, String text, int duration) {
        cancel();
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            // Clearing the field makes a repeated cancel do nothing.
            toast = null;
        }
    }
}
