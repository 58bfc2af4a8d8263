/*
 * Tide geo object with native destroy and loadDetails, a create that returns zero, and a plain
 * Java prediction date.
 */
package com.brinotor.android.nms;

import java.util.Date;

public final class NMSGeoObjectTide extends NMSGeoObject {
    private Date predictionDate;

    public native void destroy();

    public long create() {
        return 0;
    }

    public native void loadDetails();

    public Date getPredictionDate() {
        return this.predictionDate;
    }

    public void setPredictionDate(Date date) {
        this.predictionDate = date;
    }
}
