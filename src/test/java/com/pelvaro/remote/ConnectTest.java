package com.pelvaro.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.pelvaro.remote.data.ServerData;
import com.pelvaro.remote.util.PreferenceUtil;
import com.pelvaro.remote.util.ShortcutUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pcserver.PcServer;

/** What the paid app does, licensed, against the PC server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets a fresh Host, whose constructor
     * resets ServerData and the broadcast manager.
     */
    private final Host host = new Host();

    @Before
    public void licensed() {
        // Runs before any launch, so every activity in these tests starts with the app registered.
        PreferenceUtil.register(app, true);
    }

    @After
    public void close() throws IOException {
        // Destroys the service and stops the server so that no connection is left open for the
        // next test.
        host.close();
    }

    private MainActivity connect(PcServer server) {
        return host.connect(MainActivity.class, server).get();
    }

    private AlertDialog save(MainActivity activity, String address, String port) {
        // Opens the server properties dialog from the menu; the step lets it show before the
        // latest dialog is read.
        shadowOf(activity).clickMenuItem(R.id.action_server);
        host.step();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.address)).setText(address);
        ((EditText) dialog.findViewById(R.id.port)).setText(port);
        // The same dialog is returned so callers can read the error set on a field after a
        // rejected save.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        return dialog;
    }

    @Test
    public void firstRunSaveChecksTheFieldsThenStoresThemAndConnects() throws IOException {
        PcServer server = host.serve(PcServer.DEFAULT_VERSION);
        MainActivity activity = host.launch(MainActivity.class).get();
        // With no stored settings, the properties dialog opens on its own at launch.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Three dot-separated parts fail the address check, so the save stops with the address
        // error on the field and in a toast, and nothing is stored.
        AlertDialog dialog = save(activity, "192.168.1", String.valueOf(server.getPort()));
        String error = activity.getString(R.string.toast_properties_address_invalid);
        assertEquals(error, ((EditText) dialog.findViewById(R.id.address)).getError().toString());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtil.isConfig(activity));

        // A valid address with port 80 passes the address check but is rejected for the port.
        dialog = save(activity, "127.0.0.1", "80");
        error = activity.getString(R.string.toast_properties_port_invalid);
        assertEquals(error, ((EditText) dialog.findViewById(R.id.port)).getError().toString());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtil.isConfig(activity));

        save(activity, "127.0.0.1", String.valueOf(server.getPort()));
        assertEquals("127.0.0.1", PreferenceUtil.getAddress(activity));
        assertEquals(server.getPort(), PreferenceUtil.getPort(activity));
        // Only a valid save stores the settings and connects, and by the time the app is connected
        // the server has received just the identity request.
        assertTrue(host.runUntil(() -> ServerData.connected, 5000));
        assertEquals(Arrays.asList("identity"), server.received);
        // The host name the server reports appears both as the status text and as the first menu
        // item's title.
        String hostname = PcServer.hostname();
        assertEquals(hostname, Host.text(activity.findViewById(R.id.status)));
        assertEquals(hostname, Host.menu(activity).getItem(0).getTitle().toString());
    }

    @Test
    public void withStoredSettingsItConnectsOnResumeAndTheMenuReopensThePrefilledDialog() throws IOException {
        PcServer server = host.serve(PcServer.DEFAULT_VERSION);
        MainActivity activity = connect(server);
        // Stored settings mean no properties dialog at launch.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("identity", server.received.get(0));

        shadowOf(activity).clickMenuItem(R.id.action_server);
        host.step();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog reopened from the menu is filled from the stored settings.
        assertEquals("127.0.0.1", Host.text(dialog.findViewById(R.id.address)));
        assertEquals(String.valueOf(server.getPort()), Host.text(dialog.findViewById(R.id.port)));
    }

    @Test
    public void afterABadAddressTheNextConnectOpensOneNewConnectionEvenWhenAskedTwice() throws IOException {
        PcServer server = host.serve(PcServer.DEFAULT_VERSION);
        MainActivity activity = connect(server);
        // "pc" is not a dotted address, so the connect command sent through the service leaves the
        // app disconnected.
        host.settings("pc", server.getPort());
        activity.startService(ShortcutUtil.getBroadcastCommandIntent(activity, "connect"));
        host.step();
        assertFalse(ServerData.connected);

        host.settings("127.0.0.1", server.getPort());
        Intent connect = ShortcutUtil.getBroadcastCommandIntent(activity, "connect");
        // onStartCommand is called twice, back to back on the running service with no step
        // between; host.service() is not null here because the earlier connect command created the
        // service.
        host.service().onStartCommand(connect, 0, 0);
        host.service().onStartCommand(connect, 0, 0);
        assertTrue(host.runUntil(() -> ServerData.connected, 5000));
        // The server serves one connection at a time: a second one left open would hold it.
        host.send(server, activity.findViewById(R.id.media_volume_up), "sound.increase");
    }

    @Test
    public void anotherAppsBroadcastsNamedErrorOrResultDoNotReachTheApp() throws IOException {
        MainActivity activity = connect(host.serve(PcServer.DEFAULT_VERSION));
        // The count is taken first, so any toast caused by the two broadcasts would show as a
        // change.
        int toasts = ShadowToast.shownToastCount();
        // Sent through the plain sendBroadcast with action names and extras like the app's own;
        // the test checks that neither a toast nor finishing follows.
        app.sendBroadcast(new Intent("error").putExtra("result", "from another app"));
        app.sendBroadcast(new Intent("result").putExtra("key", "destroy"));
        host.step();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    /**
     * Depth-first search for the first view tagged under R.id.status with a command not yet sent;
     * a tagged parent is returned before its children, and null means every command is sent.
     * system.shutdown is skipped because its button opens a dialog.
     */
    private static View nextCommandButton(View view, List<String> sent) {
        Object tag = view.getTag(R.id.status);
        if (tag != null && !sent.contains(tag) && !"system.shutdown".equals(tag)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = nextCommandButton(((ViewGroup) view).getChildAt(i), sent);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void everyCommandButtonOfEveryPageReachesTheServerAsItsTag() throws IOException {
        PcServer server = host.serve(PcServer.DEFAULT_VERSION);
        MainActivity activity = connect(server);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        List<String> sent = new ArrayList<>();
        // Turns to each page without animation and steps so its buttons exist, then clicks untried
        // buttons until none is left; the search covers the whole window, so buttons kept from
        // neighbouring pages count too, and the sent list keeps any command from going twice.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            host.step();
            View button;
            while ((button = nextCommandButton(activity.getWindow().getDecorView(), sent)) != null) {
                String tag = (String) button.getTag(R.id.status);
                // Each click must reach the server as its latest line, equal to the button's tag.
                host.send(server, button, tag);
                sent.add(tag);
            }
        }
        // main 3 (and shutdown through its dialog), media 7, shortcuts 6, arrows 7, numeric pad 19, sound 3
        assertEquals(45, sent.size());
        assertTrue(sent.containsAll(Arrays.asList("media.play", "numpad.0", "sound.increase", "key.escape")));
    }

    @Test
    public void aCommandWhileNotConnectedConnectsFirstThenGoesOut() throws IOException {
        int port;
        // Binding port 0 and closing at once yields a free port that nothing listens on.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        host.settings("127.0.0.1", port);
        MainActivity activity = host.launch(MainActivity.class).get();
        // Nothing listens yet: the connection on resume fails with the error toast.
        assertTrue(host.runUntil(() -> ShadowToast.shownToastCount() > 0, 5000));
        assertFalse(ServerData.connected);

        // The server now listens on that same port.
        PcServer server = new PcServer(port, PcServer.DEFAULT_VERSION);
        new Thread(server).start();
        try {
            host.send(server, activity.findViewById(R.id.media_volume_up), "sound.increase");
            // Exactly one line arrives, the command itself, with no identity line before it.
            assertEquals(1, server.received.size());
        } finally {
            server.close();
        }
    }

    @Test
    public void aConnectionThatTheServerDroppedIsOpenedAgainByTheNextCommand() throws IOException {
        MainActivity activity;
        int port;
        // A bare socket on the loopback address answers one connection.
        try (ServerSocket quitting = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            port = quitting.getLocalPort();
            host.settings("127.0.0.1", port);
            activity = host.launch(MainActivity.class).get();
            // A server that answers the identity request, then is quit.
            try (Socket connection = quitting.accept()) {
                // Reads the identity request line, then answers with six fields joined by
                // ServerData.SEPARATOR and written with writeUTF, so the text is preceded by its
                // two-byte length.
                new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
                new DataOutputStream(connection.getOutputStream()).writeUTF(String.join(ServerData.SEPARATOR,
                        "pc", "127.0.0.1", "-1", PcServer.DEFAULT_VERSION, "false", "50"));
            }
        }
        // Both sockets are closed by now, so the app counts as connected over a connection whose
        // other end is gone.
        assertTrue(host.runUntil(() -> ServerData.connected, 5000));

        PcServer server = new PcServer(port, PcServer.DEFAULT_VERSION);
        new Thread(server).start();
        try {
            // This click meets the dropped connection and is not checked; the 500 ms give the
            // app's threads time for whatever it triggers before volume up must reach the new
            // server.
            activity.findViewById(R.id.media_volume_mute).performClick();
            host.run(500);
            host.send(server, activity.findViewById(R.id.media_volume_up), "sound.increase");
        } finally {
            server.close();
        }
    }

    /**
     * A click and a long click on the shutdown button both open a dialog; the step lets it show.
     */
    private void shutdownDialog(MainActivity activity, boolean longClick) {
        View button = activity.findViewById(R.id.system_shutdown);
        if (longClick) {
            button.performLongClick();
        } else {
            button.performClick();
        }
        host.step();
    }

    @Test
    public void shutdownSendsThePickedDelayNowOrNothing() throws IOException {
        PcServer server = host.serve(PcServer.DEFAULT_VERSION);
        MainActivity activity = connect(server);
        int[] delays = activity.getResources().getIntArray(R.array.shutdown_delays_values);
        // The picker's value indexes the delay array, so labels and values must have the same
        // length.
        assertEquals(activity.getResources().getStringArray(R.array.shutdown_delays_label).length, delays.length);

        shutdownDialog(activity, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.shutdown_delay)).setValue(2);
        host.send(server, dialog.getButton(DialogInterface.BUTTON_POSITIVE), "system.shutdown|" + delays[2]);

        shutdownDialog(activity, true);
        // In the dialog opened by the long click, the neutral button sends shutdown with delay 0.
        host.send(server, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL), "system.shutdown|0");

        shutdownDialog(activity, false);
        int before = server.received.size();
        // The negative button sends nothing: the count is unchanged after 300 ms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(300);
        assertEquals(before, server.received.size());
    }

    @Test
    public void anOlderServerAsksForAnUpdate() throws IOException {
        // A server reporting "1.0" gets the version toast, and the update item becomes visible.
        PcServer server = host.serve("1.0");
        MainActivity activity = connect(server);
        assertEquals(activity.getString(R.string.toast_version_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.menu(activity).findItem(R.id.action_update).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_update);
        host.step();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The update dialog states the required version and shows the server's version next to its
        // host name.
        assertTrue(Host.text(dialog.findViewById(R.id.message)).contains(activity.getString(R.string.server_required_version)));
        String version = Host.text(dialog.findViewById(R.id.version));
        assertTrue(version, version.contains("1.0") && version.contains(PcServer.hostname()));

        // The server button starts an activity whose data is R.string.server_url.
        dialog.findViewById(R.id.server_button).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.server_url), browser.getDataString());
    }

    @Test
    public void aCurrentServerHidesTheUpdateItem() throws IOException {
        MainActivity activity = connect(host.serve(PcServer.DEFAULT_VERSION));
        // With DEFAULT_VERSION the update item stays hidden.
        assertFalse(Host.menu(activity).findItem(R.id.action_update).isVisible());
    }

    @Test
    public void anUnknownCommandAndTheOfflineCaseToast() throws IOException {
        PcServer server = host.serve(PcServer.DEFAULT_VERSION);
        MainActivity activity = connect(server);
        // An unknown command still goes to the server; the first wait for the toast does not
        // assert, so a timeout fails on the assertEquals below, which shows both texts.
        activity.startService(ShortcutUtil.getBroadcastCommandSendIntent(activity, "system.format"));
        assertTrue(host.runUntil(() -> server.received.contains("system.format"), 5000));
        host.runUntil(() -> activity.getString(R.string.toast_command_invalid).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(activity.getString(R.string.toast_command_invalid), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what NetworkUtil.isOnline reads as offline; the next click must
        // show the network error toast and send nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = server.received.size();
        activity.findViewById(R.id.media_volume_mute).performClick();
        host.run(300);
        assertEquals(activity.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.received.size());
    }

    @Test
    public void launchingTheMediaPlayerTurnsToTheMediaPage() throws IOException {
        PcServer server = host.serve(PcServer.DEFAULT_VERSION);
        MainActivity activity = connect(server);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Starting on page 2 means the turn to page 1 can only come from the launch command.
        pager.setCurrentItem(2, false);
        host.step();
        host.send(server, activity.findViewById(R.id.launch_media), "system.launch.media");
        host.runUntil(() -> pager.getCurrentItem() == 1, 5000);
        assertEquals(1, pager.getCurrentItem());
    }
}
