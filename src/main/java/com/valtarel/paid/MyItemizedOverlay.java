/*
 * Map marker overlay in which each added item gets its own copy of the base marker, rotated by a
 * direction angle. The items are kept in a list that the base ItemizedOverlay reads back through
 * createItem and size. Every add calls populate so the overlay rebuilds from that list.
 */
package com.valtarel.paid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private MapView mapView; 
	private Drawable drawable;
		
	public MyItemizedOverlay(Drawable marker, MapView mapView) {
		super(marker);
		this.mapView = mapView;
		this.drawable=marker;
	}

    public void addItem(GeoPoint point, String markerName, String markerDescription, double wind_dir, int decal) {
        Context appContext = SailGribApp.getAppContext();
        OverlayItem overlayItem = new OverlayItem(markerName, markerDescription, point);
        // A decal of 0 anchors the marker at its bottom centre, so the tip sits on the point. Any
        // other value centres the marker on the point.
        if ((decal == 0))
            overlayItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        else
            overlayItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        Drawable d = this.drawable;

        int h = d.getIntrinsicHeight();
        int w = d.getIntrinsicWidth();

        // The division is done on ints before the cast, so an odd width loses half a pixel; for
        // example, a width of 25 gives a pivot of 12.0.
        float cx=(float)(w / 2);
        float cy=(float)(h / 2);

        Matrix m = new Matrix();
        m.setRotate((float) wind_dir, cx, cy);

        Bitmap source = toBitmap(d);

        // Rotating through the matrix gives a bitmap sized to the rotated bounds. At 45 degrees, a
        // 20 by 20 source comes out about 29 pixels square. The false disables filtering.
        Bitmap scaled = Bitmap.createBitmap(source, 0, 0, w, h, m, false);
        overlayItem.setMarker(new BitmapDrawable(appContext.getResources(), scaled));
        items.add(overlayItem);

        // populate must follow every change to items, or the base overlay keeps using the old
        // count and items.
        populate();
    }

    /**
     * A BitmapDrawable yields its own bitmap directly. Any other drawable is rendered at its
     * intrinsic size, and createBitmap throws if that size is not positive, as it is for drawables
     * without one.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

	@Override
	public OverlayItem createItem(int i) {
		return(items.get(i));
	}

	@Override
	public int size() {
		return(items.size());
	}

    /**
     * Returning false means taps never snap to a marker.
     */
    @Override
    public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView mapView) {
        return false;
    }
}
