/*
 * Units for distances: kilometers, nautical miles or statute miles.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSDistanceUnit {
    NMSDistanceUnitKilometers,
    NMSDistanceUnitNauticalMiles,
    NMSDistanceUnitStatuteMiles
}
