/*
 * Lists four depth contour densities, from low to very high.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSDepthContoursDensity {
    NMSDepthContoursDensityLow,
    NMSDepthContoursDensityMedium,
    NMSDepthContoursDensityHigh,
    NMSDepthContoursDensityVeryHigh
}
