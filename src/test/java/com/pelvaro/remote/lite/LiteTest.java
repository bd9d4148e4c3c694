/*
 * Drives the lite MainActivity, mostly against a local PcServer, and counts interstitial events by
 * the lines logged under the "Ads" tag. Time is advanced by idling the main looper for whole
 * seconds. User activity is a single ACTION_DOWN dispatched to the activity. A new Host per test
 * is closed after each one, so no server outlives its test.
 */
package com.pelvaro.remote.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.pelvaro.remote.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;

import pcserver.PcServer;

/** What only the lite app does: timed interstitial ads and the locked numeric pad. */
@RunWith(RobolectricTestRunner.class)
public class LiteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();

    @After
    public void close() throws IOException {
        host.close();
    }

    private ActivityController<MainActivity> connected() throws IOException {
        // Serving DEFAULT_VERSION, the version the app requires, gives the app settings and a
        // working connection, which the ad timer needs.
        return host.connect(MainActivity.class, host.serve(PcServer.DEFAULT_VERSION));
    }

    private static long ads(String event) {
        // Counts log messages that start with "interstitial loaded" or "interstitial shown", as
        // event is given.
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("interstitial " + event)).count();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void touch(MainActivity activity) {
        long t = SystemClock.uptimeMillis();
        // A down event alone is enough for the app to count the touch as activity and restart its
        // wait.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void afterTheIdleWaitAnAdClosesTheDialogAndShowsAndFromTheThirdOnTheWaitIsLonger() throws IOException {
        ActivityController<MainActivity> controller = connected();
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_server);
        host.step();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // Nothing loads at 29 seconds and one ad is shown at 30, so the first wait is 30 seconds
        // from connecting.
        idle(29);
        assertEquals(0, ads("loaded"));
        idle(1);
        assertEquals(1, ads("shown"));
        // The first "Ads" line is the load, and it names the ad unit taken from R.string.ad_main.
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains(activity.getString(R.string.ad_main)));
        assertFalse(dialog.isShowing());

        // Two more 30-second waits, each started by a touch, bring the count to three.
        touch(activity);
        idle(30);
        touch(activity);
        idle(30);
        assertEquals(3, ads("shown"));

        // After the third ad, 30 seconds is not enough but 60 is, even across a recreate, so the
        // later wait lies between 30 and 60 seconds.
        controller.recreate();
        idle(30);
        assertEquals(3, ads("shown"));
        idle(30);
        assertEquals(4, ads("shown"));
    }

    @Test
    public void aTouchRestartsTheWaitAndStoppingStopsIt() throws IOException {
        ActivityController<MainActivity> controller = connected();
        // A touch at 20 seconds restarts the wait: nothing has loaded 40 seconds after connecting,
        // and one ad has loaded 30 seconds after the touch.
        idle(20);
        touch(controller.get());
        idle(20);
        assertEquals(0, ads("loaded"));
        idle(10);
        assertEquals(1, ads("loaded"));

        touch(controller.get());
        // Once stopped, no ad loads even after 120 seconds, so stopping cancels the pending wait.
        controller.pause().stop();
        idle(120);
        assertEquals(1, ads("loaded"));
    }

    @Test
    public void debuggableBuildsAskForTestAds() throws IOException {
        // The flag is set before connecting, so the first ad request lists the first device from
        // ads_test_devices.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        connected();
        idle(30);
        String request = ShadowLog.getLogsForTag("Ads").get(0).msg;
        assertTrue(request, request.contains(app.getResources().getStringArray(R.array.ads_test_devices)[0]));
    }

    @Test
    public void withoutSettingsNoAdComes() {
        // Launching without connecting leaves the app without settings, and no ad loads in two
        // minutes.
        host.launch(MainActivity.class);
        idle(120);
        assertEquals(0, ads("loaded"));
    }

    @Test
    public void theNumericPadIsLockedAndItsPanelOffersTheFullApp() {
        // Page 4 of the pager is the numeric pad; setting it without smooth scrolling lets one
        // step settle it.
        MainActivity activity = host.launch(MainActivity.class).get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4, false);
        host.step();

        View key = activity.findViewById(R.id.numpad_5);
        // The keys are disabled, and a click on one neither enables Enter nor starts the socket
        // service.
        assertFalse(key.isEnabled());
        key.performClick();
        assertFalse(activity.findViewById(R.id.numpad_enter).isEnabled());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lite).getVisibility());

        activity.findViewById(R.id.lite_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The lite panel links to the store with a market URI, unlike the https link of the paid
        // app's Buy button.
        assertEquals("market://details?id=com.pelvaro.remote", store.getDataString());
    }
}
