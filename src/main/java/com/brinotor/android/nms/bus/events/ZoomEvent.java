package com.brinotor.android.nms.bus.events;

import com.brinotor.android.nms.bus.Event;
import com.brinotor.android.nms.bus.Event.Bindable;

/**
 * Zoom-in and zoom-out requests for the bound object, each with an animation flag. The
 * package-private base is not an Event; only In and Out are.
 */
public class ZoomEvent {
	public Bindable obj;
	
	ZoomEvent(Bindable obj) {
		this.obj = obj;
	}
	
	public static class In extends ZoomEvent implements Event {
		public boolean animate;
		
		public In(Bindable obj, boolean animate) {
			super(obj);
			
			this.animate = animate;
		}
	}
	
	public static class Out extends ZoomEvent implements Event {
		public boolean animate;
		
		public Out(Bindable obj, boolean animate) {
			super(obj);
			
			this.animate = animate;
		}
	}
}
