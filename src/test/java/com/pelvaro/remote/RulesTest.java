/*
 * Checks the input rules and error paths that connecting and sending depend on: address and port
 * validation, version comparison, parsing of the server's identity reply, the error code
 * SocketService broadcasts for each bad start command, and which thread a SocketAsyncTask reports
 * on. The service test records LocalBroadcastManager broadcasts in a shared static list, which
 * errorOf empties before each command so that each assertion sees only that command's broadcasts.
 */
package com.pelvaro.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pelvaro.remote.data.ServerData;
import com.pelvaro.remote.listener.ISocketListener;
import com.pelvaro.remote.service.SocketService;
import com.pelvaro.remote.task.SocketAsyncTask;
import com.pelvaro.remote.util.IPAddressValidator;
import com.pelvaro.remote.util.PortNumberValidator;
import com.pelvaro.remote.util.VersionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** The rules that connecting and sending rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Only the last test uses this, to wait for a callback that comes from the task's background
     * work.
     */
    private final Host host = new Host();

    @Test
    public void ipAddressesAreFourDottedPartsUpTo255() {
        IPAddressValidator validator = new IPAddressValidator();
        // Both ends of the range, 0 and 255, are accepted in every part.
        for (String valid : new String[] { "127.0.0.1", "0.0.0.0", "255.255.255.255", "10.20.199.249" }) {
            assertTrue(valid, validator.validate(valid));
        }
        // Null, empty and wrong part counts are rejected. So are parts over 255, signs and
        // letters, a leading zero ("01"), and a trailing space, which shows that input is neither
        // trimmed nor leniently parsed.
        for (String invalid : new String[] { null, "", "1.2.3", "1.2.3.4.5", "256.1.1.1", "1.2.3.-4", "a.b.c.d", "01.2.3.4", "1.2.3.4 " }) {
            assertFalse(invalid, validator.validate(invalid));
        }
    }

    @Test
    public void portsRunFrom999To65535() {
        // 999 is the lowest accepted port, and the String overload parses before checking the same
        // range.
        assertTrue(PortNumberValidator.validate(999));
        assertTrue(PortNumberValidator.validate("65535"));
        assertFalse(PortNumberValidator.validate(998));
        assertFalse(PortNumberValidator.validate(65536));
        // A non-numeric string throws instead of returning false, so callers of the String form
        // must handle NumberFormatException.
        assertThrows(NumberFormatException.class, () -> PortNumberValidator.validate("port"));
    }

    @Test
    public void versionCompareIsOneWhenTheFirstIsOlder() {
        // Parts compare as numbers, not text: "1.9" against "1.10" gives 1 because 9 < 10. Missing
        // trailing parts count as zero, so "1.2" equals "1.2.0" but is older than "1.2.1".
        assertEquals(1, VersionUtil.compare("1.0", "1.2"));
        assertEquals(1, VersionUtil.compare("1.9", "1.10"));
        assertEquals(0, VersionUtil.compare("1.2", "1.2"));
        assertEquals(-1, VersionUtil.compare("2.0", "1.2"));
        assertEquals(-1, VersionUtil.compare("1.2.1", "1.2"));
        assertEquals(1, VersionUtil.compare("1.2", "1.2.1"));
        assertEquals(0, VersionUtil.compare("1.2", "1.2.0"));
    }

    @Test
    public void identityNeedsFourFieldsAndNumbersWhereNumbersGo() {
        String s = ServerData.SEPARATOR;
        // The fields, in order, are host name, address, OS code, version, muted flag and volume.
        // An OS code of 1 maps to WINDOWS.
        ServerData.setIdentity("pc" + s + "10.0.0.2" + s + "1" + s + "1.2" + s + "true" + s + "30");
        assertTrue(ServerData.connected);
        assertEquals("pc", ServerData.localhost);
        assertEquals(ServerData.WINDOWS, ServerData.lh_os);
        assertEquals("1.2", ServerData.server_version);
        assertTrue(ServerData.muted);
        assertEquals(30, ServerData.volume);

        // With only three fields the identity is refused: connected goes false and localhost is
        // cleared, not left from the previous call.
        ServerData.setIdentity("pc" + s + "10.0.0.2" + s + "1");
        assertFalse(ServerData.connected);
        assertNull(ServerData.localhost);

        // Four fields are enough to be parsed, but a non-numeric OS code throws instead of being
        // refused.
        assertThrows(NumberFormatException.class, () -> ServerData.setIdentity("pc" + s + "10.0.0.2" + s + "linux" + s + "1.2"));
    }

    private static Intent command(String command, String key, String address, int port) {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(app, SocketService.class).putExtra(SocketService.EXTRA_COMMAND, command).putExtra(SocketService.EXTRA_KEY, key)
                .putExtra(SocketService.EXTRA_ADDRESS, address).putExtra(SocketService.EXTRA_PORT, port);
    }

    /** Runs one start command and gives the error code it broadcast, or null for none. */
    private static Integer errorOf(SocketService service, Intent intent) {
        // The list is static and the receiver keeps adding to it, so without this clear an earlier
        // command's error could be reported again.
        broadcasts.clear();
        service.onStartCommand(intent, 0, 1);
        // Local broadcasts are delivered through the main looper, so it must be idled before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent broadcast : broadcasts) {
            if (SocketService.RESPONSE_ERROR.equals(broadcast.getAction())) {
                // MIN_VALUE marks an error broadcast that carried no code.
                return broadcast.getIntExtra(SocketService.EXTRA_CODE, Integer.MIN_VALUE);
            }
        }
        return null;
    }

    /**
     * Static so that the receiver registered in the test and the static errorOf share one list.
     */
    private static final List<Intent> broadcasts = new ArrayList<>();

    @Test
    public void theServiceAnswersEachBadRequestWithItsErrorCode() {
        IntentFilter filter = new IntentFilter(SocketService.RESPONSE_ERROR);
        filter.addAction(SocketService.RESPONSE_RESULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        SocketService service = Robolectric.buildService(SocketService.class).create().get();
        // The cases are an unknown command, a send with an empty key, a port below 999, and a
        // non-dotted address on connect, the last two both giving ERROR_SERVER.
        assertEquals(Integer.valueOf(SocketService.ERROR_COMMAND), errorOf(service, command("reboot", null, "127.0.0.1", 5000)));
        assertEquals(Integer.valueOf(SocketService.ERROR_KEY), errorOf(service, command("send", "", "127.0.0.1", 5000)));
        assertEquals(Integer.valueOf(SocketService.ERROR_SERVER), errorOf(service, command("send", "media.play", "127.0.0.1", 5)));
        assertEquals(Integer.valueOf(SocketService.ERROR_SERVER), errorOf(service, command("connect", null, "pc", 5000)));
        // The failed connect also broadcasts STOP as its key, last of its broadcasts.
        assertEquals(SocketService.STOP, broadcasts.get(broadcasts.size() - 1).getStringExtra(SocketService.EXTRA_KEY));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even a disconnect without address or port is answered with
        // ERROR_NETWORK.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(Integer.valueOf(SocketService.ERROR_NETWORK), errorOf(service, command("disconnect", null, null, 0)));
    }

    @Test
    public void aFailedRequestIsReportedOnTheMainThreadLikeAReply() {
        List<Thread> threads = new ArrayList<>();
        // A new Socket() is never connected, so the request cannot succeed; the listener's
        // onResult still records the thread it is called on.
        new SocketAsyncTask(new Socket(), new ISocketListener() {
            @Override
            public void onResult(String cmd, String result) {
                threads.add(Thread.currentThread());
            }

            @Override
            public void onError(String cmd, String error) {
            }
        }).execute("media.play");
        assertTrue(host.runUntil(() -> !threads.isEmpty(), 5000));
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
