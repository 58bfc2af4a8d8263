/*
 * Geo object whose create, destroy and loadDetails are native, holding an image readable within
 * the package.
 */
package com.brinotor.android.nms;

import android.graphics.Bitmap;

public final class NMSGeoObjectPP extends NMSGeoObject {
    private Bitmap image;

    public native void destroy();

    public native long create();

    public native void loadDetails();

    Bitmap getImage() {
        return this.image;
    }
}
