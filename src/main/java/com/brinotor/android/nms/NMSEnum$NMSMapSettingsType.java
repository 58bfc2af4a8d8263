/*
 * Levels of map settings: standard or advanced.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSMapSettingsType {
    NMSMapSettingsTypeStandard,
    NMSMapSettingsTypeAdvanced
}
