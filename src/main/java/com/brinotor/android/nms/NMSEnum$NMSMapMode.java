/*
 * Map display modes: the default one or sonar charts.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSMapMode {
    NMSMapModeDefault,
    NMSMapModeSonarCharts
}
