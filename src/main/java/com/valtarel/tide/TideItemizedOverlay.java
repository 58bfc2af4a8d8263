/*
 * Holds map markers for an osmdroid overlay. addItem gives each item its own copy of the shared
 * marker, rotated by a given angle, and calls populate() so the base class reads the list again
 * through size() and createItem(). Snapping to items is turned off.
 */
package com.valtarel.tide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;

import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class TideItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * Backing list for createItem and size; an item's index is the order in which it was added.
	 */
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private MapView mapView;
	private Drawable marker;
	
	@Override
	public OverlayItem createItem(int i) {
		return items.get(i);
	}
	
	@Override
	public int size() {
		return items.size();
	}
	
	public TideItemizedOverlay(Drawable marker, MapView mapView) {
		super(marker);
		this.mapView = mapView;
        this.marker = marker;
        }
	
	public void addItem(GeoPoint p, String title, String snippet, double degree, int top) {
		Context context = SailGribApp.getAppContext();
    	OverlayItem newItem = new OverlayItem(title, snippet, p);
    	
    	// A top of 0 anchors the marker at its bottom center; any other value anchors it at its
    	// center.
    	if (top==0){
    		newItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
    	} else {
    		newItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
    	}
    	
		Drawable newMarker = marker;
        int h = newMarker.getIntrinsicHeight();
        int w = newMarker.getIntrinsicWidth();
        float  cx=w/2;
        float  cy=h/2;
        Matrix mat =new Matrix();
        // Rotates about the center of the marker's intrinsic size, so for a 32x48 marker the pivot
        // is (16, 24).
        mat.setRotate((float)degree,cx,cy); 
        //We need a bitmap for the new markers. it will be rotated and turned to a drawable
        Bitmap tmpb = toBitmap(marker);
        android.content.res.Resources ress=context.getResources();
                
        //create rotated bitmap
        newMarker = new BitmapDrawable(ress,Bitmap.createBitmap(tmpb, 0, 0, w, h,mat, false));
	    
    	newItem.setMarker(newMarker);
    	this.items.add(newItem);
    	// Must follow the add, or the base overlay keeps drawing the old item count.
    	this.populate();
    }
	
	private static Bitmap toBitmap(Drawable drawable) {
	   	// A BitmapDrawable hands back its own bitmap; any other drawable is painted onto a new
	   	// ARGB_8888 bitmap of its intrinsic size.
	   	if (drawable instanceof BitmapDrawable) {
	   		return ((BitmapDrawable)drawable).getBitmap();
	   	}
	   	final int width = drawable.getIntrinsicWidth();
	   	final int height = drawable.getIntrinsicHeight();
	   	Bitmap bitmap = Bitmap.createBitmap(
	   			width, height, Bitmap.Config.ARGB_8888);
	   	Canvas canvas = new Canvas(bitmap);
	   	drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	   	drawable.draw(canvas);
	   	return bitmap;
	}

	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView map) {
		// Returning false means no item ever snaps.
		return false;
	}
}
