/*
 * Builds an ad request; in a debuggable build every device in the ads_test_devices array, plus the
 * emulator, is added as a test device so that only test ads are served there.
 */
package com.pelvaro.remote.lite.util;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.pelvaro.remote.lite.R;
import com.pelvaro.remote.util.AppConfig;

public class AdsBuilder {

    public static AdRequest getRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (AppConfig.isDebug(context)) {
            String[] devices = context.getResources().getStringArray(R.array.ads_test_devices);
            for (String string: devices) { builder.addTestDevice(string); }
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        }
        return builder.build();
    }
}
