// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// tells the native side when connectivity changes (nothing to tell without the native library).
package com.brinotor.android.nms.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NMSNetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // the native library would read JNIHelper.getConnectionStatus() here
    }
}
