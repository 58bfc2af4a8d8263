/*
 * Wires the activity's zoom-in and zoom-out image buttons to click listeners, and lets callers
 * show, hide or tint both buttons together. The activity, context and map are held in static
 * fields, so each new instance replaces the references that every other instance and getMapView
 * use. The constructor looks the buttons up at once, so it must run after the activity's layout
 * containing zoom_in and zoom_out has been set.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;

import org.osmdroid.views.MapView;

import unnamed.ZoomInListener;
import unnamed.ZoomOutListener;

public class ZoomControls {

    private static MapView mapView;

    private static Activity activity;
    private static Context context;

    /**
     * Static, so it returns the map given to the most recent constructor, or null before any
     * instance is built.
     */
    public static MapView getMapView() {
        return mapView;
    }

    public ZoomControls(Activity activity, MapView mapView) {
        ZoomControls.activity = activity;
        ZoomControls.mapView = mapView;
        // The application context is used only to resolve color resources in the tint methods.
        context = SailGribApp.getAppContext();
        initZoomInButton();
        initZoomOutButton();
    }

    public void initZoomInButton() {
        // The listener is given this instance rather than the map.
        ZoomInListener zoomInListener = new ZoomInListener(this);
        ImageButton zoomInButton = (ImageButton) activity.findViewById(R.id.zoom_in);
        zoomInButton.setOnClickListener(zoomInListener);
    }

    public void initZoomOutButton() {
        ZoomOutListener zoomOutListener = new ZoomOutListener(this);
        ImageButton zoomOutButton = (ImageButton) activity.findViewById(R.id.zoom_out);
        zoomOutButton.setOnClickListener(zoomOutListener);
    }

    /**
     * Restores both buttons to VISIBLE after the disable method has hidden them.
     */
    public void enableZoomcontrols() {
        ImageButton zoomInButton = (ImageButton) activity.findViewById(R.id.zoom_in);
        zoomInButton.setVisibility(View.VISIBLE);
        ImageButton zoomOutButton = (ImageButton) activity.findViewById(R.id.zoom_out);
        zoomOutButton.setVisibility(View.VISIBLE);
    }

    public void disableZoomcontrols() {
        ImageButton zoomInButton = (ImageButton) activity.findViewById(R.id.zoom_in);
        // GONE also removes the buttons from layout, so the space they used is given back to other
        // views.
        zoomInButton.setVisibility(View.GONE);
        ImageButton zoomOutButton = (ImageButton) activity.findViewById(R.id.zoom_out);
        zoomOutButton.setVisibility(View.GONE);
    }

    public void whiteZoomcontrols() {
        ImageButton mMapZoomInButton = (ImageButton) activity.findViewById(R.id.zoom_in);
        // SRC_IN keeps the icon's shape but replaces its color with the resolved one, so either
        // tint method can undo the other.
        mMapZoomInButton.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
        ImageButton mMapZoomOutButton = (ImageButton) activity.findViewById(R.id.zoom_out);
        mMapZoomOutButton.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
    }

    public void blackZoomcontrols() {
        ImageButton mMapZoomInButton = (ImageButton) activity.findViewById(R.id.zoom_in);
        mMapZoomInButton.setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_IN);
        ImageButton mMapZoomOutButton = (ImageButton) activity.findViewById(R.id.zoom_out);
        mMapZoomOutButton.setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_IN);
    }
}
