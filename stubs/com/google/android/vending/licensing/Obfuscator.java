// Stand-in for the Play Licensing Verification Library (com.google.android.vending.licensing), not served by any registry: hides the cached licence answer in the preferences.
package com.google.android.vending.licensing;

public interface Obfuscator {
    String obfuscate(String original, String key);
}
