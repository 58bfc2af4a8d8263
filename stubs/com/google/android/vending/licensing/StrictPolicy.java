// Stand-in for the Play Licensing Verification Library (com.google.android.vending.licensing), not served by any registry: the policy that allows only a fresh LICENSED answer; with no server here it never allows access.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
    @Override
    public boolean allowAccess() {
        return false;
    }
}
