package com.pelvaro.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvaro.remote.data.ServerData;
import com.pelvaro.remote.service.SocketService;
import com.pelvaro.remote.util.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import pcserver.PcServer;

/**
 * Plays the Android system's part for the app under Robolectric: it runs the services that the
 * app starts and stops, and the main looper, while the app's background threads talk to the server.
 */
public class Host {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SocketService> service;
    private int startId;
    private PcServer server;

    public Host() {
        ServerData.reset();
        // Each test's app gets its own LocalBroadcastManager, as each process of the app would.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Stores the server settings as the properties dialog would. */
    public Host settings(String address, int port) {
        PreferenceUtil.setAddress(app, address);
        PreferenceUtil.setPort(app, port);
        return this;
    }

    /** Starts the PC server stand-in on a free port of 127.0.0.1. */
    public PcServer serve(String version) throws IOException {
        server = new PcServer(0, version);
        Thread thread = new Thread(server);
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public void close() throws IOException {
        if (service != null) {
            service.destroy();
            service = null;
        }
        if (server != null) {
            server.close();
        }
    }

    public <T extends Activity> ActivityController<T> launch(Class<T> activity) {
        ActivityController<T> controller = Robolectric.buildActivity(activity).setup();
        step();
        return controller;
    }

    /**
     * What a start command does: stores the settings given on it, launches the activity, runs the
     * host until the app is quiet, and prints the screen.
     */
    public static void start(Class<? extends MainActivity> activity, String name) {
        Host host = new Host();
        String address = System.getProperty("server.address");
        String port = System.getProperty("server.port");
        if (address != null && port != null) {
            host.settings(address, Integer.parseInt(port));
        }
        MainActivity started = host.launch(activity).get();
        host.run(Long.getLong("start.millis", 3000));
        printScreen(started, name);
    }

    /** Points the settings at the stand-in, launches the activity and waits until it is connected. */
    public <T extends Activity> ActivityController<T> connect(Class<T> activity, PcServer server) {
        settings("127.0.0.1", server.getPort());
        ActivityController<T> controller = launch(activity);
        assertTrue("connected", runUntil(() -> ServerData.connected, 5000));
        return controller;
    }

    /** The options menu that the window made for the activity, as the activity keeps it. */
    public static Menu menu(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "optionsMenu");
    }

    /** Clicks the button and waits until the server has got the command as its latest line. */
    public void send(PcServer server, View button, String command) {
        int before = server.received.size();
        button.performClick();
        assertTrue(command, runUntil(() -> server.received.size() > before, 5000));
        assertEquals(command, server.received.get(server.received.size() - 1));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public SocketService service() {
        return service == null ? null : service.get();
    }

    /** Runs the looper and the services until the condition holds, or the time is up. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(SocketService.class).create();
            }
            service.get().onStartCommand(intent, 0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
        boolean stopped = false;
        while (shadowOf(app).getNextStoppedService() != null) {
            stopped = true;
        }
        if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints what the screen shows and, where native graphics runs, writes it to target/NAME*.png. */
    public static void printScreen(MainActivity activity, String name) {
        System.out.println("== " + name + ": " + activity.getClass().getName());
        View status = activity.findViewById(R.id.status);
        if (status instanceof TextView) {
            System.out.println("status: " + ((TextView) status).getText());
        }
        Menu menu = menu(activity);
        if (menu != null) {
            System.out.println("menu: " + menu.getItem(0).getTitle());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder text = new StringBuilder();
            texts(dialog.getWindow().getDecorView(), text);
            System.out.println("dialog:" + text);
            writePng(dialog.getWindow().getDecorView(), "target/" + name + "-dialog.png");
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        writePng(activity.getWindow().getDecorView(), "target/" + name + ".png");
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void writePng(View view, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("picture: " + path);
        } catch (Exception | LinkageError e) {
            System.out.println("no picture: " + e);
        }
    }
}
