package com.valtarel.customgribregion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.valtarel.paid.SailGribApp;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * Overlay for Custom Grib Region.
 *
 *
 */
public class CustomGribRegionOverlay extends Overlay {

    private static final String TAG = "CustomGribRegionOverlay";

    private String title;

    private boolean shown;
    private Paint paint;
    private Path regionPath;
    private GeoPoint corner1; //first corner point (one point of launched rectangle) (geo point)
    private GeoPoint corner2; //opposite point (another point of launched rectangle) (geo point)
    private GeoPoint corner3; //third corner point (geo point)
    private GeoPoint corner4; //fourth corner point (geo point)
    private Point cornerPoint1; // point1 (screen point)
    private Point cornerPoint2; // point2 (screen point)
    private Point cornerPoint3; // point3 (screen point)
    private Point cornerPoint4; //point4 (screen point)
    private Projection projection;
    private int halfMapSize;
    private int equatorY;
    private int screenWidth;
    
    private WindowManager windowManager;
    
    private Display display;
    
    private Point screenSize;
    private ArrayList<Point> points;
    private Path path;

    public CustomGribRegionOverlay(Context context, String title) {

        super(context);
        this.title = title;
        shown = false;

        // Paint object for editing colors and styles.
        this.paint = new Paint();
        this.paint.setTextAlign(Paint.Align.CENTER);

        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(5);
        this.paint.setColor(Color.rgb(0x00,0x66,0x33));
        this.paint.setAntiAlias(true);

        // Apply scaling to the paint font so that it appears sanely
        // on all screen densities.
        final float scaleFactor = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(15.5f * scaleFactor);

        regionPath = new Path();
        regionPath.setFillType(Path.FillType.EVEN_ODD);

        // Until setrectangleCoordinates is called, all corners coincide at 0,0. Every segment in
        // draw then falls under the one-pixel threshold, so nothing is drawn.
        corner1 = new GeoPoint(0.0,0.0);
        corner2 = new GeoPoint(0.0,0.0);
        corner3 = new GeoPoint(0.0,0.0);
        corner4 = new GeoPoint(0.0,0.0);
        cornerPoint1 = new Point();
        cornerPoint2 = new Point();
        cornerPoint3 = new Point();
        cornerPoint4 = new Point();

    }

    /**
     * Gets the overlay title.
     * @return the overlay title.
     */
    public String getTitle() {

        return(this.title);

    }
    /**
     * The overlay starts hidden, and draw returns early until show() is called.
     */
    public void show() {
        this.shown = true;
    }
    public boolean isShow() {
        return this.shown;
    }
    public void hide(){
        this.shown = false;
    }

    /**
     * set the 4 points of the region rectangle
     * @param c1 first point (rectangle diagonal)
     * @param c2 second point (rectangle diagnoal)
     * @param c3 (directly calculated from other points)
     * @param c4 (directly calculated from other points)
     */
    public void setrectangleCoordinates(GeoPoint c1, GeoPoint c2, GeoPoint c3, GeoPoint c4) {
        // These are the passed objects, not copies, so later in-place changes to them show on the
        // next draw. c3 must share c1's latitude and c2's longitude, and c4 the reverse, or the
        // drawn outline crosses itself.
        corner1 = c1;
        corner2 = c2;
        corner3 = c3;
        corner4 = c4;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        // The shadow pass is skipped so the outline is stroked once per frame.
        if(shadow) {
            return;
        }

        if (shown == false) {
            return;
        }
        projection = mapView.getProjection();

        // MapSize is the world width in pixels at this zoom. Half of it is the largest horizontal
        // step a segment may take before it is treated as wrapping.
        halfMapSize = TileSystem.MapSize(projection.getZoomLevel()) / 2;

        // This is the screen row of Mercator pixel y equal to the full map height. Segment ends on
        // opposite sides of it are split and shifted by one map height.
        equatorY = projection.toPixelsFromMercator(0, halfMapSize * 2, null).y;

        // screen width, used to decide on which side a line crossing the map border is split
        windowManager =
                (WindowManager) SailGribApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        screenWidth = screenSize.x;

        // points of the region geoPoint 1 & 2 are opposites

        Point p1 = new Point();
        Point ptOnMap1 = new Point();
        Point ptInReferential1;


        // points : list of points used to display the zone, ie 2 points (the 2 given points), 2 other calculated points and 1 point to close the rectangle
        points = new ArrayList<Point>(5);
        path = new Path();

        // 1) rectangle corner 1 point
        // store the point in micro-degrees, then convert it to projected pixels
        points.add(new Point(
                (int) (corner1.getLatitude() * 1E6), (int) (corner1.getLongitude() * 1E6)));
        // The Point holds latitude in x and longitude in y as micro-degrees, e.g. 45.5 becomes
        // 45500000, with the cast truncating toward zero. toProjectedPixels then overwrites the
        // same Point with projected pixels.
        ptInReferential1 = points.get(0);
        projection.toProjectedPixels(ptInReferential1.x, ptInReferential1.y, ptInReferential1);

        // 2) rectangle third corner point (corner3)
        // store the point in micro-degrees, then convert it to projected pixels
        points.add(new Point(
                (int) (corner3.getLatitude() * 1E6), (int) (corner3.getLongitude() * 1E6)));
        ptInReferential1 = points.get(1);
        projection.toProjectedPixels(ptInReferential1.x, ptInReferential1.y, ptInReferential1);
        
      // 3) rectangle opposite corner point (corner2)
        // store the point in micro-degrees, then convert it to projected pixels
        points.add(new Point(
                (int) (corner2.getLatitude() * 1E6), (int) (corner2.getLongitude() * 1E6)));
        ptInReferential1 = points.get(2);
        projection.toProjectedPixels(ptInReferential1.x, ptInReferential1.y, ptInReferential1);
        
      // 4) rectangle fourth corner point
        // store the point in micro-degrees, then convert it to projected pixels
        points.add(new Point(
                (int) (corner4.getLatitude() * 1E6), (int) (corner4.getLongitude() * 1E6)));
        ptInReferential1 = points.get(3);
        projection.toProjectedPixels(ptInReferential1.x, ptInReferential1.y, ptInReferential1);
        
      // 5) rectangle last point close the rectangle
        // store the point in micro-degrees, then convert it to projected pixels
        points.add(new Point(
                (int) (corner1.getLatitude() * 1E6), (int) (corner1.getLongitude() * 1E6)));
        ptInReferential1 = points.get(4);
        projection.toProjectedPixels(ptInReferential1.x, ptInReferential1.y, ptInReferential1);

        // 6) display the points list as normal
        Point pSavant; 
        pSavant = points.get(0);
        // p1 receives the first point in screen pixels. As pSavant it is then updated in place as
        // the previous point of each segment.
        pSavant = projection.toPixelsFromProjected(pSavant, p1);
        

        path.rewind();
        path.moveTo(pSavant.x, pSavant.y);

        for (int i = 0; i < 5; i++) {

            Point pApres = points.get(i);
            // ptOnMap1 is reused, so p2 is the same object on every pass and must be read before
            // the next call.
            Point p2 = mapView.getProjection().toPixelsFromProjected(pApres, ptOnMap1);

            // Segments whose ends lie within one pixel are skipped. This includes the first pass,
            // where i is 0 and the point equals the start.
            if (Math.abs(p2.x - pSavant.x) + Math.abs(p2.y - pSavant.y) > 1) {

                // distance along X axis is greater than map width/2 
                // or crossing the vertical map border? split the line at the map border
                if ((Math.abs(p2.x - pSavant.x) > halfMapSize)
                        || ((p2.y < equatorY) != (pSavant.y < equatorY))) {

                    // Reached when the horizontal step exceeds half the world width, so the edge
                    // goes the short way across the map border.
                    int sX = pSavant.x;
                    int sY = pSavant.y;
                    int pX = p2.x;
                    int pY = p2.y;
                    if (Math.abs(p2.x - pSavant.x) > halfMapSize) {
                        // The segment is drawn twice: from the previous point to p2 shifted one
                        // world width, then from the previous point shifted the other way to p2.
                        // Each copy runs off the screen edge, and the direction depends on whether
                        // p2 is left of the screen middle.
                        if (p2.x < screenWidth / 2) {
                            pX += halfMapSize * 2;
                                    sX -= halfMapSize * 2;
                                    } else {
                                            pX -= halfMapSize * 2;
                                            sX += halfMapSize * 2;
                                    }
                    }
                    if ((p2.y < equatorY) != (pSavant.y < equatorY)) {
                        if (p2.y < equatorY) {
                            pY += halfMapSize * 2;
                            sY -= halfMapSize * 2;
                        } else {
                            pY -= halfMapSize * 2;
                            sY += halfMapSize * 2;
                        }
                    }

                    path.lineTo(pX, pY);
                    path.moveTo(sX, sY);

                }
                path.lineTo(p2.x, p2.y);
                pSavant.x = p2.x;
                pSavant.y = p2.y;
            }
        }

        // Stroke only: the paint style is STROKE, so the rectangle is not filled.
        canvas.drawPath(path, paint);

    }

}
