// Stand-in for the Play Licensing Verification Library (com.google.android.vending.licensing), not served by any registry: the AES obfuscator of cached answers; this stand-in caches nothing, so it only keeps its arguments.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    private final String applicationId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.applicationId = applicationId;
    }

    @Override
    public String obfuscate(String original, String key) {
        return original;
    }
}
