/*
 * Runs the remote-control screen: a pager of sections from SectionsPagerAdapter, an indeterminate
 * progress indicator and custom back-key handling. On resume with a license, setup checks
 * connectivity and the stored address and port, then starts SocketService with a "connect" command
 * intent. The service replies through local "result" and "error" broadcasts, which SocketReceiver
 * turns into ServerData fields, toasts, page changes, pager refreshes and options-menu updates.
 * The page index moves between the EXTRA_PAGE_ID intent extra, saved state and the pager. Stopping
 * while online and not finishing posts a media or sound notification, starting again cancels them,
 * and finishing stops the service.
 */
package com.pelvaro.remote;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelvaro.remote.activity.LicenseFragmentActivity;
import com.pelvaro.remote.adapter.SectionsPagerAdapter;
import com.pelvaro.remote.data.ServerData;
import com.pelvaro.remote.dialog.ServerPropsDialog;
import com.pelvaro.remote.dialog.ServerUpdateDialog;
import com.pelvaro.remote.service.SocketService;
import com.pelvaro.remote.util.AnalyticsUtil;
import com.pelvaro.remote.util.IPAddressValidator;
import com.pelvaro.remote.util.NetworkUtil;
import com.pelvaro.remote.util.PortNumberValidator;
import com.pelvaro.remote.util.PreferenceUtil;
import com.pelvaro.remote.util.ShortcutUtil;
import com.pelvaro.remote.util.ToastUtil;
import com.pelvaro.remote.util.VersionUtil;
import com.pelvaro.remote.util.notification.NotificationBuilder;
import com.pelvaro.remote.util.notification.NotificationUtil;
import com.pelvaro.remote.view.CustomViewPager;
import com.pelvaro.remote.view.DirectionalViewPager;

import java.util.Calendar;

public class MainActivity extends LicenseFragmentActivity {

    private static final String TAG = "MainActivity";

    /**
     * Key used both for the launch intent extra and for the saved-state entry that holds the pager
     * index.
     */
    public static final String EXTRA_PAGE_ID = "com.pelvaro.remote.MainActivity.EXTRA_PAGE_ID";

    SectionsPagerAdapter mSectionsPagerAdapter;

    ViewPager mViewPager;

    View soundFragment;

    /**
     * True only when the activity was created without saved state; setup uses it so the properties
     * dialog opens on its own just once, not after recreation.
     */
    private boolean isFirstInstance;

    private static final String SOUND_FRAGMENT_SIZE = "MainActivity.SOUND_FRAGMENT_SIZE";

    private int soundFragmentSize;

    /**
     * Page to open, taken from the intent extra or saved state; -1 when neither supplies one.
     */
    private int nextPageId;

    /**
     * Null until onCreateOptionsMenu runs; SocketReceiver checks for null before updating items.
     */
    private Menu optionsMenu;

    /**
     * Most recent properties dialog, kept so closeProperties can dismiss it.
     */
    private ServerPropsDialog spDialog;

    /**
     * Registered in onPostCreate and unregistered in onDestroy.
     */
    private SocketReceiver receiver;

    /**
     * Event time of the last lone back press; 0 means none counts toward a double press.
     */
    private long lastPressedTime;

    /**
     * Window in milliseconds in which a second back press exits.
     */
    private static final int BACK_PRESS_PERIOD = 1200; // 1.2sec.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // The saved-state read below runs after this one, so a recreated activity reopens the page
        // it was on rather than the page from the launch extra.
        if (getIntent().hasExtra(EXTRA_PAGE_ID)) {
            nextPageId = getIntent().getIntExtra(EXTRA_PAGE_ID, -1);
        }

        if (savedInstanceState != null) {
            soundFragmentSize = savedInstanceState.getInt(SOUND_FRAGMENT_SIZE, 0);
            nextPageId = savedInstanceState.getInt(EXTRA_PAGE_ID, -1);
        }

        setContentView(R.layout.activity_main);

        // Stays visible until setup or a service broadcast hides it.
        changeProgressBarVisibility(true);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        soundFragment = findViewById(R.id.sound);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Portrait sets orientation 1 and any other orientation sets 0; only a CustomViewPager
        // gets this call.
        if (mViewPager instanceof CustomViewPager) {
            // Portrait uses orientation 1, anything else 0
            ((CustomViewPager) mViewPager).setOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1
                    : 0);
        }
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(pageChangeListener);

        // Page 0 is already the pager's default, and -1 means no request, so only positive ids
        // move the pager.
        if (nextPageId > 0) {
            mViewPager.setCurrentItem(nextPageId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A missing extra yields -1 and leaves the page alone; 0 is accepted here because the
        // running pager may be on another page.
        nextPageId = intent.getIntExtra(EXTRA_PAGE_ID, -1);

        if (mViewPager != null && nextPageId >= 0) {
            // Posting defers the page change until the pager's queued work has run.
            mViewPager.post(new Runnable() {

                @Override
                public void run() {
                    mViewPager.setCurrentItem(nextPageId);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SOUND_FRAGMENT_SIZE, soundFragmentSize);
        // Restored into nextPageId by onCreate after recreation.
        outState.putInt(EXTRA_PAGE_ID, mViewPager.getCurrentItem());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Fixed here rather than in onCreate, and read later by setup when deciding whether to
        // open the properties dialog.
        isFirstInstance = savedInstanceState == null;

        // Listen for the socket service's broadcasts, which stay inside this app
        IntentFilter intentFilter = new IntentFilter();
        // The receiver only hears these two actions; any other action that reached it would fall
        // into its logging branch.
        intentFilter.addAction("error");
        intentFilter.addAction("result");

        receiver = new SocketReceiver();

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removes notifications posted by onStop, so they exist only while the screen is not
        // visible.
        NotificationUtil.cancel(this, NotificationBuilder.IDS);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isFinishing()) {
            // 0 equals ViewPager.SCROLL_STATE_IDLE, so the Up arrow is set from the current page
            // alone.
            setupActionBar(0);
            if (PreferenceUtil.hasLicense(this))
                setup();
        }
    }

    @Override
    protected void setup() {
        super.setup();

        // Posting runs the check after onResume returns; it has three outcomes: offline,
        // configured, or not yet configured.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (!NetworkUtil.isOnline(MainActivity.this)) {
                    changeProgressBarVisibility(false);
                    ToastUtil.show(MainActivity.this, R.string.toast_network_error);
                } else if (PreferenceUtil.isConfig(MainActivity.this)) {
                    // Ask the service to connect to a server

                    String address = PreferenceUtil.getAddress(MainActivity.this);
                    int port = PreferenceUtil.getPort(MainActivity.this);

                    IPAddressValidator ipValidator = new IPAddressValidator();
                    boolean isValidIpAddress = ipValidator.validate(address);
                    // Both checks must pass. For example, address "abc" with port 8080 fails the
                    // address check and shows the invalid-address toast with {address} and {port}
                    // replaced by those values.
                    boolean isValidPort = PortNumberValidator.validate(port);

                    if (isValidIpAddress && isValidPort) {
                        changeProgressBarVisibility(true);

                        // The service's reply arrives as a broadcast, and SocketReceiver hides the
                        // progress indicator again.
                        Intent intent = ShortcutUtil.getBroadcastCommandIntent(MainActivity.this,
                                                                               "connect");
                        startService(intent);
                    } else {
                        changeProgressBarVisibility(false);
                        ToastUtil.show(MainActivity.this, getString(R.string.toast_address_invalid)
                                .replace("{address}", address)
                                .replace("{port}", String.valueOf(port)), Toast.LENGTH_LONG);
                    }
                } else {
                    changeProgressBarVisibility(false);

                    // Skipped after recreation so a rotation does not reopen the dialog.
                    if (isFirstInstance)
                        showProperties();
                }
            }
        });
    }

    private void changeProgressBarVisibility(boolean visibility) {
        setProgressBarIndeterminateVisibility(visibility);
    }

    /**
     * Left empty so the default finish does not run; back presses are handled in onKeyDown and
     * onKeyUp instead.
     */
    @Override
    public void onBackPressed() {
        // Back key is handled in onKeyDown / onKeyUp
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Down runs first: on page 0, the first press shows a toast and records its time, and a
        // second press within 1200 ms exits. For example, a press at 5000 ms and another at 5800
        // ms give 800 < 1200, so the app finishes. On later pages, the release steps back one page
        // and clears lastPressedTime, so the next press is again treated as a first press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_UP:
                    if (mViewPager.getCurrentItem() > 0 && !isFinishing()) {

                        // Double back press to leave app
                        lastPressedTime = 0;

                        // Other page or fragment are displayed, we back navigate.
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);

                        return true;
                    }
                    break;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // Double back press to leave app
                    if (event.getDownTime() - lastPressedTime < BACK_PRESS_PERIOD) {
                        // Second press within the period, we exit the application
                        Intent intent = new Intent(this, SocketService.class);
                        stopService(intent);

                        finish();

                        return true;
                    } else {
                        ToastUtil.show(getApplicationContext(), R.string.action_back_press);
                        lastPressedTime = event.getEventTime();

                        return true;
                    }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long back press stops the socket service and finishes without the double-press check.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Long Back Press : Force application quit
            Intent intent = new Intent(this, SocketService.class);
            stopService(intent);

            finish();
            return true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void finish() {
        // Cancels any showing toast before the activity closes.
        ToastUtil.cancel();
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only when leaving without finishing and while online: page 1 posts the media
        // notification, and every other page posts the sound notification.
        if (!isFinishing() && NetworkUtil.isOnline(this)) {
            switch (mViewPager.getCurrentItem()) {
                case 1: // Media page
                    NotificationUtil.send(this, NotificationBuilder.buildMedia(this), NotificationBuilder.ID_MEDIA);
                    break;
                default:
                    NotificationUtil.send(this, NotificationBuilder.buildSound(this), NotificationBuilder.ID_SOUND);
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs only on a real finish; a recreation keeps the service and notifications.
        // Unregistering happens in both cases to match the registration made in each onPostCreate.
        if (isFinishing()) {
            NotificationUtil.cancel(this, NotificationBuilder.IDS);

            ToastUtil.cancel();

            // Stop the socket service
            Intent intent = new Intent(this, SocketService.class);
            stopService(intent);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Applies the same portrait-to-1, otherwise-0 rule as onCreate.
        if (mViewPager instanceof CustomViewPager) {
            ((CustomViewPager) mViewPager).setOrientation(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 1
                    : 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.main, menu);
        // Item 0 shows the stored server; SocketReceiver refreshes this title after each
        // broadcast.
        menu.getItem(0).setTitle(PreferenceUtil.getServer(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up moves back one page; on page 0 it falls through to the superclass.
        if (id == android.R.id.home) {
            if (mViewPager.getCurrentItem() > 0) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                return true;
            }
        } else if (id == R.id.action_server) {
            showProperties();
            return true;
        } else if (id == R.id.action_update) {
            AnalyticsUtil.sendEvent(this, "navigation", "update", "view server update info");
            // The tag is the current time in milliseconds, so each dialog shown gets its own tag.
            if (getSupportFragmentManager() != null)
                (new ServerUpdateDialog()).show(getSupportFragmentManager(),
                                                String.valueOf(Calendar.getInstance()
                                                                       .getTimeInMillis()));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showProperties() {
        AnalyticsUtil.sendEvent(this, "navigation", "properties", "Set server properties");
        if (getSupportFragmentManager() != null) {
            // Each call replaces spDialog, so closeProperties can only reach the latest dialog.
            spDialog = new ServerPropsDialog();
            spDialog.show(getSupportFragmentManager(),
                          String.valueOf(Calendar.getInstance().getTimeInMillis()));
        }
    }

    public void closeProperties() {
        // Dismisses only while the dialog is attached to the fragment manager; otherwise nothing
        // happens.
        if (spDialog != null && spDialog.isAdded())
            spDialog.dismiss();
    }

    @TargetApi(11)
    private void setupActionBar(int state) {
        if (getActionBar() != null) {
            // The Up arrow shows only when scrolling has settled on a page past 0. For example, a
            // drag from page 2 passes a non-idle state and hides it, then settling on page 1 with
            // state 0 shows it again.
            boolean showHome = (state == ViewPager.SCROLL_STATE_IDLE && mViewPager.getCurrentItem() > 0);

            getActionBar().setDisplayHomeAsUpEnabled(showHome);
            // Only disabling is explicit; enabling the Up display also makes the home button
            // usable.
            if (!showHome)
                getActionBar().setHomeButtonEnabled(false);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // nothing
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // nothing
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only scroll-state changes matter, because the Up arrow depends on the idle state.
            setupActionBar(state);
        }
    };

    private class SocketReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Any broadcast from the service ends the pending progress indicator.
            changeProgressBarVisibility(false);

            if ("result".equals(intent.getAction())) {
                String key = intent.getStringExtra("key");
                String result = intent.getStringExtra("result");

                Log.d(TAG, "result: " + key + " / " + result);

                // Both key and result must be non-empty here; an empty key or result goes to the
                // stop, destroy or failure handling in the else branch.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(result)) {
                    if (key.equals("identity")) {
                        ServerData.setIdentity(result);

                        // After storing identity, a version toast appears when connected and the
                        // server version is empty or VersionUtil.compare against the required
                        // version returns a positive value.
                        if (ServerData.connected && (TextUtils.isEmpty(ServerData.server_version) || VersionUtil.compare(ServerData.server_version,
                                                                                                                         MainActivity.this.getString(R.string.server_required_version)) > 0))
                            ToastUtil.show(context, R.string.toast_version_invalid, Toast.LENGTH_LONG);
                    } else if (key.equals("hostname")) {
                        ServerData.localhost = result;
                    } else if (key.equals("version")) {
                        ServerData.server_version = result;
                    } else if (key.equals("sound.volume")) {
                        // Integer.parseInt throws NumberFormatException if the result is not a
                        // decimal integer.
                        ServerData.volume = Integer.parseInt(result);
                    } else if (key.equals("sound.muted")) {
                        // Boolean.parseBoolean yields false for anything but "true", ignoring
                        // case.
                        ServerData.muted = Boolean.parseBoolean(result);
                    } else if (result.contains("unknown")) {
                        // A command was ignored by server as it's unknown.
                        // Probably due to an incompatible version.
                        ToastUtil.show(context, R.string.toast_command_invalid, Toast.LENGTH_LONG);
                    }

                    // Media page ?
                    if (mViewPager != null && key.equals("system.launch.media")) {
                        mViewPager.setCurrentItem(1, true);
                    }
                } else {
                    // With an empty key or result: "stop" is ignored, and "destroy" finishes and
                    // returns, skipping the pager refresh and menu updates. Any other key shows
                    // either the version toast or the invalid-command toast.
                    if ("stop".equals(key)) {
                        // Do nothing
                    } else if ("destroy".equals(key)) {
                        finish();
                        return;
                    } else {
                        if (ServerData.connected && (TextUtils.isEmpty(ServerData.server_version)
                                || VersionUtil.compare(ServerData.server_version,
                                                       MainActivity.this.getString(R.string.server_required_version)) > 0))
                            ToastUtil.show(context, R.string.toast_version_invalid, Toast.LENGTH_LONG);
                        else
                            ToastUtil.show(context, R.string.toast_command_invalid, Toast.LENGTH_LONG);

                    }

                }

                // Rebuilds the pager's pages after the update; the pager's concrete type decides
                // which refresh call is used.
                if (mViewPager instanceof CustomViewPager)
                    ((CustomViewPager) mViewPager).getAdapter().notifyDataSetChanged();
                else {
                    ((DirectionalViewPager) mViewPager).dataSetChange();
                }
            } else if ("error".equals(intent.getAction())) {
                // The code defaults to 0 when absent; only SocketService.ERROR_SERVER shows the
                // stored address and port, and any other code shows the broadcast's result text
                // as-is.
                int code = intent.getIntExtra("code", 0);
                String result = intent.getStringExtra("result");

                // Code 2: invalid address or port
                if (SocketService.ERROR_SERVER == code)
                    ToastUtil.show(context, getString(R.string.toast_address_invalid)
                            .replace("{address}", PreferenceUtil.getAddress(context))
                            .replace("{port}", String.valueOf(PreferenceUtil.getPort(context))),
                                   Toast.LENGTH_LONG);
                else
                    ToastUtil.show(context, result, Toast.LENGTH_LONG);

                // Without a stored configuration the properties dialog opens; otherwise the pager
                // is refreshed.
                if (!PreferenceUtil.isConfig(MainActivity.this)) {
                    showProperties();
                } else {
                    if (mViewPager instanceof CustomViewPager)
                        ((CustomViewPager) mViewPager).getAdapter().notifyDataSetChanged();
                    else {
                        ((DirectionalViewPager) mViewPager).dataSetChange();
                    }
                }
            } else {
                Log.e(TAG, intent.getAction());
            }

            // Same condition as the version toasts, recomputed after every broadcast; it controls
            // whether the update item is shown.
            boolean updateRequired = ServerData.connected && (TextUtils.isEmpty(ServerData.server_version) || VersionUtil.compare(ServerData.server_version,
                                                                                                                                  getString(R.string.server_required_version)) > 0);

            // The item id checks confirm that menu positions 1 and 0 hold the update and server
            // items before changing them.
            if (optionsMenu != null
                    && optionsMenu.getItem(1).getItemId() == R.id.action_update)
                optionsMenu.getItem(1).setVisible(updateRequired);

            if (optionsMenu != null
                    && optionsMenu.getItem(0).getItemId() == R.id.action_server)
                optionsMenu.getItem(0).setTitle(PreferenceUtil.getServer(context));
        }
    }
}
