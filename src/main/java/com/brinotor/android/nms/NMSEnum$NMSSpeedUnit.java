/*
 * Speed units: knots, miles per hour or kilometers per hour.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSSpeedUnit {
    NMSSpeedUnitKnots,
    NMSSpeedUnitMPH,
    NMSSpeedUnitKPH
}
