/*
 * An osmdroid overlay whose draw does nothing, so adding it to a map leaves the map unchanged; it
 * only keeps the Context it was given.
 */
package com.valtarel.paid;

import android.content.Context;
import android.graphics.Canvas;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class EmptyOverlay extends Overlay {
	private Context context;
	public EmptyOverlay(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
