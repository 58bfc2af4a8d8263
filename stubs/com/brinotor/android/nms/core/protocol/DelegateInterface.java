// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// marker of the implementors the SDK facades delegate to.
package com.brinotor.android.nms.core.protocol;

public interface DelegateInterface {
}
