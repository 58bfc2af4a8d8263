/*
 * Draws the boat's own position on an osmdroid map and keeps a navigation panel of text labels up
 * to date. Fixes arrive through onLocationChanged or the static processLocation entry points, are
 * filtered by the chosen source and by accuracy, and then processLocation throttles them, follows
 * the boat, starts queued first-fix tasks and extends the track before asking for a redraw. draw
 * reads the shared mLastLocation, layline fields set from outside through static setters, and
 * preferences to paint the boat icon, laylines, the route line, the heading vector, the
 * boat-to-centre line, the compass and the panel labels. GPS status events update satellite counts
 * and fix freshness. The constructor registers the listeners and the watchdog, and onDetach
 * removes them.
 */
package com.valtarel.paid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.util.AutoFitTextView;
import com.valtarel.util.MovingAverage;
import com.valtarel.util.MovingAverageAngle;
import com.valtarel.util.ServiceManager;
import com.valtarel.util.TimeMath;
import com.valtarel.util.mLocationListenerProxy;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.osmdroid.SensorEventListenerProxy;
import org.osmdroid.api.IMapController;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.LocationUtils;
import org.osmdroid.util.NetworkLocationIgnorer;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.IOverlayMenuProvider;
import org.osmdroid.views.overlay.Overlay;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.BluetoothWatchdog;
import unnamed.NavStatusChecker;
import unnamed.NmeaHandler;

/**
 * Registers itself as preference, sensor, GPS status and location listener, so every callback
 * writes into the same mutable fields, and draw paints whatever state the latest callback left
 * behind.
 */
public class MyLocationOverlay extends Overlay implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		SensorEventListener,
		GpsStatus.Listener,
		LocationListener,

		IOverlayMenuProvider, Overlay.Snappable {
	/**
	 * The pattern "#" prints whole numbers with no grouping or decimals; formatCourse only passes
	 * it values that are already rounded.
	 */
	private DecimalFormat df2 = new DecimalFormat("#");
	private static final String LOG_TAG = "MyLocationOverlay";
	private static final Logger LOGGER = LoggerFactory
			.getLogger(MyLocationOverlay.class);
	/**
	 * Fixes whose reported accuracy exceeds 50 m are dropped in onLocationChanged, and draw
	 * returns early while such a fix is the last location.
	 */
	private static float MAX_ACCURACY_METERS = 50f;
	/**
	 * A fix more than this far from the previous accepted point is kept only when a long time gap
	 * separates the two; see processLocation.
	 */
	private static float MAX_JUMP_METERS = 500f;
	/**
	 * Below MIN_SPEED_FOR_TRACK, a fix is appended to the track only when it lies within this
	 * distance of the previous accepted point.
	 */
	private static float MIN_MOVE_METERS = 50f;
	/**
	 * tracks are drawn only if speed is greater than MIN_SPEED_FOR_TRACK
	 * speed is in knots
	 */
	private static float MIN_SPEED_FOR_TRACK = 0.2f;
	/**
	 * Non-null exactly while my-location is enabled; isMyLocationEnabled, draw and
	 * onGpsStatusChanged all test it.
	 */
	public mLocationListenerProxy mLocationListener = null;
	/**
	 * Non-null while the compass is enabled; isCompassEnabled and therefore draw test it.
	 */
	public SensorEventListenerProxy mSensorListener = null;

	/**
	 * Whether a fix arrived within mFixTimeoutMillis; recomputed from mLastFixMillis in draw and
	 * in onGpsStatusChanged, and forced true on a first-fix event.
	 */
	private boolean mHasFix = false;
	/**
	 * Wall-clock time of the last location that got past the one-second throttle in
	 * processLocation.
	 */
	private long mLastProcessTimeMillis;
	/**
	 * elapsedRealtime of the newest fix, set before the throttle. Starting at 0 means that, once
	 * the device has been up longer than the timeout, the fix reads as stale until the first fix
	 * is processed.
	 */
	private long mLastFixMillis;
	private final long mTimeoutLongMillis = 60000L;
	private final long mTimeoutShortMillis = 30000L;
	/**
	 * Both the fix timeout and the track time gap use the 60 s value; a fix older than this turns
	 * the time label red.
	 */
	private long mFixTimeoutMillis = mTimeoutLongMillis;
	/**
	 * In processLocation, a fix-time gap longer than this lets a point farther than
	 * MAX_JUMP_METERS into the track.
	 */
	private long mMaxTimeGapMillis = mTimeoutLongMillis;
	/**
	 * Gates the verbose log lines; with it false, only the every-tenth-fix messages and the error
	 * logs are written.
	 */
	private boolean mDebug = false;


	private Context mContext;
	/**
	 * Both ids come from Overlay.getSafeMenuId, which hands out a fresh id on each call; the menu
	 * handlers subtract the menu offset before comparing against them.
	 */
	public static final int MENU_MY_LOCATION = getSafeMenuId();

	public static final int MENU_COMPASS = getSafeMenuId();


	/**
	 * Action-bar items supplied through setMi_gps_status. They may stay null, and draw's
	 * menu-title branch uses them without a null check.
	 */
	private MenuItem mMenuItemGps;
	private MenuItem mMenuItemInfo;
	/**
	 * Static accessors let other classes read and write this overlay's private state. A non-zero
	 * override replaces the smoothed course as the rotation of the boat icon in draw; zero means
	 * the course over ground is used.
	 */
	public static double setHeadingOverride(MyLocationOverlay overlay,
			double headingOverride) {
		return overlay.mHeadingOverride = headingOverride;
	}

	/**
	 * Bearing of the red layline arm in degrees. Values of 360 or more, including the starting
	 * 999, mean unset and stop draw from drawing the arms.
	 */
	public static double setLaylineBearingB(MyLocationOverlay overlay,
			double laylineBearingB) {
		return overlay.mLaylineBearingB = laylineBearingB;
	}

	public static MenuItem getGpsMenuItem(MyLocationOverlay overlay) {
		return overlay.mMenuItemGps;
	}



	public static String getTag() {
		return LOG_TAG;
	}



	public static ImageView getGpsIconView(MyLocationOverlay overlay) {
		return overlay.mGpsIconView;
	}

	public static ImageView getGpsIconViewAlt(MyLocationOverlay overlay) {
		return overlay.mGpsIconViewAlt;
	}

	/**
	 * First layline end point. When the layline distance is under MAX_DIST_WPT_LAYLINE it is
	 * joined to the boat in green and to the waypoint in red.
	 */
	public static double setLayline1Lat(MyLocationOverlay overlay, double layline1Lat) {
		return overlay.mLayline1Lat = layline1Lat;
	}

	public static LinearLayout getNavPanelLayout(MyLocationOverlay overlay) {
		return overlay.mNavPanelLayout;
	}

	/**
	 * Screen width in dp. Below mLabelWidthThreshold the panel uses the compact label forms; draw
	 * recomputes it on every panel update, overwriting what setScaled_width stored.
	 */
	private float mScaledWidth;
	/**
	 * Width in dp below which labels drop prefixes such as "LAT: ". For example, 360 dp gives
	 * compact text and 600 dp gives the long form; navpanel_hide_labels_always forces the compact
	 * form at any width.
	 */
	private float mLabelWidthThreshold = 480;
	private boolean mHideLabelsAlways;
	/**
	 * Timestamps A to C are only stored and read back through the static accessors.
	 */
	private long mTimeStampA;
	private long mTimeStampB;
	private long mTimeStampC;
	private Point pixelA;
	private Point pixelB;
	private Path mLabelPath;
	private ServiceManager mServiceManager;
	protected Bitmap mNoDirectionBoatIcon;

	/**
	 * mMinTimeMillis and mMinDistance are handed to the listener proxy by enableMyLocation, so
	 * changing them affects only later enable calls.
	 */
	public long getLocationUpdateMinTime() {
		return mMinTimeMillis;
	}

	public void setScaled_width(float scaled_width) {
		this.mScaledWidth = scaled_width;
	}

	public void setLocationUpdateMinTime(long minTime) {
		mMinTimeMillis = minTime;
	}

	public float getLocationUpdateMinDistance() {
		return mMinDistance;
	}

	public void setLocationUpdateMinDistance(float minDistance) {
		this.mMinDistance = minDistance;
	}

	/**
	 * Draws a small triangle pointing outward at the rim of a circle, 4 units wide and 5 tall
	 * times mScale, rotated to the heading. The save/restore pair keeps that rotation from leaking
	 * into later drawing on the same canvas.
	 */
	private void drawHeadingArrow(Canvas c, float x, float y, float radius,
			float heading, Paint paint) {
		c.save();
		Point headingPoint = computeHeadingPoint(x, y, radius, heading);
		c.rotate(heading, headingPoint.x, headingPoint.y);
		Path path = new Path();
		path.moveTo(headingPoint.x - 2 * mScale, headingPoint.y);
		path.lineTo(headingPoint.x + 2 * mScale, headingPoint.y);
		path.lineTo(headingPoint.x, headingPoint.y - 5 * mScale);
		path.close();
		c.drawPath(path, paint);
		c.restore();
	}

	public void setCompassCenter(float x, float y) {
		mCompassX = x;
		mCompassY = y;
	}

	public void setDrawAccuracyEnabled(boolean drawAccuracyEnabled) {
		mDrawAccuracyEnabled = drawAccuracyEnabled;
	}

	/**
	 * Picks the locale used for time and ETA text: the default locale when its ISO3 language code
	 * is in the list, otherwise Locale.US. For example, a device set to "ita" formats with US
	 * conventions. gmt true switches times to UTC; false uses the device zone.
	 */
	public void setDisplayZone(boolean gmt) {
		String language = Locale.getDefault().getISO3Language();
		List<String> listIsoCodes = Arrays.asList("fre", "fra", "eng", "spa",
				"ger", "deu");

		DateTimeZone local = DateTimeZone.getDefault();
		// CHECK if locale is in the list
		if (listIsoCodes.contains(language)) {
			mLocale = Locale.getDefault();
		} else {
			mLocale = Locale.US;
		}
		if (gmt == true) {
			mTimeZone = DateTimeZone.UTC;

		} else {
			mTimeZone = local;
		}
	}

	public void setMi_gps_status(MenuItem mi_gps_status, MenuItem mi_info) {
		this.mMenuItemGps = mi_gps_status;
		this.mMenuItemInfo = mi_info;
	}

	public boolean isDrawAccuracyEnabled() {
		return mDrawAccuracyEnabled;
	}

	/**
	 * Runs on every map redraw. After the early exits it smooths speed and course from
	 * mLastLocation, paints the accuracy circle, the boat icon, the laylines, the route line to
	 * the active waypoint, the heading vector and the boat-to-centre line, fills the panel labels
	 * or the menu title, and finally draws the compass. It reads the fix but never replaces it.
	 */
	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {
		// Overlays are drawn twice, once as shadow; all drawing happens in the non-shadow pass.
		if (shadow) {
			return;
		}

		// Outside navigation mode nothing is drawn, not even the compass.
		if (!mPrefs.getBoolean("in_navigation", false)) {

			return;
		}

		mHideLabelsAlways = mPrefs
				.getBoolean("navpanel_hide_labels_always", false);

		// Colours are reset on every frame from satellite_view: white over imagery, dark over
		// plain maps.
		if (mPrefs.getBoolean("satellite_view", false) == true) {
			mTextPaint.setColor(Color.rgb(255, 255, 255));
			mCompassPaint.setColor(Color.rgb(255, 255, 255));

		} else {
			mTextPaint.setColor(Color.rgb(26, 26, 26));

			mCompassPaint.setColor(Color.rgb(0, 0, 0));
		}

		// When the device location setting is off and the internal GPS is the source (0), the
		// panel shows the off text in red and drawing stops.
		if (isLocationServiceEnabled() == false
				&& mGpsSource == 0) {

			if (mPrefs.getInt("stateButtonNavPanel", 0) == 1) {

				AutoFitTextView labelFixStatus = (AutoFitTextView) mNavPanelLayout
						.findViewById(R.id.labelFixStatus);
				labelFixStatus.setText("");

				String status = mContext.getResources().getString(
						R.string.fix_off);
				AutoFitTextView label = (AutoFitTextView) mNavPanelLayout
						.findViewById(R.id.labelUTC);
				label.setText(status);
				label.setTextColor(Color.parseColor("#ff0000"));
			}
			return;
		}

		// Without a listener the whole fix section is skipped, but the compass below is still
		// drawn.
		if (mLocationListener != null) {

			if (mLastLocation == null) {

				// Panel state 1 means the navigation panel is showing; only then are its labels
				// written.
				if (mPrefs.getInt("stateButtonNavPanel", 0) == 1) {

					String status = mContext.getResources().getString(
							R.string.sat_in_view_short)
							+ mSatellitesUsed + "/" + mSatellitesInView;

					AutoFitTextView labelFixStatus = (AutoFitTextView) mNavPanelLayout
							.findViewById(R.id.labelFixStatus);
					labelFixStatus.setText(status);

					status = mContext.getResources().getString(R.string.no_fix);

					AutoFitTextView label = (AutoFitTextView) mNavPanelLayout
							.findViewById(R.id.labelUTC);
					label.setText(status);
					label.setTextColor(Color.parseColor("#ff0000"));
				}

			} else if (mLastLocation.hasAccuracy()
					&& mLastLocation.getAccuracy() > MAX_ACCURACY_METERS) {

				// A too-coarse last fix ends the frame here, compass included.
				return;
			} else {

				// The averages are fed on every redraw, not once per fix, so one fix repeated
				// across several frames fills several of the ten slots. Speed is converted from
				// m/s to knots before averaging; for example, 5 m/s becomes about 9.72 kt.
				mCourseAverage.newNum(mLastLocation.getBearing());
				mCourseOverGround = (float) mCourseAverage.getAvg();
				mSpeedAverage.newNum(mLastLocation.getSpeed() * mMsToKnots);
				mSpeed = mSpeedAverage.getAvg();
				Projection pj = mapView.getProjection();

				mBoatGeoPoint.setCoords(mLastLocation.getLatitude(),
						mLastLocation.getLongitude());

				// This boat pixel is reused by the accuracy circle, the icon, the laylines and the
				// heading line below.
				pj.toPixels(mBoatGeoPoint, mBoatPixel);

				if (mDrawAccuracyEnabled) {

					// The accuracy radius is converted at equator scale, then filled at alpha 50
					// and outlined at alpha 150 with the same paint.
					float radiusPixels = pj.metersToEquatorPixels(mLastLocation
							.getAccuracy());
					mCirclePaint.setAlpha(50);
					mCirclePaint.setStyle(Paint.Style.FILL);
					c.drawCircle(mBoatPixel.x, mBoatPixel.y, radiusPixels,
							mCirclePaint);

					mCirclePaint.setAlpha(150);
					mCirclePaint.setStyle(Paint.Style.STROKE);
					c.drawCircle(mBoatPixel.x, mBoatPixel.y, radiusPixels,
							mCirclePaint);
				}

				// The canvas matrix scale is read so the icon can be drawn at a constant screen
				// size whatever scaling the map applies.
				c.getMatrix(mCanvasMatrix);
				mCanvasMatrix.getValues(mMatrixValues);

				if (mLastLocation.hasBearing()) {

					// A non-zero heading override wins over the smoothed course over ground.
					if (mHeadingOverride == 0) {
						mBoatMatrix.setRotate(mCourseOverGround, mBoatCenterX,
								mBoatCenterY);
					} else {
						mBoatMatrix.setRotate((float) mHeadingOverride,
								mBoatCenterX, mBoatCenterY);
					}

					// Order matters: rotate about the icon centre, move that centre to the origin,
					// undo the canvas scale, then place the icon on the boat pixel. With a canvas
					// scale of 2 the icon is drawn at 0.5 and keeps its bitmap size on screen.
					mBoatMatrix.postTranslate(-mBoatCenterX, -mBoatCenterY);
					mBoatMatrix.postScale(1f / mMatrixValues[Matrix.MSCALE_X],
							1f / mMatrixValues[Matrix.MSCALE_Y]);
					mBoatMatrix.postTranslate(mBoatPixel.x, mBoatPixel.y);

					// A smoothed speed above zero selects the moving icon, otherwise the stopped
					// icon. Without a bearing the no-heading icon is drawn unrotated, around
					// BOAT_ICON_CENTER.
					if (mSpeed > 0) {
						c.drawBitmap(mBoatIcon, mBoatMatrix, mPaint);
					} else {
						c.drawBitmap(mNoSpeedBoatIcon, mBoatMatrix, mPaint);
					}
				} else {
					mBoatMatrix.setTranslate(-BOAT_ICON_CENTER.x,
							-BOAT_ICON_CENTER.y);
					mBoatMatrix.postScale(1f / mMatrixValues[Matrix.MSCALE_X],
							1f / mMatrixValues[Matrix.MSCALE_Y]);
					mBoatMatrix.postTranslate(mBoatPixel.x, mBoatPixel.y);
					c.drawBitmap(mNoDirectionBoatIcon, mBoatMatrix, mPaint);
				}

				// DRAW LAYLINE
				if (mPrefs.getBoolean("draw_layline", true) == true) {
					// Layline arms need a bearing, a waypoint with non-zero latitude and a
					// non-negative, non-NaN distance. mActiveWaypoint here still holds the value
					// fetched on an earlier frame or in the constructor; it is refreshed further
					// down.
					if (mActiveWaypoint != null) {

						// Check if there is bearing and layline distance + convert
						if ((mLastLocation.hasBearing() == true)
								&& (mActiveWaypoint.getLatitude() != 0)
								&& (mLaylineDistance >= 0)
								&& (!Double.isNaN(mLaylineDistance))
								&& (mBoatPixel != null)) {

							// IF WP LAYLINE DISTANCE < 100 we show the LAYLINE
							if (mLaylineDistance < MAX_DIST_WPT_LAYLINE) {

								// Within MAX_DIST_WPT_LAYLINE (100) the arms run from the boat to
								// the two stored layline points: green to the first, red to the
								// second.
								mSegmentEnd.setCoords(mLayline1Lat, mLayline1Lon);
								pixelB = pj.toPixels(mSegmentEnd, pixelB);

								// DRAW LINE
								mLaylineStrokePaint.setColor(Color.GREEN);
								c.drawLine(mBoatPixel.x, mBoatPixel.y, pixelB.x,
										pixelB.y, mLaylineStrokePaint);

								mSegmentEnd.setCoords(mLayline2Lat, mLayline2Lon);
								pixelB = pj.toPixels(mSegmentEnd, pixelB);
								// DRAW LINE
								mLaylineStrokePaint.setColor(Color.RED);
								c.drawLine(mBoatPixel.x, mBoatPixel.y, pixelB.x,
										pixelB.y, mLaylineStrokePaint);

							} else {
								// WAYPOINT LAYLINE DISTANCE > 100 we show TWO line
								// with cap A and cap B

								if ((mLaylineBearingA < 360)
										&& (mLaylineBearingB < 360)) {

									// DRAW A LINE (GREEN)
									double[] destPoint = GeoMath.destination(
											mLastLocation.getLatitude(),
											mLastLocation.getLongitude(),
											mLaylineBearingA, mSpeed
													* mPrefs.getInt(
															"cog_predictor_arrow_hours",
															1));

									// The arm length is smoothed speed times
									// cog_predictor_arrow_hours. Below 0.1 it becomes hours times
									// 5 so the arm stays visible; for example, 6 kt for 2 h gives
									// 12, while 0.05 kt for 2 h gives 10.
									if (mSpeed < 0.1) {
										destPoint = GeoMath
												.destination(
														mLastLocation.getLatitude(),
														mLastLocation
																.getLongitude(),
														mLaylineBearingA,
														mPrefs.getInt(
																"cog_predictor_arrow_hours",
																1) * 5.0);
									}

									// GeoMath.destination returns latitude at index 0 and
									// longitude at index 1; mSegmentEnd is reused as scratch for
									// every end point.
									mSegmentEnd.setCoords(destPoint[0],
											destPoint[1]);

									pixelB = pj.toPixels(mSegmentEnd, pixelB);

									mLaylineStrokePaint.setColor(Color.GREEN);
									c.drawLine(mBoatPixel.x, mBoatPixel.y, pixelB.x,
											pixelB.y, mLaylineStrokePaint);

									// DRAW B LINE (RED)

									double[] destPointA = GeoMath.destination(
											mLastLocation.getLatitude(),
											mLastLocation.getLongitude(),
											mLaylineBearingB, mSpeed
													* mPrefs.getInt(
															"cog_predictor_arrow_hours",
															1));

									if (mSpeed < 0.1) {
										destPointA = GeoMath
												.destination(
														mLastLocation.getLatitude(),
														mLastLocation
																.getLongitude(),
														mLaylineBearingB,
														mPrefs.getInt(
																"cog_predictor_arrow_hours",
																1) * 5.0);
									}

									mSegmentEnd.setCoords(destPointA[0],
											destPointA[1]);

									pixelB = pj.toPixels(mSegmentEnd, pixelB);

									mLaylineStrokePaint.setColor(Color.RED);
									c.drawLine(mBoatPixel.x, mBoatPixel.y, pixelB.x,
											pixelB.y, mLaylineStrokePaint);
								}

							}
						}
					} else { // no active waypoint:
						// we show the COG prediction
						if (((mLaylineBearingA > 0) || (mLaylineBearingB > 0))
								&& (mBoatPixel != null)) {

							// With no active waypoint, the same two bearings are drawn as course
							// predictions, provided at least one is positive and both are below
							// 360.
							if ((mLaylineBearingA < 360)
									&& (mLaylineBearingB < 360)) {

								// DRAW A LINE (GREEN)
								double[] destPoint = GeoMath.destination(
										mLastLocation.getLatitude(),
										mLastLocation.getLongitude(),
										mLaylineBearingA,
										mSpeed * mPrefs.getInt(
												"cog_predictor_arrow_hours", 1));

								if (mSpeed < 0.1) {
									destPoint = GeoMath.destination(
											mLastLocation.getLatitude(),
											mLastLocation.getLongitude(),
											mLaylineBearingA,
											mPrefs.getInt(
													"cog_predictor_arrow_hours", 1) * 5.0);
								}

								mSegmentEnd
										.setCoords(destPoint[0], destPoint[1]);

								pixelB = pj.toPixels(mSegmentEnd, pixelB);
								mLaylineStrokePaint.setColor(Color.GREEN);

								c.drawLine(mBoatPixel.x, mBoatPixel.y, pixelB.x,
										pixelB.y, mLaylineStrokePaint);

								// DRAW B LINE (RED)

								double[] destPointA = GeoMath.destination(
										mLastLocation.getLatitude(),
										mLastLocation.getLongitude(),
										mLaylineBearingB,
										mSpeed * mPrefs.getInt(
												"cog_predictor_arrow_hours", 1));

								if (mSpeed < 0.1) {
									destPointA = GeoMath.destination(
											mLastLocation.getLatitude(),
											mLastLocation.getLongitude(),
											mLaylineBearingB,
											mPrefs.getInt(
													"cog_predictor_arrow_hours", 1) * 5.0);
								}

								mSegmentEnd.setCoords(destPointA[0],
										destPointA[1]);

								pixelB = pj.toPixels(mSegmentEnd, pixelB);

								mLaylineStrokePaint.setColor(Color.RED);
								c.drawLine(mBoatPixel.x, mBoatPixel.y, pixelB.x,
										pixelB.y, mLaylineStrokePaint);
							}

						}
					}
				}

				// Refreshed from the nav panel on each frame, so the route line and the panel
				// below use the current waypoint.
				mActiveWaypoint = mNavPanel.getActiveWaypoint();

				if ((mActiveWaypoint != null)
						&& (mActiveWaypoint.getLatitude() != 0)) {

					// GET ONLY INTERMEDIATE TO DRAW the LAYLINE
					double fraction = 0;
					// Samples 21 intermediate points from the boat to the waypoint, at fractions
					// 0, 0.05, and so on up to 1. The fraction is accumulated by repeated
					// addition, so the later steps carry a little floating-point drift.
					for (int i = 0; i < 21; i++) {

						mLatPoints[i] = GeoMath.intermediate(
								mLastLocation.getLatitude(),
								mLastLocation.getLongitude(),
								mActiveWaypoint.getLatitude(),
								mActiveWaypoint.getLongitude(), fraction, "lat");
						mLonPoints[i] = GeoMath.intermediate(
								mLastLocation.getLatitude(),
								mLastLocation.getLongitude(),
								mActiveWaypoint.getLatitude(),
								mActiveWaypoint.getLongitude(), fraction, "lng");

						fraction += 0.05;
					}

					// MAIN LAYLINE
					for (int i = 0; i < 20; i++) {

						// Coordinates pass through integer microdegrees. A longitude below -180 is
						// wrapped: -181.5 becomes -181500000, and adding 360000000 gives
						// 178500000, which is 178.5.
						int lat1 = (int) (mLatPoints[i] * 1e6);
						int lon1 = (int) (mLonPoints[i] * 1e6);
						int lat2 = (int) (mLatPoints[i + 1] * 1e6);
						int lon2 = (int) (mLonPoints[i + 1] * 1e6);

						// This handles the case where we've crossed 180deg
						// longitude.
						if (lon1 < -180000000)
							lon1 += 360000000;
						if (lon2 < -180000000)
							lon2 += 360000000;

						this.mSegmentStart.setLatitude(lat1 / 1E6);
						this.mSegmentStart.setLongitude(lon1 / 1E6);

						this.mSegmentEnd.setLatitude(lat2 / 1E6);
						this.mSegmentEnd.setLongitude(lon2 / 1E6);

						// Passing null to toPixels allocates a new Point for each of the 20
						// segments.
						pixelA = pj.toPixels(mSegmentStart, null);
						pixelB = pj.toPixels(mSegmentEnd, null);

						c.drawLine(pixelA.x, pixelA.y, pixelB.x, pixelB.y,
								mLaylinePaint);
					}

					// VMC Lines
					if ((mPrefs.getBoolean("draw_layline", true) == true)
							&& (mLastLocation.hasBearing() == true)
							&& (mLaylineDistance != 0)
							&& (mLaylineDistance < MAX_DIST_WPT_LAYLINE)
							&& (mLaylineBearingA < 360)
							&& (mLaylineBearingB < 360)) {

						// The second pair of arms starts at the waypoint, not at the boat.
						mSegmentStart.setCoords(mActiveWaypoint.getLatitude(),
								mActiveWaypoint.getLongitude());

						pixelA = pj.toPixels(mSegmentStart, pixelA);

						// Draw the red line
						if (mLaylineDistance != 999.0) {
							// 999 is the unset marker for mLaylineDistance. With a real value the
							// stored layline point is used; otherwise the point is projected from
							// the waypoint along the reciprocal of bearing B, for speed times the
							// hours setting.
							mSegmentEnd.setCoords(mLayline1Lat, mLayline1Lon);
						} else {

							// Layline computed on the fly from the bearing
							double cogBearingCap = GeoMath.addDegrees(
									mLaylineBearingB, 180.0);

							double[] destPoint = GeoMath.destination(
									mActiveWaypoint.getLatitude(),
									mActiveWaypoint.getLongitude(), cogBearingCap,
									mSpeed
											* mPrefs.getInt(
													"cog_predictor_arrow_hours", 1));
							mSegmentEnd.setCoords(destPoint[0], destPoint[1]);
						}

						pixelB = pj.toPixels(mSegmentEnd, pixelB);

						mLaylineStrokePaint.setColor(Color.RED);

						c.drawLine(pixelA.x, pixelA.y, pixelB.x, pixelB.y,
								mLaylineStrokePaint);

						// Draw the green line
						if (mLaylineDistance != 999.0) {
							// Mirrors the red arm: the second layline point, or a projection along
							// the reciprocal of bearing A.
							mSegmentEnd.setCoords(mLayline2Lat, mLayline2Lon);
						} else {

							// Layline computed on the fly from the bearing
							double cogBearingCap = GeoMath.addDegrees(
									mLaylineBearingA, 180.0);

							double[] destPoint = GeoMath.destination(
									mActiveWaypoint.getLatitude(),
									mActiveWaypoint.getLongitude(), cogBearingCap,
									mSpeed
											* mPrefs.getInt(
													"cog_predictor_arrow_hours", 1));
							mSegmentEnd.setCoords(destPoint[0], destPoint[1]);

						}

						pixelB = pj.toPixels(mSegmentEnd, pixelB);

						mLaylineStrokePaint.setColor(Color.GREEN);
						c.drawLine(pixelA.x, pixelA.y, pixelB.x, pixelB.y,
								mLaylineStrokePaint);
					}
				}

				// With the panel shown, every label is filled and the info menu item is hidden;
				// otherwise only the menu title carries speed and course.
				if (mPrefs.getInt("stateButtonNavPanel", 0) == 1) {

					if (mMenuItemInfo != null) {
						mMenuItemInfo.setVisible(false);
					}

					// Pixels divided by density gives dp. A 1080 px screen at density 3 is 360 dp,
					// which is under 480, so the compact labels are used.
					mScaledWidth = mContext.getResources().getDisplayMetrics().widthPixels
							/ mContext.getResources().getDisplayMetrics().density;

					String title = "";

					AutoFitTextView labelFixStatus = (AutoFitTextView) mNavPanelLayout
							.findViewById(R.id.labelFixStatus);

					// IF width < 480dp
					if ((mScaledWidth < mLabelWidthThreshold) || mHideLabelsAlways) {

						// The compact status reads "used/inView - accuracy m", for example "7/11 -
						// 4m". With accuracy but no satellite data only the accuracy shows, and
						// without accuracy the label is hidden.
						if (mLastLocation.getAccuracy() > 0
								&& mSatellitesUsed > 0) {
							labelFixStatus.setVisibility(View.VISIBLE);
							title = mSatellitesUsed + "/" + mSatellitesInView
									+ " - " + (int) mLastLocation.getAccuracy()
									+ "m";
						} else if (mLastLocation.getAccuracy() > 0
								&& mSatellitesUsed == 0) {
							labelFixStatus.setVisibility(View.VISIBLE);
							title = mContext.getResources().getString(
									R.string.accuracy)
									+ (int) mLastLocation.getAccuracy() + "m";
						} else {
							labelFixStatus.setVisibility(View.GONE);
						}
					} else {

						if (mLastLocation.getAccuracy() > 0
								&& mSatellitesUsed > 0) {
							labelFixStatus.setVisibility(View.VISIBLE);
							title = mContext.getResources().getString(
									R.string.sat_in_view_short)
									+ mSatellitesUsed
									+ "/"
									+ mSatellitesInView
									+ " - "
									+ mContext.getResources().getString(
											R.string.accuracy)
									+ (int) mLastLocation.getAccuracy() + "m";
						} else if (mLastLocation.getAccuracy() > 0) {
							labelFixStatus.setVisibility(View.VISIBLE);
							title = mContext.getResources().getString(
									R.string.accuracy)
									+ (int) mLastLocation.getAccuracy() + "m";
						} else {
							labelFixStatus.setVisibility(View.GONE);
						}
					}
					labelFixStatus.setText(title);

					String utc = mContext.getResources().getString(R.string.time);

					// Source prefix for the time label: "GPS " for the gps provider, a 4-character
					// provider name as is, otherwise its leading letters plus a colon. For
					// example, "NmeaWifi" gives "Nmea: " and "Bluetooth" gives "Blue: ".
					if (mLastLocation.getProvider() != null) {
						if (mLastLocation.getProvider().equalsIgnoreCase("gps")) {
							utc = "GPS ";
						} else {
							if (mLastLocation.getProvider().length() == 4) {
								utc = mLastLocation.getProvider();
							} else {
								utc = mLastLocation.getProvider().substring(0,
										Math.min(4,
												mLastLocation.getProvider()
														.length() - 1))
										+ ": ";
							}
						}
					}

					// The compact time omits the zone; the long form adds it through the ZZZ
					// pattern.
					if ((mScaledWidth < mLabelWidthThreshold) || mHideLabelsAlways) {
						utc += mTimeFormatter.withLocale(mLocale)
								.withZone(mTimeZone).print(mLastLocation.getTime());
					} else {
						utc += mTimeZoneFormatter.withLocale(mLocale)
								.withZone(mTimeZone).print(mLastLocation.getTime());
					}

					AutoFitTextView label = (AutoFitTextView) mNavPanelLayout
							.findViewById(R.id.labelUTC);
					label.setText(utc);
					// The fix counts as fresh when it is less than mFixTimeoutMillis old on the
					// elapsedRealtime clock, giving white text; otherwise the text is red.
					mHasFix = (SystemClock.elapsedRealtime() - mLastFixMillis) < mFixTimeoutMillis;
					if (mHasFix) {
						label.setTextColor(Color.parseColor("#ffffff"));
					} else {
						label.setTextColor(Color.parseColor("#ff0000"));
					}

					// unit_coordinates selects the format: "dd" for decimal degrees, "dms" for
					// degrees-minutes-seconds, and anything else the degrees-minutes default.
					String unit_coord = mPrefs.getString("unit_coordinates", "ddm");
					String lat = GeoMath.convertLatitudeDectoDegMin(mLastLocation
							.getLatitude());

					if (unit_coord.equals("dd")) {
						lat = GeoMath.convertLatitudeDectoDec(mLastLocation
								.getLatitude());
					} else if (unit_coord.equals("dms")) {
						lat = GeoMath.convertLatitudeDectoDegMinSec(mLastLocation
								.getLatitude());
					}

					AutoFitTextView labelLat = (AutoFitTextView) mNavPanelLayout
							.findViewById(R.id.labelLat);
					labelLat.setEnableSizeCache(false);
					if ((mScaledWidth < mLabelWidthThreshold) || mHideLabelsAlways) {
						labelLat.setText(lat);
					} else {
						labelLat.setText("LAT: " + lat);
					}

					String lon = GeoMath
							.convertLongitudeDectoDegMin(mLastLocation
									.getLongitude());
					if (unit_coord.equals("dd")) {
						lon = GeoMath.convertLongitudeDectoDec(mLastLocation
								.getLongitude());
					} else if (unit_coord.equals("dms")) {
						lon = GeoMath.convertLongitudeDectoDegMinSec(mLastLocation
								.getLongitude());
					}

					AutoFitTextView labelLon = (AutoFitTextView) mNavPanelLayout
							.findViewById(R.id.labelLon);
					labelLon.setEnableSizeCache(false);
					if ((mScaledWidth < mLabelWidthThreshold) || mHideLabelsAlways) {
						labelLon.setText(lon);
					} else {
						labelLon.setText("LON: " + lon);
					}

					AutoFitTextView labelSog = (AutoFitTextView) mNavPanelLayout
							.findViewById(R.id.labelSog);
					labelSog.setEnableSizeCache(false);
					// Speed unit code from a string preference. Integer.parseInt throws on
					// non-numeric text, and draw does not catch that here.
					int iBoatSpeedUnit = Integer.parseInt(mPrefs.getString(
							"unit_boat_speed", "1"));

					// Without a bearing the speed shows as zero: "0.0" plus the unit for code 1,
					// "0" for the others. With a bearing, code 1 gets one decimal (6.43 becomes
					// 6.4) and the other codes whole numbers.
					if ((mScaledWidth < mLabelWidthThreshold) || mHideLabelsAlways) {
						if (mLastLocation.hasBearing()) {
							if (iBoatSpeedUnit == 1) {
								labelSog.setText(String.format(
										"%1$,.1f",
										ConvertUnits.convertWindSpeedInt(mSpeed,
												iBoatSpeedUnit))
										+ ConvertUnits
												.convertBoatSpeedUnitInt(iBoatSpeedUnit));

							} else {
								labelSog.setText(String.format(
										"%1$,.0f",
										ConvertUnits.convertWindSpeedInt(mSpeed,
												iBoatSpeedUnit))
										+ ConvertUnits
												.convertBoatSpeedUnitInt(iBoatSpeedUnit));

							}
						} else {
							if (iBoatSpeedUnit == 1) {
								labelSog.setText("0.0"
										+ ConvertUnits
												.convertBoatSpeedUnitInt(iBoatSpeedUnit));
							} else {
								labelSog.setText("0"
										+ ConvertUnits
												.convertBoatSpeedUnitInt(iBoatSpeedUnit));
							}
						}
					} else {
						if (mLastLocation.hasBearing()) {
							if (iBoatSpeedUnit == 1) {
								labelSog.setText("SOG: "
										+ String.format(
												"%1$,.1f",
												ConvertUnits
														.convertWindSpeedInt(
																mSpeed,
																iBoatSpeedUnit))
										+ ConvertUnits
												.convertBoatSpeedUnitInt(iBoatSpeedUnit));
							} else {
								labelSog.setText("SOG: "
										+ String.format(
												"%1$,.0f",
												ConvertUnits
														.convertWindSpeedInt(
																mSpeed,
																iBoatSpeedUnit))
										+ ConvertUnits
												.convertBoatSpeedUnitInt(iBoatSpeedUnit));
							}
						} else {
							if (iBoatSpeedUnit == 1) {
								labelSog.setText("SOG: 0.0"
										+ ConvertUnits
												.convertBoatSpeedUnitInt(iBoatSpeedUnit));
							} else {
								labelSog.setText("SOG: 0"
										+ ConvertUnits
												.convertBoatSpeedUnitInt(iBoatSpeedUnit));
							}
						}

					}

					AutoFitTextView labelCog = (AutoFitTextView) mNavPanelLayout
							.findViewById(R.id.labelCog);
					labelCog.setEnableSizeCache(false);
					// COG goes through formatCourse, so 359.6 prints as 0, never 360.
					if ((mScaledWidth < mLabelWidthThreshold) || mHideLabelsAlways) {
						if (mLastLocation.hasBearing()) {
							labelCog.setText(formatCourse(mCourseOverGround) + "°");
						} else {
							labelCog.setText("COG:");
						}
					} else {
						if (mLastLocation.hasBearing()) {
							labelCog.setText("COG: "
									+ formatCourse(mCourseOverGround) + "°");
						} else {
							labelCog.setText("COG:__°");
						}
					}

					mActiveWaypoint = mNavPanel.getActiveWaypoint();
					// The waypoint fields need a waypoint with non-zero latitude; otherwise the
					// placeholder texts in the else branch are shown.
					if ((mActiveWaypoint != null)
							&& (mActiveWaypoint.getLatitude() != 0)) {

						AutoFitTextView labelBtw = (AutoFitTextView) mNavPanelLayout
								.findViewById(R.id.labelBtw);

						if ((mScaledWidth < mLabelWidthThreshold)
								|| mHideLabelsAlways) {
							labelBtw.setText(String.format(
									"%1$,.0f°",
									mActiveWaypoint.getBearingToWaypoint(
											mLastLocation.getLatitude(),
											mLastLocation.getLongitude())));
						} else {
							labelBtw.setText(String.format(
									"BTW: %1$,.0f°",
									mActiveWaypoint.getBearingToWaypoint(
											mLastLocation.getLatitude(),
											mLastLocation.getLongitude())));
						}

						AutoFitTextView labelDtw = (AutoFitTextView) mNavPanelLayout
								.findViewById(R.id.labelDtw);

						// The distance is treated as nautical miles and converted according to the
						// unit code below.
						double distanceDouble = mActiveWaypoint
								.getDistanceToWaypoint(mLastLocation.getLatitude(),
										mLastLocation.getLongitude());

						if ((mScaledWidth < mLabelWidthThreshold)
								|| mHideLabelsAlways) {
							// Distance units follow unit_boat_speed: 1 is nautical miles, 2
							// statute miles, 3 kilometres and 4 metres.
							if (iBoatSpeedUnit == 1) {
								labelDtw.setText(String.format("%1$,.1fnm",
										distanceDouble));
							} else if (iBoatSpeedUnit == 2) {
								labelDtw.setText(String.format("%1$,.1fm",
										GeoMath.nauticalMilesToMiles(distanceDouble)));
							} else if (iBoatSpeedUnit == 3) {
								labelDtw.setText(String.format("%1$,.1fkm",
										GeoMath.nauticalMilesToKilometers(distanceDouble)));
							} else if (iBoatSpeedUnit == 4) {
								labelDtw.setText(String.format("%1$,.0fm",
										GeoMath.nauticalMilesToMeters(distanceDouble)));
							}
						} else {
							if (iBoatSpeedUnit == 1) {
								labelDtw.setText(String.format("DTW: %1$,.1fnm",
										distanceDouble));
							} else if (iBoatSpeedUnit == 2) {
								labelDtw.setText(String.format("DTW: %1$,.1fm",
										GeoMath.nauticalMilesToMiles(distanceDouble)));
							} else if (iBoatSpeedUnit == 3) {
								labelDtw.setText(String.format("DTW: %1$,.1fkm",
										GeoMath.nauticalMilesToKilometers(distanceDouble)));
							} else if (iBoatSpeedUnit == 4) {
								labelDtw.setText(String.format("DTW: %1$,.0fm",
										GeoMath.nauticalMilesToMeters(distanceDouble)));
							}
						}

						AutoFitTextView labelVmc = (AutoFitTextView) mNavPanelLayout
								.findViewById(R.id.labelVmc);

						if ((mScaledWidth < mLabelWidthThreshold)
								|| mHideLabelsAlways) {
							if (mLastLocation.hasBearing()) {
								// VMC is computed from the smoothed speed and course, so it needs
								// a bearing.
								double velocity = mActiveWaypoint
										.getVelocityMadeonCourse(
												mLastLocation.getLatitude(),
												mLastLocation.getLongitude(),
												mSpeed, mCourseOverGround);
								if (iBoatSpeedUnit == 1) {
									labelVmc.setText(String.format(
											"%1$,.1f",
											ConvertUnits.convertWindSpeedInt(
													velocity, iBoatSpeedUnit))
											+ ConvertUnits
													.convertBoatSpeedUnitInt(iBoatSpeedUnit));
								} else {
									labelVmc.setText(String.format(
											"%1$,.0f",
											ConvertUnits.convertWindSpeedInt(
													velocity, iBoatSpeedUnit))
											+ ConvertUnits
													.convertBoatSpeedUnitInt(iBoatSpeedUnit));
								}
							} else {
								labelVmc.setText("VMC:");
							}
						} else {
							if (mLastLocation.hasBearing()) {
								double velocity = mActiveWaypoint
										.getVelocityMadeonCourse(
												mLastLocation.getLatitude(),
												mLastLocation.getLongitude(),
												mSpeed, mCourseOverGround);
								if (iBoatSpeedUnit == 1) {
									labelVmc.setText("VMC: "
											+ String.format(
													"%1$,.1f",
													ConvertUnits
															.convertWindSpeedInt(
																	velocity,
																	iBoatSpeedUnit))
											+ ConvertUnits
													.convertBoatSpeedUnitInt(iBoatSpeedUnit));
								} else {
									labelVmc.setText("VMC: "
											+ String.format(
													"%1$,.0f",
													ConvertUnits
															.convertWindSpeedInt(
																	velocity,
																	iBoatSpeedUnit))
											+ ConvertUnits
													.convertBoatSpeedUnitInt(iBoatSpeedUnit));
								}
							} else {
								labelVmc.setText("VMC: ___°");
							}
						}

						AutoFitTextView labelTtg = (AutoFitTextView) mNavPanelLayout
								.findViewById(R.id.labelTtg);
						// Stays 0 without a bearing, which makes the ETA fall back to its
						// placeholder.
						double hoursToWaypoint = 0.0;

						if ((mScaledWidth < mLabelWidthThreshold)
								|| mHideLabelsAlways) {
							if (mLastLocation.hasBearing()) {
								hoursToWaypoint = mActiveWaypoint
										.getHoursToWaypoint(
												mLastLocation.getLatitude(),
												mLastLocation.getLongitude(),
												mSpeed, mCourseOverGround);
								labelTtg.setText(TimeMath
										.getHoursStringDDHHMM(hoursToWaypoint));
							} else {
								labelTtg.setText("TTG:");
							}
						} else {
							if (mLastLocation.hasBearing()) {
								hoursToWaypoint = mActiveWaypoint
										.getHoursToWaypoint(
												mLastLocation.getLatitude(),
												mLastLocation.getLongitude(),
												mSpeed, mCourseOverGround);
								labelTtg.setText("TTG: "
										+ TimeMath
												.getHoursStringDDHHMM(hoursToWaypoint));
							} else {
								labelTtg.setText("TTG:");
							}
						}

						AutoFitTextView labelEta = (AutoFitTextView) mNavPanelLayout
								.findViewById(R.id.labelEta);
						// ETA is the fix time plus the hours to go in milliseconds; for example,
						// 1.5 h adds 5400000 ms.
						if (hoursToWaypoint > 0) {

							if ((mScaledWidth < mLabelWidthThreshold)
									|| mHideLabelsAlways) {
								labelEta.setText(mEtaFormatter
										.withLocale(mLocale)
										.withZone(mTimeZone)
										.print(mLastLocation.getTime() + TimeMath
												.getMilliFromHours(hoursToWaypoint)));
							} else {
								labelEta.setText("ETA: "
										+ mEtaFormatter
												.withLocale(mLocale)
												.withZone(mTimeZone)
												.print(mLastLocation
														.getTime() + TimeMath
														.getMilliFromHours(hoursToWaypoint)));
							}

						} else {
							labelEta.setText("ETA:");
						}

					} else {

						AutoFitTextView labelBtw = (AutoFitTextView) mNavPanelLayout
								.findViewById(R.id.labelBtw);

						if ((mScaledWidth < mLabelWidthThreshold)
								|| mHideLabelsAlways) {
							labelBtw.setText("BTW:");
						} else {
							labelBtw.setText("BTW:__°");
						}

						AutoFitTextView labelDtw = (AutoFitTextView) mNavPanelLayout
								.findViewById(R.id.labelDtw);
						if ((mScaledWidth < mLabelWidthThreshold)
								|| mHideLabelsAlways) {
							labelDtw.setText("DTW:");
						} else {
							labelDtw.setText("DTW:__._nm");
						}

						AutoFitTextView labelVmc = (AutoFitTextView) mNavPanelLayout
								.findViewById(R.id.labelVmc);

						if ((mScaledWidth < mLabelWidthThreshold)
								|| mHideLabelsAlways) {
							labelVmc.setText("VMC:");
						} else {
							labelVmc.setText("VMC:___°");
						}

						AutoFitTextView labelTtg = (AutoFitTextView) mNavPanelLayout
								.findViewById(R.id.labelTtg);
						labelTtg.setText("TTG:");

						AutoFitTextView labelEta = (AutoFitTextView) mNavPanelLayout
								.findViewById(R.id.labelEta);
						labelEta.setText("ETA:");

					}
				} else {

					// Menu form: knots with one decimal by default, for example "6.4kt / 45°";
					// other units get whole numbers. When a bearing exists, both menu items must
					// already have been set through setMi_gps_status.
					int iBoatSpeedUnit = Integer.parseInt(mPrefs.getString(
							"unit_boat_speed", "1"));
					String speed = String.format("%1$,.1fkt", mSpeed);
					if (iBoatSpeedUnit != 1) {
						speed = String.format("%1$,.0f", ConvertUnits
								.convertWindSpeedInt(mSpeed, iBoatSpeedUnit))
								+ ConvertUnits.convertBoatSpeedUnitInt(iBoatSpeedUnit);
					}

					if (mLastLocation.hasBearing()) {
						String course = formatCourse(mCourseOverGround) + "°";
						String message = "" + speed + " / " + course;
						mMenuItemInfo.setVisible(true);
						mMenuItemInfo.setTitle(message);
						mMenuItemGps.setVisible(true);

					}
				}

				// Add heading line (dashed line)
				// (boat course vector) based on course over ground
				if (mLastLocation.hasBearing()) {
					// The heading vector runs from the boat along the smoothed course, with length
					// speed times the hours setting, computed with GeoMath.loxo_destination. At
					// zero speed it collapses onto the boat.
					double[] destPoint = GeoMath
							.loxo_destination(mLastLocation.getLatitude(),
									mLastLocation.getLongitude(),
									mCourseOverGround, mSpeed
											* mPrefs.getInt(
													"cog_predictor_arrow_hours", 1)

									);

					mHeadingGeoPoint.setCoords(destPoint[0], destPoint[1]);
					pj.toPixels(mHeadingGeoPoint, mHeadingPixel);

					mHeadingPath.rewind();
					mHeadingPath.moveTo(mBoatPixel.x, mBoatPixel.y);
					mHeadingPath.lineTo(mHeadingPixel.x, mHeadingPixel.y);

					c.drawLine(mBoatPixel.x, mBoatPixel.y, mHeadingPixel.x,
							mHeadingPixel.y, mHeadingLinePaint);
				}

				// Draw line between boat and map center (with distance label)
				try {

					// The centre line shows for line_boat_to_center_seconds (default 15) after the
					// last touch. A touch 10 s ago with a 15 s setting gives 10000 < 15000, so it
					// is drawn.
					if ((mPrefs.getBoolean("line_boat_to_center", true) == true)
							&& (System.currentTimeMillis() - mLastTouchMillis) < (Integer
									.parseInt(mPrefs.getString(
											"line_boat_to_center_seconds", "15")) * 1000)) {

						// We get the latest coordinates of the map center
						mMapCenterPoint = (GeoPoint) mMapView.getMapCenter();
						double distance_tmp = GeoMath.distance(
								mBoatGeoPoint.getLatitude(),
								mBoatGeoPoint.getLongitude(),
								mMapCenterPoint.getLatitude(),
								mMapCenterPoint.getLongitude());
						double bearing_tmp = GeoMath.loxo_bearing(
								mBoatGeoPoint.getLatitude(),
								mBoatGeoPoint.getLongitude(),
								mMapCenterPoint.getLatitude(),
								mMapCenterPoint.getLongitude());

						// DRAW LINE
						// Output for label in nautical miles (default)
						if (Integer.parseInt(mPrefs.getString(
								"distance_unit_list", "1")) == 1) {
							// Nautical-mile precision steps down with distance: none above 100,
							// one decimal above 1, two below that, for example "45° - 0.37 NM".
							if (distance_tmp > 100) {
								mBoatLabel = Math.round(bearing_tmp) + "° - "
										+ String.format("%1$,.0f", distance_tmp)
										+ " NM";
							} else if (distance_tmp > 1) {
								mBoatLabel = Math.round(bearing_tmp) + "° - "
										+ String.format("%1$,.1f", distance_tmp)
										+ " NM";
							} else {
								mBoatLabel = Math.round(bearing_tmp) + "° - "
										+ String.format("%1$,.2f", distance_tmp)
										+ " NM";
							}
						}

						// Output for label in meters for small distances (if
						// line_boat_to_center_meters_small_distances is checked)
						if (distance_tmp < 0.5
								&& mPrefs.getBoolean(
										"line_boat_to_center_meters_small_distances",
										false) == true) {
							// Under 0.5 NM with the metres option on, the label is rebuilt in
							// metres; 0.37 NM becomes about 685 m.
							mBoatLabel = Math.round(bearing_tmp) + "° - "
									+ String.format("%1$,.0f",
											GeoMath.nauticalMilesToMeters(distance_tmp))
									+ " m";
						}

						// Get the time to travel to display ETA based on boat speed
						// and bearing from that point.
						if (mLastLocation.hasBearing()) {
							double hoursToMapCenter = new Waypoint(
									mMapCenterPoint.getLatitude(),
									mMapCenterPoint.getLongitude())
									.getHoursToWaypoint(
											mBoatGeoPoint.getLatitude(),
											mBoatGeoPoint.getLongitude(), mSpeed,
											mCourseOverGround);
							// Time to the centre is appended only between 0 and 48 h. Below 1/12
							// h, which is 5 minutes, seconds are included.
							if ((hoursToMapCenter > 0) && (hoursToMapCenter < 48)) {
								if (hoursToMapCenter < 0.08333333333333333) {
									mBoatLabel = mBoatLabel
											+ " - "
											+ TimeMath
													.getHoursStringDDHHMMSS(hoursToMapCenter);
								} else {
									mBoatLabel = mBoatLabel
											+ " - "
											+ TimeMath
													.getHoursStringDDHHMM(hoursToMapCenter);
								}
							}
						}

						pixelA = pj.toPixels(mBoatGeoPoint, null);
						pixelB = pj.toPixels(mMapCenterPoint, null);

						c.drawLine(pixelA.x, pixelA.y, pixelB.x, pixelB.y,
								mDistanceLinePaint);

						// ADD LABEL TO THE LINE
						mLabelPath = new Path();
						mLabelPath.rewind();

						// The path direction is chosen by longitude so the text runs from the
						// western end to the eastern end, while the arrows still point from the
						// boat toward the centre.
						if (mBoatGeoPoint.getLongitude() <= mMapCenterPoint
								.getLongitude()) {
							mBoatLabel = mBoatLabel + ">>";
							mLabelPath.moveTo(pixelA.x, pixelA.y);
							mLabelPath.lineTo(pixelB.x, pixelB.y);
						} else {
							mBoatLabel = "<< " + mBoatLabel;
							mLabelPath.moveTo(pixelB.x, pixelB.y);
							mLabelPath.lineTo(pixelA.x, pixelA.y);
						}

						// The label is drawn only if its measured width fits the line's pixel
						// length, first at 15.5 dp and then at 10 dp. A 200 px line with a 250 px
						// label at the larger size may still fit at the smaller one.
						double distance2Pixel1 = Math.sqrt((pixelB.y - pixelA.y)
								* (pixelB.y - pixelA.y)
								+ (pixelB.x - pixelA.x)
								* (pixelB.x - pixelA.x));

						// IF (label width < distance 2 pixels display it
						mDistanceLinePaint
								.setTextSize(15.5f
										* mContext.getResources()
												.getDisplayMetrics().density);

						if (distance2Pixel1 >= mDistanceLinePaint
								.measureText(mBoatLabel)) {
							c.drawTextOnPath(mBoatLabel, mLabelPath, 0, -0.025f,
									mDistanceLinePaint);
						} else { // try with smaller font

							mDistanceLinePaint
									.setTextSize(10.0f
											* mContext.getResources()
													.getDisplayMetrics().density);

							if (distance2Pixel1 >= mDistanceLinePaint
									.measureText(mBoatLabel)) {
								c.drawTextOnPath(mBoatLabel, mLabelPath, 0,
										-0.025f, mDistanceLinePaint);
							}
						}

					}
				} catch (Exception ex) {
					// Any failure in this block, such as a non-numeric seconds preference, is
					// logged, and only the centre line and its label are lost for that frame.
					Log.e(LOG_TAG, "" + ex.getMessage());
				}
			}

		}

		// The compass is drawn in screen space: the frame picture centred at the configured point,
		// then the rose rotated by minus the heading around its own centre. mCompassHeading stays
		// -1 until a sensor reading arrives, which keeps it hidden.
		if (isCompassEnabled()) {
			if (mCompassHeading >= 0) {
				float centerx = mCompassX * mScale;
				// The height difference shifts the compass down when the canvas is taller than the
				// map view.
				float centery = mCompassY * mScale + (c.getHeight() - mMapView.getHeight());
				mCompassMatrix.setTranslate(-mFrameCenterX, -mFrameCenterY);
				mCompassMatrix.postTranslate(centerx, centery);
				c.save();
				c.setMatrix(mCompassMatrix);
				c.drawPicture(mCompassFrame);

				mCompassMatrix.setRotate(-mCompassHeading, mRoseCenterX,
						mRoseCenterY);
				mCompassMatrix.postTranslate(-mRoseCenterX, -mRoseCenterY);
				mCompassMatrix.postTranslate(centerx, centery);
				c.setMatrix(mCompassMatrix);
				c.drawPicture(mCompassRose);
				c.restore();
			}
		}
	}

	/**
	 * Entry point for platform location updates. It drops fixes from providers other than the
	 * chosen source: 0 accepts the gps provider, 1 "NmeaWifi" and 3 "Bluetooth", while other
	 * source values accept any provider. It then stores the fix, drops it if its accuracy exceeds
	 * 50 m, counts it and hands it to processLocation.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (mDebug) {

			Log.d(LOG_TAG,
					"onLocationChanged enabled providers: "
							+ mLocationManager.getProviders(true));
			Log.d(LOG_TAG, "onLocationChanged(" + location + ")");
		}
		// Nothing is accepted until the nmea_service_started preference is true.
		if(!mPrefs.getBoolean("nmea_service_started", false)) {

			return;
		}

		if (mGpsSource == 0
				&& (location.getProvider().equalsIgnoreCase(
						LocationManager.GPS_PROVIDER) == false)) {

			// Ignored fixes are logged when mFixCount is a multiple of 10. The count only rises on
			// accepted fixes, so while it sits on such a value every ignored fix is logged.
			if (mFixCount % 10 == 0) {

				Log.d(LOG_TAG, "gps_source is Internal GPS - Ignore "
						+ location.getProvider() + " position");
			} else {

				if (mDebug) {
					Log.d(LOG_TAG, "gps_source is internal - Ignore "
							+ location.getProvider() + " position");
				}
			}
			return;
		}

		if (mGpsSource == 1
				&& (location.getProvider().equals("NmeaWifi") == false)) {

			if (mFixCount % 10 == 0) {

				Log.d(LOG_TAG, "gps_source is Nmea Wifi - Ignore "
						+ location.getProvider() + " position");
			} else {

				if (mDebug) {
					Log.d(LOG_TAG, "gps_source is Nmea Wifi - Ignore "
							+ location.getProvider() + " position");
				}
			}
			return;
		}

		if (mGpsSource == 3
				&& (location.getProvider().equals("Bluetooth") == false)) {

			if (mFixCount % 10 == 0) {

				Log.d(LOG_TAG, "gps_source is Bluetooth - Ignore "
						+ location.getProvider() + " position");
			} else {

				if (mDebug) {
					Log.d(LOG_TAG, "gps_source is Bluetooth - Ignore "
							+ location.getProvider() + " position");
				}
			}
			return;

		}

		// mLastLocation is replaced before the accuracy check, so a coarse fix still becomes the
		// last location, and draw skips the boat until a better fix arrives.
		mLastLocation = location;

		if (mLastLocation == null) {
			return;
		}
		// mPrevLocation starts at latitude 0, which is taken as empty, so the first fix becomes
		// the track reference point.
		if (mPrevLocation.getLatitude() == 0.0) {
			mPrevLocation = mLastLocation;
		}
		if (mLastLocation.hasAccuracy()) {
			if (mLastLocation.getAccuracy() > MAX_ACCURACY_METERS) {
				if (mDebug) {
					Log.d(LOG_TAG,
							"MyLocationOverlay - Ignore non accurate enough gps fix. Accuracy: "
									+ mLastLocation.getAccuracy());
				}
				return;
			}
		}

		mFixCount++;

		if (mFixCount % 10 == 0) {

			Log.d(LOG_TAG,
					"Calling processLocationChange from onLocationchange with GPS Source: "
							+ mGpsSource + " | " + location.toString());
		}

		processLocation(location);
	}

	/**
	 * Shared by onLocationChanged and the static entry points. It requires navigation mode, stamps
	 * fix freshness, throttles to one pass per second, then follows the boat, starts queued
	 * first-fix tasks, extends the track and requests a redraw.
	 */
	private void processLocation(Location location) {

		if (!mPrefs.getBoolean("in_navigation", false)) {
			return;
		}

		// Time since boot of the latest fix, on the clock that draw and the GPS status check
		// compare it with. It is set before the throttle, so it advances on every call.
		mLastFixMillis = SystemClock.elapsedRealtime();
		// The wall-clock time of each call is persisted; commit writes synchronously on the
		// calling thread.
		mPrefsEditor.putLong("mloLastLocationMillis", System.currentTimeMillis());
		mPrefsEditor.commit();

		if (mMenuItemGps != null) {
			// Shows the GPS-fixed icon in the action bar whenever a fix is processed.
			mMenuItemGps.setActionView(mGpsIconViewAlt);
		}

		long timeNow = System.currentTimeMillis();

		// Calls within 1000 ms of the last processed one stop here, after the freshness stamp.
		// Taking the absolute value means a clock set backward by more than a second does not
		// block processing.
		if (Math.abs(timeNow - mLastProcessTimeMillis) < 1000) {
			return;
		}
		if (mDebug) {
			Log.d(LOG_TAG,
					"Processing location, elapsed from last: "
							+ Math.abs(timeNow - mLastProcessTimeMillis)
							+ " location: " + location.toString());
		}

		mLastProcessTimeMillis = System.currentTimeMillis();

		if (mDebug) {
			Log.d(LOG_TAG, "lastProcessLocationTimestamp updated: "
					+ mLastProcessTimeMillis);
		}

		if ((mPrefs.getBoolean("follow_my_boat", false) == true)
				&& (location != null)) {

			mFollowPoint.setLatitude(location.getLatitude());
			mFollowPoint.setLongitude(location.getLongitude());

			DateTime dt = new DateTime();
			int iMinuteOfHour = dt.getMinuteOfHour();

			// Recentres at most once per clock minute. Fixes at 10:15:05 and 10:15:40 share minute
			// 15, so only the first moves the map; the starting value of -1 makes the first
			// followed fix recentre.
			if (iMinuteOfHour != mLastCenterMinute) {

				mMapController.setCenter(mFollowPoint);
				mMapController.animateTo(mFollowPoint);

				Log.d(LOG_TAG, "Processing location: centered map on boat");
				SharedPreferences.Editor editor = mPrefs.edit();
				// Sets sync_map_to_now to true in preferences each time the map is recentred.
				editor.putBoolean("sync_map_to_now", true);
				editor.commit();

				mLastCenterMinute = iMinuteOfHour;
			}
		}

		/*
		 * Runs the pending first fix tasks, each in its own thread.
		 */
		for (Runnable runnable : mPendingFirstFixTasks) {
			// Each queued task is started on its own thread rather than the caller's, and the list
			// is cleared afterwards, so each task runs once.
			new Thread(runnable).start();
		}

		mPendingFirstFixTasks.clear();

		double diffInMiles = GeoMath.distance(location.getLatitude(),
				location.getLongitude(), mPrevLocation.getLatitude(),
				mPrevLocation.getLongitude());
		// The distance is treated as nautical miles of 1852 m each; for example, 0.1 gives 185.2
		// m.
		double diffInMeters = diffInMiles * 1852;

		if ((diffInMeters > MAX_JUMP_METERS) && mDebug) {
			Log.d(LOG_TAG,
					"MyLocationOverlay - discarding point, distance from previous point: "
							+ (int) diffInMeters);
		}

		// A point is accepted when the jump is under 500 m, or when more than mMaxTimeGapMillis
		// (60 s) of fix time separates the two points, so a large move after a long gap is still
		// taken.
		if ((diffInMeters < MAX_JUMP_METERS)
				|| ((location.getTime() - mPrevLocation.getTime()) > mMaxTimeGapMillis)) {

			// Below 0.2 kt only points within 50 m of the previous accepted one are appended; at
			// higher speeds every accepted point is.
			if (mSpeed < MIN_SPEED_FOR_TRACK) {

				if (diffInMeters < MIN_MOVE_METERS) {

					try {
						// The track overlay is looked up by index in the map's overlay list; an
						// ArrayIndexOutOfBoundsException is caught and logged.
						MyPathOverlay pathOverlay = ((MyPathOverlay) mMapView
								.getOverlays().get(
										SailGribApp.getStaticOverlayPath()));
						pathOverlay.addPoint(new GeoPoint(location));

					} catch (ArrayIndexOutOfBoundsException ex) {
						Log.e(LOG_TAG, "" + ex.getMessage());
					}

				}
			} else {

				try {

					MyPathOverlay pathOverlay = ((MyPathOverlay) mMapView
							.getOverlays().get(
									SailGribApp.getStaticOverlayPath()));
					pathOverlay.addPoint(new GeoPoint(location));

				} catch (ArrayIndexOutOfBoundsException ex) {
					Log.e(LOG_TAG, "" + ex.getMessage());
				}
			}

			// The reference point advances on every accepted fix, including slow ones that were
			// not appended.
			mPrevLocation = location;
		}

		mMapView.invalidate();
		return;
	}

	
	/**
	 * Counts satellites and updates fix freshness from the platform GPS status. It runs only while
	 * my-location is enabled and the internal GPS (source 0) is chosen.
	 */
	@SuppressLint("MissingPermission")
	@Override
	public void onGpsStatusChanged(int event) {

		if (isMyLocationEnabled() == false) {
			return;
		}

		if (mGpsSource != 0) {
			if (mDebug) {
				Log.d(LOG_TAG,
						"Ignore internal GPS Status Changed when NmeaWifi gps is selected");
			}
			return;
		}

		try {
			if (mLocationManager == null) {
				return;
			}
			mGpsStatus = mLocationManager.getGpsStatus(null);
			if (mGpsStatus == null) {
				return;

			} else {

				// The first getGpsStatus call allocates a status object; the second refills that
				// same object.
				mGpsStatus = mLocationManager.getGpsStatus(mGpsStatus);
			}
		} catch (NullPointerException ex) {
			Log.e(LOG_TAG, " " + ex.getMessage());
			return;
		}
		// The counts are reset on every event, so after STARTED, STOPPED or FIRST_FIX events they
		// read 0 until the next satellite-status event.
		mSatellitesInView = 0;
		mSatellitesUsed = 0;

		switch (event) {
		case GpsStatus.GPS_EVENT_STARTED:
			if (mDebug) {
				Log.d("GPS", "Started!");
			}
			break;

		case GpsStatus.GPS_EVENT_STOPPED:
			if (mDebug) {
				Log.d("GPS", "Stopped");
			}
			break;

		case GpsStatus.GPS_EVENT_FIRST_FIX:
			int ttff = mGpsStatus.getTimeToFirstFix();

			mHasFix = true;
			if (mDebug) {
				Log.d("GPS", "Time to first fix = " + String.valueOf(ttff));
			}
			break;

		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			Iterable<GpsSatellite> sats = mGpsStatus.getSatellites();

			Iterator<GpsSatellite> satI = sats.iterator();
			while (satI.hasNext()) {
				GpsSatellite gpsSat = satI.next();

				if (gpsSat.usedInFix()) {
					mSatellitesUsed++;
				}
				mSatellitesInView++;
			}

			if (mDebug) {
				Log.d(LOG_TAG, mSatellitesUsed + "/"
						+ String.valueOf(mSatellitesInView)
						+ " satellites used in last gps fix");
			}

			AutoFitTextView msg = (AutoFitTextView) mNavPanelLayout
					.findViewById(R.id.labelFixStatus);
			String title = "";
			// IF width < 480dp
			if ((mScaledWidth < mLabelWidthThreshold) || mHideLabelsAlways) {
				title = mSatellitesUsed + "/" + mSatellitesInView;

				// Accuracy is shown once at least 3 satellites are used and a fix exists, for
				// example "6/10 - 5m"; otherwise the waiting text is shown.
				if ((mLastLocation != null) && (mSatellitesUsed >= 3)) {
					title = title
							+ " - "
							+ (int) mLastLocation.getAccuracy() + "m";
				} else {
					title = title
							+ " - "
							+ mContext.getResources().getString(
									R.string.waiting_for_fix);
				}

			} else {
				title = mContext.getResources().getString(
						R.string.sat_in_view_short)
						+ mSatellitesUsed + "/" + mSatellitesInView;

				if ((mLastLocation != null) && (mSatellitesUsed >= 3)) {
					title = title
							+ " - "
							+ mContext.getResources().getString(
									R.string.accuracy)
							+ (int) mLastLocation.getAccuracy() + "m";
				} else {
					title = title
							+ " - "
							+ mContext.getResources().getString(
									R.string.waiting_for_fix);
				}
			}

			if (mDebug) {
				LOGGER.debug(LOG_TAG, "GpsStatusChanged (GPS_EVENT_SATELLITE_STATUS): " + title);
			}

			msg.setText(title);

			// The fix is stale when the last one is mFixTimeoutMillis (60 s) old or older. With
			// the last fix at 100000 ms and now at 170000 ms the age is 70000, so the fix counts
			// as lost, and updates are re-requested only on the transition away from having a fix.
			if (!((SystemClock.elapsedRealtime() - mLastFixMillis) < mFixTimeoutMillis)) {

				if (mHasFix) {
					if (mDebug) {
						Log.d(LOG_TAG, "Fix Lost (expired)");
					}

					if (mGpsSource == 1) {
						try {
							mLocationManager.requestLocationUpdates(
									"NmeaWifi", 1000,
									0.0f, mLocationListener);
						} catch (IllegalArgumentException ex) {
							Log.e(LOG_TAG, "" + ex.getMessage());
						}
					} else {
						mLocationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 1000, 0.0f,
								mLocationListener);
					}

					// After the direct provider request, the proxy is started again as well.
					mLocationListener.startListening(this, 1000, 0.0f);

				}
				mHasFix = false;
			} else {
				if (!mHasFix) {
					if (mDebug) {
						Log.d(LOG_TAG, "fix acquired");
					}
					mHasFix = true;
				}
			}

			AutoFitTextView label = (AutoFitTextView) mNavPanelLayout
					.findViewById(R.id.labelUTC);

			if (mHasFix) {
				label.setTextColor(Color.parseColor("#ffffff"));
			} else {
				label.setTextColor(Color.parseColor("#ff0000"));
			}

			break;
		}
	}

	/**
	 * Snaps when the touch lies within 8 px of the boat pixel; for example, dx 5 and dy 6 give 61
	 * < 64. The snap point is set to the boat even when false is returned.
	 */
	public boolean onSnapToItem(int aX, int aY, Point aSnapPoint,
			MapView aMapView) {
		if (mLastLocation == null) {

			return false;
		}

		aMapView.getProjection().toPixels(new GeoPoint(mLastLocation),
				mBoatPixel);

		aSnapPoint.x = mBoatPixel.x;
		aSnapPoint.y = mBoatPixel.y;
		double dx = aX - mBoatPixel.x;
		double dy = aY - mBoatPixel.y;

		boolean snap = (dx * dx + dy * dy) < 8 * 8;
		if (mDebug) {
			Log.d(LOG_TAG, "snap=" + snap);
		}

		return snap;
	}

	/**
	 * The IMapView variant never snaps.
	 */
	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint,
			IMapView mapView) {
		return false;
	}
	

	/**
	 * mLastTouchMillis is used to draw a straight line for a while between
	 * the center of the screen and the boat itself
	 */
	@Override
	public boolean onTouchEvent(MotionEvent pEvent, MapView pMapView) {
		// Dragging the map stops follow mode. Both dragging and lifting restart the centre-line
		// timer that draw reads.
		if (pEvent.getAction() == MotionEvent.ACTION_MOVE) {
			disableFollowLocation();
			mLastTouchMillis = System.currentTimeMillis();
		} else if (pEvent.getAction() == MotionEvent.ACTION_UP) {
			mLastTouchMillis = System.currentTimeMillis();
		}
		return super.onTouchEvent(pEvent, pMapView);
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only orientation events count. values[0] is the azimuth in degrees, and postInvalidate
		// queues a redraw from whichever thread delivers the event.
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION
				&& event.values != null) {
			mCompassHeading = event.values[0];
			mMapView.postInvalidate();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void setOptionsMenuEnabled(boolean value) {
		mOptionsMenuEnabled = value;
	}

	@Override
	public boolean isOptionsMenuEnabled() {
		return mOptionsMenuEnabled;
	}

	/**
	 * Adds only the my-location item, checkable, with its id shifted by the offset.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu pMenu, int pMenuIdOffset,
			MapView pMapView) {
		pMenu.add(
				0,
				MENU_MY_LOCATION + pMenuIdOffset,
				Menu.NONE,
				pMapView.getContext().getResources()
						.getString(R.string.gps_my_location))
				.setIcon(
						pMapView.getContext().getResources()
								.getDrawable(R.drawable.ic_menu_mylocation))
				.setCheckable(true);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu, int pMenuIdOffset,
			MapView pMapView) {
		return false;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem pItem, int pMenuIdOffset,
			MapView pMapView) {
		// Subtracting the offset recovers MENU_MY_LOCATION or MENU_COMPASS; each id toggles its
		// feature on or off.
		final int menuId = pItem.getItemId() - pMenuIdOffset;
		if (menuId == MENU_MY_LOCATION) {
			if (isMyLocationEnabled()) {
				disableFollowLocation();
				disableMyLocation();
			} else {
				enableFollowLocation();
				enableMyLocation();
			}
			return true;
		} else if (menuId == MENU_COMPASS) {
			if (isCompassEnabled()) {
				disableCompass();
			} else {
				enableCompass();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	// ===========================================================
	// Methods for SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Reacts per key. A new gps_source is parsed with 0 as the fallback; the reset-track flag
		// clears the path and resets itself; the large-icon flag swaps bitmaps and recomputes the
		// centres; satellite_view recolours the paints.
		if (key.equalsIgnoreCase("gps_source")) {

			Log.d(LOG_TAG, "onSharedPreferenceChanged - gps_source changed to "
					+ mGpsSource);
			try {
				mGpsSource = Integer.parseInt(mPrefs.getString(
						"gps_source", "0"));
			} catch (Exception ex) {
				Log.e(LOG_TAG, "" + ex.getMessage());
				mGpsSource = 0; // set GPS default
			}
		} else if (key.equalsIgnoreCase("nmea_log_reader_reset_track")) {
			if (mPrefs.getBoolean("nmea_log_reader_reset_track", false)) {
				try {
					MyPathOverlay pathOverlay = ((MyPathOverlay) mMapView
							.getOverlays().get(
									SailGribApp.getStaticOverlayPath()));
					pathOverlay.clearPath();
				} catch (ArrayIndexOutOfBoundsException ex) {
					Log.e(LOG_TAG, "" + ex.getMessage());
				}

				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Writing false fires this listener again, and that call finds the flag false and
				// does nothing.
				editor.putBoolean("nmea_log_reader_reset_track", false);
				editor.commit();
			}
		} else if (key.equalsIgnoreCase("large_boat_icon")) {

			if (mPrefs.getBoolean("large_boat_icon", true) == true) {
				mBoatIcon = DIRECTION_BOAT_ICON_LARGE;
				mNoDirectionBoatIcon = NO_DIRECTION_BOAT_ICON_LARGE;
				mNoSpeedBoatIcon = NO_SPEED_BOAT_ICON_LARGE;
			} else {
				mBoatIcon = DIRECTION_BOAT_ICON;
				mNoDirectionBoatIcon = NO_DIRECTION_BOAT_ICON;
				mNoSpeedBoatIcon = NO_SPEED_BOAT_ICON;
			}

			// The centre uses integer halving: a width of 41 gives 20 - 0.5 = 19.5, the same as a
			// width of 40.
			mBoatCenterX = mBoatIcon.getWidth() / 2 - 0.5f;
			mBoatCenterY = mBoatIcon.getHeight() / 2 - 0.5f;

			BOAT_ICON_CENTER = new PointF(mBoatIcon.getWidth() / 2 - 0.5f,
					mBoatIcon.getHeight() / 2 - 0.5f);

		} else if (key.equalsIgnoreCase("satellite_view")) {

			if (sharedPreferences.getBoolean("satellite_view", false) == true) {
				mTextPaint.setColor(Color.rgb(255, 255, 255));

				mCompassPaint.setColor(Color.rgb(255, 255, 255));

			} else {
				mTextPaint.setColor(Color.rgb(26, 26, 26));

				mCompassPaint.setColor(Color.rgb(0, 0, 0));
			}
		}
	}

	/**
	 * Return a GeoPoint of the last known location, or null if not available.
	 */
	public GeoPoint getMyLocation() {
		if (mLastLocation == null) {
			return null;
		}

		return new GeoPoint(mLastLocation);
	}

	public Location getLastFix() {
		return mLastLocation;
	}

	@Deprecated
	public void followLocation(boolean userLocationTrackingEnabled) {
		if (userLocationTrackingEnabled) {
			enableFollowLocation();
		} else {
			disableFollowLocation();
		}
	}

	/**
	 * Animates to the last fix only while my-location is on. processLocation follows the boat
	 * according to the follow_my_boat preference, not this flag.
	 */
	public void enableFollowLocation() {
		mFollow = true;
		if (isMyLocationEnabled() && mLastLocation != null) {
			mMapController.animateTo(new GeoPoint(mLastLocation));
		}
		if (mMapView != null) {
			mMapView.postInvalidate();
		}
	}

	public void disableFollowLocation() {
		mFollow = false;
	}

	public boolean isFollowLocationEnabled() {
		return mFollow;
	}

	/**
	 * Creates the listener proxy if needed, requests gps provider updates unless the source is 1,
	 * and starts the proxy with mMinTimeMillis and mMinDistance. In follow mode it also jumps to
	 * the last known location, and it posts the current watchdog task after mFixTimeoutMillis. An
	 * exception is logged, and the success value held at that point is returned.
	 */
	public boolean enableMyLocation() {
		if (mLocationListener == null) {
			mLocationListener = new mLocationListenerProxy(mLocationManager);
		}
		boolean success = true;

		try {

			if (mGpsSource != 1) {

				mLocationManager
						.requestLocationUpdates(LocationManager.GPS_PROVIDER,
								1000, 0.0f, mLocationListener);
			}

			success = mLocationListener.startListening(this, mMinTimeMillis,
					mMinDistance);

			if (isFollowLocationEnabled()) {
				mLastLocation = LocationUtils.getLastKnownLocation(mLocationManager);
				if (mLastLocation != null) {
					mMapController.animateTo(new GeoPoint(mLastLocation));
				}
			}

			if ((mHandler != null) && (mHandlerTask != null)) {
				mHandler.postDelayed(mHandlerTask, mFixTimeoutMillis);
			}

			if (mMapView != null) {
				mMapView.postInvalidate();
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, "" + ex.getMessage());
		}

		return success;
	}

	/**
	 * Nulling the listener makes isMyLocationEnabled false, which stops boat drawing and GPS
	 * status handling.
	 */
	public void disableMyLocation() {
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}

		// Should we remove the reference?
		mLocationListener = null;
		if (mMapView != null) {
			mMapView.postInvalidate();
		}
	}

	public boolean isMyLocationEnabled() {
		return (mLocationListener != null);
	}

	/**
	 * Rounds to whole degrees and shows 360 as 0; for example, 359.6 gives "0" and 12.4 gives
	 * "12".
	 */
	private String formatCourse(double course) {
		if (!df2.format(Math.round(course)).equalsIgnoreCase("360")) {
			return df2.format(Math.round(course));
		}
		return "0";
	}

	public float getOrientation() {
		return 0;
	}

	/**
	 * Only the first call starts the sensor listener; later calls just redraw and return true.
	 */
	public boolean enableCompass() {
		boolean success = true;
		if (mSensorListener == null) {
			mSensorListener = new SensorEventListenerProxy(mSensorManager);
			success = mSensorListener.startListening(this,
					Sensor.TYPE_ORIENTATION, SensorManager.SENSOR_DELAY_UI);
		}
		if (mMapView != null) {
			mMapView.postInvalidate();
		}
		return success;
	}

	public void disableCompass() {
		if (mSensorListener != null) {
			mSensorListener.stopListening();
		}

		// Should we remove the reference?
		mSensorListener = null;
		// -1 hides the compass in draw until a new reading arrives.
		mCompassHeading = -1;
		if (mMapView != null) {
			mMapView.postInvalidate();
		}
	}

	public boolean isCompassEnabled() {
		return (mSensorListener != null);
	}

	/**
	 * With a listener and a fix, the task runs at once on the calling thread. Otherwise it is
	 * queued, and processLocation later starts it on a new thread.
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		if (mLocationListener != null && mLastLocation != null) {
			runnable.run();
			return true;
		} else {
			mPendingFirstFixTasks.addLast(runnable);
			return false;
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private Point computeHeadingPoint(float x, float y, float radius,
			float angle) {
		// Converts a compass angle (0 up, clockwise) to screen coordinates: 0 gives (x, y -
		// radius) and 90 gives (x + radius, y).
		double rad = Math.toRadians(-angle + 90);
		int ix = (int) (Math.cos(rad) * radius);
		int iy = (int) (Math.sin(rad) * radius);
		return new Point((int) x + ix, (int) y - iy);
	}

	/**
	 * Records a 50 by 50 picture: a translucent white disc with a grey rim of radius mRadius times
	 * mScale, plus four rim arrows at 0, 90, 180 and 270.
	 */
	private void buildCompassFrame() {
		Paint whiteFillPaint = new Paint();
		whiteFillPaint.setColor(Color.WHITE);
		whiteFillPaint.setAntiAlias(true);
		whiteFillPaint.setStyle(Paint.Style.FILL);
		whiteFillPaint.setAlpha(200);

		Paint blackStrokePaint = new Paint();
		blackStrokePaint.setColor(Color.GRAY);
		blackStrokePaint.setAntiAlias(true);
		blackStrokePaint.setStyle(Paint.Style.STROKE);
		blackStrokePaint.setStrokeWidth(2);
		blackStrokePaint.setAlpha(200);

		Canvas canvas = mCompassFrame.beginRecording(50, 50);
		canvas.drawCircle(25, 25, mRadius * mScale, whiteFillPaint);
		canvas.drawCircle(25, 25, mRadius * mScale, blackStrokePaint);
		drawHeadingArrow(canvas, 25, 25, mRadius * mScale, 0f, blackStrokePaint);
		drawHeadingArrow(canvas, 25, 25, mRadius * mScale, 90f,
				blackStrokePaint);
		drawHeadingArrow(canvas, 25, 25, mRadius * mScale, 180f,
				blackStrokePaint);
		drawHeadingArrow(canvas, 25, 25, mRadius * mScale, 270f,
				blackStrokePaint);
		mCompassFrame.endRecording();
	}

	/**
	 * Records the needle: a red triangle reaching 17 units up, a black one reaching 17 units down,
	 * and a white dot of radius 2 at (25, 25), close to the 24.5 pivot the constructor computes.
	 */
	private void buildCompassRose() {
		Paint redFillPaint = new Paint();
		redFillPaint.setColor(0xFFA00000);
		redFillPaint.setAntiAlias(true);
		redFillPaint.setStyle(Paint.Style.FILL);
		redFillPaint.setAlpha(220);

		Paint blackFillPaint = new Paint();
		blackFillPaint.setColor(Color.BLACK);
		blackFillPaint.setAntiAlias(true);
		blackFillPaint.setStyle(Paint.Style.FILL);
		blackFillPaint.setAlpha(220);

		Paint circleFill = new Paint();
		circleFill.setColor(Color.WHITE);
		circleFill.setAntiAlias(true);
		circleFill.setStyle(Paint.Style.FILL);
		circleFill.setAlpha(220);

		Canvas canvas = mCompassRose.beginRecording(50, 50);

		Path redPath = new Path();
		redPath.moveTo(25, 25 - 17 * mScale);
		redPath.lineTo(25 + 4 * mScale, 25);
		redPath.lineTo(25 - 4 * mScale, 25);
		redPath.lineTo(25, 25 - 17 * mScale);
		redPath.close();
		canvas.drawPath(redPath, redFillPaint);

		Path blackPath = new Path();
		blackPath.moveTo(25, 25 + 17 * mScale);
		blackPath.lineTo(25 + 4 * mScale, 25);
		blackPath.lineTo(25 - 4 * mScale, 25);
		blackPath.lineTo(25, 25 + 17 * mScale);
		blackPath.close();
		canvas.drawPath(blackPath, blackFillPaint);

		canvas.drawCircle(25, 25, 2, circleFill);

		mCompassRose.endRecording();
	}

	/**
	 * On KitKat and later, a missing LOCATION_MODE setting counts as off; on earlier versions any
	 * non-empty allowed-providers text counts as on.
	 */
	private boolean isLocationServiceEnabled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int locationMode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				locationMode = Settings.Secure.getInt(
						mContext.getContentResolver(),
						Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			return locationMode != Settings.Secure.LOCATION_MODE_OFF;

		} else {
			String locationProviders = Settings.Secure.getString(
					mContext.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	/**
	 * Window size for the speed and course moving averages.
	 */
	protected static final int BOAT_MOVING_AVERAGE_PERIOD = 10;

	/**
	 * Track reference point, with provider name "prev" and latitude 0 until the first fix replaces
	 * it.
	 */
	private Location mPrevLocation = new Location("prev");
	private double mSpeed = 0;
	private float mCourseOverGround = 0;
	private double mHeadingOverride = 0;
	private double mMsToKnots = 1.94384449; // 1 m/s = 1.94384449 kt
	private MovingAverage mSpeedAverage = new MovingAverage(BOAT_MOVING_AVERAGE_PERIOD);
	private MovingAverageAngle mCourseAverage = new MovingAverageAngle(BOAT_MOVING_AVERAGE_PERIOD);

	private long mMinTimeMillis = 1000L;
	private float mMinDistance = 0;

	/**
	 * Tasks from runOnFirstFix waiting for the next processed fix.
	 */
	private final LinkedList<Runnable> mPendingFirstFixTasks = new LinkedList<>();

	protected boolean mFollow = true;

	protected boolean mDrawAccuracyEnabled = true;
	private final NetworkLocationIgnorer mNetworkIgnorer = new NetworkLocationIgnorer();

	protected final Paint mPaint;

	private final Matrix mBoatMatrix = new Matrix();

	/**
	 * Pivot for the no-heading icon, recomputed together with mBoatCenterX and mBoatCenterY
	 * whenever the icon set changes.
	 */
	protected PointF BOAT_ICON_CENTER = null;

	/**
	 * Two sets of three bitmaps, normal and large; the mBoatIcon, mNoDirectionBoatIcon and
	 * mNoSpeedBoatIcon fields point into whichever set large_boat_icon selects.
	 */
	protected final Bitmap NO_DIRECTION_BOAT_ICON;
	protected final Bitmap DIRECTION_BOAT_ICON;
	protected final Bitmap NO_SPEED_BOAT_ICON;
	protected final Bitmap NO_DIRECTION_BOAT_ICON_LARGE;
	protected final Bitmap DIRECTION_BOAT_ICON_LARGE;
	protected final Bitmap NO_SPEED_BOAT_ICON_LARGE;

	protected Bitmap mBoatIcon;
	protected Bitmap mNoSpeedBoatIcon;
	/**
	 * Center of the boat icon, used as pivot for the rotation.
	 */
	private float mBoatCenterX = 0;
	private float mBoatCenterY = 0;

	// Waypoints
	private Waypoint mActiveWaypoint;

	/** Each index of mLatPoints mLonPoints correspond to a 5% step of the route */
	private double[] mLatPoints = new double[21];
	private double[] mLonPoints = new double[21];

	/** Compass */
	protected final Picture mCompassFrame = new Picture();

	protected final Picture mCompassRose = new Picture();
	private final Matrix mCompassMatrix = new Matrix();

	private float mCompassHeading = -1;
	private float mCompassX = 35;
	private float mCompassY = 35;
	private final float mRadius = 20;
	private boolean mOptionsMenuEnabled = true;
	private final float[] mMatrixValues = new float[9];

	private final GeoPoint mBoatGeoPoint = new GeoPoint(0, 0);
	private final GeoPoint mHeadingGeoPoint = new GeoPoint(0, 0);

	protected final Paint mCirclePaint;
	private final Matrix mCanvasMatrix = new Matrix();

	private final LinearLayout mNavPanelLayout;
	private final NavPanel mNavPanel;
	protected final MapView mMapView;
	float mDensity = 0f;

	private int mLayoutWeightA = 10;
	private int mLayoutWeightB = 8;
	private int mUnusedCounterA = 0;
	private int mUnusedCounterB = 0;
	private int mSatellitesInView = 0;
	private int mSatellitesUsed = 0;
	private GpsStatus mGpsStatus;
	private final LocationManager mLocationManager;
	private Location mLastLocation;
	private boolean mListeningToNmea = false;
	// LAYLINE
	private double mLaylineBearingA = 999;
	private double mLaylineBearingB = 999;
	private double mLayline1Lat;
	private double mLayline1Lon;
	private double mLayline2Lat;
	private double mLayline2Lon;

	private Paint mLaylinePaint;
	private Paint mLaylineStrokePaint;

	// maximum distance to the waypoint for which we show the LAYLINE
	protected static final double MAX_DIST_WPT_LAYLINE = 100;
	/**
	 * 999 both marks the distance as unset and lies above MAX_DIST_WPT_LAYLINE, so by default the
	 * near-waypoint branches are skipped.
	 */
	private double mLaylineDistance = 999;
	private double mLaylineDistanceAlt = 999;

	// Distance line between the boat and the center of the map
	private long mLastTouchMillis;
	private GeoPoint mMapCenterPoint;
	private final Point mBoatPixel = new Point();
	private final Point mHeadingPixel = new Point();
	private String mBoatLabel;
	private Paint mDistanceLinePaint;

	// Heading line
	private Paint mHeadingLinePaint;
	private Path mHeadingPath;
	private GeoPoint mFollowPoint = new GeoPoint(0, 0);
	private ImageView mGpsIconViewAlt;
	private ImageView mGpsIconView;
	/**
	 * 0 accepts the gps provider, 1 the "NmeaWifi" provider and 3 the "Bluetooth" provider; read
	 * from gps_source.
	 */
	private int mGpsSource;

	/**
	 * Runs the watchdog task; startListeningToNmea may replace both the handler and the task.
	 */
	private Handler mHandler;

	private Runnable mHandlerTask;

	public static double setLaylineDistanceAlt(
			MyLocationOverlay myLocationOverlay, double laylineDistanceAlt) {
		return myLocationOverlay.mLaylineDistanceAlt = laylineDistanceAlt;
	}

	public static double getMsToKnots(MyLocationOverlay overlay) {
		return overlay.mMsToKnots;
	}

	public static Context getAppContext(MyLocationOverlay overlay) {
		return overlay.mContext;
	}

	public static SharedPreferences getPrefs(MyLocationOverlay overlay) {
		return overlay.mPrefs;
	}

	public static SharedPreferences.Editor getPrefsEditor(MyLocationOverlay overlay) {
		return overlay.mPrefsEditor;
	}

	public static int getGpsSource(MyLocationOverlay overlay) {
		return overlay.mGpsSource;
	}

	public static long getFixTimeoutMillis(MyLocationOverlay overlay) {
		return overlay.mFixTimeoutMillis;
	}

	/**
	 * Callers must pass an elapsedRealtime value, since every freshness comparison uses that
	 * clock.
	 */
	public static long setLastFixMillis(MyLocationOverlay overlay, long lastFixMillis) {
		return overlay.mLastFixMillis = lastFixMillis;
	}

	/**
	 * Goes through processLocation's navigation gate and one-second throttle, but skips the source
	 * and accuracy filters of onLocationChanged.
	 */
	public static void processLocation(MyLocationOverlay overlay,
			Location location) {
		overlay.processLocation(location);
	}

	
	public static double setLayline1Lon(MyLocationOverlay overlay, double layline1Lon) {
		return overlay.mLayline1Lon = layline1Lon;
	}

	public static Handler getHandler(MyLocationOverlay overlay) {
		return overlay.mHandler;
	}

	public static double setLaylineBearingA(
			MyLocationOverlay overlay, double laylineBearingA) {
		return overlay.mLaylineBearingA = laylineBearingA;
	}

	public static double setLaylineDistance(MyLocationOverlay overlay, double laylineDistance) {
		return overlay.mLaylineDistance = laylineDistance;
	}

	public static long setTimeStampC(MyLocationOverlay overlay,
			long timeStampC) {
		return overlay.mTimeStampC = timeStampC;
	}

	public static long setTimeStampB(MyLocationOverlay overlay,
			long timeStampB) {
		return overlay.mTimeStampB = timeStampB;
	}

	public static double setLayline2Lat(MyLocationOverlay overlay,
			double layline2Lat) {
		return overlay.mLayline2Lat = layline2Lat;
	}

	public static long setTimeStampA(MyLocationOverlay overlay,
			long timeStampA) {
		return overlay.mTimeStampA = timeStampA;
	}

	public static MenuItem getInfoMenuItem(MyLocationOverlay overlay) {
		return overlay.mMenuItemInfo;
	}

	public static double setLayline2Lon(MyLocationOverlay overlay,
			double layline2Lon) {
		return overlay.mLayline2Lon = layline2Lon;
	}

	public static long getTimeStampC(MyLocationOverlay overlay) {
		return overlay.mTimeStampC;
	}

	/**
	 * Sets the fix that draw reads, with no filtering or processing.
	 */
	public static Location setLastLocation(MyLocationOverlay overlay,
			Location location) {
		return overlay.mLastLocation = location;
	}

	/**
	 * Wires everything at creation: preferences and their listener, the nav panel, location
	 * updates and the GPS status listener, the sensor manager, icons, compass pictures, paints,
	 * time formatters and the fix watchdog. The compass pictures must be recorded before their
	 * centres are read. onDetach undoes the registrations.
	 */
	public MyLocationOverlay(Context context, MapView mapView,
			NavPanel panel) {
		mPaint = new Paint();
		mCirclePaint = new Paint();

		// ============ NAV PANEL NAV PANEL ======
		this.mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		mPrefs.registerOnSharedPreferenceChangeListener(this);
		
		mPrefsEditor = this.mPrefs.edit();
		
		mNavPanel = panel;
		mNavPanelLayout = mNavPanel.getLinearLayoutNavPanel();
		mActiveWaypoint = mNavPanel.getActiveWaypoint();

		mMapView = mapView;
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		mGpsStatus = mLocationManager.getGpsStatus(null);

		// =============== GPS ===============
		mGpsIconView = new ImageView(context);

		mGpsIconView.setBackground(context.getResources().getDrawable(
				R.drawable.ic_stat_gps_not_fixed_big));

		if (mMenuItemGps != null) {
			mMenuItemGps.setActionView(mGpsIconView);
		}

		
		try {

			// A non-numeric gps_source falls back to the internal GPS (0).
			mGpsSource = Integer.parseInt(mPrefs.getString("gps_source",
					"0"));
		} catch (Exception ex) {
			Log.e(LOG_TAG, "" + ex.getMessage());
			mGpsSource = 0; // set GPS default
		}

		// The version type defaults to SailGribApp.getVersion(). With 0 and no premium flag,
		// draw_layline is written as false in preferences.
		mVersionType = Integer.parseInt(mPrefs.getString(
				"sailgrib_free_paid",
				Integer.toString(SailGribApp.getVersion())));

		mIsPremium = mPrefs.getBoolean("isPremium", false);
		if (mVersionType == 0 && mIsPremium == false) {
			// if free version we force draw_layline to false
			mPrefsEditor.putBoolean("draw_layline", false);
			mPrefsEditor.commit();
			
		}

		// Unless the source is 1, gps provider updates are requested directly; the proxy is then
		// started in every case.
		if (mGpsSource != 1) {
			if (this.mLocationListener == null) {
				this.mLocationListener = new mLocationListenerProxy(mLocationManager);
			}

			try {
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 0.0f,
						mLocationListener);
			} catch (Exception ex) {
				Log.e(LOG_TAG, "" + ex.getMessage());
			}
		}

		if (this.mLocationListener == null) {
			this.mLocationListener = new mLocationListenerProxy(mLocationManager);
		}

		mLocationListener.startListening(this, 1000, 0.0f);
		mLocationManager.addGpsStatusListener(this);

		this.mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		this.mMapController = mapView.getController();

		// Alpha starts at 0; draw sets 50 and then 150 before each circle.
		mCirclePaint.setARGB(0, 100, 100, 255);
		mCirclePaint.setAntiAlias(true);

		NO_DIRECTION_BOAT_ICON = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.boat_normal_no_heading_open_cpn);
		DIRECTION_BOAT_ICON = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.boat_normal_open_cpn);
		NO_SPEED_BOAT_ICON = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.boat_no_speed_open_cpn);
		NO_DIRECTION_BOAT_ICON_LARGE = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.boat_big_no_heading_open_cpn);
		DIRECTION_BOAT_ICON_LARGE = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.boat_big_open_cpn);
		NO_SPEED_BOAT_ICON_LARGE = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.boat_big_no_speed_open_cpn);

		// FIX LOCATION
		this.mBoatIcon = DIRECTION_BOAT_ICON;
		this.mNoDirectionBoatIcon = NO_DIRECTION_BOAT_ICON;
		this.mNoSpeedBoatIcon = NO_SPEED_BOAT_ICON;

		if (mPrefs.getBoolean("large_boat_icon", true) == true) {
			this.mBoatIcon = DIRECTION_BOAT_ICON_LARGE;
			this.mNoDirectionBoatIcon = NO_DIRECTION_BOAT_ICON_LARGE;
			this.mNoSpeedBoatIcon = NO_SPEED_BOAT_ICON_LARGE;
		}

		// Calculate the center of the icon to rotate it properly
		mBoatCenterX = mBoatIcon.getWidth() / 2 - 0.5f;
		mBoatCenterY = mBoatIcon.getHeight() / 2 - 0.5f;

		BOAT_ICON_CENTER = new PointF(mBoatIcon.getWidth() / 2 - 0.5f,
				mBoatIcon.getHeight() / 2 - 0.5f);

		buildCompassFrame();
		buildCompassRose();

		// Pictures recorded at 50 by 50 give centres of 24.5.
		mFrameCenterX = mCompassFrame.getWidth() / 2 - 0.5f;
		mFrameCenterY = mCompassFrame.getHeight() / 2 - 0.5f;
		mRoseCenterX = mCompassRose.getWidth() / 2 - 0.5f;
		mRoseCenterY = mCompassRose.getHeight() / 2 - 0.5f;

		mDensity = context.getResources().getDisplayMetrics().density;

		// font_size_int: 0 gives 12 dp, 2 gives 21 dp and anything else 17 dp, scaled by density;
		// for example, density 2 with setting 1 gives 34 px.
		switch (Integer.parseInt(mPrefs.getString("font_size_int", "1"))) {
		case 0:
			mFontSize = (int) (12 * mDensity);
			break;
		case 2:
			mFontSize = (int) (21 * mDensity);
			break;
		default:
			mFontSize = (int) (17 * mDensity);
			break;
		}

		mSatelliteView = mPrefs.getBoolean("satellite_view", false);

		mTextPaint = new Paint();
		mTextPaint.getStyle();
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setStrokeWidth(2);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(mFontSize);

		if (mSatelliteView) {
			mTextPaint.setColor(Color.rgb(255, 255, 255));

		} else {

			mTextPaint.setColor(Color.rgb(26, 26, 26));

		}

		mBoatFillPaint = new Paint();
		mBoatFillPaint.getStyle();
		mBoatFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mBoatFillPaint.setStrokeWidth(2);
		mBoatFillPaint.setAntiAlias(true);
		mBoatFillPaint.setStrokeJoin(Paint.Join.ROUND);
		mBoatFillPaint.setStrokeCap(Paint.Cap.ROUND);
		mBoatFillPaint.setPathEffect(new CornerPathEffect(8));
		mBoatFillPaint.setColor(Color.rgb(21, 219, 31));
		mBoatFillPaint.setAlpha(200);

		mCompassPaint = new Paint();
		mCompassPaint.getStyle();
		mCompassPaint.setStyle(Paint.Style.STROKE);
		mCompassPaint.setStrokeWidth(1);
		mCompassPaint.setAntiAlias(true);
		mCompassPaint.setStrokeJoin(Paint.Join.ROUND);
		mCompassPaint.setStrokeCap(Paint.Cap.ROUND);
		mCompassPaint.setPathEffect(new CornerPathEffect(8));

		if (mSatelliteView) {
			mCompassPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			mCompassPaint.setColor(Color.rgb(0, 0, 0));
		}

		// =============== HEADING LINE
		mHeadingLinePaint = new Paint();
		mHeadingLinePaint.getStyle();
		mHeadingLinePaint.setStyle(Paint.Style.STROKE);
		mHeadingLinePaint.setStrokeWidth(Math.max(1,
				mPrefs.getInt("track_width", 5)));
		mHeadingLinePaint.setAntiAlias(true);
		mHeadingLinePaint.setColor(context.getResources().getColor(
				R.color.map_heading_line_arrow_color));

		// Dash pattern: 10 on, 5 off, 5 on, 5 off, starting 3 units into the pattern.
		PathEffect effect = new DashPathEffect(new float[] { 10, 5, 5, 5 }, 3);
		mHeadingLinePaint.setPathEffect(effect);

		mHeadingPath = new Path();

		mKalmanFilter = new KalmanLatLong(0);

		/** DISPLAY TIME BASED ON LOCAL OR UTC */
		String language = Locale.getDefault().getISO3Language();
		// Same locale and zone choice as setDisplayZone, driven by the use_gmt preference.
		List<String> listIsoCodes = Arrays.asList("fre", "fra", "eng", "spa",
				"ger", "deu");

		DateTimeZone local = DateTimeZone.getDefault();
		mUseGmt = mPrefs.getBoolean("use_gmt", false);

		// CHECK if locale is in the list
		if (listIsoCodes.contains(language)) {
			mLocale = Locale.getDefault();
		} else {
			mLocale = Locale.US;
		}
		if (mUseGmt == true) {
			mTimeZone = DateTimeZone.UTC;

		} else {
			mTimeZone = local;
		}
		mTimeZoneFormatter = DateTimeFormat.forPattern("HH:mm:ss ZZZ");
		mTimeFormatter = DateTimeFormat.forPattern("HH:mm:ss");
		// ETA text uses US month names unless the device language is in the list.
		mEtaFormatter = DateTimeFormat.forPattern("dd MMM - HH:mm").withLocale(
				Locale.US);
		if (listIsoCodes.contains(language)) {
			mEtaFormatter = DateTimeFormat.forPattern("dd MMM - HH:mm")
					.withLocale(Locale.getDefault());
		}

		// Waypoint
		mSegmentStart = new GeoPoint(0, 0);
		mSegmentEnd = new GeoPoint(0, 0);
		mLaylinePaint = new Paint();
		mLaylinePaint.setTextAlign(Paint.Align.CENTER);
		mLaylinePaint.setStyle(Paint.Style.STROKE);
		mLaylinePaint.setStrokeWidth(2);

		PathEffect effectLayline = new DashPathEffect(new float[] { 10, 5, 5,
				5 }, 3);
		mLaylinePaint.setPathEffect(effectLayline);
		mLaylinePaint.setColor(Color.rgb(38, 50, 50));
		mLaylinePaint.setAntiAlias(true);

		// ============== NAV PANEL NMEA LISTENER ========

		mGpsIconViewAlt = new ImageView(context);
		mGpsIconViewAlt.setBackground(context.getResources().getDrawable(
				R.drawable.ic_stat_gps_fixed_big));

		mGpsIconView = new ImageView(context);

		mGpsIconView.setBackground(context.getResources().getDrawable(
				R.drawable.ic_stat_gps_not_fixed_big));

		// 0 keeps the fix stale until the first processLocation call.
		mLastFixMillis = 0;

		this.mHandler = new Handler();
		this.mHandlerTask = new NavStatusChecker(this, context);
		// The NavStatusChecker task is posted to run after mFixTimeoutMillis, which is 60 s.
		this.mHandler.postDelayed(this.mHandlerTask, mFixTimeoutMillis);


		// =============== Laylines ===============
		this.mLaylineStrokePaint = new Paint();
		mLaylineStrokePaint.getStyle();
		mLaylineStrokePaint.setStyle(Paint.Style.STROKE);
		mLaylineStrokePaint.setStrokeWidth(4);
		mLaylineStrokePaint.setAntiAlias(true);
		mLaylineStrokePaint.setColor(Color.RED);

		// =============== Distance line (boat to map center)
		// ===============
		this.mDistanceLinePaint = new Paint();
		this.mDistanceLinePaint.getStyle();
		this.mDistanceLinePaint.setStyle(Paint.Style.FILL);
		this.mDistanceLinePaint
				.setStrokeWidth(2);
		this.mDistanceLinePaint.setAntiAlias(true);
		this.mDistanceLinePaint.setColor(Color.RED);
		this.mDistanceLinePaint.setTextSize(15.5f
				* mContext.getResources().getDisplayMetrics().density);
		this.mDistanceLinePaint.setTextAlign(Paint.Align.CENTER);

		this.mDistanceLinePaint.setTypeface(Typeface.create(Typeface.DEFAULT,
				Typeface.BOLD));
	}

	/**
	 * Starts the service link only once; later calls just log. With gps_source 3, the watchdog
	 * task is swapped for a BluetoothWatchdog on a new Handler. That task is not posted here;
	 * enableMyLocation posts whichever task is current.
	 */
	@SuppressLint("HandlerLeak")
	public void startListeningToNmea() {
		Log.d(LOG_TAG,
				"startListeningToNmea called listeningToNmea. already listening "
						+ mListeningToNmea);
		if (!mListeningToNmea) {
			mListeningToNmea = true;
			mServiceManager = new ServiceManager(
					SailGribApp.getAppContext(), ExternalDataService.class,
					new NmeaHandler(this));

			if (Integer.parseInt(mPrefs.getString("gps_source",
					"0")) == 3) {

				if ((mHandler != null) && (mHandlerTask != null)) {
					mHandler.removeCallbacks(mHandlerTask);
				}

				this.mHandler = new Handler();
				this.mHandlerTask = new BluetoothWatchdog(this);

			}
		}
	}

	/**
	 * Rebinds: an existing binding is dropped before binding again. Does nothing until
	 * startListeningToNmea has created the manager.
	 */
	public void bindExternalDataService() {
		if ((mServiceManager != null)) {

			if (mServiceManager.isBound()) {
				mServiceManager.unbind();
				Log.d(LOG_TAG, "Unbinding from ExternalDataService");
			}
			mServiceManager.bind();
			Log.d(LOG_TAG, "Binding to ExternalDataService");
		}
	}

	/**
	 * Besides unbinding, it cancels any pending watchdog run.
	 */
	public void unbindExternalDataService() {
		if ((mServiceManager != null)) {

			if (mServiceManager.isBound()) {
				mServiceManager.unbind();
				Log.d(LOG_TAG, "Unbinding from ExternalDataService");
			}

			if ((mHandler != null) && (mHandlerTask != null)) {

				mHandler.removeCallbacks(mHandlerTask);
			}

		}
	}

	public boolean isListeningToNmea() {
		return mListeningToNmea;
	}

	/**
	 * Clearing the flag lets the next startListeningToNmea build a new manager.
	 */
	public void stopListeningToNmea() {
		mListeningToNmea = false;
		if (mServiceManager != null) {
			mServiceManager.stop();
		}
	}

	/**
	 * The map view calls this when it leaves its window, as its activity is destroyed: the
	 * listeners, the watchdog, the location updates and the NMEA binding that this overlay
	 * registered end with it.
	 */
	@Override
	public void onDetach(MapView mapView) {
		mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		mLocationManager.removeGpsStatusListener(this);
		// Removing a task that is not pending has no effect, so this is harmless if the watchdog
		// already ran.
		mHandler.removeCallbacks(mHandlerTask);
		disableMyLocation();
		unbindExternalDataService();
	}

	// ================= END OF NAV PANEL ===========

	private int mFontSize;

	// Label
	private Paint mTextPaint;
	private Paint mBoatFillPaint;

	// Compass
	private Paint mCompassPaint;
	private final float mRoseCenterX;
	private final float mRoseCenterY;
	private final float mFrameCenterX;
	private final float mFrameCenterY;
	private float mScale = 1.0f;

	private boolean mSatelliteView;
	private boolean mUseGmt;

	private DateTimeZone mTimeZone;
	private Locale mLocale;
	private DateTimeFormatter mTimeZoneFormatter;

	// KALMAN
	KalmanLatLong mKalmanFilter;
	private DateTimeFormatter mTimeFormatter;
	private DateTimeFormatter mEtaFormatter;

	// Selected coordinate for waypoint
	private GeoPoint mSegmentStart;
	private GeoPoint mSegmentEnd;
	private int mVersionType;
	private boolean mIsPremium;
	/**
	 * -1 matches no real minute, so the first followed fix recentres the map.
	 */
	private int mLastCenterMinute = -1;
	/**
	 * Counts fixes accepted by onLocationChanged and drives its every-tenth log line.
	 */
	public long mFixCount=0;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mPrefsEditor;
	private final SensorManager mSensorManager;
	private final IMapController mMapController;

	public static Location getLastLocation(MyLocationOverlay myLocationOverlay) {
		return myLocationOverlay.mLastLocation;
	}

	public static long getTimeStampA(MyLocationOverlay myLocationOverlay) {
		return myLocationOverlay.mTimeStampA;
	}

	public static long getTimeStampB(MyLocationOverlay myLocationOverlay) {
		return myLocationOverlay.mTimeStampB;
	}

	public static ServiceManager getServiceManager(
			MyLocationOverlay myLocationOverlay) {
		return myLocationOverlay.mServiceManager;
	}


	/** Lets NmeaHandler feed a position built from the instrument service. */
	public static void processLocationFor(MyLocationOverlay overlay, Location location) {
		overlay.processLocation(location);
	}
}
