// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// the service that feeds GPS fixes to the native renderer (nothing to feed without it).
package com.brinotor.android.nms.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NMSLocationProvider extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
