package com.brinotor.android.nms;

import com.brinotor.android.nms.core.listen.NMSWatcher$NMSAbstractListener;

public abstract interface BrinotorMobileServices$OnAuthenticationListener extends NMSWatcher$NMSAbstractListener
{
    /**
     * Registered through BrinotorMobileServices.setOnAuthentication; receives the status as a
     * string.
     */
    public abstract void onStatusChanged(String status);
}
