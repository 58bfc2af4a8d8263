/*
 * Turns single taps and long presses on the map into geographic points and passes them to a
 * MapEventsReceiver. Nothing is drawn. The receiver's boolean result becomes the overlay's answer
 * to whether the gesture was consumed.
 */
package com.valtarel.paid;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapEventsOverlay extends Overlay {

	private MapEventsReceiver receiver;
	
	public MapEventsOverlay(Context ctx, MapEventsReceiver receiver) {
		super(ctx);
		this.receiver = receiver;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e, MapView mapView) {
		// The touch pixel is converted through the map's current projection, so the same screen
		// spot gives different coordinates after panning or zooming.
		IGeoPoint p = mapView.getProjection().fromPixels((int)e.getX(), (int)e.getY());
		return receiver.singleTapUpHelper(p);
	}

	@Override
	public boolean onLongPress(MotionEvent e, MapView mapView) {
		IGeoPoint p = mapView.getProjection().fromPixels((int)e.getX(), (int)e.getY());
		return receiver.longPressHelper(p);
	}

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        //do nothing
    }

}
