package com.pelvaro.remote.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /**
     * Enables or disables every control in the layout, nested layouts included.
     */
    public static void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }
}
