/*
 * Launches the paid MainActivity, whose licence check the licensing checker always refuses, and
 * checks the unlicensed dialog that results. Online, the dialog shows its title, body and a
 * visible Buy button. Offline, it shows a different body and hides Buy. A final test presses
 * Retry, Buy and Quit in turn, letting the host step after each press before the result is
 * checked.
 */
package com.pelvaro.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The paid app starts behind the licence check, which the stand-in always refuses. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheUnlicensedDialog() {
        MainActivity activity = new Host().launch(MainActivity.class).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Title and body are read from custom views, so the dialog must set them as views and not
        // as plain title and message text.
        assertEquals(activity.getString(R.string.unlicensed_dialog_title), Host.text(shadowOf(dialog).getCustomTitleView()));
        assertEquals(activity.getString(R.string.unlicensed_dialog_body), Host.text(shadowOf(dialog).getView()));
        assertEquals(activity.getString(R.string.buy_button), Host.text(dialog.getButton(DialogInterface.BUTTON_NEUTRAL)));
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void offlineTheDialogSaysSoAndOffersNoPurchase() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline before it builds the
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = new Host().launch(MainActivity.class).get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unlicensed_dialog_body_offline), Host.text(shadowOf(dialog).getView()));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void retryChecksAgainBuyOpensTheStoreAndQuitFinishes() {
        Host host = new Host();
        MainActivity activity = host.launch(MainActivity.class).get();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        // The positive button retries; the recheck is refused again and a new dialog object is
        // shown.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second != first && second.isShowing());

        // The neutral button is Buy, and it opens the store page over https.
        second.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.step();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelvaro.remote", store.getDataString());

        // The negative button is Quit and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.step();
        assertTrue(activity.isFinishing());
    }
}
