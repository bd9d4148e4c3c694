/*
 * Builds intents aimed at this package's .MainActivity: launcher shortcuts, which are added or
 * removed by broadcasting the launcher's install or uninstall action, and a notification intent
 * that opens a given page. It also builds SocketService start intents carrying a command, or a key
 * to send, with the stored server address and port. Those service intents name the service class,
 * so they go to startService, whose onStartCommand reads these extras.
 */
package com.pelvaro.remote.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pelvaro.remote.R;
import com.pelvaro.remote.service.SocketService;

import java.net.URISyntaxException;

public class ShortcutUtil {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    public static final int[] LAUNCHER_ICONS = { R.drawable.ic_launcher, R.drawable.ic_launcher_black };

    /**
     * The given intent is changed in place; false is returned only for a null intent.
     */
    public static boolean install(Context context, Intent data) {
        if (data != null) {
            data.setAction(ACTION_INSTALL_SHORTCUT);
            context.sendBroadcast(data);
            return true;
        }

        return false;
    }

    public static boolean uninstall(Context context, Intent data) {
        if (data != null) {
            data.setAction(ACTION_UNINSTALL_SHORTCUT);
            context.sendBroadcast(data);
            return true;
        }

        return false;
    }

    public static Intent build(Context context, int iconResId, int nameResId) {
        return build(context, iconResId, context.getString(nameResId));
    }

    public static Intent build(Context context, int iconResId, String name) {
        Intent shortcut = null;
        // Null comes back only if the app's own package cannot be found.
        PackageInfo packageInfo = PackageUtils.getPackageInfo(context, context.getPackageName());
        if (packageInfo != null) {
            Intent intent = getIntent(context);

            shortcut = new Intent();
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconResId));
            try {
                // parseUri reads the component with ComponentName.unflattenFromString, which puts
                // the package in front of a class name starting with a dot, so ".MainActivity"
                // becomes a full class name; on a parse failure the unexpanded intent is stored.
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent.parseUri(intent.toUri(0), 0));
            } catch (URISyntaxException e) {
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                e.printStackTrace();
            }
        }
        return shortcut;
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The class name is relative; build and getNotificationIntent expand it through the URI
        // round trip.
        intent.setComponent(new ComponentName(context.getPackageName(), ".MainActivity"));
        return intent;
    }

    /**
     * NOTIFICATION
     */

    public static Intent getNotificationIntent(Context context, int position) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(context.getPackageName(), ".MainActivity"));
        // An open MainActivity is brought to the front with the activities above it cleared, and
        // it gets this intent through onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.pelvaro.remote.MainActivity.EXTRA_PAGE_ID", position);
        try {
            // The round trip expands ".MainActivity" as in build; if it fails, the unexpanded
            // intent is returned.
            intent = Intent.parseUri(intent.toUri(0), 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return intent;
    }

    public static Intent getBroadcastCommandIntent(Context context, String command) {
        // The address and port are read from the preferences on each call, so a changed server
        // takes effect on the next command.
        Intent intent = new Intent(context, SocketService.class);
        intent.putExtra(SocketService.EXTRA_COMMAND, command);
        intent.putExtra(SocketService.EXTRA_ADDRESS, PreferenceUtil.getAddress(context));
        intent.putExtra(SocketService.EXTRA_PORT, PreferenceUtil.getPort(context));
        return intent;
    }

    public static Intent getBroadcastCommandSendIntent(Context context, String keycode) {
        // The send command with this key; an empty key is answered by the service with ERROR_KEY.
        Intent intent = new Intent(context, SocketService.class);
        intent.putExtra(SocketService.EXTRA_COMMAND, SocketService.ACTION_SEND);
        intent.putExtra(SocketService.EXTRA_KEY, keycode);
        intent.putExtra(SocketService.EXTRA_ADDRESS, PreferenceUtil.getAddress(context));
        intent.putExtra(SocketService.EXTRA_PORT, PreferenceUtil.getPort(context));
        return intent;
    }
}
