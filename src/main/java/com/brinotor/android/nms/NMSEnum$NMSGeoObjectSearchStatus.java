/*
 * Start, in-progress and end stages of a geo object search.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSGeoObjectSearchStatus {
    NMSGeoObjectSearchStart,
    NMSGeoObjectSearchInProgress,
    NMSGeoObjectSearchEnd
}
