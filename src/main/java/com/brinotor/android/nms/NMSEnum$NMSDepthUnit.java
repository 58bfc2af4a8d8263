/*
 * Units for depth values: meters, feet or fathoms.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSDepthUnit {
    NMSDepthUnitMeters,
    NMSDepthUnitFeet,
    NMSDepthUnitFathoms
}
