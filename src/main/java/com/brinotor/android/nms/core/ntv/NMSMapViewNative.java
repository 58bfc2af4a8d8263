/*
 * Bridges a map view to native rendering code, mostly by forwarding each public call to a native
 * method with the wrapped view (ref) as first argument. init starts the native map with the
 * context, then builds the gesture detectors and registers the view for surface callbacks, which
 * drive create_view, resize_view and destroy_view. Touch events flow through onTouchEvent into a
 * scale detector, a tap and long-press detector and the nested CustomGesture state machine, which
 * turn them into native pinch, touch and long-touch calls. Settings and GPS mode cross into native
 * code as integers, and the fragment given to init serves the download map overlay.
 */
package com.brinotor.android.nms.core.ntv;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.brinotor.android.nms.NMSCameraPosition;
import com.brinotor.android.nms.NMSEnum$NMSDepthContoursDensity;
import com.brinotor.android.nms.NMSEnum$NMSDepthUnit;
import com.brinotor.android.nms.NMSEnum$NMSDistanceUnit;
import com.brinotor.android.nms.NMSEnum$NMSGPSMode;
import com.brinotor.android.nms.NMSEnum$NMSMapMode;
import com.brinotor.android.nms.NMSEnum$NMSSpeedUnit;
import com.brinotor.android.nms.NMSMapSettings;
import com.brinotor.android.nms.NMSMapSettingsEdit;
import com.brinotor.android.nms.NMSMapView;
import com.brinotor.android.nms.NMSMapView$OnCameraMoveListener;
import com.brinotor.android.nms.NMSOverlay;
import com.brinotor.android.nms.core.NMSMap;
import com.brinotor.android.nms.core.listen.NMSCameraWatcher;
import com.brinotor.android.nms.core.protocol.NMSMapViewInterface;
import com.brinotor.android.nms.model.CGRect;
import com.brinotor.android.nms.model.NMSLocationCoordinate2D;
import com.brinotor.android.nms.ui.NMSMapFragment;

public class NMSMapViewNative extends NMSDelegateObject<NMSMapView> implements NMSMapViewInterface {

	/**
	 * Alias of this, so the anonymous gesture listeners and CustomGesture (through owner.self)
	 * reach this instance's forwarding methods.
	 */
	final NMSMapViewNative self = this;
	
	public NMSMapViewNative(
			NMSMapView view) {
		// The base constructor runs create before this class's fields are assigned, so the gesture
		// detectors and fragment stay null until init is called.
		super(view);
	}

	private ScaleGestureDetector mScaleGestureDetector;

	private GestureDetectorCompat mGestureDetector;
	private CustomGesture mCustomeGesture;

	/**
	 * Listener currently registered with NMSCameraWatcher; kept so it can be unregistered when
	 * replaced or when this object is finalized.
	 */
	private NMSMapView$OnCameraMoveListener cameraListener;

	/**
	 * Set only by init; onChangeView, showDownload, hideDownload and getSelectedRect dereference
	 * it, so they require init to have run first.
	 */
	private NMSMapFragment fragment;

	public void init(NMSMapView view, Context context, NMSMapFragment fragment) {
		this.fragment = fragment;
		// The native map is started before initPrivate registers the surface callback, so it is in
		// place before any callback reaches create_view.
		NMSMap.start(context);
		initPrivate(view, context);
	}

	// Generic hooks from NMSDelegateObject, forwarded to the native view
	@Override
	<T> long create(T object) {
		// ref is declared as NMSMapView, so overload resolution picks the more specific native
		// create(NMSMapView) rather than recursing into this generic method; the argument passed
		// in is ignored.
		return create(ref);
	}

	@Override
	<T> void destroy(T object) {
		// Same overload resolution as create: this reaches native destroy(NMSMapView) with ref and
		// ignores the argument.
		destroy(ref);
	}

	// BEGIN NATIVE METHODS

	public native long create(NMSMapView view);

	public native void destroy(NMSMapView view);

	public native void create_view(NMSMapView view, Surface surface);

	public native void resize_view(NMSMapView view, Surface surface,
			int width, int height);

	public native void destroy_view(NMSMapView view, Surface surface);

	public native boolean zoomInAnimated(NMSMapView view, boolean b);

	public native boolean zoomOutAnimated(NMSMapView view, boolean b);
	
	public native void onpinchstart(NMSMapView view, float x, float y, long eventTime,
			int index, float scaleFactor);

	public native void onpinchend(NMSMapView view, float x, float y, long eventTime,
			int index, float scaleFactor);

	public native void onpinchchanged(NMSMapView view, float x, float y, long eventTime,
			int index, float scaleFactor);

	public native void onlongtouchdown(NMSMapView view, float mLastMotionX,
			float mLastMotionY, long mLastMotionTime, int mActivePointerIri);

	public native void onlongtouchup(NMSMapView view, float mLastMotionX,
			float mLastMotionY, long mLastMotionTime, int mActivePointerIri);

	public native void onlongtouchmove(NMSMapView view, float mLastMotionX,
			float mLastMotionY, long mLastMotionTime, int mActivePointerIri);

	public native void ontouchdown(NMSMapView view, float mLastMotionX,
			float mLastMotionY, long mLastMotionTime, int mActivePointerIri);

	public native void ontouchup(NMSMapView view, float mLastMotionX,
			float mLastMotionY, long mLastMotionTime, int mActivePointerIri);

	public native void ontouchmove(NMSMapView view, float mLastMotionX,
			float mLastMotionY, long mLastMotionTime, int mActivePointerIri);

	public native void addOverlay(NMSMapView view, NMSOverlay o);

	public native void removeOverlay(NMSMapView view, NMSOverlay overlay);

	public native boolean moveToLocation(NMSMapView view, double latitude,
			double longitude, float zoom, boolean animated);

	private native boolean moveToZoom(NMSMapView view, float zoom, boolean animated);

	private native boolean moveToCameraPosition(NMSMapView view, double latitude,
			double longitude, float zoom, boolean animated);

	private native NMSLocationCoordinate2D coordinateForPoint(NMSMapView view, Point point);

	private native NMSCameraPosition getCamera(NMSMapView view);

	private native void clearOverlays(NMSMapView view);

	private native boolean activate(NMSMapView view);
	
	private native NMSMapSettings getSettings(NMSMapView view);

	/**
	 * Enum settings arrive here as ordinals, and native code receives the values in this exact
	 * positional order.
	 */
	private native void setSettings(NMSMapView view, int mapMode, int depthUnit, int speedUnit,
			int distanceUnit, int depthContoursDensity, boolean easyViewEnabled,
			int depthContours, boolean depthContoursAll, int depthAreas,
			int poolWaterLevel, int shallowDepthLimit, boolean seabedAreaEnabled,
			boolean fishingModeEnabled, int fishingAreaRangeLower, int fishingAreaRangeUpper);

	private native int setGpsMode(NMSMapView view, int mode);
	
	private native int getGpsMode(NMSMapView view);
	
	// END NATIVE METHODS

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs once the view, registered as holder callback in initPrivate, reports a new surface;
		// the Surface is handed to native code together with the view.
		create_view(ref, holder.getSurface());
	}

	public void surfaceRedrawNeeded(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Passes the new width and height so native rendering can resize; the pixel format is not
		// forwarded.
		resize_view(ref, holder.getSurface(), width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// SurfaceHolder calls this before the surface is destroyed, letting native code stop using
		// it first.
		destroy_view(ref, holder.getSurface());

	}

	public boolean zoomInAnimated(boolean b) {
		boolean res = zoomInAnimated(ref, b);
		// The overlay refresh runs after the native zoom returns, whether or not it reported
		// success.
		onChangeView();
		return res;
	};

	public boolean zoomOutAnimated(boolean b) {
		boolean res = zoomOutAnimated(ref, b);
		onChangeView();
		return res;
	}

	/**
	 * The pinch, touch and long-touch wrappers below only prepend ref; they are what the gesture
	 * listeners and CustomGesture call.
	 */
	@Override
	public void onpinchstart(float x, float y, long eventTime, int index, float scaleFactor) {
		onpinchstart(ref, x, y, eventTime, index, scaleFactor);
	}

	@Override
	public void onpinchend(float x, float y, long eventTime, int index, float scaleFactor) {
		onpinchend(ref, x, y, eventTime, index, scaleFactor);
	}

	@Override
	public void onpinchchanged(float x, float y, long eventTime, int index, float scaleFactor) {
		onpinchchanged(ref, x, y, eventTime, index, scaleFactor);
	}

	@Override
	public void onlongtouchdown(float x, float y, long eventTime, int index) {
		onlongtouchdown(ref, x, y, eventTime, index);
	}

	@Override
	public void onlongtouchup(float x, float y, long eventTime, int index) {
		onlongtouchup(ref, x, y, eventTime, index);
	}

	@Override
	public void onlongtouchmove(float x, float y, long eventTime, int index) {
		onlongtouchmove(ref, x, y, eventTime, index);
	}

	@Override
	public void ontouchdown(float x, float y, long eventTime, int index) {
		ontouchdown(ref, x, y, eventTime, index);
	}

	@Override
	public void ontouchup(float x, float y, long eventTime, int index) {
		ontouchup(ref, x, y, eventTime, index);
	}

	@Override
	public void ontouchmove(float x, float y, long eventTime, int index) {
		ontouchmove(ref, x, y, eventTime, index);
	}

	@Override
	public void addOverlay(NMSOverlay overlay) {
		addOverlay(ref, overlay);
	}

	@Override
	public void removeOverlay(NMSOverlay overlay) {
		removeOverlay(ref, overlay);
	}

	@Override
	public boolean moveToLocation(NMSLocationCoordinate2D location, float zoom, boolean animated) {
		// The coordinate is unpacked into latitude and longitude because the native side takes
		// primitives; location must be non-null.
		return moveToLocation(ref, location.getLatitude(), location.getLongitude(), zoom, animated);
	}

	@Override
	public boolean moveToCameraPosition(NMSCameraPosition position, boolean animated) {
		// Only the target's latitude and longitude and the zoom are passed on, together with the
		// animation flag.
		return moveToCameraPosition(ref, position.getTarget().getLatitude(),
				position.getTarget().getLongitude(), position.getZoom(), animated);
	}

	@Override
	public boolean moveToZoom(float zoom, boolean animated) {
		return moveToZoom(ref, zoom, animated);
	}

	@Override
	public NMSLocationCoordinate2D coordinateForPoint(Point point) {
		return coordinateForPoint(ref, point);
	}

	@Override
	public NMSCameraPosition getCamera() {
		return getCamera(ref);
	}

	@Override
	public void clearOverlays() {
		clearOverlays(ref);
	}

	@Override
	public boolean activate() {
		return activate(ref);
	}

	@Override
	public NMSMapSettings getSettings() {
		return getSettings(ref);
	}

	@Override
	public void setSettings(NMSMapSettingsEdit editSettings) {
		
		// Each enum field left null is replaced by a fixed default (default map mode, meters, KPH,
		// kilometers, medium density) before its ordinal is taken, since calling ordinal on null
		// would throw. For example, an edit with only speedUnit set sends that speed ordinal plus
		// the ordinals of the four defaults.
		NMSEnum$NMSMapMode mapMode = editSettings.getMapMode()==null ? NMSEnum$NMSMapMode.NMSMapModeDefault : editSettings.getMapMode();
		NMSEnum$NMSDepthUnit depthUnit = editSettings.getDepthUnit()==null ?
				NMSEnum$NMSDepthUnit.NMSDepthUnitMeters : editSettings.getDepthUnit();
		NMSEnum$NMSSpeedUnit speedUnit = editSettings.getSpeedUnit()==null ?
				NMSEnum$NMSSpeedUnit.NMSSpeedUnitKPH : editSettings.getSpeedUnit();
		NMSEnum$NMSDistanceUnit distanceUnit = editSettings.getDistanceUnit()==null ?
				NMSEnum$NMSDistanceUnit.NMSDistanceUnitKilometers : editSettings.getDistanceUnit();
		NMSEnum$NMSDepthContoursDensity depthContoursDensity = editSettings.getDepthContoursDensity()==null ?
				NMSEnum$NMSDepthContoursDensity.NMSDepthContoursDensityMedium : editSettings.getDepthContoursDensity();
		
		// The remaining fields are passed as read from editSettings, with no default substitution
		// or range check.
		setSettings(ref, 
				mapMode.ordinal(),
				depthUnit.ordinal(),
				speedUnit.ordinal(),
				distanceUnit.ordinal(),
				depthContoursDensity.ordinal(),
				editSettings.isEasyViewEnabled(),
				editSettings.getDepthContours(),
				editSettings.isDepthContoursAll(),
				editSettings.getDepthAreas(),
				editSettings.getPoolWaterLevel(),
				editSettings.getShallowDepthLimit(),
				editSettings.isSeabedAreaEnabled(),
				editSettings.isFishingModeEnabled(),
				editSettings.getFishingAreaRangeLower(),
				editSettings.getFishingAreaRangeUpper());
	}

	public void setGpsMode(NMSEnum$NMSGPSMode gpsMode) {
		// Sends the enum's ordinal; gpsMode must be non-null.
		setGpsMode(ref, gpsMode.ordinal());
	}

	public NMSEnum$NMSGPSMode getGpsMode() {
				int gpsMode = getGpsMode(ref);
				// Maps the native integer back by fixed value rather than by ordinal lookup: 0
				// through 4 select the five modes, and any other value, such as -1 or 7, falls
				// through to NMSGPSModeUnlinked.
				switch (gpsMode) {
					case 0:
						return NMSEnum$NMSGPSMode.NMSGPSModeUnlinked;
					case 1:
						return NMSEnum$NMSGPSMode.NMSGPSModeNorthUp;
					case 2:
						return NMSEnum$NMSGPSMode.NMSGPSModeCompass;
					case 3:
						return NMSEnum$NMSGPSMode.NMSGPSModeCourseUp;
					case 4:
						return NMSEnum$NMSGPSMode.NMSGPSModeCourseUpUnlinked;
				}
				
		return NMSEnum$NMSGPSMode.NMSGPSModeUnlinked;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Requires init, which creates the detectors. The scale detector sees each event first and
		// its result is kept; if the gesture detector consumes the event, as when its double-tap
		// handler returns true, the method returns true and CustomGesture never sees that event.
		final boolean handled = mScaleGestureDetector.onTouchEvent(event);
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		mCustomeGesture.onTouchEvent(event);
		return handled;
	}

	private void initPrivate(NMSMapView view,Context context) {
		mScaleGestureDetector = new ScaleGestureDetector(context,
				getScaleGestureListener());
		mGestureDetector = new GestureDetectorCompat(context, getGestureListener());
		mCustomeGesture = new CustomGesture(this);
		view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// The view itself, not this object, is registered as the holder callback.
		view.getHolder().addCallback(view);
	}

	private final ScaleGestureDetector.OnScaleGestureListener getScaleGestureListener() {
		return new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScaleBegin(
					ScaleGestureDetector scaleGestureDetector) {
				// Pinch events always report pointer index 0 and the detector's focus point rather
				// than a specific finger.
				self.onpinchstart(
						scaleGestureDetector.getFocusX(),
						scaleGestureDetector.getFocusY(), 
						scaleGestureDetector.getEventTime(), 
						0, 
						scaleGestureDetector.getScaleFactor());

				// Returning false here would make ScaleGestureDetector ignore the rest of this
				// gesture.
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
				self.onpinchchanged(
						scaleGestureDetector.getFocusX(),
						scaleGestureDetector.getFocusY(), 
						scaleGestureDetector.getEventTime(), 
						0, 
						scaleGestureDetector.getScaleFactor());
				// Returning true makes the detector measure the next scale factor from this event
				// rather than from the gesture start.
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
				self.onpinchend(
						scaleGestureDetector.getFocusX(),
						scaleGestureDetector.getFocusY(), 
						scaleGestureDetector.getEventTime(), 
						0, 
						scaleGestureDetector.getScaleFactor());
			}
		
		};
	}

	private final GestureDetector.SimpleOnGestureListener getGestureListener() {
		return new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Goes through the public wrapper, so the download overlay is refreshed as well.
				self.zoomInAnimated(true);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// The flag is set before forwarding so that the MOVE and UP events that follow are
				// routed to the long-touch calls in CustomGesture.
				self.mCustomeGesture.isLongTouch = true;
				self.onlongtouchdown(e.getX(), e.getY(), e.getEventTime(), e.getActionIndex());
			}
		};
	}

	/**
	 * Turns raw touch events into native touch or long-touch calls, tracking whether a finger is
	 * down, whether a long press is active and where the press began.
	 */
	static class CustomGesture {
		final NMSMapViewNative owner;

		CustomGesture(NMSMapViewNative owner) {
			this.owner = owner;
		}

		/**
		 * Distance in pixels, checked per axis, that the pointer must move from its down position
		 * before a move is forwarded.
		 */
		public final float MOVE_DETECTION_THRESHOLD = 8.0f;
		private boolean mTouched =false;
		/**
		 * Set by the long-press listener and cleared on ACTION_UP; while set, DOWN is not
		 * forwarded and MOVE and UP use the long-touch calls.
		 */
		boolean isLongTouch = false;
		private float eventDownX = 0;
		private float eventDownY = 0;

		final void onTouchEvent(MotionEvent event) {
			final int action = event.getActionMasked();
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// Remember where we started
				final int pointerIndex = event.getActionIndex();
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);
				mTouched = true;
				// A DOWN arriving while a long touch is still flagged neither reports ontouchdown
				// nor resets the start point, so the threshold stays measured from the earlier
				// press.
				if (!isLongTouch) {
					owner.self.ontouchdown(x, y, event.getEventTime(),
							event.getActionIndex());
					eventDownX = x;
					eventDownY = y;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				final int pointerIndex = event.getActionIndex();
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);
				// Only report a move once it leaves the threshold around the down position
				if (MOVE_DETECTION_THRESHOLD<Math.abs(eventDownX - x) || 
						MOVE_DETECTION_THRESHOLD<Math.abs(eventDownY - y)) {
					// The start point is not updated on MOVE, so moves stay forwarded while the
					// pointer remains beyond the threshold from the original press. Example: down
					// at (100, 100), move to (105, 109) gives dy 9 > 8 and a move is reported; at
					// (105, 107) nothing is sent. mTouched blocks moves with no preceding DOWN.
					if (mTouched) {
						if (isLongTouch) {
							owner.self.onlongtouchmove(x, y, event.getEventTime(),
									event.getActionIndex());
						} else {
							owner.self.ontouchmove(x, y, event.getEventTime(),
									event.getActionIndex());
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				final int pointerIndex = event.getActionIndex();
				final float x = event.getX(pointerIndex);
				final float y = event.getY(pointerIndex);
				// A long touch ends with onlongtouchup and clears its flag; any other release
				// sends ontouchup, and mTouched is cleared in both cases.
				if (isLongTouch) {
					isLongTouch = false;
					owner.self.onlongtouchup(x, y, event.getEventTime(), event
							.getActionIndex());
				} else {
					owner.self.ontouchup(x, y, event.getEventTime(), event.getActionIndex());
				}
				mTouched = false;
				break;
			}
			}
		}

	}

	@Override
	public void setOnCameraMove(NMSMapView$OnCameraMoveListener listener) {
		// The previous listener is unregistered first so NMSCameraWatcher does not keep it;
		// passing null just clears the registration.
		if (cameraListener != null) {
			NMSCameraWatcher.removeListener(cameraListener);
		}
		cameraListener = listener;
		if (cameraListener != null) {
			NMSCameraWatcher.addListener(cameraListener);
		}
	}

	public void showDownload() {
		// Both download calls go straight to the fragment set in init.
		fragment.showDownload();
		
	}

	public void hideDownload() {
		fragment.hideDownload();
		
	}

	private void onChangeView() {
		// The download overlay is only told about zoom changes while it is visible.
		if (fragment.getDownloadMapView().getVisibility() == View.VISIBLE) {
			fragment.getDownloadMapView().onZoomChanged();
		}
	}

	@Override
	protected void finalize() {
		// Native destroy runs first through the base finalizer, then the camera listener is
		// unregistered so NMSCameraWatcher no longer references it.
		super.finalize();
		if (cameraListener != null) {
			NMSCameraWatcher.removeListener(cameraListener);
		}
	}

	@Override
	public CGRect getSelectedRect() {
		// Delegates to the fragment's download map view, so init must have set the fragment.
		return fragment.getDownloadMapView().getSelectedRect();
	}


}
