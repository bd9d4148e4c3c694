// Stand-in for the Play licensing library (not served by any registry): the check's three outcomes.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
