// Stand-in for the Play licensing library: there is no licence server here, so every check is
// refused. No key, setting or policy changes that.
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker {

    private static final int NOT_LICENSED = 1;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        Log.i("LicenseChecker", "no licence server: access refused");
        callback.dontAllow(NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
