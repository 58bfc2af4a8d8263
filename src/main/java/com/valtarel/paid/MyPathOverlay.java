/*
 * Draws a recorded track as a single polyline on the map. Points are stored in geographic form,
 * with latitude E6 in x and longitude E6 in y. Background tasks load and prune the stored points,
 * and they use the static accessors to change the lists, the index and the recording flag. On each
 * draw the points are projected to screen pixels. Points less than two pixels from the last drawn
 * point are skipped. A segment that jumps more than half the map width, or crosses the
 * mercatorCenterY row, is drawn as two pieces. Preferences control visibility, stroke width and
 * whether the track is cut short.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import unnamed.DeleteOldTrackPointsTask;
import unnamed.LoadTrackPointsTask;

public class MyPathOverlay extends Overlay {

    private static final String TAG = MyPathOverlay.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    public static MapView getMapView(MyPathOverlay overlay) {
        return overlay.mapView;
    }

    public static ArrayList<Point> getPoints(MyPathOverlay overlay) {
        return overlay.points;
    }

    public static void setPoints(MyPathOverlay overlay, ArrayList<Point> points) {
        overlay.points = points;
    }

    public static ArrayList<Point> getTempPoints(MyPathOverlay overlay) {
        return overlay.tempPoints;
    }

    public static void setTempPoints(MyPathOverlay overlay, ArrayList<Point> tempPoints) {
        overlay.tempPoints = tempPoints;
    }

    public static void setPointIndex(MyPathOverlay overlay, int pointIndex) {
        overlay.pointIndex = pointIndex;
    }

    public static void setRecording(MyPathOverlay overlay, boolean recording) {
        overlay.recording = recording;
    }

	/**
	 * These are not pixels: x holds latE6 and y holds lonE6, as addPoint stores them.
	 */
	private ArrayList<Point> points;
	private ArrayList<Point> tempPoints;
	private int pointIndex; 
	/**
	 * While recording is false, addPoint drops new points; addTempPoint is not affected.
	 */
	private boolean recording=true;
	private MapView mapView;
    private int halfMapSize;
    private int mercatorCenterY;
    protected Paint mPaint = new Paint();
	private Path path = new Path();
	private final Point pointBuffer1 = new Point();
	private final Point pointBuffer2 = new Point();
	private final Rect rectBuffer = new Rect();
    private boolean enabled = true;
    private WindowManager windowManager;
    private Display display;
    private Point screenSize;
    private int screenWidth;
    private SharedPreferences preferences;
    private Projection projection;
    private ArrayList<Point> screenPoints;

    public MyPathOverlay(int color) {
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
        preferences = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		// The stored width is clamped to at least 1, so a preference of 0 still draws a 1-pixel
		// line. The default is 5.
		mPaint.setStrokeWidth(Math.max(1, preferences.getInt("track_width", 5)));
        // clearPath creates the lists here, so addPoint can be called right after construction.
        clearPath();
	}

    public MyPathOverlay(int color, Context context) {
        this(color);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    public boolean getEnabled() {
        return enabled;
    }
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public Paint getPaint() {
        return mPaint;
    }
    public void setPaint(Paint pPaint) {
       // A null paint is rejected because draw always strokes the path with mPaint.
       if (pPaint == null)
            throw new IllegalArgumentException("pPaint argument cannot be null");
        this.mPaint = pPaint;
    }
	
	public void clearPath() {
		points = new ArrayList<Point>();
		tempPoints = new ArrayList<Point>();
		pointIndex=0;
	}
	
	public void addPoint(GeoPoint gp){
		addPoint(gp.getLatitudeE6(), gp.getLongitudeE6());
	}
	
	public void addPoint(int latE6, int lonE6){
		if (recording){
		points.add(new Point(latE6, lonE6));
		}
	}
	
	public void addTempPoint(int latE6, int lonE6){
		tempPoints.add(new Point(latE6, lonE6));
	}

	public int getNumberOfPoints(){
		return points.size();
	}

    /**
     * The map view is kept so that the load task can reach it through getMapView. In NMEA log
     * reader mode nothing is loaded.
     */
    public void loadTrack (MapView mapView, int n_days_to_load){
        this.mapView = mapView;
        if(!preferences.getBoolean("nmea_log_reader_mode", false)) {
            new LoadTrackPointsTask(this).execute(n_days_to_load);
        }
    }

	public void removeOldPointsFormTrack(){
		int n_days;
		// The retention period is stored as a string preference; a non-numeric value makes
		// parseInt throw NumberFormatException.
		n_days=Integer.parseInt(preferences.getString("keep_track_days", "30"));
        new DeleteOldTrackPointsTask(this).execute(n_days);

	}

    @Override
    public void draw(android.graphics.Canvas c, MapView mapView, boolean shadow) {
        // Do not add paths on the shadow layer.
        if(!preferences.getBoolean("display_track", true))
            return;
        if (shadow) {
            return;
        }

        if (points == null) {
            return;
        }
        // At least two points are needed for a line, which also ensures screenPoints.get(0) exists
        // further down.
        if (points.size() < 2)
            return;

        projection = mapView.getProjection();
        // MapSize is the world's width in pixels at the current zoom. With 256-pixel tiles at zoom
        // 2 that is 1024, giving a halfMapSize of 512.
        halfMapSize = TileSystem.MapSize(projection.getZoomLevel()) / 2;
        // This is the screen y of the mercator pixel row at full map height. Its value is the
        // threshold that decides when a segment counts as crossing vertically.
        Point pCenterPointProjected = projection.toPixelsFromMercator(0, halfMapSize*2,null);
        mercatorCenterY=pCenterPointProjected.y;

        //getting the windowmanager
        windowManager = (WindowManager) SailGribApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        screenWidth=screenSize.x;

        Point projectedPoint0 = new Point();
        Point projectedPoint1 = new Point();

        int poinIndextemp = points.size();

        //reset screen points
        screenPoints = new ArrayList<>();
        path = new Path();

        // a short track only keeps the last 3600 points
        boolean displayShortTrack = preferences.getBoolean("track_short_tales", false);
        int startIndex;
        if(!displayShortTrack){
            startIndex=0;
        }else{
            // With the short-track option, only the newest 3600 points are drawn; for example,
            // 5000 stored points give a startIndex of 1400.
            startIndex=Math.max(0,poinIndextemp-3600);
        }

        //Calculate  pixel position of each point then store them
        for(int idx=startIndex;idx<poinIndextemp;idx++){
            // A copy is projected because toProjectedPixels writes into its Point argument, which
            // would otherwise overwrite the stored latE6 and lonE6.
            Point newPoint = new Point(points.get(idx).x, points.get(idx).y);
            screenPoints.add(newPoint);
            projection.toProjectedPixels(newPoint.x, newPoint.y, newPoint);
        }

        //start track drawing
        Point screenPoint0 = projection.toPixelsFromProjected(screenPoints.get(0), projectedPoint0);

        path.rewind();

        path.moveTo(screenPoint0.x, screenPoint0.y);

        //add lines
        for(int currentIndex=1;currentIndex<screenPoints.size();currentIndex++){

            Point screenPoint1 = mapView.getProjection().toPixelsFromProjected(screenPoints.get(currentIndex),projectedPoint1);

            // Segments with a Manhattan length of 1 pixel or less are skipped without moving
            // screenPoint0. For example, going from (10,10) to (11,10) adds nothing, and the next
            // point is measured from (10,10) again.
            if((Math.abs(screenPoint1.x-screenPoint0.x)+Math.abs(screenPoint1.y-screenPoint0.y))>1)
            {

                if(!((Math.abs(screenPoint1.x-screenPoint0.x)>halfMapSize) || (((screenPoint1.y>=mercatorCenterY)?true:false)!=((screenPoint0.y>=mercatorCenterY)?true:false)))) {
                    // here we know that the line between the two points does not wrap the date line or poles
                    path.lineTo(screenPoint1.x,screenPoint1.y);
                } else{
                    int screenpoint1xTemp = screenPoint1.x;
                    int screenpoint1yTemp = screenPoint1.y;
                    int screenpoint0xTemp = screenPoint0.x;
                    int screenpoint0yTemp = screenPoint0.y;

                    // The x values are moved by a whole map width. For example, with halfMapSize
                    // 512, a screen width of 1080, p0.x = 1000 and p1.x = 100, the gap of 900 is
                    // more than 512. Since 100 is less than 540, p1 becomes 1124 and p0 becomes
                    // -24.
                    if (Math.abs(screenpoint1xTemp - screenpoint0xTemp) > halfMapSize) {
                        if (screenpoint1xTemp < screenWidth / 2) {
                            screenpoint1xTemp += halfMapSize * 2;
                            screenpoint0xTemp -= halfMapSize * 2;
                        } else {
                            screenpoint1xTemp -= halfMapSize * 2;
                            screenpoint0xTemp += halfMapSize * 2;
                        }

                    }
                    // Vertically, the points are moved by a whole map height in opposite
                    // directions, depending on which side of mercatorCenterY p1 lies.
                    if (((screenPoint1.y >= mercatorCenterY) ? true : false) != ((screenPoint0.y >= mercatorCenterY) ? true : false)) {
                        if (screenpoint1yTemp >= mercatorCenterY) {
                            screenpoint1yTemp -= halfMapSize * 2;
                            screenpoint0yTemp += halfMapSize * 2;

                        } else {
                            screenpoint1yTemp += halfMapSize * 2;
                            screenpoint0yTemp -= halfMapSize * 2;
                        }
                    }

                    // The segment is drawn as two pieces. One runs from the real p0 to the moved
                    // p1 past the edge, and the other from the moved p0 back to the real p1, so no
                    // line is drawn across the whole map.
                    path.lineTo(screenpoint1xTemp, screenpoint1yTemp);
                    //Assing the point 1 to point 0, this line will the be drawn from the out of the screen area to the point id 0
                    path.moveTo(screenpoint0xTemp, screenpoint0yTemp);
                    path.lineTo(screenPoint1.x,screenPoint1.y);
                }

                //assign point 1 coordinates to point 0 coordinates
                screenPoint0.x=screenPoint1.x;
                screenPoint0.y=screenPoint1.y;
            }
        }

		// adjust line size
        mPaint.setStrokeWidth(Math.max(1, preferences.getInt("track_width", 5)));
        c.drawPath(path, mPaint);
	}


}
