// Stand-in for the Play Licensing Verification Library (com.google.android.vending.licensing), not served by any registry: decides from the server's answer whether the app may run.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;

    boolean allowAccess();
}
