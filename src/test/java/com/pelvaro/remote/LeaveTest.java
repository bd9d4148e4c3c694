/*
 * Tests leaving MainActivity and coming back while it is connected to PcServer: the notification
 * posted for the page left on, its buttons and its delete and tap intents, paging in each
 * orientation, and what the back key does. Each test starts registered and connected through Host,
 * and closes it afterwards.
 */
package com.pelvaro.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pelvaro.remote.util.PreferenceUtil;
import com.pelvaro.remote.util.notification.NotificationBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import pcserver.PcServer;

/** Leaving the paid app, licensed, and coming back: notifications, pages, back key. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final Host host = new Host();
    private PcServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void connect() throws IOException {
        PreferenceUtil.register(app, true);
        server = host.serve(PcServer.DEFAULT_VERSION);
        controller = host.connect(MainActivity.class, server);
    }

    @After
    public void close() throws IOException {
        host.close();
    }

    private ViewPager pager() {
        return (ViewPager) controller.get().findViewById(R.id.pager);
    }

    private Notification leaveOnPage(int page) {
        pager().setCurrentItem(page, false);
        controller.pause().stop();
        host.step();
        // Page 1 leaves the media notification and any other page the sound one; the result is
        // null if nothing was posted under that id.
        return shadowOf(notifications).getNotification(page == 1 ? NotificationBuilder.ID_MEDIA : NotificationBuilder.ID_SOUND);
    }

    private void click(Notification notification, int id, String command) {
        // Inflates the notification's collapsed RemoteViews into a throwaway FrameLayout so one of
        // its buttons can be clicked like a view; the command must then reach the server.
        host.send(server, notification.contentView.apply(app, new FrameLayout(app)).findViewById(id), command);
    }

    @Test
    public void leavingOnTheMediaPagePostsTheMediaNotificationWhoseButtonsSend() {
        Notification notification = leaveOnPage(1);
        assertNotNull(notification);
        click(notification, R.id.media_play, "media.play");
        // Only the media notification is posted.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void leavingOnAnotherPagePostsTheSoundNotificationAndSwipingItAwayQuits() throws Exception {
        Notification notification = leaveOnPage(0);
        click(notification, R.id.media_volume_up, "sound.increase");

        // Firing the delete intent, as swiping the notification away does, must stop the service
        // and finish the activity.
        notification.deleteIntent.send();
        host.step();
        assertNull(host.service());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void comingBackCancelsTheNotificationsAndATapOpensItsPage() {
        PendingIntent tap = leaveOnPage(1).contentIntent;
        // Moving to page 0 before coming back shows that page 1 later comes from the tapped
        // intent.
        pager().setCurrentItem(0, false);
        controller.restart().resume();
        host.step();
        // Resuming removes every notification.
        assertEquals(0, shadowOf(notifications).size());

        Intent intent = shadowOf(tap).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller.newIntent(intent);
        host.step();
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void theFullNotificationBuildsAndItsExpandedViewShutsDown() {
        Notification notification = NotificationBuilder.buildFull(app);
        assertNotNull(notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.media_volume_mute));
        // The expanded view's shutdown button sends plain system.shutdown, with no delay.
        host.send(server, notification.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.shutdown), "system.shutdown");
    }

    /** A quick straight swipe across the pager, in its own coordinates. */
    private int swipe(float fromX, float fromY, float toX, float toY) {
        ViewPager pager = pager();
        int page = pager.getCurrentItem();
        // A down, ten moves 10 ms apart and an up at 110 ms make a quick, straight drag.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, toY, 0));
        host.step();
        // Returns how many pages the swipe moved, then goes back so each swipe starts from the
        // same page.
        int moved = pager.getCurrentItem() - page;
        pager.setCurrentItem(page, false);
        return moved;
    }

    @Test
    public void thePagerPagesVerticallyInPortraitAndHorizontallyInLandscape() {
        int width = pager().getWidth();
        int height = pager().getHeight();
        // In portrait a drag from 80% to 20% of the height moves one page on, while the same drag
        // across the width moves none, as vertical drags mapped onto ViewPager's horizontal paging
        // would.
        assertEquals(1, swipe(width / 2, height * 0.8f, width / 2, height * 0.2f));
        assertEquals(0, swipe(width * 0.8f, height / 2, width * 0.2f, height / 2));

        // Width and height are read again because the layout changes with the configuration; now
        // horizontal drags page and vertical ones do not.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(app.getResources().getConfiguration());
        host.step();
        width = pager().getWidth();
        height = pager().getHeight();
        assertEquals(1, swipe(width * 0.8f, height / 2, width * 0.2f, height / 2));
        assertEquals(0, swipe(width / 2, height * 0.8f, width / 2, height * 0.2f));
    }

    private void back(long downTime, long eventTime, int action, int repeat) {
        // The down time, event time and repeat count go into the KeyEvent, so the test sets the
        // times of each press.
        controller.get().dispatchKeyEvent(new KeyEvent(downTime, eventTime, action, KeyEvent.KEYCODE_BACK, repeat));
        host.step();
    }

    @Test
    public void backGoesOnePageBackThenAsksThenQuits() {
        MainActivity activity = controller.get();
        pager().setCurrentItem(2, false);
        // A full back press on page 2 goes one page back.
        back(10_000, 10_000, KeyEvent.ACTION_DOWN, 0);
        back(10_000, 10_050, KeyEvent.ACTION_UP, 0);
        assertEquals(1, pager().getCurrentItem());

        // The home item goes straight to the first page.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(0, pager().getCurrentItem());

        back(20_000, 20_000, KeyEvent.ACTION_DOWN, 0);
        // Back on the first page only asks, with a toast.
        assertEquals(activity.getString(R.string.action_back_press), ShadowToast.getTextOfLatestToast());
        // A press 2000 ms later does not quit, but one 500 ms after that does, 2500 ms after the
        // first: the window is shorter than 2000 ms and counts from the latest press, and quitting
        // also stops the service.
        back(22_000, 22_000, KeyEvent.ACTION_DOWN, 0);
        assertFalse(activity.isFinishing());
        assertNotNull(host.service());
        back(22_500, 22_500, KeyEvent.ACTION_DOWN, 0);
        assertTrue(activity.isFinishing());
        assertNull(host.service());
    }

    @Test
    public void aLongBackPressQuits() {
        back(10_000, 10_000, KeyEvent.ACTION_DOWN, 0);
        // A repeat count of 1 marks a held key, which quits on its own.
        back(10_000, 10_500, KeyEvent.ACTION_DOWN, 1);
        assertTrue(controller.get().isFinishing());
    }
}
