/*
 * Five GPS display modes, covering unlinked, north-up, compass and course-up variants.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSGPSMode {
    NMSGPSModeUnlinked,
    NMSGPSModeNorthUp,
    NMSGPSModeCompass,
    NMSGPSModeCourseUp,
    NMSGPSModeCourseUpUnlinked
}
