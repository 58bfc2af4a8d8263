/*
 * Android SurfaceView that hosts the map while handing almost all work to an NMSMapViewInterface
 * obtained from NMSMap.getImplementor. Camera moves, zoom, coordinate lookup, settings, GPS mode,
 * overlays, surface lifecycle callbacks and touch input are each forwarded unchanged to that
 * implementor. Constructing a view initialises the implementor with the context and fragment and
 * then registers the view as the services facade's current view, which calls such as
 * disableDownloadAreaSelectorAndConfirm rely on.
 */
package com.brinotor.android.nms;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brinotor.android.nms.core.NMSMap;
import com.brinotor.android.nms.core.protocol.NMSMapViewInterface;
import com.brinotor.android.nms.model.CGRect;
import com.brinotor.android.nms.model.NMSLocationCoordinate2D;
import com.brinotor.android.nms.ui.NMSMapFragment;

public final class NMSMapView extends SurfaceView implements SurfaceHolder.Callback2
{
    private final NMSMapViewInterface implementor;
    private NMSCameraPosition camera;
    private NMSEnum$NMSGPSMode gpsMode;
    private NMSMapSettings settings;

    public boolean moveToCameraPosition(NMSCameraPosition cameraPosition, boolean animated)
    {
        return implementor.moveToCameraPosition(cameraPosition, animated);
    }

    public boolean moveToLocation(NMSLocationCoordinate2D location, float horizontalUncertainty, boolean animated)
    {
        return implementor.moveToLocation(location, horizontalUncertainty, animated);
    }

    public boolean moveToZoom(float zoom, boolean animated)
    {
        return implementor.moveToZoom(zoom, animated);
    }

    public boolean zoomInAnimated(boolean animated)
    {
        return implementor.zoomInAnimated(animated);
    }

    public boolean zoomOutAnimated(boolean animated)
    {
        return implementor.zoomOutAnimated(animated);
    }

    public NMSLocationCoordinate2D coordinateForPoint(Point point)
    {
        return implementor.coordinateForPoint(point);
    }

    public boolean activate()
    {
        return implementor.activate();
    }

    void clearOverlays()
    {
        implementor.clearOverlays();
    }

    public NMSMapSettings getSettings()
    {
        return implementor.getSettings();
    }

    /**
     * To change settings, wrap getSettings() in a new NMSMapSettingsEdit, modify it and pass it
     * here; the edit object is a copy, so changes reach the map only through this call.
     */
    public void setSettings(NMSMapSettingsEdit settings)
    {
        implementor.setSettings(settings);
    }

    public NMSCameraPosition getCamera()
    {
        return implementor.getCamera();
    }

    public void setGpsMode(NMSEnum$NMSGPSMode mode)
    {
        implementor.setGpsMode(mode);
    }

    public NMSEnum$NMSGPSMode getGpsMode()
    {
        return implementor.getGpsMode();
    }

    public NMSMapView(Context context, NMSMapFragment mapFragment)
    {
        super(context);
        implementor = NMSMap.getImplementor(this);
        // Must follow getImplementor, and setCurrentView comes last so the services facade sees
        // this view only after its implementor is initialised.
        implementor.init(this, context, mapFragment);
        BrinotorMobileServices.setCurrentView(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        implementor.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        implementor.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        implementor.surfaceDestroyed(holder);
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder)
    {
        implementor.surfaceRedrawNeeded(holder);
    }

    /**
     * Adding directly leaves the overlay's own map field untouched; NMSOverlay.setMap calls this
     * and removeOverlay while keeping getMap() in step.
     */
    public void addOverlay(NMSOverlay overlay)
    {
        implementor.addOverlay(overlay);
    }

    public void removeOverlay(NMSOverlay overlay)
    {
        implementor.removeOverlay(overlay);
    }

    public CGRect getSelectedRect()
    {
        return implementor.getSelectedRect();
    }

    public void setOnCameraMove(NMSMapView$OnCameraMoveListener listener)
    {
        implementor.setOnCameraMove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The implementor is always asked first; only if it does not consume the event does the
        // default SurfaceView handling get it.
        return implementor.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
