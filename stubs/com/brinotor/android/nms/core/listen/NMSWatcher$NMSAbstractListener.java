// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// the base of every SDK listener.
package com.brinotor.android.nms.core.listen;

public interface NMSWatcher$NMSAbstractListener extends ListenerListOwner.AbstractListener {
}
