// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// keeps listener lists without duplicates.
package com.brinotor.android.nms.core.listen;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerListOwner {
    public interface AbstractListener {
    }

    public static <T> void addListenerToList(String tag, CopyOnWriteArrayList<T> list, T listener, String type) {
        if (listener == null) return;
        if (!list.addIfAbsent(listener)) Log.d(tag, type + " listener already registered");
    }

    public static <T> void removeListenerFromList(String tag, CopyOnWriteArrayList<T> list, T listener, String type) {
        if (listener == null) return;
        if (!list.remove(listener)) Log.d(tag, type + " listener was not registered");
    }
}
