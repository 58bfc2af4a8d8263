/*
 * Moves events between Java and native code and hands them to registered watchers. send runs any
 * Java handler registered under the event's canonical class name on the caller's thread, then
 * passes the event to native code. receiveEvent only logs what arrives from the native side.
 * Watchers are held in a copy-on-write list, and dispatch selects the ones matching the event
 * before delivering on the main thread. The executor map and the instance are static, so every
 * caller shares them.
 */
package com.brinotor.android.nms.bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brinotor.android.nms.bus.events.LoginDidChangeStatusEvent;
import com.brinotor.android.nms.core.listen.ListenerListOwner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NMSdkBus {
	
	private static final String TAG = "NMSdkBus";
	private static final String LISTENER_TYPE_WATCHER = "LISTENER_TYPE_WATCHER";
	
	/**
	 * Copy-on-write, so the iterator in getDispatchForEvent walks a snapshot and adds or removes
	 * made during iteration do not disturb it.
	 */
	private CopyOnWriteArrayList<BusWatcherInterface> listeners = new CopyOnWriteArrayList<BusWatcherInterface>();
	/**
	 * Bound to the main looper, so runnables posted here run on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Keyed by canonical class name, one handler per key; a second addExecutor for the same name
	 * replaces the first.
	 */
	static Map<String, OnEventListener> executor = new HashMap<String, OnEventListener>();
	
	static NMSdkBus instance;

	private static NMSdkBus getInstance() {
		if (instance == null) {
			instance = new NMSdkBus();
		}
		return instance;
	}
	
	NMSdkBus() {
	}
	
	public void addListener(BusWatcherInterface bwi) {
		ListenerListOwner.addListenerToList(TAG, listeners, bwi, LISTENER_TYPE_WATCHER);
	}
	
	public void removeListener(BusWatcherInterface bwi) {
		ListenerListOwner.removeListenerFromList(TAG, listeners, bwi, LISTENER_TYPE_WATCHER);
	}
	
	/**
	 * Only LoginDidChangeStatusEvent selects anyone: it collects each watcher that implements
	 * OnLoginListener, and any other event gets a Dispatcher with no targets.
	 */
	private Dispatcher getDispatchForEvent(Event event) {
		Dispatcher d = new Dispatcher();
		CopyOnWriteArrayList<BusWatcherInterface> targets = new CopyOnWriteArrayList<BusWatcherInterface>();
		
		Iterator<BusWatcherInterface> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            BusWatcherInterface listener = iterator.next();
            if (event instanceof LoginDidChangeStatusEvent && listener instanceof OnLoginListener) {
            	d.addListener(listener);
            }
        }
		
		return d;
	}
	
	final void dispatch(Event event) {
		// Targets are chosen here on the calling thread, before any posting, so a watcher added
		// after this line is not included in this delivery.
		final Dispatcher d = getDispatchForEvent(event);
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				d.dispatch();
			}
		};
		
		// Deliver on the main thread
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Off the main thread this queues delivery and returns at once; on the main thread
			// delivery finishes before dispatch returns.
			mHandler.post(r);
		} else {
			r.run();
		}
	}
	
	/**
	 * Only logs the event's canonical class name, or "unknown" for null.
	 */
	public static void receiveEvent(Event event) {
		String msg = "Received event from JNI BUS:";
		if (event != null) {
		  msg += event.getClass().getCanonicalName();
		} else {
			msg += "unknown";
		}
		Log.i(TAG, msg);
	}
	
	private static native void sendEvent(String className, Event event);
	
	/**
	 * A null event throws NullPointerException at getClass. The Java handler always runs first,
	 * and the event reaches native code whether or not a handler was found.
	 */
	public static void send(Event event) {
		// Canonical names use dots for nested types, e.g.
		// "com.brinotor.android.nms.bus.events.TouchEvent.Down". Anonymous or local classes have
		// none, so the key is null.
		OnEventListener eventListener = executor.get(event.getClass().getCanonicalName());
		// HashMap.get accepts a null key, so an anonymous event only finds a handler that was
		// registered under null.
		if (eventListener != null) {
			eventListener.onEvent(event);
		}
		sendEvent(event.getClass().getCanonicalName(), event);
	}
	
	public static void addExecutor(String className, OnEventListener eventListener) {
		executor.put(className, eventListener);
	}
	
	private void dispatch() {
	}
	
	public interface BusWatcherInterface extends ListenerListOwner.AbstractListener {
	}
	
	public interface OnEventListener {
		void onEvent(Event event);
	}
	
	public interface OnLoginListener extends BusWatcherInterface {
		void onChangeStatus(int status);	
	}
	
	/**
	 * No-op implementation, so a subclass overrides only the callbacks it needs.
	 */
	public static class SimpleOnLoginListener implements OnLoginListener {
		@Override
		public void onChangeStatus(int status) {
		}
	}
	
	/**
	 * Holds the watchers that one event was matched to.
	 */
	class Dispatcher {
		CopyOnWriteArrayList<BusWatcherInterface> targets = new CopyOnWriteArrayList<BusWatcherInterface>();
		
		void addListener(BusWatcherInterface listener) {
			targets.add(listener);
		}
		
		void dispatch() {
		}
	}
}
