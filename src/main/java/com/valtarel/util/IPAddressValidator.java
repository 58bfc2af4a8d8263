package com.valtarel.util;

import java.util.regex.Pattern;

/**
 * Checks that a text is a dotted IPv4 address (four numbers from 0 to 255).
 */
public class IPAddressValidator {

    private static final Pattern IPADDRESS_PATTERN = Pattern.compile(
            "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                    + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    public IPAddressValidator() {
    }

    public boolean validate(final String ip) {
        return ip != null && IPADDRESS_PATTERN.matcher(ip).matches();
    }
}
