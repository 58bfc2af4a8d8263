package com.valtarel.weather_routing.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.SailGribApp;
import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingPoint;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * Draws the selected isochrone as one red Path. The path is split where a segment wraps across the
 * world edge horizontally or vertically, and an optional closing line follows as in
 * IsochroneOverlay.
 */
public class IsochronePivotOverlay extends Overlay {


    private static final String TAG = "IsochronePivotOverlay" ;
    private final Paint paint;
    private Projection projection;
    private Isochrone isochrone;
    private int bearingSectorAngle;

    private GeoPoint startGeoPoint;
    private GeoPoint endGeoPoint;
    private Point startPixel;
    private Point endPixel;
    private RoutingPoint prevPoint;

    private ArrayList<Point> projectedPoints;
    private boolean projectedReady=false;
    private WindowManager windowManager;
    private Display display;
    private Point screenSize;
    private int screenWidth;
    private RoutingPoint nextPoint;
    private Path path;
    private int halfMapSize_px;
    private int mercatorCenterY;
    private boolean ready;

    //The class receives isochrone, from which it will draw lines to connect these isochrone points.
    public IsochronePivotOverlay(Context context, Isochrone isochrone) {

        super(context);
        int lineColor;


        this.isochrone = isochrone;

        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        lineColor = Color.rgb(0xFF,0,0);
        paint.setColor(lineColor);
        paint.setAntiAlias(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The stored angle is used as it stands; auto_parameters is not read here.
        bearingSectorAngle = Integer.parseInt(prefs.getString("bearing_sector_angle", "2"));

        startGeoPoint = new GeoPoint(0, 0);
        endGeoPoint = new GeoPoint(0, 0);
        startPixel = new Point();
        endPixel = new Point();
        prevPoint = new RoutingPoint();
        nextPoint = new RoutingPoint();

        ready=true;
        projectedReady=false;
    }


    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }

        if (ready==false) {
            return;
        }
        if (isochrone == null) return;
        if (isochrone.getSelectedIsochronePoints() == null) return;
        if (isochrone.getSelectedIsochronePoints().size() == 0) return;

        projection = mapView.getProjection();

        projection = mapView.getProjection();

        // World size in pixels at this zoom. With 256 px tiles, zoom 3 gives 2048, so
        // halfMapSize_px is 1024.
        int projected_map_size_px = TileSystem.MapSize(projection.getZoomLevel());
        halfMapSize_px = projected_map_size_px / 2;
        // Screen y of Mercator row halfMapSize_px * 2, the full map height. A segment whose ends
        // lie on different sides of this row is treated as crossing a vertical wrap.
        Point mercatorCenter = projection.toPixelsFromMercator(0, halfMapSize_px * 2, null);
        mercatorCenterY = mercatorCenter.y;

        windowManager = (WindowManager)
                SailGribApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        screenSize = new Point();
        // Screen width comes from the default display, not the MapView, and decides which side a
        // wrapped end is pushed to.
        display.getSize(screenSize);
        screenWidth = screenSize.x;//in px

        Point startPixel_from_projected = new Point();
        Point endPixel_from_projected = new Point();

        path = new Path();

        double averageDistance = isochrone.getAverageDistanceBetweenSelectedIsochronePoints();


        // While projectedReady is false, the points are projected again on every draw.
        if (!projectedReady) {
            //Every time the view is refreshed and between screens, we compute the projected coords of every isochrone points
            projectedPoints = new ArrayList<Point>(21);

            for (int i = 0; i < isochrone.getSelectedIsochronePoints().size(); i++) {
                prevPoint = isochrone.getSelectedIsochronePoints().get(i);
                // The Point first holds latitude in x and longitude in y, in micro-degrees.
                // toProjectedPixels then overwrites it in place with projected pixel x,y.
                Point pt = new Point((int) (prevPoint.getLat2() * 1.0E6), (int) (prevPoint.getLng2() * 1.0E6));//in WGS84 Y,X
                projectedPoints.add(pt);
                int x = projectedPoints.get(i).x;
                int y = projectedPoints.get(i).y;
                projection.toProjectedPixels(x, y, projectedPoints.get(i));//in Pixel X,Y (projection)
            }
        }

        // This returns only when no point was projected.
        if (projectedPoints.size()==0) {
            return;
        }
        startPixel_from_projected = projection.toPixelsFromProjected(projectedPoints.get(0), startPixel_from_projected);

        path.rewind();
        path.moveTo(startPixel_from_projected.x, startPixel_from_projected.y);


        for (int i = 0; i < isochrone.getSelectedIsochronePoints().size() - 1; i++) {
            prevPoint = isochrone.getSelectedIsochronePoints().get(i);
            nextPoint = isochrone.getSelectedIsochronePoints().get(i+1);

            int prev_bearing = prevPoint.getBearing_sector();
            int next_bearing = nextPoint.getBearing_sector();
            double distance_between_points_of_diff_bearings_sectors = GeoMath.distance(prevPoint.getLat2(), prevPoint.getLng2(), nextPoint.getLat2(), nextPoint.getLng2());

            endPixel_from_projected = mapView.getProjection().toPixelsFromProjected(projectedPoints.get(i + 1), endPixel_from_projected);
            //Only draw if start point and end point are more than 1 pixel apart (sum of x and y differences)
            if ((Math.abs(endPixel_from_projected.x - startPixel_from_projected.x) + Math.abs(endPixel_from_projected.y - startPixel_from_projected.y)) > 1) {
                //If the difference between the 2 points in came accross the screen longitudinal edges >360°, retrieve the correct position on the screen
                //  we will speak of negative coordinates when we are beyond the left edge of the screen, and >displayWidth when x is beyond the right edge of the screen
                if (Math.abs(endPixel_from_projected.x - startPixel_from_projected.x) > halfMapSize_px ||
                        (endPixel_from_projected.y >= mercatorCenterY) != (startPixel_from_projected.y >= mercatorCenterY)) {
                    //If the difference between the 2 points is more than 180°, we need to compute a new point 0pixel from the other edge and draw between both
                    //starting point of the new path is always the previous point (except y if it was computed)
                    //ending point of the new path is an extrapolated point outside the screen beyond the longitudinal edges
                    int startPixelX = startPixel_from_projected.x;
                    int startPixelY = startPixel_from_projected.y;
                    int endPixelX = endPixel_from_projected.x;
                    int endPixelY = endPixel_from_projected.y;
                    // Example with a 2048 px world: start x 1900 and end x 100 differ by 1800 >
                    // 1024. End is left of the screen middle, so the line runs to end x 2148 and a
                    // new subpath starts at start x -148. Each leg leaves the screen on its own
                    // side.
                    if (Math.abs(endPixel_from_projected.x - startPixel_from_projected.x) > halfMapSize_px) {
                        if (endPixel_from_projected.x < screenWidth / 2) {
                            //Could speak of negative x value here
                            endPixelX += halfMapSize_px * 2;
                            startPixelX -= halfMapSize_px * 2;
                        } else {
                            //Could speak of x > displayWidth here
                            endPixelX -= halfMapSize_px * 2;
                            startPixelX += halfMapSize_px * 2;
                        }
                    }
                    // The same mirror shift, by one world height, chosen by which side of the
                    // reference row the end lies.
                    if ((endPixel_from_projected.y >= mercatorCenterY) != (startPixel_from_projected.y >= mercatorCenterY)) {
                        if (endPixel_from_projected.y >= mercatorCenterY) {
                            endPixelY -= halfMapSize_px * 2;
                            startPixelY += halfMapSize_px * 2;
                        } else {
                            //Could speak of y value < 0 here
                            endPixelY += halfMapSize_px * 2;
                            startPixelY -= halfMapSize_px * 2;
                        }
                    }
                    //line from previous point
                    path.lineTo(endPixelX, endPixelY);
                    //new line from outside screen coordinates of next point
                    path.moveTo(startPixelX, startPixelY);
                }

                    // Same obstacle rule as IsochroneOverlay: a hop of 5 or more times the average
                    // spacing is not joined.
                    if (distance_between_points_of_diff_bearings_sectors < 5.0 * averageDistance) {
                        //Draw this line to link this point to previous point only if the bearing sectors of previous point and next point differ by at most bearingSectorAngle + 1
                        //  to prevent weird straight lines
                        int diff_bearings = next_bearing - prev_bearing;
                        // Sectors across 0/360 count as neighbours. With angle 2, sectors 359 and
                        // 1 differ by 358, which is >= 357.
                        if (Math.abs(diff_bearings) <= bearingSectorAngle + 1 ||
                                Math.abs(diff_bearings) >= 360 - bearingSectorAngle - 1) {
                            //line from previous point
                            path.lineTo(endPixel_from_projected.x, endPixel_from_projected.y);
                        } else {
                            path.moveTo(endPixel_from_projected.x, endPixel_from_projected.y);
                        }
                    } else {
                    //No line between previous point and current point, simply move the new path to this current point
                    path.moveTo(endPixel_from_projected.x, endPixel_from_projected.y);
                }
                // The start point only moves when the 1 px test passes, so runs of sub-pixel hops
                // add up until one exceeds 1 px.
                startPixel_from_projected.x = endPixel_from_projected.x;
                startPixel_from_projected.y = endPixel_from_projected.y;
            }
        }
        // All segments are drawn by a single drawPath call.
        canvas.drawPath(path,paint);

        //Add a line that goes from the first to the last points of the isochrone boat to simulate a closed shape.
        int isoSize = isochrone.getSelectedIsochronePoints().size();
        if (isoSize >= 5) {
            int bearingFirst = isochrone.getSelectedIsochronePoints().get(0).getBearing_sector();
            int bearingLast = isochrone.getSelectedIsochronePoints().get(isoSize - 1).getBearing_sector();
            int diff_bearings = Math.abs(bearingLast - bearingFirst);
            if (diff_bearings >= 360 - bearingSectorAngle - 1) {

                int prev_lat_e6 = (int) (isochrone.getSelectedIsochronePoints().get(0).getLat2() * 1E6);
                int prev_lon_e6 = (int) (isochrone.getSelectedIsochronePoints().get(0).getLng2() * 1E6);

                int next_lat_e6 = (int) (isochrone.getSelectedIsochronePoints().get(isoSize - 1).getLat2() * 1E6);
                int next_lon_e6 = (int) (isochrone.getSelectedIsochronePoints().get(isoSize - 1).getLng2() * 1E6);

                //Check if the distance between the before-last and last (with lon < -180) isochrone points is less than 5*averageDistance
                //  If it is, it means the last isochrone points are a 'closing isochrone line': draw a line between first and last point of this closing line.
                //  If not, it means the last isochrone points are the 'outside isochrone line boundary', so don't draw the line.
                double distance_between_points_of_diff_bearings_sectors = GeoMath.distance(prevPoint.getLat2(), prevPoint.getLng2(), nextPoint.getLat2(), nextPoint.getLng2());
                if (distance_between_points_of_diff_bearings_sectors < 5.0 * averageDistance) {
                    // Longitudes below -180 move into range, e.g. -181.5° becomes 178.5°.
                    if (prev_lon_e6 < -180 * 1e6) {
                        prev_lon_e6 = prev_lon_e6 + 360 * 1000000;
                    }
                    if (next_lon_e6 < -180 * 1e6) {
                        next_lon_e6 = next_lon_e6 + 360 * 1000000;
                    }
                    startGeoPoint.setCoords(prev_lat_e6 / 1E6, prev_lon_e6 / 1E6);
                    endGeoPoint.setCoords(next_lat_e6 / 1E6, next_lon_e6 / 1E6);
                    startPixel = projection.toPixels(startGeoPoint, null);
                    endPixel = projection.toPixels(endGeoPoint, null);
                    canvas.drawLine(startPixel.x, startPixel.y, endPixel.x, endPixel.y, paint);
                }
            }
        }
    }
}
