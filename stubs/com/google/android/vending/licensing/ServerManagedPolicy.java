// Stand-in for the Play Licensing Verification Library (com.google.android.vending.licensing), not served by any registry: the policy that follows the licensing server; with no server here it never allows access.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }

    @Override
    public boolean allowAccess() {
        return false;
    }
}
