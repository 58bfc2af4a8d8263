// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// the event the SDK bus sends when the vendor login changes.
package com.brinotor.android.nms.bus.events;

import com.brinotor.android.nms.bus.Event;

public class LoginDidChangeStatusEvent implements Event {
    public final int status;

    public LoginDidChangeStatusEvent(int status) {
        this.status = status;
    }
}
