/*
 * Checks VisibilityTween.start both ways. A hide over 100 ends GONE at alpha 0 once the main
 * looper has run a second of time. A later show with duration 0 takes effect at once, with no
 * idling, restoring VISIBLE and full alpha even though the fade left alpha at 0.
 */
package com.pelvaro.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.pelvaro.remote.util.VisibilityTween;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Showing and hiding a view, faded or at once. */
@RunWith(RobolectricTestRunner.class)
public class VisibilityTweenTest {

    @Test
    public void aViewFadedOutThenShownAtOnceCanBeSeen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);

        VisibilityTween.start(view, false, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(0f, view.getAlpha(), 0f);

        VisibilityTween.start(view, true, 0);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1f, view.getAlpha(), 0f);
    }
}
