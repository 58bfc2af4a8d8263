/*
 * Empty marker interfaces: one tags bus events, the other the object each event carries.
 */
package com.brinotor.android.nms.bus;

public interface Event {

	interface Bindable {
	}
}
