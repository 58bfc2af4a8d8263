package com.brinotor.android.nms;

import com.brinotor.android.nms.core.listen.NMSWatcher$NMSAbstractListener;

import java.util.List;

public abstract interface BrinotorMobileServices$OnObjectsAtPointListener extends NMSWatcher$NMSAbstractListener
{
    /**
     * Registered through BrinotorMobileServices.setOnObjectsAtPoint; receives a list of geo
     * objects.
     */
    public abstract void objectsAtPoint(List<NMSGeoObject> objects);
}
