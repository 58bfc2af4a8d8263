/*
 * Chooses between sandbox and production operation modes.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSFrameworkMode {
    NMSFrameworkModeSandbox,
    NMSFrameworkModeProduction
}
