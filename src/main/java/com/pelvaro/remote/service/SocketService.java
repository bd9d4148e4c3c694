/*
 * A start intent's extras carry a command, and onStartCommand checks the network, the address and
 * the key before it calls start or send. start opens the socket on a ClientThread, which then
 * sends the pending key or IDENTITY. send runs at most one SocketAsyncTask at a time and keeps
 * only the newest waiting key in pendingKey. onResult clears the task, broadcasts the reply and
 * sends that waiting key. The socket, task, client and pendingKey fields are shared with the
 * worker threads, so the methods that touch them lock on the service.
 */
package com.pelvaro.remote.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pelvaro.remote.data.ServerData;
import com.pelvaro.remote.listener.ISocketListener;
import com.pelvaro.remote.task.SocketAsyncTask;
import com.pelvaro.remote.util.IPAddressValidator;
import com.pelvaro.remote.util.NetworkUtil;
import com.pelvaro.remote.util.PortNumberValidator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Started service that holds one socket to the server and sends keys over it, one request at a
 * time. Every outcome goes out as a local broadcast, seen only inside this app, whose action is
 * RESPONSE_ERROR or RESPONSE_RESULT.
 */
public class SocketService extends Service implements ISocketListener {

    /**
     * COMMAND, KEY, ADDRESS and PORT are read from start intents; CODE and RESULT are written into
     * the error broadcasts, and KEY also names the key in result broadcasts.
     */
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_PORT = "port";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_RESULT = "result";

    /**
     * Values of EXTRA_CODE in RESPONSE_ERROR broadcasts; ERROR_COMMAND, -1, is used for an unknown
     * command.
     */
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_KEY = 1;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_NETWORK = 3;
    public static final int ERROR_DISTANT = 4;
    /**
     * RESPONSE_RESULT is also the extra name that carries the server reply in onResult; its string
     * is the same as EXTRA_RESULT's.
     */
    public static final String RESPONSE_ERROR = "error";
    public static final String RESPONSE_RESULT = "result";

    /**
     * Values that EXTRA_COMMAND may hold; any other value gets an ERROR_COMMAND broadcast.
     */
    public static final String ACTION_CONNECT = "connect";
    public static final String ACTION_DISCONNECT = "disconnect";
    public static final String ACTION_SEND = "send";

    /**
     * IDENTITY is sent after every new connection, and again when connect names the address that
     * is already connected.
     */
    public static final String IDENTITY = "identity";
    public static final String VOLUME = "sound.volume";
    public static final String MUTED = "sound.muted";
    public static final String VERSION = "version";
    public static final String HOSTNAME = "hostname";
    public static final String SHUTDOWN_DELAY = "shutdown.delay";
    public static final String UNKNOWN = "unknown";

    public static final String ADDRESS_IP = "address.ip";

    /**
     * Sent as EXTRA_KEY of RESPONSE_RESULT broadcasts, STOP by stop and DESTROY by onDestroy.
     */
    public static final String STOP = "stop";
    public static final String DESTROY = "destroy";
    public static final int ERROR_COMMAND = -1;

    /**
     * Target of the newest start; ClientThread reads these without the lock, so a later start may
     * change them while it runs, which the client check in ClientThread handles.
     */
    private String address;
    private int port;
    /**
     * At most one queued key: a newer key replaces the older one, and send clears it before it
     * sends.
     */
    private String pendingKey;
    /**
     * Set only by ClientThread under the lock, and never set back to null; stop closes it instead,
     * so isConnected then reports false.
     */
    private Socket socket;
    /**
     * Non-null while a request is in flight; onResult and onError clear it so that send may start
     * the next one.
     */
    private SocketAsyncTask task;
    /**
     * The newest ClientThread; a thread that finds itself replaced here closes the socket it
     * opened.
     */
    private ClientThread client;

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    /**
     * Every broadcast of this service goes through LocalBroadcastManager, so it stays inside this
     * app: no other app sees it, and no other app's broadcast reaches the receivers of these.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {

        // The system passes a null intent when it restarts a killed sticky service; nothing is
        // done then.
        if (i == null) {
            return super.onStartCommand(i, flags, startId);
        }

        Bundle data = i.getExtras();

        // The network is checked before any command, so offline even a disconnect is answered only
        // with ERROR_NETWORK.
        if ( ! NetworkUtil.isOnline(this)) {
            Intent intent = new Intent()
                    .setAction(RESPONSE_ERROR)
                    .putExtra(EXTRA_CODE, ERROR_NETWORK)
                    .putExtra(EXTRA_RESULT, "Network unavailable");
            sendBroadcast(intent);

        } else if (data.containsKey(EXTRA_COMMAND)) {

            String command = data.getString(EXTRA_COMMAND);
            String key = data.getString(EXTRA_KEY);
            String serverAddress = data.getString(EXTRA_ADDRESS);
            int serverPort = data.getInt(EXTRA_PORT);

            // Connect with a bad address or port broadcasts ERROR_SERVER and then calls stop,
            // which also broadcasts STOP.
            if (ACTION_CONNECT.equals(command)) {

                IPAddressValidator validatorIP = new IPAddressValidator();
                if ( ! validatorIP.validate(serverAddress) || ! PortNumberValidator.validate(serverPort)) {
                    Intent intent = new Intent()
                            .setAction(RESPONSE_ERROR)
                            .putExtra(EXTRA_CODE, ERROR_SERVER)
                            .putExtra(EXTRA_RESULT, "bad server address: " + serverAddress + ":" + serverPort);
                    sendBroadcast(intent);

                    stop();
                } else {

                    // Only the address is compared: with a live socket to the same address,
                    // IDENTITY is sent again even if the port differs.
                    if (isConnected()
                            && serverAddress.equals(address)) {

                        send(IDENTITY);
                    } else {
                        start(serverAddress, serverPort);
                    }
                }

            } else if (ACTION_DISCONNECT.equals(command)) {

                // stopSelf leads to onDestroy, which closes everything and broadcasts DESTROY.
                stopSelf();

            } else if (ACTION_SEND.equals(command)) {

                if (TextUtils.isEmpty(key)) {
                    Intent intent = new Intent()
                            .setAction(RESPONSE_ERROR)
                            .putExtra(EXTRA_CODE, ERROR_KEY)
                            .putExtra(EXTRA_RESULT, "key invalid: " + key);
                    sendBroadcast(intent);

                } else if (isConnected() && ServerData.connected) {

                    // The open socket is used only while ServerData also reports a connection;
                    // otherwise a new connection is opened with this key pending.
                    send(key);

                } else {

                    // Unlike connect, a bad address here only broadcasts the error; the current
                    // connection is not stopped.
                    IPAddressValidator validatorIP = new IPAddressValidator();
                    if ( ! validatorIP.validate(serverAddress) || ! PortNumberValidator.validate(serverPort)) {
                        Intent intent = new Intent()
                                .setAction(RESPONSE_ERROR)
                                .putExtra(EXTRA_CODE, ERROR_SERVER)
                                .putExtra(EXTRA_RESULT, "bad server address: " + serverAddress + ":" + serverPort);
                        sendBroadcast(intent);

                    } else {
                        // The key is stored as pendingKey and ClientThread sends it once the
                        // socket is open.
                        start(serverAddress, serverPort, key);
                    }
                }

            } else {
                // A null command also ends here, as "bad command: null".
                Intent intent = new Intent()
                        .setAction(RESPONSE_ERROR)
                        .putExtra(EXTRA_CODE, ERROR_COMMAND)
                        .putExtra(EXTRA_RESULT, "bad command: " + command);
                sendBroadcast(intent);
            }
        }

        return super.onStartCommand(i, flags, startId);
    }

    private synchronized boolean isConnected() {
        // isConnected stays true once a socket has connected, even after close, so isClosed is
        // checked too.
        return (socket != null) && socket.isConnected() && ! socket.isClosed();
    }

    private void start(String address, int port) {
        start(address, port, null);
    }

    /**
     * stop runs first so that the old socket and task are closed and the earlier ClientThread is
     * made stale before the new target is stored.
     */
    private synchronized void start(String address, int port, String key) {
        stop();

        this.address = address;
        this.port = port;
        this.pendingKey = key;

        if (NetworkUtil.isOnline(this)) {
            // client is assigned before the thread starts, and the lock is still held, so the
            // thread's client check sees this object.
            new Thread(client = new ClientThread()).start();

        } else {
            Intent intent = new Intent()
                    .setAction(RESPONSE_ERROR)
                    .putExtra(EXTRA_CODE, ERROR_NETWORK)
                    .putExtra(EXTRA_RESULT, "Network unavailable");
            sendBroadcast(intent);
        }
    }

    private synchronized void send(String key) {
        // The key being sent is no longer waiting; the busy case below may store a key again.
        pendingKey = null;

        if (TextUtils.isEmpty(key)) {
            Intent intent = new Intent()
                    .setAction(RESPONSE_ERROR)
                    .putExtra(EXTRA_CODE, ERROR_KEY)
                    .putExtra(EXTRA_RESULT, "key invalid: " + key);
            sendBroadcast(intent);

        } else if (NetworkUtil.isOnline(this)) {

            // Only one request runs at a time on the socket.
            if (isConnected() && (task == null)) {

                task = new SocketAsyncTask(socket, this);
                task.execute(key);

            } else if (isConnected()) {

                // While a task runs, a key equal to the one in flight is dropped and any other key
                // waits; e.g. with "A" in flight, send("B") then send("C") leaves only "C"
                // waiting. With no connected socket the key is dropped with no broadcast.
                pendingKey = ((task != null) && key.equals(task.getKey())) ? null : key;
            }

        } else {
            Intent intent = new Intent()
                    .setAction(RESPONSE_ERROR)
                    .putExtra(EXTRA_CODE, ERROR_NETWORK)
                    .putExtra(EXTRA_RESULT, "Network unavailable");
            sendBroadcast(intent);
        }
    }

    /**
     * Resets ServerData, broadcasts STOP, drops the pending key and any connection still being
     * opened, closes the socket and cancels any running task. Also called when connect gets a bad
     * address or port.
     */
    public synchronized void stop() {
        ServerData.reset();

        Intent intent = new Intent()
                .setAction(RESPONSE_RESULT)
                .putExtra(EXTRA_KEY, STOP);
        sendBroadcast(intent);

        pendingKey = null;
        // With client null, a ClientThread still opening a socket finds itself replaced and closes
        // what it opened.
        client = null;

        if (socket != null) {
            try {
                // Closing also ends a read blocked in the running task, which then fails with an
                // IOException.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (task != null) {
            // The socket is closed before the task is cancelled; an interrupt alone does not end a
            // blocked socket read.
            task.cancel(true);
        }
        task = null;
    }

    @Override
    public synchronized void onResult(String key, String result) {
        if (task != null) {
            task = null;
        }

        Intent intent = new Intent()
                .setAction(RESPONSE_RESULT)
                .putExtra(EXTRA_KEY, key)
                .putExtra(RESPONSE_RESULT, result);
        sendBroadcast(intent);

        if ( ! TextUtils.isEmpty(pendingKey)) {
            send(pendingKey);
        }
    }

    @Override
    public synchronized void onError(String key, String result) {
        // Unlike onResult, the waiting key is kept here but not sent.
        if (task != null) {
            task = null;
        }

        Intent intent = new Intent()
                .setAction(RESPONSE_ERROR)
                .putExtra(EXTRA_CODE, ERROR_DISTANT)
                .putExtra(EXTRA_RESULT, result);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // stop broadcasts STOP first, so receivers see STOP and then DESTROY.
        stop();

        Intent intent = new Intent()
                .setAction(RESPONSE_RESULT)
                .putExtra(EXTRA_KEY, DESTROY);
        sendBroadcast(intent);

        super.onDestroy();
    }

    /**
     * Name lookup and connect block, so they run on their own thread; Android refuses network
     * calls on the main thread.
     */
    class ClientThread implements Runnable {

        @Override
        public void run() {

            try {
                InetAddress serverAddr = InetAddress.getByName(address);

                // The socket is opened outside the lock so that the service is not blocked during
                // connect.
                Socket opened = new Socket(serverAddr, port);

                synchronized (SocketService.this) {
                    // A later start or stop has replaced this connection: it is closed unused.
                    if (client != this) {
                        opened.close();
                        return;
                    }

                    socket = opened;
                    // Keep-alive is turned on, and with a 10000 ms read timeout a reply that does
                    // not come makes the task's read fail and close the socket.
                    socket.setKeepAlive(true);
                    socket.setSoTimeout(10000);

                    // send is synchronized on the same object, so calling it while the lock is
                    // held here is allowed.
                    if ( ! TextUtils.isEmpty(pendingKey)) {
                        send(pendingKey);

                    } else {
                        send(IDENTITY);
                    }
                }

            } catch (UnknownHostException e1) {
                // A name that cannot be resolved counts as a server error.
                Intent intent = new Intent()
                        .setAction(RESPONSE_ERROR)
                        .putExtra(EXTRA_CODE, ERROR_SERVER)
                        .putExtra(EXTRA_RESULT, e1.getMessage());
                sendBroadcast(intent);

            } catch (IOException e1) {
                // Other failures, such as a refused connection, are reported as ERROR_UNKNOWN.
                Intent intent = new Intent()
                        .setAction(RESPONSE_ERROR)
                        .putExtra(EXTRA_CODE, ERROR_UNKNOWN)
                        .putExtra(EXTRA_RESULT, e1.getMessage());
                sendBroadcast(intent);
            }
        }
    }
}
