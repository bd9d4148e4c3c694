/*
 * Launches the lite MainActivity with no saved settings and checks three things: the main page's
 * status text, that the sound page is already inflated, and that the server properties dialog
 * opens with the default address and port filled in.
 */
package com.pelvaro.remote.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.pelvaro.remote.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The lite app has no licence check: with no settings, it opens on the server properties. */
@RunWith(RobolectricTestRunner.class)
public class LiteStartTest {

    @Test
    public void startShowsMainPageSoundAndPrefilledServerProperties() {
        MainActivity activity = new Host().launch(MainActivity.class).get();

        assertEquals(activity.getString(R.string.main_status), Host.text(activity.findViewById(R.id.status)));
        // Searching inside the sound container checks that the volume-up control belongs to that
        // page, not just anywhere in the layout.
        assertNotNull(activity.findViewById(R.id.sound).findViewById(R.id.media_volume_up));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.server_properties_default_address),
                Host.text(dialog.findViewById(R.id.address)));
        assertEquals(activity.getString(R.string.server_properties_default_port),
                Host.text(dialog.findViewById(R.id.port)));
    }
}
