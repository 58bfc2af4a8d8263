/*
 * Geo object with native destroy and loadDetails; create returns zero.
 */
package com.brinotor.android.nms;

public final class NMSGeoObjectStandard extends NMSGeoObject {
    public native void destroy();

    public long create() {
        return 0;
    }

    public native void loadDetails();
}
