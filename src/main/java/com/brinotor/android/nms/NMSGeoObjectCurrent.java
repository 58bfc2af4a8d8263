/*
 * Current-type geo object: native code creates, frees and loads it, while the prediction date is a
 * plain Java field set and read directly.
 */
package com.brinotor.android.nms;

import java.util.Date;

public final class NMSGeoObjectCurrent extends NMSGeoObject {
    private Date predictionDate;

    public native void destroy();

    public native long create();

    public native void loadDetails();

    public Date getPredictionDate() {
        return this.predictionDate;
    }

    public void setPredictionDate(Date date) {
        this.predictionDate = date;
    }
}
