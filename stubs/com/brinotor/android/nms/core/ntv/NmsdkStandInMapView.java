// Stand-in for the chart SDK's native library nmsdk (renderer side), which cannot be had: takes the place of
// NMSMapViewNative when the library is absent. The layer draws nothing (its surface stays transparent over the
// map below); the camera, GPS mode, settings and overlays are only kept, camera moves reach the camera
// listeners, touches are left to the views below, and screen points have no map coordinate.
package com.brinotor.android.nms.core.ntv;

import android.content.Context;
import android.graphics.PixelFormat;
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
import com.brinotor.android.nms.core.listen.NMSCameraWatcher;
import com.brinotor.android.nms.core.protocol.NMSMapViewInterface;
import com.brinotor.android.nms.model.CGRect;
import com.brinotor.android.nms.model.NMSLocationCoordinate2D;
import com.brinotor.android.nms.ui.NMSMapFragment;

import java.util.ArrayList;
import java.util.List;

public class NmsdkStandInMapView implements NMSMapViewInterface {

    private static final float MIN_ZOOM = 0f;
    private static final float MAX_ZOOM = 22f;

    private NMSMapFragment fragment;
    private NMSMapView$OnCameraMoveListener cameraListener;
    private NMSCameraPosition camera;
    private NMSEnum$NMSGPSMode gpsMode = NMSEnum$NMSGPSMode.NMSGPSModeUnlinked;
    private NMSMapSettings settings = new NMSMapSettings();
    private final List<NMSOverlay> overlays = new ArrayList<>();

    public NmsdkStandInMapView(NMSMapView view) {
    }

    @Override
    public void init(NMSMapView ref, Context context, NMSMapFragment mapFragment) {
        fragment = mapFragment;
        ref.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        ref.getHolder().addCallback(ref);
    }

    @Override
    public synchronized void setOnCameraMove(NMSMapView$OnCameraMoveListener listener) {
        if (cameraListener != null) NMSCameraWatcher.removeListener(cameraListener);
        cameraListener = listener;
        if (cameraListener != null) NMSCameraWatcher.addListener(cameraListener);
    }

    @Override
    public boolean activate() {
        return false;
    }

    @Override
    public NMSEnum$NMSGPSMode getGpsMode() {
        return gpsMode;
    }

    @Override
    public void setGpsMode(NMSEnum$NMSGPSMode mode) {
        if (mode != null) gpsMode = mode;
    }

    @Override
    public NMSMapSettings getSettings() {
        return new NMSMapSettings(settings);
    }

    @Override
    public void setSettings(NMSMapSettingsEdit edit) {
        if (edit != null) settings = new NMSMapSettings(edit);
    }

    @Override
    public void addOverlay(NMSOverlay overlay) {
        if (!overlays.contains(overlay)) overlays.add(overlay);
    }

    @Override
    public void removeOverlay(NMSOverlay overlay) {
        overlays.remove(overlay);
    }

    @Override
    public void clearOverlays() {
        overlays.clear();
    }

    @Override
    public boolean moveToCameraPosition(NMSCameraPosition position, boolean animated) {
        if (position == null || !NMSLocationCoordinate2D.isValid(position.getTarget())) return false;
        setCamera(position.getTarget(), position.getZoom());
        return true;
    }

    @Override
    public NMSCameraPosition getCamera() {
        return camera;
    }

    @Override
    public boolean moveToZoom(float zoom, boolean animated) {
        if (camera == null) return false;
        setCamera(camera.getTarget(), zoom);
        return true;
    }

    @Override
    public boolean zoomInAnimated(boolean animated) {
        return camera != null && moveToZoom(camera.getZoom() + 1f, animated);
    }

    @Override
    public boolean zoomOutAnimated(boolean animated) {
        return camera != null && moveToZoom(camera.getZoom() - 1f, animated);
    }

    @Override
    public boolean moveToLocation(NMSLocationCoordinate2D location, float zoomLevel, boolean animated) {
        if (!NMSLocationCoordinate2D.isValid(location)) return false;
        setCamera(location, zoomLevel);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public NMSLocationCoordinate2D coordinateForPoint(Point location) {
        return null;
    }

    @Override
    public CGRect getSelectedRect() {
        return fragment == null ? null : fragment.getDownloadMapView().getSelectedRect();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void ontouchdown(float xMM, float yMM, long timestamp, int pointers) {
    }

    @Override
    public void ontouchup(float xMM, float yMM, long timestamp, int pointers) {
    }

    @Override
    public void ontouchmove(float xMM, float yMM, long timestamp, int pointers) {
    }

    @Override
    public void onlongtouchdown(float xMM, float yMM, long timestamp, int pointers) {
    }

    @Override
    public void onlongtouchup(float xMM, float yMM, long timestamp, int pointers) {
    }

    @Override
    public void onlongtouchmove(float xMM, float yMM, long timestamp, int pointers) {
    }

    @Override
    public void onpinchstart(float xMM, float yMM, long timestamp, int pointers, float scale) {
    }

    @Override
    public void onpinchend(float xMM, float yMM, long timestamp, int pointers, float scale) {
    }

    @Override
    public void onpinchchanged(float xMM, float yMM, long timestamp, int pointers, float scale) {
    }

    private void setCamera(NMSLocationCoordinate2D target, float zoom) {
        camera = new NMSCameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        NMSCameraWatcher.onCameraChange(camera);
    }
}
