/*
 * Base for map objects whose details arrive later: setDetails stores the details map under the
 * object's lock, marks it loaded, then fires the pending completion listener through
 * NMSGeoObjectWatcher and unregisters it. setOnComplete keeps at most one listener registered with
 * the watcher at a time.
 */
package com.brinotor.android.nms;

import android.graphics.Bitmap;

import com.brinotor.android.nms.core.listen.NMSGeoObjectWatcher;
import com.brinotor.android.nms.core.ntv.NMSObject;
import com.brinotor.android.nms.model.NMSLocationCoordinate2D;

import java.util.Map;

public abstract class NMSGeoObject extends NMSObject {
    private Bitmap icon;
    private Map<String, Object> details;
    private boolean detailsLoaded;
    private NMSLocationCoordinate2D position;
    private NMSGeoObject$OnCompleteListener listener;

    public abstract void loadDetails();

    public NMSLocationCoordinate2D getPosition() {
        return this.position;
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public Map<String, Object> getDetails() {
        synchronized (this) {
            return this.details;
        }
    }

    public boolean isDetailsLoaded() {
        synchronized (this) {
            return this.detailsLoaded;
        }
    }

    /**
     * The cast throws ClassCastException for a non-Map value; the listener runs outside the lock
     * and is cleared after one call, so later calls notify nobody, and a listener set after
     * loading is never fired from here.
     */
    protected void setDetails(Object details) {
        synchronized (this) {
            this.details = (Map) details;
            this.detailsLoaded = true;
        }
        if (this.listener != null) {
            NMSGeoObjectWatcher.onCompleteEvent(this.listener);
            NMSGeoObjectWatcher.removeListener(this.listener);
            this.listener = null;
        }
    }

    /**
     * Unregisters any previous listener before storing the new one; passing null just clears it.
     */
    public void setOnComplete(NMSGeoObject$OnCompleteListener onCompleteListener) {
        if (this.listener != null) {
            NMSGeoObjectWatcher.removeListener(this.listener);
        }
        this.listener = onCompleteListener;
        if (this.listener != null) {
            NMSGeoObjectWatcher.addListener(onCompleteListener);
        }
    }

    /**
     * Unregisters the listener before destroy so the watcher holds no reference to an object being
     * freed.
     */
    public void finalize() {
        if (this.listener != null) {
            NMSGeoObjectWatcher.removeListener(this.listener);
        }
        destroy();
    }
}
