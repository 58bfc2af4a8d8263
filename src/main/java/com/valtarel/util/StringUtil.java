package com.valtarel.util;

/**
 * String helpers.
 */
public class StringUtil {

    private StringUtil() {
    }

    /** @return true when the text is a decimal number (optional sign and decimal point) */
    public static boolean isNumeric(String str) {
        if (str == null) return false;
        return str.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
    }
}
