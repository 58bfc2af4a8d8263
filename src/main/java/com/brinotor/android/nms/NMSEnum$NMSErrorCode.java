/*
 * Error codes, each carrying a fixed negative id that getValue returns: -1000 for unknown, -1 to
 * -7 for the others.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSErrorCode {
    NMSErrorUnknown(-1000),
    NMSErrorInvalidTokenOrKey(-1),
    NMSErrorInvalidSanboxToken(-2),
    NMSErrorInvalidProductionToken(-3),
    NMSErrorInvalidToken(-4),
    NMSErrorEmptyTokenOrKey(-5),
    NMSErrorMissingResources(-6),
    NMSErrorMissingLocationBackgroundMode(-7);

    private final int id;

    NMSEnum$NMSErrorCode(int id) { this.id = id; }

    public int getValue() { return id; }
}
