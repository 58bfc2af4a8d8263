/*
 * Surface lifecycle events for a map view, each carrying the bound object and the Android Surface.
 * Created, Changed and Destroyed implement Event, and Changed also records the new width and
 * height. The base constructor is package-private, so code outside this package creates only the
 * subclasses.
 */
package com.brinotor.android.nms.bus.events;

import android.view.Surface;

import com.brinotor.android.nms.bus.Event;
import com.brinotor.android.nms.bus.Event.Bindable;

public class MapViewEvent {
	public Bindable obj;
	public Surface surface;
	
	MapViewEvent(Bindable obj, Surface surface) {
		this.obj = obj;
		this.surface = surface;
	}

	public static class Changed extends MapViewEvent implements Event {
		public int width;
		public int height;
		
		public Changed(Bindable obj, Surface surface, int width, int height) {
			super(obj, surface);
			this.width = width;
			this.height = height;
		}
	}
	
	public static class Created extends MapViewEvent implements Event {

		public Created(Bindable obj, Surface surface) {
			super(obj, surface);
		}
	}
	
	public static class Destroyed extends MapViewEvent implements Event {
		public Destroyed(Bindable obj, Surface surface) {
			super(obj, surface);
		}
	}
}
