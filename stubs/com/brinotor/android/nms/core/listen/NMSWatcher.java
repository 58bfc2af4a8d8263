// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// the listener lists behind the SDK's watchers; events reach the listeners on the main thread.
package com.brinotor.android.nms.core.listen;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

class NMSWatcher<L extends NMSWatcher$NMSAbstractListener> {
    private final String tag;
    final CopyOnWriteArrayList<L> listeners = new CopyOnWriteArrayList<L>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    NMSWatcher(String tag) {
        this.tag = tag;
    }

    void add(L l) {
        ListenerListOwner.addListenerToList(tag, listeners, l, "watcher");
    }

    void remove(L l) {
        ListenerListOwner.removeListenerFromList(tag, listeners, l, "watcher");
    }

    void post(Runnable r) {
        handler.post(r);
    }
}
