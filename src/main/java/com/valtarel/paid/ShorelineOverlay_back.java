/*
 * Draws shoreline outlines over an osmdroid map from an ESRI shapefile on external storage.
 * setShapefile reads the preferences and turns a "_clipped.shp" name into its unclipped sibling.
 * It then opens that file with a ShapeFileReader, resets the polyline list and paint, and starts a
 * ShorelineDrawTaskBack that is handed this overlay. The task and its polylines reach the reader,
 * the shape and point cursors, the polyline list and the shared Path only through the static
 * accessors at the bottom, so that state is shared with draw. On each pass draw calls every
 * polyline's draw with the map projection, then strokes the shared Path and rewinds it.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.apache.log4j.Logger;
import org.nocrala.tools.gis.data.esri.shapefile.ShapeFileReader;
import org.nocrala.tools.gis.data.esri.shapefile.ValidationPreferences;
import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonShape;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import unnamed.ShorelineDrawTaskBack;
import unnamed.ShorelinePolylineBack;

public class ShorelineOverlay_back extends Overlay{
	private static final String TAG = ShorelineOverlay_back.class.getSimpleName();
	
	

	/** Stroke paint. */
	private Paint strokePaint;
	
	/**
	 * Kept after loading so that draw can read "satellite_view" again on every frame.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Read only in setShapefile; when it is false, draw returns at once and the empty shapefile
	 * name is loaded instead.
	 */
	private boolean shorelineEnabled;
	private boolean satelliteView;
	
	private Context context;
	private File shapefile;
	private ShapeFileReader shapeReader;
	/**
	 * Holds the stream of the last opened file so that the next load can close it before opening
	 * another.
	 */
	private FileInputStream shapeStream;
	private AbstractShape currentShape;
    private PolygonShape currentPolygon;
    private PointData[] currentPoints;
    /**
     * Replaced with a new empty list on each load that gets past the name checks; draw iterates it
     * without locking.
     */
    private ArrayList<ShorelinePolylineBack> paths;
    private ShorelinePolylineBack currentPath;
	private DecimalFormat format;
	/**
	 * This cursor and the two below it are never changed here directly, only through the static
	 * setters and incrementers used by the task.
	 */
	private int partIndex;
    private int shapesLoaded;
    private int pointIndex;
    private GeoPoint geoPoint;
    /**
     * Unclipped name of the last load. It is set even when opening the file failed, so a later
     * call with the same name returns false and does not retry.
     */
    private String loadedShapefileName;
	/**
	 * Refreshed on every draw pass and read back through getViewWidth and getViewHeight.
	 */
	private int viewWidth;
	private int viewHeight;
	   
    /**
     * These screen points and the Path are reused objects handed out by their getters; draw
     * strokes and rewinds the same Path.
     */
    private final Point screenPointA = new Point();
	private final Path path = new Path();
    private final Point screenPointB = new Point();
  
    private Logger logger = Logger.getLogger(ShorelineOverlay_back.class);	
   
    /**
     * Gates the verbose logs in setShapefile and is also exposed through isDebug.
     */
    private boolean debug = false;
    /**
     * Read and written only through getPathTotal, setPathTotal, getDrawnCount and setDrawnCount.
     */
    private int pathTotal = 0;
    private int drawnCount = 0;
    
    
	/**
	 * Starts loading right away; the boolean result of setShapefile is dropped here.
	 */
	public ShorelineOverlay_back(Context context) {
		super(context);	
		this.context = context;
		setShapefile();
		
	}	
	
	
	/**
	 * Returns false if the name does not end in "_clipped.shp" or if it maps to the file already
	 * loaded. Otherwise it returns true, even when opening or parsing failed and shapeReader
	 * stayed null.
	 */
	public boolean setShapefile(){
		preferences = PreferenceManager.getDefaultSharedPreferences(context);	

		shorelineEnabled = preferences.getBoolean("draw_shoreline", true);
		satelliteView = preferences.getBoolean("satellite_view", false);		

		format = new DecimalFormat("########.00");
		
		// Cleared before opening, so a failed open leaves the task with a null reader and no stale
		// shape.
		shapeReader = null;
		currentShape = null;
		currentPolygon = null;			

		
		// Get the Shapefiles filename from the preferences 
		String in_shapefile = preferences.getString("shoreline_filename", "sailgrib/shapefile/GSHHS_l_L1_clipped.shp");
		if (!shorelineEnabled) {
			in_shapefile = "sailgrib/shapefile/empty_clipped.shp";
		}
		if (debug) Log.v("shoreline", "drawShoreline: " + shorelineEnabled );
		if (debug) Log.v("shoreline", "in_shapefile: " + in_shapefile );

		
		// Only accept the clipped Shapefiles
		if (in_shapefile.length() <12) {
			return false; 
		}
		if (!in_shapefile.substring(in_shapefile.length() - 12).equalsIgnoreCase("_clipped.shp")) {
			return false; 
		}
		
		// Remove the _clipped.shp suffix to load the original shapefile
		// Drops the 12-character "_clipped.shp" suffix and appends ".shp". For example,
		// "sailgrib/shapefile/GSHHS_l_L1_clipped.shp" becomes "sailgrib/shapefile/GSHHS_l_L1.shp".
		// The already-loaded check that follows uses this unclipped name.
		String shapeFileBase = in_shapefile.substring(0,in_shapefile.length()-12);
		in_shapefile = shapeFileBase + ".shp";
		
		
		// Don't reload the same shapefile
		if (in_shapefile.equals(loadedShapefileName)) return false;
		
		// Runs only after the same-name check, so asking for the already loaded file leaves its
		// stream open and untouched.
		closeQuietly(shapeStream);
		FileInputStream shpis = null;
		try {
			// The name is resolved relative to the external storage root, not the app directory.
			shapefile= new File(Environment.getExternalStorageDirectory(), in_shapefile);
			shpis = new FileInputStream(shapefile);
			shapeStream = shpis;
	    	
			// Allow up to 30,000 points per shape
			ValidationPreferences prefs = new ValidationPreferences();
			// The limit goes to the reader's validation, so shapes with more points are handled by
			// the library's own checks.
			prefs.setMaxNumberOfPointsPerShape(30000);
			shapeReader = new ShapeFileReader(shpis, prefs );
			
		} catch (IOException e) {
      			Log.e(TAG, "IOException: " + e.getMessage(), e);
			logger.error("ShorelineOverlay ShorelineOverlay IOException: " + e.getMessage());
			closeQuietly(shpis);
			
		}catch (InvalidShapeFileException e) {
			Log.e(TAG, "InvalidShapeFileException: " + e.getMessage(), e);
			logger.error("ShorelineOverlay ShorelineOverlay InvalidShapeFileException: " + e.getMessage());
			closeQuietly(shpis);
		}

		
		// Initialize path
        currentPath = new ShorelinePolylineBack(this);
        
        // Array for storing paths 
        paths = new ArrayList<ShorelinePolylineBack>();
        
		// Set paint style
		strokePaint = new Paint();
		strokePaint.getStyle();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setAntiAlias(true);
		
		// The colour is set here and again on every draw pass: white over satellite imagery, dark
		// grey otherwise.
		if (satelliteView){
			strokePaint.setColor(Color.rgb(255, 255, 255));
		}else{
			strokePaint.setColor(Color.rgb(32, 32, 32));			
		}
	
		// Keep this after the reader, list and paint are assigned, because the task reads them
		// through the accessors once it runs.
		ShorelineDrawTaskBack shorelineDrawTask = new ShorelineDrawTaskBack(this);
		shorelineDrawTask.execute(); // start the background task

		loadedShapefileName = in_shapefile;	
		return true;
	}
	

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if(shadow){
            // Ignore "shadow" draw pass
            return;
        }
        // The list is null only before the first load gets past the name checks.
        if( (paths==null) || (!shorelineEnabled) ) return;
        

		// Reading the preference on each frame lets the satellite setting change the colour
		// without reloading the file.
		if (preferences.getBoolean("satellite_view", false)){
			strokePaint.setColor(Color.rgb(255, 255, 255));
		}else{
			strokePaint.setColor(Color.rgb(32, 32, 32));			
		}

        // Nothing is drawn below zoom level 3.
        if (mapView.getZoomLevel()<3) return;
        
        // Use the mapview's projection
        Projection pj = mapView.getProjection();
        
        // Saved for the polylines and the task, which read the size through the static getters.
        viewWidth = mapView.getWidth(); 
        viewHeight = mapView.getHeight();
               
        // Clears anything left in the shared Path so that the first polyline starts from an empty
        // path.
        path.rewind();     

		try {
	        // If the list is changed while this loop runs, the iterator throws
	        // ConcurrentModificationException; it is caught below and the rest of the frame is
	        // skipped.
	        for(final ShorelinePolylineBack shorelinePath : paths){
				shorelinePath.draw(pj);
				canvas.drawPath(path, strokePaint);
				// Rewinding after each stroke keeps one polyline's segments from being drawn again
				// with the next one.
				path.rewind();
	        }
		}
		catch( ConcurrentModificationException e ) {
			Log.e("Shoreline Overlay", "ConcurrentModificationException" +e);
		}
		catch (Exception e) {
			// Any other failure is only logged, so one bad polyline ends the frame instead of
			// crashing the map.
			Log.e("Shoreline Overlay", "Exception" +e);
		}
		
	}

	// Static accessors for the draw task (unnamed.ShorelineDrawTaskBack) and its polylines.
	public static ShapeFileReader getShapeReader(ShorelineOverlay_back overlay) {
		return overlay.shapeReader;
	}

	public static AbstractShape getCurrentShape(ShorelineOverlay_back overlay) {
		return overlay.currentShape;
	}

	public static void setCurrentShape(ShorelineOverlay_back overlay, AbstractShape value) {
		overlay.currentShape = value;
	}

	public static PolygonShape getCurrentPolygon(ShorelineOverlay_back overlay) {
		return overlay.currentPolygon;
	}

	public static void setCurrentPolygon(ShorelineOverlay_back overlay, PolygonShape value) {
		overlay.currentPolygon = value;
	}

	public static PointData[] getCurrentPoints(ShorelineOverlay_back overlay) {
		return overlay.currentPoints;
	}

	public static void setCurrentPoints(ShorelineOverlay_back overlay, PointData[] value) {
		overlay.currentPoints = value;
	}

	public static ArrayList<ShorelinePolylineBack> getPaths(ShorelineOverlay_back overlay) {
		return overlay.paths;
	}

	public static void setPaths(ShorelineOverlay_back overlay, ArrayList<ShorelinePolylineBack> value) {
		overlay.paths = value;
	}

	public static ShorelinePolylineBack getCurrentPath(ShorelineOverlay_back overlay) {
		return overlay.currentPath;
	}

	public static void setCurrentPath(ShorelineOverlay_back overlay, ShorelinePolylineBack value) {
		overlay.currentPath = value;
	}

	public static DecimalFormat getFormat(ShorelineOverlay_back overlay) {
		return overlay.format;
	}

	public static int getPartIndex(ShorelineOverlay_back overlay) {
		return overlay.partIndex;
	}

	public static void setPartIndex(ShorelineOverlay_back overlay, int value) {
		overlay.partIndex = value;
	}

	public static int getShapesLoaded(ShorelineOverlay_back overlay) {
		return overlay.shapesLoaded;
	}

	public static void setShapesLoaded(ShorelineOverlay_back overlay, int value) {
		overlay.shapesLoaded = value;
	}

	public static int getPointIndex(ShorelineOverlay_back overlay) {
		return overlay.pointIndex;
	}

	public static void setPointIndex(ShorelineOverlay_back overlay, int value) {
		overlay.pointIndex = value;
	}

	public static GeoPoint getGeoPoint(ShorelineOverlay_back overlay) {
		return overlay.geoPoint;
	}

	public static void setGeoPoint(ShorelineOverlay_back overlay, GeoPoint value) {
		overlay.geoPoint = value;
	}

	public static int getViewWidth(ShorelineOverlay_back overlay) {
		return overlay.viewWidth;
	}

	public static int getViewHeight(ShorelineOverlay_back overlay) {
		return overlay.viewHeight;
	}

	/**
	 * These getters return the overlay's own objects, so any change a caller makes shows up in
	 * draw.
	 */
	public static Point getScreenPointA(ShorelineOverlay_back overlay) {
		return overlay.screenPointA;
	}

	public static Point getScreenPointB(ShorelineOverlay_back overlay) {
		return overlay.screenPointB;
	}

	public static Path getPath(ShorelineOverlay_back overlay) {
		return overlay.path;
	}

	public static Logger getLogger(ShorelineOverlay_back overlay) {
		return overlay.logger;
	}

	public static int getPathTotal(ShorelineOverlay_back overlay) {
		return overlay.pathTotal;
	}

	public static void setPathTotal(ShorelineOverlay_back overlay, int value) {
		overlay.pathTotal = value;
	}

	public static int getDrawnCount(ShorelineOverlay_back overlay) {
		return overlay.drawnCount;
	}

	public static void setDrawnCount(ShorelineOverlay_back overlay, int value) {
		overlay.drawnCount = value;
	}

	public static void incrementPointIndex(ShorelineOverlay_back overlay) {
		overlay.pointIndex++;
	}

	public static void incrementShapesLoaded(ShorelineOverlay_back overlay) {
		overlay.shapesLoaded++;
	}

	public static boolean isDebug(ShorelineOverlay_back overlay) {
		return overlay.debug;
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * Accepts null so that callers can pass a stream that was never opened; a failure to close is
	 * logged and swallowed.
	 */
	private static void closeQuietly(FileInputStream is) {
		if (is == null) return;
		try {
			is.close();
		} catch (IOException e) {
			Log.e(TAG, "IOException: " + e.getMessage(), e);
		}
	}
}
