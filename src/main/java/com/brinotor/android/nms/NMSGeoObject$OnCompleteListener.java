/*
 * Single-method callback that NMSGeoObject fires once its details are set.
 */
package com.brinotor.android.nms;

import com.brinotor.android.nms.core.listen.NMSWatcher$NMSAbstractListener;

public interface NMSGeoObject$OnCompleteListener extends NMSWatcher$NMSAbstractListener {
    void onComplete();
}
