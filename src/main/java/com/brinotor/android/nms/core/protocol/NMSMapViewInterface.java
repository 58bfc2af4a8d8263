/*
 * Declares what a map view delegate must provide: setup through init with its NMSMapView, context
 * and fragment, then camera, zoom and location moves, GPS mode and settings access, overlay
 * management, and conversion from screen points to coordinates. It also receives the drawing
 * surface's lifecycle callbacks and a set of low-level gesture events. The move and zoom methods
 * take an animated flag and return a boolean.
 */
package com.brinotor.android.nms.core.protocol;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.brinotor.android.nms.NMSCameraPosition;
import com.brinotor.android.nms.NMSEnum$NMSGPSMode;
import com.brinotor.android.nms.NMSMapSettings;
import com.brinotor.android.nms.NMSMapSettingsEdit;
import com.brinotor.android.nms.NMSMapView;
import com.brinotor.android.nms.NMSMapView$OnCameraMoveListener;
import com.brinotor.android.nms.NMSOverlay;
import com.brinotor.android.nms.model.CGRect;
import com.brinotor.android.nms.model.NMSLocationCoordinate2D;
import com.brinotor.android.nms.ui.NMSMapFragment;

public interface NMSMapViewInterface extends DelegateInterface {
	
	public void init(NMSMapView ref, Context context, NMSMapFragment mapFragment);
	
	public void setOnCameraMove(NMSMapView$OnCameraMoveListener listener);
	
	public boolean activate();
	
	public NMSEnum$NMSGPSMode getGpsMode();

	public void setGpsMode(NMSEnum$NMSGPSMode mode);

	public NMSMapSettings getSettings();

	/**
	 * Settings are read as NMSMapSettings but written through NMSMapSettingsEdit, a separate type.
	 */
	public void setSettings(NMSMapSettingsEdit edit);

    public void addOverlay(NMSOverlay overlay);

    public void removeOverlay(NMSOverlay overlay);

    public void clearOverlays();

    public boolean moveToCameraPosition(NMSCameraPosition position, boolean animated);

	public NMSCameraPosition getCamera();

	boolean moveToZoom(float zoom, boolean animated);

	boolean zoomInAnimated(boolean animated);

	boolean zoomOutAnimated(boolean animated);

	public boolean moveToLocation(NMSLocationCoordinate2D location, float zoomLevel, boolean animated);

	boolean onTouchEvent(MotionEvent event);

	/**
	 * Takes an android.graphics.Point, the same type geoObjectsAtPoint takes in
	 * BrinotorMobileServicesInterface.
	 */
	NMSLocationCoordinate2D coordinateForPoint(Point location);

	/**
	 * Returns the same CGRect type that disableDownloadAreaSelectorAndConfirm accepts in
	 * BrinotorMobileServicesInterface.
	 */
	CGRect getSelectedRect();

	/**
	 * These four methods match SurfaceHolder.Callback and SurfaceHolder.Callback2 in name and
	 * parameters, so an implementation can forward those callbacks directly.
	 */
	public void surfaceCreated(SurfaceHolder holder);

	public void surfaceRedrawNeeded(SurfaceHolder holder);

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

	public void surfaceDestroyed(SurfaceHolder holder);

    /**
     * Each gesture callback carries xMM, yMM, a timestamp and a pointer count; the pinch variants
     * add a scale.
     */
    void ontouchdown(float xMM, float yMM, long timestamp, int pointers);

    void ontouchup(float xMM, float yMM, long timestamp, int pointers);

    void ontouchmove(float xMM, float yMM, long timestamp, int pointers);

    void onlongtouchdown(float xMM, float yMM, long timestamp, int pointers);

    void onlongtouchup(float xMM, float yMM, long timestamp, int pointers);

    void onlongtouchmove(float xMM, float yMM, long timestamp, int pointers);

    void onpinchstart(float xMM, float yMM, long timestamp, int pointers, float scale);

    void onpinchend(float xMM, float yMM, long timestamp, int pointers, float scale);

    void onpinchchanged(float xMM, float yMM, long timestamp, int pointers, float scale);
}
