package com.valtarel.weather_routing.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.preference.PreferenceManager;

import com.valtarel.paid.GeoMath;
import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingPoint;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * Draws the selected isochrone points as grey segments between consecutive points. It skips
 * segments that jump past obstacles or between distant bearing sectors, and adds an optional
 * closing segment.
 */
public class IsochroneOverlay extends Overlay {


    private static final String TAG = "IsochroneOverlay" ;
    private final Paint paint;
    private Projection projection;
    private Isochrone isochrone;
    private int bearingSectorAngle;

    private GeoPoint startGeoPoint;
    private GeoPoint endGeoPoint;
    private Point startPixel;
    private Point endPixel;
    private RoutingPoint prevPoint;
    private RoutingPoint nextPoint;

    public IsochroneOverlay(Context context, Isochrone isochrone) {

        super(context);
        int lineColor;

        this.isochrone = isochrone;

        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        lineColor = Color.rgb(128, 128, 128);
        paint.setColor(lineColor);
        paint.setAntiAlias(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        bearingSectorAngle = Integer.parseInt(prefs.getString("bearing_sector_angle", "2"));

        //Make sure bearing_sector_angle is 3 degrees, if auto_parameters is activated.
        if (prefs.getBoolean("auto_parameters", true) == true) {
            bearingSectorAngle = 3;
        }

        startGeoPoint = new GeoPoint(0, 0);
        endGeoPoint = new GeoPoint(0, 0);
        startPixel = new Point();
        endPixel = new Point();
        prevPoint = new RoutingPoint();
        nextPoint = new RoutingPoint();

        // VR mode keeps the same grey but thins the line to 1 px.
        if (prefs.getBoolean("is_vr", false)) {
            paint.setStrokeWidth(1);
            lineColor = Color.rgb(128, 128, 128);
            paint.setColor(lineColor);
        }

    }


    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {

            return;
        }
        // These checks also keep get(0) below from failing on a missing or empty list.
        if (isochrone == null) return;
        if (isochrone.getSelectedIsochronePoints() == null) return;
        if (isochrone.getSelectedIsochronePoints().size() == 0) return;

        projection = mapView.getProjection();

        prevPoint = isochrone.getSelectedIsochronePoints().get(0);
        double averageDistance = isochrone.getAverageDistanceBetweenSelectedIsochronePoints();

        for (int i = 0; i < isochrone.getSelectedIsochronePoints().size() - 1; i++) {
            nextPoint = isochrone.getSelectedIsochronePoints().get(i+1);
            // Coordinates are truncated to micro-degrees, about 0.1 m of latitude.
            int prev_lat_e6 =  (int) (prevPoint.getLat2() * 1.0E6);
            int prev_lon_e6 =  (int) (prevPoint.getLng2() * 1.0E6);
            int prev_bearing = prevPoint.getBearing_sector();
            int next_lat_e6 =  (int) (nextPoint.getLat2() * 1.0E6);
            int next_lon_e6 =  (int) (nextPoint.getLng2() * 1.0E6);
            int next_bearing = nextPoint.getBearing_sector();

            double distance_between_points_of_diff_bearings_sectors = GeoMath.distance(prevPoint.getLat2(), prevPoint.getLng2(), nextPoint.getLat2(), nextPoint.getLng2());
            // prevPoint advances before any check, so a skipped segment does not stall the walk.
            prevPoint = nextPoint;

            // Longitudes below -180 are moved into range: -181.5° becomes 178.5°. 360e6 still fits
            // in an int.
            if (prev_lon_e6 < -180*1e6) {
                prev_lon_e6 = prev_lon_e6 + 360*1000000;
            }
            if (next_lon_e6 < -180*1e6) {
                next_lon_e6 = next_lon_e6 + 360*1000000;
            }


            //Leave out the points spaced more than 5.0 times the average distance between isochrone points
            //  as this usually means there's an obstacle: land/cape.
            if (distance_between_points_of_diff_bearings_sectors < 5.0*averageDistance ) {
                //Draw this point only if the bearing sectors of previous point and next point differ by at most bearingSectorAngle + 1
                //  to prevent weird straight lines
                int diff_bearings = next_bearing - prev_bearing;
                // The second test treats sectors across 0/360 as neighbours. With angle 3, sectors
                // 358 and 1 differ by 357, which is >= 356, so they are joined.
                if (Math.abs(diff_bearings) <= bearingSectorAngle + 1 ||
                        Math.abs(diff_bearings) >= 360 - bearingSectorAngle - 1) {
                    startGeoPoint.setCoords(prev_lat_e6 / 1E6, prev_lon_e6 / 1E6);
                    endGeoPoint.setCoords(next_lat_e6 / 1E6, next_lon_e6 / 1E6);
                    startPixel = projection.toPixels(startGeoPoint, null);
                    endPixel = projection.toPixels(endGeoPoint, null);
                    //Only draw if start point and end point are more than 1 pixel apart (sum of x and y differences)
                    if ((Math.abs(startPixel.x - endPixel.x) + Math.abs(startPixel.y - endPixel.y)) > 1) {
                        canvas.drawLine(startPixel.x, startPixel.y, endPixel.x, endPixel.y, paint);
                    }
                }
            }
        }

        //Add a line that goes from the first to the last points of the isochrone boat to simulate a closed shape.
        int isoSize = isochrone.getSelectedIsochronePoints().size();
        // Fewer than 5 points is not treated as a ring. A first-to-last sector gap near 360 means
        // the two ends are neighbours around the circle.
        if (isoSize >= 5) {
            int bearingFirst = isochrone.getSelectedIsochronePoints().get(0).getBearing_sector();
            int bearingLast = isochrone.getSelectedIsochronePoints().get(isoSize-1).getBearing_sector();
            int diff_bearings = Math.abs(bearingLast - bearingFirst);
            if (diff_bearings >= 360 - bearingSectorAngle - 1) {

                int prev_lat_e6 =  (int) (isochrone.getSelectedIsochronePoints().get(0).getLat2() * 1E6);
                int prev_lon_e6 =  (int) (isochrone.getSelectedIsochronePoints().get(0).getLng2() * 1E6);

                int next_lat_e6 =  (int) (isochrone.getSelectedIsochronePoints().get(isoSize-1).getLat2() * 1E6);
                int next_lon_e6 =  (int) (isochrone.getSelectedIsochronePoints().get(isoSize-1).getLng2() * 1E6);

                //Check if the distance between the before-last and last (with lon < -180) isochrone points is less than 5*averageDistance
                //  If it is, it means the last isochrone points are a 'closing isochrone line': draw a line between first and last point of this closing line.
                //  If not, it means the last isochrone points are the 'outside isochrone line boundary', so don't draw the line.
                RoutingPoint beforeLastPoint = isochrone.getSelectedIsochronePoints().get(isoSize-2);
                RoutingPoint lastPoint = isochrone.getSelectedIsochronePoints().get(isoSize-1);
                double distance_between_points_of_diff_bearings_sectors = GeoMath.distance(beforeLastPoint.getLat2(), beforeLastPoint.getLng2(), lastPoint.getLat2(), lastPoint.getLng2());
                if (distance_between_points_of_diff_bearings_sectors < 5.0*averageDistance ) {
                    if (prev_lon_e6 < -180*1e6) {
                        prev_lon_e6 = prev_lon_e6 + 360*1000000;
                    }
                    if (next_lon_e6 < -180*1e6) {
                        next_lon_e6 = next_lon_e6 + 360*1000000;
                    }
                    startGeoPoint.setCoords(prev_lat_e6 / 1E6, prev_lon_e6 / 1E6);
                    endGeoPoint.setCoords(next_lat_e6 / 1E6, next_lon_e6 / 1E6);
                    startPixel = projection.toPixels(startGeoPoint, null);
                    endPixel = projection.toPixels(endGeoPoint, null);
                    // Unlike the loop, the closing line has no pixel-length test.
                    canvas.drawLine(startPixel.x, startPixel.y, endPixel.x, endPixel.y, paint);
                }
            }
        }
    }
}
