/*
 * Kinds of geo object: standard, tide, current and PP.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSGeoObjectType {
    NMSGeoObjectTypeStandard,
    NMSGeoObjectTypeTide,
    NMSGeoObjectTypeCurrent,
    NMSGeoObjectTypePP
}
