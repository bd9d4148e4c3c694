/*
 * Shows or hides a view, either at once or, on HONEYCOMB_MR2 or later with a positive duration, by
 * animating alpha and, if asked, scale. Hiding ends in GONE or in INVISIBLE, depending on the gone
 * flag, and the animated path sets the final visibility in an end listener. The view is made
 * VISIBLE before the animation so that a fade-in can be seen.
 */
package com.pelvaro.remote.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class VisibilityTween {

    /**
     * By default hiding uses GONE and the view is not scaled.
     */
    private static final boolean DEFAULT_COMPLETE = true;
    private static final boolean DEFAULT_GONE = true;
    private static final boolean DEFAULT_SCALE = false;

    public static void start(final View target, final boolean visibility, final int duration) {
        start(target, visibility, duration, DEFAULT_GONE, DEFAULT_SCALE, DEFAULT_SCALE);
    }

    public static void start(final View target, final boolean visibility, final int duration, final boolean scaleX, final boolean scaleY) {
        start(target, visibility, duration, DEFAULT_GONE, scaleX, scaleY);
    }

    public static void start(final View target, final boolean visibility, final int duration, final boolean gone, final boolean scaleX, final boolean scaleY) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && duration > 0) {
            animateStart(target, visibility, duration, gone, scaleX, scaleY);

        } else if (target != null) {
            target.setVisibility(visibility ? View.VISIBLE : gone ? View.GONE : View.INVISIBLE);
            // A scaled axis ends at 1 when shown and 0 when hidden; an axis that is not scaled is
            // set to 1, e.g. hiding with scaleX true gives 0 and with scaleX false gives 1.
            target.setScaleX(scaleX ? visibility ? 1 : 0 : 1);
            target.setScaleY(scaleY && !visibility ? 0 : 1);
            // The alpha that a fade may have left is set as the fade would end.
            target.setAlpha(visibility ? 1 : 0);
        }
    }

    public static void stop(final View target) {
        stop(target, DEFAULT_COMPLETE);
    }

    public static void stop(final View target, final boolean complete) {

        if (target != null) {
            // clearAnimation stops a view Animation, and animate().cancel() stops a property
            // animation; the complete flag does not change what is done.
            target.clearAnimation();
            target.animate().cancel();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static void animateStart(final View target, final boolean visibility, final int duration, final boolean gone, final boolean scaleX, final boolean scaleY) {

        if (target != null) {
            target.clearAnimation();
        } else {
            return;
        }

        // Nothing happens when the view is already in the asked state: e.g. a GONE view hidden
        // with gone true returns here, while an INVISIBLE view hidden with gone true is animated
        // and ends GONE.
        if (target.getVisibility() == View.VISIBLE && visibility) { return; }
        if (target.getVisibility() == View.GONE && ! visibility && gone) { return; }
        if (target.getVisibility() == View.INVISIBLE && ! visibility && ! gone) { return; }

        // run is called directly, so no thread starts: the animation is set up on the calling
        // thread before animateStart returns.
        new Thread() {

            @Override public void run() {

                // Needed for a fade-in from GONE or INVISIBLE; a hide starts from a view that is
                // already visible.
                target.setVisibility(View.VISIBLE);

                target.animate()
                        .setDuration(duration)
                        .alpha(visibility ? 1 : 0)
                        .scaleX(scaleX ? visibility ? 1 : 0 : 1)
                        .scaleY(scaleY && !visibility ? 0 : 1)
                        .setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                if (target != null) {
                                    // Alpha is not reset here, so a hidden view keeps alpha 0
                                    // until a show animates it back to 1.
                                    target.setVisibility(visibility ? View.VISIBLE : gone ? View.GONE : View.INVISIBLE);
                                    target.setScaleX(scaleX ? visibility ? 1 : 0 : 1);
                                    target.setScaleY(scaleY && !visibility ? 0 : 1);
                                }
                            }
                        });
            }
        }.run();
    }
}
