// Stand-in for the Play Licensing Verification Library (com.google.android.vending.licensing), not served by any registry: told the outcome of a licence check.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
