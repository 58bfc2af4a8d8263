package com.valtarel.nmea.binary;

/**
 * Raised when a bit string cannot be encoded as an AIS six-bit payload.
 */
public class SixbitException extends Exception {

    public SixbitException(String message) {
        super(message);
    }
}
