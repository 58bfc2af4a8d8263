/*
 * Payload for a plain touch: the bound object, coordinates, timestamp and sequence id. The base is
 * not an Event and its constructor is package-private. Only Down, Move and Up can be sent on the
 * bus, and the receiver tells the phases apart by their class names.
 */
package com.brinotor.android.nms.bus.events;

import com.brinotor.android.nms.bus.Event;
import com.brinotor.android.nms.bus.Event.Bindable;

public class TouchEvent {
	public Bindable obj;
	public float x;
	public float y;
	public long when;
	public int seqId;
	
	TouchEvent(Bindable obj, float x, float y, long when, int seqId) {
		super();
		
		this.obj = obj;
		this.x = x;
		this.y = y;
		this.when = when;
		this.seqId = seqId;
	}
	
	public static class Down extends TouchEvent implements Event {
		public Down(Bindable obj, float x, float y, long when, int seqId) {
			super(obj, x, y, when, seqId);
		}
	}
	
	public static class Move extends TouchEvent implements Event {
		public Move(Bindable obj, float x, float y, long when, int seqId) {
			super(obj, x, y, when, seqId);
		}
	}
	
	public static class Up extends TouchEvent implements Event {
		public Up(Bindable obj, float x, float y, long when, int seqId) {
			super(obj, x, y, when, seqId);
		}
	}
}
