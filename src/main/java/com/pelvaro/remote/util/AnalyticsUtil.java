/*
 * Reports one analytics event per call: sendEvent casts the context's application to
 * AdsApplication, takes its APP_TRACKER and sends a hit built from the category, action and label
 * given.
 */
package com.pelvaro.remote.util;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.pelvaro.remote.application.AdsApplication;

public class AnalyticsUtil {

    /**
     * Sends an event hit through the application's APP_TRACKER.
     */
    public static void sendEvent(Context context, String category, String action, String label) {
        ((AdsApplication) context.getApplicationContext()).getTracker(AdsApplication.TrackerName.APP_TRACKER)
                .send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }
}
