/*
 * Turns each current pack into a map outline and draws the outlines and pack names over an
 * osmdroid map. setOfflineCharts builds one PackLimitPathBuilder per non-null pack, either from
 * the pack's polygon text or from its four bounding coordinates, and keeps them in a list that
 * lines up with the packs. On each draw the overlay stores the zoom-dependent map size, the screen
 * y of the map's bottom edge and the screen width in fields, which the builders read through the
 * static accessors while filling the shared path. Every outline is stroked red first and owned
 * packs are stroked again in blue; names are written the same way, red then blue.
 */
package com.valtarel.current_atlas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import unnamed.PackLimitPathBuilder;

/**
 *
 * Draw the limits and names of the current packs on top of the map.
 *
 */
public class CurrentPackLimitOverlay extends Overlay {

	private final static String LOG_TAG = CurrentPackLimitOverlay.class
			.getSimpleName();

	/**
	 * Half the world map's pixel size at the current zoom, refreshed at the start of each draw
	 * before any builder's drawPath is called.
	 */
	private int mapHalfSize;
	/**
	 * Screen y of the world map's bottom edge (Mercator y equal to the full map size), recomputed
	 * on each draw.
	 */
	private int originY;

	/**
	 * One path shared by all builders: each drawPath fills it, the canvas strokes it, and it is
	 * rewound before the next outline.
	 */
	private final Path path = new Path();

	/**
	 * Scratch points exposed to the builders through the static accessors below.
	 */
	private final Point projectedPointA = new Point();
	private final Point projectedPointB = new Point();
	protected boolean debug = false;

	List<GeoPoint> polygonPoints;

	private PackLimitPathBuilder polygon;
	/**
	 * One entry per non-null pack, in list order; a null entry marks a pack whose polygon text
	 * failed to parse, so indices still line up with the packs.
	 */
	private ArrayList<PackLimitPathBuilder> polygons;

	private Paint strokePaint;
	private Paint textPaint;

	private GeoPoint currentPoint;

	private Display display;
	private int screenWidth;
	private WindowManager windowManager;
	private Point screenSize;

	protected CurrentPack currentPack;
	protected ArrayList<CurrentPack> currentPacks;
	private Context context;

	private int lastMapSize = 0;
	private int lastPixelSize = 0;

	// Accessors used by PackLimitPathBuilder to build the shared path
	public static Point getProjectedPointA(CurrentPackLimitOverlay overlay) {
		return overlay.projectedPointA;
	}

	public static Path getPath(CurrentPackLimitOverlay overlay) {
		return overlay.path;
	}

	public static Point getProjectedPointB(CurrentPackLimitOverlay overlay) {
		return overlay.projectedPointB;
	}

	public static int getMapHalfSize(CurrentPackLimitOverlay overlay) {
		return overlay.mapHalfSize;
	}

	public static int getOriginY(CurrentPackLimitOverlay overlay) {
		return overlay.originY;
	}

	public static int getScreenWidth(CurrentPackLimitOverlay overlay) {
		return overlay.screenWidth;
	}
	
	public CurrentPackLimitOverlay(Context context,ArrayList<CurrentPack> currentPacks) {
		super(context);
		this.context = context;
		this.currentPacks = currentPacks;
		
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(Color.RED);
		strokePaint.setStrokeWidth(4.0f);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAlpha(255);
		
		textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(2.0f);
		textPaint.setColor(Color.RED);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(context.getResources().getDisplayMetrics().density * 20.0f);

		polygon = new PackLimitPathBuilder(this);
		polygons = new ArrayList<PackLimitPathBuilder>();
		
		setOfflineCharts(currentPacks);
		
	}

	/**
	 * Rebuilds the outline list from scratch. It returns false, leaving the list empty, only when
	 * given null, and true otherwise, even if a bounds error cut the loop short. Null entries are
	 * removed from the passed list itself.
	 */
	public boolean setOfflineCharts(ArrayList<CurrentPack> currentPacksToUse) {
		polygons = new ArrayList<PackLimitPathBuilder>();

		if(currentPacksToUse==null){
			return false;
		}
		
		try{
			for(int i=0; i<currentPacksToUse.size();i++){
				currentPack = currentPacksToUse.get(i);
				if(currentPack != null){
					// Text longer than 10 characters is treated as polygon text; shorter text
					// falls back to the pack's north, south, east and west bounds.
					if (currentPack.getPolygon_string().length() > 10) {
						// Strips the POLYGON wrapper and splits the rest into coordinate pairs,
						// e.g. "POLYGON((10 50,11 50,11 51))" gives "10 50", "11 50" and "11 51".
						String[] polygonPointsString = currentPack.getPolygon_string().replace("POLYGON((", "").replace("))", "").split(",");
	
						polygonPoints = new ArrayList<GeoPoint>(polygonPointsString.length);
						polygon = new PackLimitPathBuilder(this);
	
						try {
							for (int j = 0; j < polygonPointsString.length; j++) {
								String[] pointLatLon = polygonPointsString[j].split(" ");
								// Each pair is longitude then latitude, so "10 50" becomes
								// latitude 50, longitude 10.
								currentPoint = new GeoPoint(Double.parseDouble(pointLatLon[1]), Double.parseDouble(pointLatLon[0]));
								polygonPoints.add(currentPoint);
							}
							polygon.setPoints(polygonPoints);
							polygons.add(polygon);
	
						} catch (Exception e) {
							Log.e(LOG_TAG, "" + e.getMessage());
							// A parse failure still adds a null, so later packs keep their index
							// alignment with the pack list.
							polygons.add(null);
						}
	
					} else {
						
						polygonPoints = new ArrayList<GeoPoint>(4);
						polygon = new PackLimitPathBuilder(this);
	
						// Corners go NW, NE, SE, SW, tracing the rectangle in order around its
						// edge.
						currentPoint = new GeoPoint(currentPack.getNorthlat(),currentPack.getWestlong());
						polygonPoints.add(currentPoint);
	
						currentPoint = new GeoPoint(currentPack.getNorthlat(),currentPack.getEastlong());
						polygonPoints.add(currentPoint);
	
						currentPoint = new GeoPoint(currentPack.getSouthlat(),currentPack.getEastlong());
						polygonPoints.add(currentPoint);
	
						currentPoint = new GeoPoint(currentPack.getSouthlat(),currentPack.getWestlong());
						polygonPoints.add(currentPoint);
	
						polygon.setPoints(polygonPoints);
						polygons.add(polygon);
	
						}
				}else{
					
					// Removing and then decrementing i keeps the next element from being skipped,
					// since it shifts into slot i.
					currentPacksToUse.remove(i--);	
				}
			}		
		}catch (ArrayIndexOutOfBoundsException exception){
			Log.e(LOG_TAG, "ArrayIndexOutOfBoundsException: " + exception.getMessage(), exception);
		}

		

		return true;
	}

	@Override
	public void draw(final android.graphics.Canvas pCanvas,
			final MapView pMapView, final boolean pOffscreen) {
		// Nothing is drawn for offscreen passes.
		if (pOffscreen || polygons == null) {
			return;
		}
		final Projection pj = pMapView.getProjection();

		// Rewind the path from previous draw.
        path.rewind();
        
		// With osmdroid's 256-pixel tiles, zoom 2 gives a map size of 1024, so mapHalfSize is 512
		// and mapEnd is 1024.
		mapHalfSize = TileSystem.MapSize(pj.getZoomLevel()) / 2;
		final int mapEnd = 2 * mapHalfSize;

		// These fields must be set before the drawPath calls below, which read them through the
		// static accessors.
		originY = pj.toPixelsFromMercator(0, mapEnd, null).y;

		// Get the width (in pixels) of the display
		windowManager = (WindowManager) SailGribApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		screenSize = new Point();
		display.getSize(screenSize);

		screenWidth = screenSize.x;


		try {
			// The first pass outlines every built pack in red; the owned pass below redraws over
			// the same lines in blue.
			strokePaint.setColor(Color.RED);
			for (PackLimitPathBuilder polygon : polygons) {
				if (polygon == null) {
					continue;
				}
				polygon.drawPath(pj);
				pCanvas.drawPath(path, strokePaint);
				path.rewind();
			}

			// indexPolygon advances only on non-null packs, matching how setOfflineCharts filled
			// polygons.
			int indexPolygon = 0;
			for(int indexCurrentPack=0; indexCurrentPack<currentPacks.size();indexCurrentPack++){

				currentPack = currentPacks.get(indexCurrentPack);

				if(currentPack != null){
					PackLimitPathBuilder ownedPolygon = polygons.get(indexPolygon++);
					if(currentPack.isOwned() && ownedPolygon != null){
						strokePaint.setColor(Color.BLUE);
						// This relies on polygons holding one entry per non-null pack in the same
						// order as currentPacks. Any exception here abandons the remaining outlines
						// for this frame.
						ownedPolygon.drawPath(pj);
						pCanvas.drawPath(path, strokePaint);
						path.rewind();
					}
				}
			}
		} catch (ConcurrentModificationException exception) {
			Log.e(LOG_TAG, "ConcurrentModificationException" + exception);
		} catch (Exception exception) {
			Log.e(LOG_TAG, "Exception" + exception);
		}

		try{

			textPaint.setColor(Color.RED);

			// Each name is centred horizontally on the pack's centre point, with its baseline at
			// that point's y.
			for(int indexCurrentPack=0; indexCurrentPack<currentPacks.size();indexCurrentPack++){

				currentPack = currentPacks.get(indexCurrentPack);
				Point screenPoint = new Point();


				if(currentPack != null){

					currentPoint.setLatitude(currentPack.getCenterLat());
					currentPoint.setLongitude(currentPack.getCenterLon());

					screenPoint = pj.toPixels(currentPoint, null);

					// Text grows with zoom: a density of 2 at zoom 10 gives 2 × 10 × 3 = 60
					// pixels.
					textPaint.setTextSize(context.getResources().getDisplayMetrics().density*pMapView.getZoomLevel()*3.0f);
					pCanvas.drawText(currentPack.getName(),screenPoint.x,screenPoint.y,textPaint);

				}
			}

			// The second pass repaints owned pack names in blue over their red copies.
			for(int indexCurrentPack=0; indexCurrentPack<currentPacks.size();indexCurrentPack++){

				currentPack = currentPacks.get(indexCurrentPack);
				Point screenPoint = new Point();

				if(currentPack != null){
					if(currentPack.isOwned()){
						currentPoint.setLatitude(currentPack.getCenterLat());
						currentPoint.setLongitude(currentPack.getCenterLon());

						screenPoint = pj.toPixels(currentPoint, null);

						textPaint.setColor(Color.BLUE);
						textPaint.setTextSize(context.getResources().getDisplayMetrics().density*pMapView.getZoomLevel()*3.0f);
						pCanvas.drawText(currentPack.getName(),screenPoint.x,screenPoint.y,textPaint);
					}
				}
			}
		} catch (Exception exception) {
			Log.e(LOG_TAG, "" + exception.getMessage());
		}

	}
	/**
	 * Narrows a long to an int and throws instead of wrapping: 2147483647 passes, while 2147483648
	 * is rejected.
	 */
	public static int safeLongToInt(long l) {
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			throw new IllegalArgumentException
			(l + " cannot be cast to int without changing its value.");
		}
		return (int) l;
	}
}
