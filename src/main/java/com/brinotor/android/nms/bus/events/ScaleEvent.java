/*
 * Pinch-scale gesture events with the bound object, focus coordinates, timestamp, sequence id and
 * scale factor. The package-private base is not an Event. Only Start, Change and End are, and each
 * is sent under its own class name.
 */
package com.brinotor.android.nms.bus.events;

import com.brinotor.android.nms.bus.Event;
import com.brinotor.android.nms.bus.Event.Bindable;

public class ScaleEvent {
	public Bindable obj;
	public float x;
	public float y;
	public long when;
	public int seqId;
	/**
	 * Scale factor passed in by whoever creates the event.
	 */
	public float factor;
	
	ScaleEvent(Bindable obj, float x, float y, long when, int seqId, float factor) {
		super();
		
		this.obj = obj;
		this.x = x;
		this.y = y;
		this.when = when;
		this.seqId = seqId;
		this.factor = factor;
	}
	
	public static class Change extends ScaleEvent implements Event {
		public Change(Bindable obj, float x, float y, long when, int seqId, float factor) {
			super(obj, x, y, when, seqId, factor);
		}
	}
	
	public static class End extends ScaleEvent implements Event {
		public End(Bindable obj, float x, float y, long when, int seqId, float factor) {
			super(obj, x, y, when, seqId, factor);
		}
	}
	
	public static class Start extends ScaleEvent implements Event {
		public Start(Bindable obj, float x, float y, long when, int seqId, float factor) {
			super(obj, x, y, when, seqId, factor);
		}
	}
}
