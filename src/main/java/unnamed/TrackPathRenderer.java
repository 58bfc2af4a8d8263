/*
 * Turns a list of geographic points into a line on the overlay's shared Path. setPoints stores
 * each point in microdegrees as a Point, with x holding latitude and y longitude, and clears the
 * projected flag. The next draw converts those Points in place to projected pixels once, and every
 * draw then maps them to screen pixels and appends them to the path. The scratch points and the
 * path belong to HGT500MapOverlay and are reached through its static accessors.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Point;

import com.valtarel.paid.HGT500MapOverlay;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

public class TrackPathRenderer {

    final HGT500MapOverlay overlay;
    public double distance;
    boolean projected;
    int[][] latLonE6;
    ArrayList<Point> screenPoints;

    public TrackPathRenderer(HGT500MapOverlay overlay) {
        this.overlay = overlay;
        distance = 0;
        latLonE6 = new int[0][2];
        screenPoints = new ArrayList<>();
        distance = 0;
        projected = false;
    }

    /**
     * distance is stored as given, not computed from the points; e.g. GeoPoint(45.5, -3.25)
     * becomes Point(45500000, -3250000).
     */
    public void setPoints(List<GeoPoint> pointsList,double distance) {
        latLonE6 = new int[pointsList.size()][2];
        screenPoints = new ArrayList<>(pointsList.size());
        int i = 0;
        for (GeoPoint geoPoint : pointsList) {
            latLonE6[i][0] = geoPoint.getLatitudeE6();
            latLonE6[i][1] = geoPoint.getLongitudeE6();
            screenPoints.add(new Point(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6()));
            i++;
        }
        projected = false;
        this.distance = distance;
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow, Projection pj) {
        int size = screenPoints.size();
        // Fewer than two points cannot form a line, so nothing is added to the path.
        if (size < 2)
            return;

        // Points are converted to projected pixels only once per point set
        if (!projected) {
            for (int i = 0; i < size; i++) {
                Point screenPoint = screenPoints.get(i);
                pj.toProjectedPixels(screenPoint.x, screenPoint.y, screenPoint);
            }
            projected = true;
        }

        Point sc1 = pj.toPixelsFromProjected(screenPoints.get(0), HGT500MapOverlay.getScreenPoint1(overlay));
        HGT500MapOverlay.getPath(overlay).moveTo(sc1.x, sc1.y);

        for (int i = 0; i < size; i++) {
            Point screenPoint = screenPoints.get(i);
            Point screenPointPixel = mapView.getProjection().toPixelsFromProjected(screenPoint, HGT500MapOverlay.getScreenPoint2(overlay));
            HGT500MapOverlay.getPath(overlay).lineTo(screenPointPixel.x, screenPointPixel.y);
            sc1.x = screenPointPixel.x;
            sc1.y = screenPointPixel.y;
        }
        // close joins the last point back to the first.
        HGT500MapOverlay.getPath(overlay).close();
    }


}
