/*
 * Single-method callback that takes a search status together with a list of geo objects,
 * registered through BrinotorMobileServices.setOnSearchWithStatus.
 */
package com.brinotor.android.nms;

import com.brinotor.android.nms.core.listen.NMSWatcher$NMSAbstractListener;

import java.util.List;

public abstract interface BrinotorMobileServices$OnSearchWithStatusListListener extends NMSWatcher$NMSAbstractListener
{
    public abstract void onSearchWithStatus(NMSEnum$NMSGeoObjectSearchStatus status, List<NMSGeoObject> objects);
}
