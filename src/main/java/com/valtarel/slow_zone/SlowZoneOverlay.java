/*
 * Draws slow zones on an osmdroid map as filled or outlined polygons, each labelled with its
 * efficiency as a percentage. setSlowZone, called from the constructor, turns every polygon of
 * every zone into a SlowZonePath and adds a matching efficiencyPercent entry, so the two lists
 * share indexes. draw walks those paths each frame, painting the shared path field with a paint
 * set up once from user preferences, then writing the label at each path's center. Each
 * SlowZonePath is built with this overlay, and per-frame projection values are kept in fields with
 * getters.
 */
package com.valtarel.slow_zone;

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

import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import unnamed.SlowZonePath;
import unnamed.SlowZonePolygon;

/** A polygon overlay on a map. */
public class SlowZoneOverlay extends Overlay {
	
	private static final String TAG = SlowZoneOverlay.class.getSimpleName();

	
	protected SlowZone slowZone;
	protected ArrayList<SlowZone> slowZones;

	private Context context;
	private int counter = 0;
	private int pointCount = 0;
	List<GeoPoint> points;
	private GeoPoint point;
	/**
	 * One entry per polygon, in the order setSlowZone visits zones and polygons; efficiencyPercent
	 * holds the label for the same index.
	 */
	private ArrayList<SlowZonePath> drawers;		
	private SlowZonePath zoneDrawer;
	private Paint linePaint;
	private Paint textPaint;
	
	private double sumLatitude;
	private double sumLongitude;
	private int centerLatE6;
	private int centerLonE6;
	private ArrayList<Integer> efficiencyPercent = new ArrayList<Integer>();
	private Display display;
	private Point displaySize;
	/**
	 * A single Path reused for every zone; draw rewinds it before and after each zone so outlines
	 * never pile up.
	 */
	private final Path path = new Path();
	private final Point pixelPointA = new Point();
	private final Point pixelPointB = new Point();
	private int halfMapSize;
	private int mercatorY;
	private int screenWidth;
	private WindowManager windowManager;

	protected boolean debug = false;
	/**
	 * @return the pixelPointA
	 */
	public Point getPixelPointA() {
		return pixelPointA;
	}

	/**
	 * @return the path
	 */
	public Path getPath() {
		return path;
	}

	/**
	 * @return the pixelPointB
	 */
	public Point getPixelPointB() {
		return pixelPointB;
	}

	/**
	 * @return the halfMapSize
	 */
	public int getHalfMapSize() {
		return halfMapSize;
	}

	/**
	 * @return the mercatorY
	 */
	public int getMercatorY() {
		return mercatorY;
	}

	/**
	 * @return the screenWidth
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	public SlowZoneOverlay(Context context, ArrayList<SlowZone> slowZones) 
	{
		super(context);

		this.context = context;
		this.slowZones = slowZones;

		//read user preferences
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		// Turns the 0 to 100 preference into a 0 to 255 alpha: the default 50 gives 50 × 2.55 =
		// 127.5, rounded to 128; negative values clamp to 0 and anything above 100 caps at 255.
		int transparency = Math.min(255, safeLongToInt(Math.round((double)(Math.max(0, sharedPreferences.getInt("slowzones_transparency",50))) * 2.55)));
		boolean contourOnly = sharedPreferences.getBoolean("slowzones_contour_only", false);
		this.linePaint = new Paint();
		this.linePaint.setAntiAlias(true);
		this.linePaint.setColor(Color.rgb(255, 165, 0));
		this.linePaint.setAlpha(transparency);
		this.linePaint.setStrokeWidth(4.0f);
		//fill or contour
		if(contourOnly){
			this.linePaint.setStyle(Paint.Style.STROKE);
			this.linePaint.setAlpha(255);
		}
		else{
			this.linePaint.setStyle(Paint.Style.FILL);
			this.linePaint.setAlpha(transparency);
		}
		this.textPaint = new Paint();
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setStrokeWidth(2.0f);
		this.textPaint.setColor(Color.rgb(255, 0, 0));
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextSize(15.5f * this.context.getResources().getDisplayMetrics().density);

		
		this.zoneDrawer = new SlowZonePath(this);		
		this.drawers = new ArrayList<SlowZonePath>();

		setSlowZone(slowZones);
	}
	
	/**
	 * This create all segments path.
	 * @param slowZones
	 * @return false if slowZones is null, true otherwise.
	 */
	public boolean setSlowZone(ArrayList<SlowZone> slowZones)
	{
		// Both lists are replaced before the null check, so a null argument leaves the overlay
		// with nothing to draw.
		this.drawers = new ArrayList<SlowZonePath>();
		this.efficiencyPercent = new ArrayList<Integer>();

		if( slowZones == null )
			return false;

		try{
		for(int i=0; i<slowZones.size(); i++) {
			slowZone = slowZones.get(i);
			if(slowZone != null){

				for(int j=0; j<slowZone.getNumberOfPolygons(); j++) {

					SlowZonePolygon polygon = slowZone.getPolygons().get(j);

					this.pointCount = polygon.getPoints().size();
					this.points = new ArrayList<GeoPoint>(this.pointCount);
					this.zoneDrawer = new SlowZonePath(this);
					
					sumLatitude = 0;
					sumLongitude = 0;
					// the last point closes the ring and is skipped
					for(int k=0; k<pointCount-1; k++) {
						
						// Coordinates become integer microdegrees for GeoPoint, truncated toward
						// zero: latitude 48.3901234 gives 48390123.
						int ptA_latE6 = (int) (polygon.getPoints().get(k).getLatitude() * 1000000);
						int ptA_lonE6 = (int) (polygon.getPoints().get(k).getLongitude()*1000000);
						this.point = new GeoPoint(ptA_latE6, ptA_lonE6);
						this.points.add(this.point);
						if(this.pointCount >1){
							// Dividing each term by pointCount - 1 makes the sums end as the mean
							// of the distinct vertices: a closed ring with latitudes 10, 10, 12,
							// 12, 10 adds four quarters to get 11.
							sumLatitude += polygon.getPoints().get(k).getLatitude()/(this.pointCount -1);
							sumLongitude += polygon.getPoints().get(k).getLongitude()/(this.pointCount -1);
						}
					} 
					this.zoneDrawer.setPoints(this.points);
					this.drawers.add(zoneDrawer);
					//create average center and efficency and percent if any
					this.centerLatE6 = (int) (sumLatitude * 1E6);
					this.centerLonE6 = (int) (sumLongitude * 1E6);
					// Stored as a whole percent, truncated: 0.857 gives 85. One entry per polygon,
					// so a zone of three polygons adds three equal entries.
					this.efficiencyPercent.add((int) (slowZone.getPolarEfficiency() * 100));
				}
				
			}
			else{
				// Null zones are removed from the caller's own list; stepping i back re-examines
				// the slot the next zone just moved into, so [A, null, B] still reaches B.
				slowZones.remove(i);
				i--;
			}
			
		}
		}
		catch(ArrayIndexOutOfBoundsException ex){
			Log.e(TAG,"ArrayIndexOutOfBoundsException: " + ex.getMessage(), ex);
		}
		return true;
	}

	/**
	 * This draw this overlay.
	 * @param canvas A 'raw' canvas
	 * @param mapView A mapView to which the overlay is drawn
	 * @param shadow If false, draw the symbols
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) 
	{

		if (!shadow && this.drawers!=null) {
			final Projection projection = mapView.getProjection();
			this.path.rewind();

			// Half the world's pixel size at this zoom and the screen y of the world map's bottom
			// edge are refreshed every frame for the getters.
			this.halfMapSize = TileSystem.MapSize(projection.getZoomLevel()) / 2;
			this.mercatorY = projection.toPixelsFromMercator(0, 2 * halfMapSize, null).y;
			
			//get screen size
			windowManager = (WindowManager) SailGribApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
			display = windowManager.getDefaultDisplay();
			displaySize = new Point();
			display.getSize(displaySize);
			this.screenWidth = displaySize.x;

			try{
			for (SlowZonePath path_element : this.drawers) {
		        path_element.draw(projection);
		        // The canvas paints only this overlay's shared path, which each SlowZonePath can
		        // reach through getPath since it was built with this overlay.
		        canvas.drawPath(this.path, this.linePaint);

		        // draw percent text in the middle of the zone
				if(path_element.getGeoPoints().size()>0 && projection.getZoomLevel() > 5 ){
				
					//center point for text drawing
					Point centerMapProjected = new Point(path_element.getCenterLatitude(),path_element.getCenterLongitude());
					//convert pixel to screen coordinates
					projection.toProjectedPixels(centerMapProjected.x, centerMapProjected.y, centerMapProjected);
					// The label sits at the path's center converted to screen pixels, and is drawn
					// only above zoom 5 for paths that have points.
					Point screenPoint = projection.toPixelsFromProjected(centerMapProjected, this.pixelPointA);
					// indexOf relies on drawers and efficiencyPercent sharing indexes to pick this
					// path's percentage.
					canvas.drawText(String.valueOf(this.efficiencyPercent.get(this.drawers.indexOf(path_element)))+"%", screenPoint.x, screenPoint.y, this.textPaint);
			        
				}
		        this.path.rewind();
			} 
			}
			catch(ConcurrentModificationException ex){
				// A list changed mid-draw ends this frame's loop early; the remaining zones wait
				// for the next draw.
				Log.e(TAG,"ConcurrentModificationException"+ex);
			}
			catch(Exception ex){
				Log.e(TAG,"Exception"+ex);
			}

		}
		
	}

	/**
	 * Narrows a long to int, throwing IllegalArgumentException instead of letting the cast wrap
	 * when the value lies outside the int range.
	 */
	public static int safeLongToInt(long l) {
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			throw new IllegalArgumentException
			(l + " cannot be cast to int without changing its value.");
		}
		return (int) l;
	}
}
