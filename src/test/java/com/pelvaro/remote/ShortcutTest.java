/*
 * Checks that ShortcutUtil builds and broadcasts the launcher install and uninstall intents,
 * reading each time the last broadcast Robolectric recorded for the application. The install
 * broadcast must carry the app name, the icon resource chosen from LAUNCHER_ICONS, and a launch
 * intent whose component is this package's MainActivity and resolves through the package manager.
 */
package com.pelvaro.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelvaro.remote.util.ShortcutUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Launcher shortcuts start this app's own main activity (LiteShortcutTest runs it in the lite app). */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    private static Intent lastBroadcast(Application app) {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Throws if nothing has been broadcast yet, so it must follow an install or uninstall.
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void installAndUninstallBroadcastTheNameTheIconAndTheLaunchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getString(R.string.app_name);

        // Index 1 of LAUNCHER_ICONS is the black icon checked below. The name is given here as a
        // resource id and at the uninstall as a string, so build takes either form.
        ShortcutUtil.install(app, ShortcutUtil.build(app, ShortcutUtil.LAUNCHER_ICONS[1], R.string.app_name));
        Intent install = lastBroadcast(app);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(name, install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.drawable.ic_launcher_black), icon.resourceName);
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(app.getPackageName(), launch.getComponent().getPackageName());
        assertEquals(app.getPackageName() + ".MainActivity", launch.getComponent().getClassName());
        // Resolving the intent proves the component is a declared activity, not just a well-formed
        // name.
        assertEquals(launch.getComponent(), app.getPackageManager().resolveActivity(launch, 0).getComponentInfo().getComponentName());

        ShortcutUtil.uninstall(app, ShortcutUtil.build(app, ShortcutUtil.LAUNCHER_ICONS[0], name));
        Intent uninstall = lastBroadcast(app);
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", uninstall.getAction());
        assertEquals(name, uninstall.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }
}
