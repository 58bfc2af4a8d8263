/*
 * Draws coastline outlines from an ESRI shapefile on external storage as an osmdroid map overlay.
 * setShapefile reads the draw_shoreline, satellite_view and shoreline_filename preferences and
 * turns the "_clipped.shp" name into its plain ".shp" counterpart. It then opens that file with
 * ShapeFileReader, resets the shapes list and paint, and starts a ShorelineDrawTask on this
 * overlay. The static get/set methods expose private state to that task and to ShorelinePolyline:
 * the reader, the current shape, counters, map parameters, scratch points and the shared Path.
 * draw fills the map and screen fields first; then each polyline in shapes builds into the one
 * shared Path, which is stroked and rewound before the next.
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
import android.view.Display;
import android.view.WindowManager;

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
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import unnamed.ShorelineDrawTask;
import unnamed.ShorelinePolyline;

public class ShorelineOverlay extends Overlay {
	private static final String LOG_TAG = "ShorelineOverlay";

	/**
	 * Stays null when opening the file failed, yet the draw task is still started with this
	 * overlay.
	 */
	private ShapeFileReader shapeReader;

	// objects needed to read shape data
	private AbstractShape currentShape;
	private PolygonShape currentPolygon;
	private PointData[] points;
	private Context context;

	/**
	 * Replaced by a new empty list on every successful reload. draw returns early while it is
	 * null.
	 */
	private ArrayList<ShorelinePolyline> shapes;
	private Paint paint;
	
	private boolean drawShoreline;
	private boolean satelliteView;
	private SharedPreferences mPrefs;
	/**
	 * Holds the unclipped ".shp" name of the last load and is compared on each call to skip
	 * reopening the same file.
	 */
	private String loadedPath;
	private File shapefile;
	/**
	 * Kept so closeShapeStream can release the previous file before another is opened.
	 */
	private FileInputStream shapeStream;
	
	/**
	 * The window manager and display are fetched before setShapefile, because draw later reads the
	 * screen size from display.
	 */
	public ShorelineOverlay(Context context2) {
		super(context2);
		context = context2;
		this.windowManager = (WindowManager)SailGribApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		this.display = windowManager.getDefaultDisplay();
		// Open default shoreline
		setShapefile();

	}
	
	/**
	 * Returns false without changing anything when the name is shorter than 12 characters, lacks
	 * the "_clipped.shp" suffix, or maps to the file already loaded. Otherwise it returns true,
	 * even if opening the file threw.
	 */
	public boolean setShapefile() {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		drawShoreline = mPrefs.getBoolean("draw_shoreline", false);
		satelliteView = mPrefs.getBoolean("satellite_view", false);
		decimalFormat = new DecimalFormat("########.00");

		// Open shapefile
		shapeReader = null;
		
		this.currentShape = null;
		this.currentPolygon = null;
		
		// Open shapefile
		String shapefileName = mPrefs.getString("shoreline_filename", "sailgrib/shapefile/GSHHS_l_L1_clipped.shp");
		// With drawing off, a different file name is used, so toggling the preference triggers a
		// reload. draw returns early anyway while drawShoreline is false.
		if (!drawShoreline) shapefileName = "sailgrib/shapefile/empty_clipped.shp";
		
		if (debugLogging) {
			Log.v("shoreline", "drawShoreline: "+drawShoreline);
			Log.v("shoreline", "in_shapefile: "+shapefileName);
		}
		
		// Prepare shapefile (.shp)
		if (shapefileName.length() < 12) return false;
		
		// The suffix match ignores case, so "_CLIPPED.SHP" is accepted and then cut the same way.
		if (!shapefileName.substring(shapefileName.length()-12).equalsIgnoreCase("_clipped.shp")) return false;			
		// I just want the .shp, not de .shx or .dbf file
		// Drops the 12 characters of "_clipped.shp" and appends ".shp", so "sailgrib/shapefile/GSHHS_l_L1_clipped.shp"
		// becomes "sailgrib/shapefile/GSHHS_l_L1.shp". That unclipped name is what gets compared
		// and opened.
		shapefileName = shapefileName.substring(0,shapefileName.length()-12) + ".shp";
		
		// If we already have this file loaded, do not reload it
		if (shapefileName.equals(loadedPath)) return false;
		
		// Load shapefile
		closeShapeStream();
		// The path is resolved against the external storage root, and the reader validates each
		// shape against a limit of 30000 points.
		try {
			shapefile = new File(Environment.getExternalStorageDirectory(), shapefileName);
			FileInputStream targetStream = new FileInputStream(shapefile);
			shapeStream = targetStream;
			ValidationPreferences prefs = new ValidationPreferences();
			prefs.setMaxNumberOfPointsPerShape(30000);    
			shapeReader = new ShapeFileReader(targetStream, prefs);
		} catch (IOException e) {
			// After either failure, shapeReader stays null and the stream is closed, but setup
			// continues below.
			Log.e(LOG_TAG, "IOException: " + e.getMessage(), e);
			log.error("ShorelineOverlay ShorelineOverlay IOException: " + e.getMessage());
			closeShapeStream();
		} catch (InvalidShapeFileException e) {
			Log.e(LOG_TAG, "InvalidShapeFileException: " + e.getMessage(), e);
			log.error("ShorelineOverlay ShorelineOverlay InvalidShapeFileException: " + e.getMessage());
			closeShapeStream();
		}

		// A fresh polyline and an empty list discard shapes from the previous file before the task
		// starts filling them.
		overlayPath = new ShorelinePolyline(this);
		shapes = new ArrayList<ShorelinePolyline>();
		paint = new Paint();
		paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		// White strokes on satellite imagery, dark gray otherwise. draw re-checks this every
		// frame.
		if (satelliteView) 
			paint.setColor(Color.rgb(255, 255, 255));
		else 
			paint.setColor(Color.rgb(32, 32, 32));

		(new ShorelineDrawTask(this)).execute();
		// Set even when opening failed, so a later call with the same name returns false instead
		// of retrying.
		loadedPath = shapefileName;
		
		return true;
	}

	/**
	 * Does nothing when no stream is open. A close failure is only logged, and the field is
	 * cleared either way.
	 */
	private void closeShapeStream() {
		if (shapeStream == null) return;
		try {
			shapeStream.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "IOException: " + e.getMessage(), e);
		}
		shapeStream = null;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass, a list not yet built and disabled drawing all skip rendering.
		if (shadow || shapes == null || !drawShoreline) {
			return;
		}

		// Re-reading the preference here applies a satellite-view toggle on the next frame,
		// without a reload.
		if (mPrefs.getBoolean("satellite_view", false)) 
			this.paint.setColor(Color.rgb(255,255,255));
		else 
			this.paint.setColor(Color.rgb(32,32,32));
		
		// Coastlines are not drawn below zoom level 6.
		if (mapView.getZoomLevel() < 6) return;
		final Projection pj = mapView.getProjection();

		// get view width and height
		viewWidth = mapView.getWidth();
		viewHeight = mapView.getHeight();

		// rewind path
		path.rewind();
		// get map values
		halfMapSize = TileSystem.MapSize(pj.getZoomLevel())/2;
		// Screen y of the Mercator row at full map height, that is the bottom edge of the world
		// map at this zoom.
		originY = pj.toPixelsFromMercator(0, halfMapSize*2, null).y;
		// Display.getSize fills a new Point with the screen size each frame; only its width is
		// kept.
		this.screenSize = new Point();
		display.getSize(screenSize);
		screenWidth = screenSize.x;

		try {			
			// Each polyline writes into the shared path, which is then stroked and rewound, so
			// outlines never accumulate across shapes.
			for (ShorelinePolyline route : shapes) {
				route.draw(pj);
				// drawPath to Canvas
				canvas.drawPath(path, paint);
				path.rewind();
			}
		} catch (ConcurrentModificationException e) {
			Log.e(LOG_TAG, "ConcurrentModificationException" + e);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception" + e);
		}		
		
	}

	// regions
	private int shapeIndex;
	/**
	 * One Path reused for every polyline and exposed through getOverlayPath.
	 */
	private final Path path = new Path();

	// vertexes
	private int vertexCount = 0;
	private int pointCount;
	private int shapeCount;
	private int lastWidth = 0;

	// map parameters
	private GeoPoint mapCenter;
	private int halfMapSize;
	private int originY;
	private int screenWidth;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Fixed Points handed out through the getters so they can be reused rather than allocated.
	 */
	private final Point scratchPoint = new Point();
	private final Point scratchPoint2 = new Point();

	// draw task
	private ShorelinePolyline overlayPath;

	Point screenSize;
	private WindowManager windowManager;
	private Display display;

	private Logger log = Logger.getLogger(ShorelineOverlay.class);

	//debug
	private boolean debugLogging = false;
	private DecimalFormat decimalFormat;
	


	// Static accessors for the draw task (unnamed.ShorelineDrawTask) and its polylines.
	public static ShapeFileReader getShapeReader(ShorelineOverlay overlay) {
		return overlay.shapeReader;
	}

	public static AbstractShape getCurrentShape(ShorelineOverlay overlay) {
		return overlay.currentShape;
	}

	/**
	 * The setters let code outside this class update private state that draw and setShapefile also
	 * use.
	 */
	public static void setCurrentShape(ShorelineOverlay overlay, AbstractShape value) {
		overlay.currentShape = value;
	}

	public static PolygonShape getCurrentPolygon(ShorelineOverlay overlay) {
		return overlay.currentPolygon;
	}

	public static void setCurrentPolygon(ShorelineOverlay overlay, PolygonShape value) {
		overlay.currentPolygon = value;
	}

	public static PointData[] getPoints(ShorelineOverlay overlay) {
		return overlay.points;
	}

	public static void setPoints(ShorelineOverlay overlay, PointData[] value) {
		overlay.points = value;
	}

	public static ArrayList<ShorelinePolyline> getShapes(ShorelineOverlay overlay) {
		return overlay.shapes;
	}

	/**
	 * Replaces the list that draw iterates; a null value makes draw return early.
	 */
	public static void setShapes(ShorelineOverlay overlay, ArrayList<ShorelinePolyline> value) {
		overlay.shapes = value;
	}

	/**
	 * Returns the ShorelinePolyline held in overlayPath, not the Path returned by getOverlayPath.
	 */
	public static ShorelinePolyline getCurrentPolyline(ShorelineOverlay overlay) {
		return overlay.overlayPath;
	}

	public static void setCurrentPolyline(ShorelineOverlay overlay, ShorelinePolyline value) {
		overlay.overlayPath = value;
	}

	public static int getPointCount(ShorelineOverlay overlay) {
		return overlay.pointCount;
	}

	public static void setPointCount(ShorelineOverlay overlay, int value) {
		overlay.pointCount = value;
	}

	public static int getShapeCount(ShorelineOverlay overlay) {
		return overlay.shapeCount;
	}

	public static void setShapeCount(ShorelineOverlay overlay, int value) {
		overlay.shapeCount = value;
	}

	public static int getVertexCount(ShorelineOverlay overlay) {
		return overlay.vertexCount;
	}

	public static void setVertexCount(ShorelineOverlay overlay, int value) {
		overlay.vertexCount = value;
	}

	public static int getLastWidth(ShorelineOverlay overlay) {
		return overlay.lastWidth;
	}

	public static void setLastWidth(ShorelineOverlay overlay, int value) {
		overlay.lastWidth = value;
	}

	public static GeoPoint getMapCenter(ShorelineOverlay overlay) {
		return overlay.mapCenter;
	}

	public static void setMapCenter(ShorelineOverlay overlay, GeoPoint value) {
		overlay.mapCenter = value;
	}

	public static int getShapeIndex(ShorelineOverlay overlay) {
		return overlay.shapeIndex;
	}

	public static void setShapeIndex(ShorelineOverlay overlay, int value) {
		overlay.shapeIndex = value;
	}

	public static int getHalfMapSize(ShorelineOverlay overlay) {
		return overlay.halfMapSize;
	}

	public static int getOriginY(ShorelineOverlay overlay) {
		return overlay.originY;
	}

	public static int getScreenWidth(ShorelineOverlay overlay) {
		return overlay.screenWidth;
	}

	public static int getViewWidth(ShorelineOverlay overlay) {
		return overlay.viewWidth;
	}

	public static int getViewHeight(ShorelineOverlay overlay) {
		return overlay.viewHeight;
	}

	public static Point getScratchPoint(ShorelineOverlay overlay) {
		return overlay.scratchPoint;
	}

	public static Point getScratchPoint2(ShorelineOverlay overlay) {
		return overlay.scratchPoint2;
	}

	public static DecimalFormat getDecimalFormat(ShorelineOverlay overlay) {
		return overlay.decimalFormat;
	}

	public static Logger getLog(ShorelineOverlay overlay) {
		return overlay.log;
	}

	/**
	 * Returns the shared Path field named path, which draw strokes after each polyline's draw.
	 */
	public static Path getOverlayPath(ShorelineOverlay overlay) {
		return overlay.path;
	}

	/**
	 * Plain increments with no synchronization, like the setters.
	 */
	public static void incrementPointCount(ShorelineOverlay overlay) {
		overlay.pointCount++;
	}

	public static void incrementShapeCount(ShorelineOverlay overlay) {
		overlay.shapeCount++;
	}

	public static boolean isDebugLogging(ShorelineOverlay overlay) {
		return overlay.debugLogging;
	}

	public static String getLogTag() {
		return LOG_TAG;
	}
}
