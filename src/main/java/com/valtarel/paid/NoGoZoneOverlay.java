/*
 * Draws every polygon of a list of nogozones on an osmdroid map in red, using one Paint built from
 * preferences. setNoGoZone turns each zone polygon into a PolygonPath of GeoPoints. For each
 * PolygonPath, draw refreshes the map-size and screen-width values, lets that PolygonPath draw
 * against the projection, then paints and rewinds the single shared path. Static accessors expose
 * that path, the two scratch points and the per-frame values.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import unnamed.ZonePolygon;
import unnamed.PolygonPath;

public class NoGoZoneOverlay extends Overlay {
	private static final String TAG = NoGoZoneOverlay.class.getSimpleName();
	private WindowManager windowManager;
	private Display display;
	private Point screenSize;
	private int screenWidth;
	private Context context;
	private PolygonPath polygonOverlay;
	protected NoGoZone noGoZone;
	private ArrayList<PolygonPath> polygonOverlays;
	protected ArrayList<NoGoZone> noGoZones;
	private int offsetX = 0;
	List<GeoPoint> points;
	private int pointCount = 0;
	private GeoPoint geoPoint;
	private Paint paint;

	/**
	 * One Path is reused for all polygons on every frame; it is rewound before and after each
	 * polygon so nothing carries over.
	 */
	private final Path path = new Path();
	private final Point firstPoint = new Point();
	private final Point secondPoint = new Point();
	private int halfMapSize;
	private int mercatorBottomY;

	protected boolean debug = false;

	public static Point getFirstPoint(NoGoZoneOverlay overlay) {
		return overlay.firstPoint;
	}

	public static Path getPath(NoGoZoneOverlay overlay) {
		return overlay.path;
	}

	public static Point getSecondPoint(NoGoZoneOverlay overlay) {
		return overlay.secondPoint;
	}

	public static int getHalfMapSize(NoGoZoneOverlay overlay) {
		return overlay.halfMapSize;
	}

	public static int getMercatorBottomY(NoGoZoneOverlay overlay) {
		return overlay.mercatorBottomY;
	}

	public static int getScreenWidth(NoGoZoneOverlay overlay) {
		return overlay.screenWidth;
	}

	public NoGoZoneOverlay(Context context, ArrayList<NoGoZone> noGoZones) {
		super(context);
		this.context = context;
		this.noGoZones = noGoZones;

		// Getting the preferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int transparency = preferences.getInt("nogozones_transparency", 20);
		// The percentage preference maps to a 0–255 alpha: the default 20 gives round(51.0) = 51,
		// 100 gives 255, anything higher is capped at 255, and values below 0 are raised to 0.
		transparency = Math.min(255,safeLongToInt(Math.round(Math.max(0, transparency)*2.55)));
		boolean contourOnly = preferences.getBoolean("nogozones_contour_only", true);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setAlpha(transparency);
		paint.setStrokeWidth(4);
		// Outline mode ignores the transparency setting and draws fully opaque strokes.
		if (contourOnly) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setAlpha(255);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(transparency);
		}
		polygonOverlay = new PolygonPath(this);
		polygonOverlays = new ArrayList<PolygonPath>();
		setNoGoZone(noGoZones);
	}

	public boolean setNoGoZone(ArrayList<NoGoZone> n) {
		// The list is replaced before the null check, so a null argument clears all drawn
		// polygons.
		polygonOverlays =  new ArrayList<PolygonPath>();
		if (n == null){
			return false;
		}
		try {
			for (int j = 0; j < n.size(); j++) {
				this.noGoZone = n.get(j);
				if (this.noGoZone != null) {
					for (int k = 0; k < this.noGoZone.getNumberOfPolygons(); k++) {
						ZonePolygon	polygon = this.noGoZone.getPolygons().get(k) ;
						//create new polygon overlay
						pointCount = polygon.getPoints().size();
						// Allow for cyclic/closed polygons
						points = new ArrayList<GeoPoint>(pointCount);
						polygonOverlay = new PolygonPath(this);
						// The loop stops one short, so a polygon of N stored points gives N−1
						// GeoPoints and the last stored point is not drawn.
						for (int i = 0; i < (pointCount - 1); i++) {
							// The cast truncates toward zero, so latitude 43.1234567 becomes
							// 43123456 microdegrees.
							int latE6 = (int)(polygon.getPoints().get(i).getLatitude() * 1E6);
							int lonE6 = (int)(polygon.getPoints().get(i).getLongitude() * 1E6);
							geoPoint = new GeoPoint(latE6, lonE6);
							points.add(geoPoint);
						}
						polygonOverlay.setGeoPoints(points);
						polygonOverlays.add(polygonOverlay);
					}
				} else {
					// Null zones are removed from the caller's own list, and j steps back so the
					// element that moves into slot j is not skipped.
					n.remove(j);
					j--;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG, "ArrayIndexOutOfBoundsException: " + e.getMessage(), e);
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;

		if (polygonOverlays==null){
			return;
		}
		final Projection projection = mapView.getProjection();
		
		path.rewind();
		// halfMapSize is half the world's pixel width at the current zoom, and mercatorBottomY is
		// the screen y of the map's bottom edge; both are refreshed before any polygon draws.
		halfMapSize = TileSystem.MapSize(projection.getZoomLevel()) / 2;
		mercatorBottomY = projection.toPixelsFromMercator(0, halfMapSize * 2, null).y;

		// get the screen width
		windowManager = (WindowManager)SailGribApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);  
		display = windowManager.getDefaultDisplay();  
		screenSize = new Point();  
		display.getSize(screenSize);  
		screenWidth = screenSize.x;  

		try{
			for (PolygonPath polygonOverlay : polygonOverlays) {
				polygonOverlay.draw(projection);
				canvas.drawPath(path,paint);
				path.rewind();
			}
		} catch (ConcurrentModificationException e1) {
			Log.e(TAG, "ConcurrentModificationException" + e1);
		} catch (Exception e1) {
			Log.e(TAG, "Exception" + e1);
		}
	}

	/**
	 * Throws IllegalArgumentException, rather than letting the cast wrap around, when the value is
	 * outside the int range.
	 */
	public static int safeLongToInt(long l) {
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			throw new IllegalArgumentException
			(l + " cannot be cast to int without changing its value.");
		}
		return (int) l;
	}

}
