/*
 * Holds a path of geographic points as integer latitudeE6 and longitudeE6 pairs and traces it into
 * the overlay's shared Path for an osmdroid Projection. setPoints stores each pair twice: in
 * coordinates, which rebuilds GeoPoints and gives the centres, and as Points, which draw projects
 * in place once and then caches until the next setPoints. draw rewinds and refills the overlay's
 * Path, splits segments that wrap across the map edges, and closes the ring. Segment endpoints are
 * written into the overlay's two reusable pixel points.
 */
package unnamed;

import android.graphics.Point;

import com.valtarel.slow_zone.SlowZoneOverlay;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

public class SlowZonePath {
    final SlowZoneOverlay overlay;
    /**
     * This becomes true once screenPoints hold projected values instead of raw E6 pairs, and
     * setPoints resets it so new points get projected.
     */
    boolean projected;
    /**
     * Rows of {latitudeE6, longitudeE6}, kept the same length as screenPoints, because the centre
     * methods index this array by screenPoints' size.
     */
    int[][] coordinates;
    ArrayList<Point> screenPoints;

    public SlowZonePath(SlowZoneOverlay overlay) {
        this.overlay = overlay;
        // The path starts empty, so draw returns early and both centres are 0 until setPoints is
        // called.
        coordinates = new int[0][2];
        screenPoints = new ArrayList<Point>();
        projected = false;
    }

    public ArrayList<GeoPoint> getGeoPoints() {

        ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>(coordinates.length);
        for (int i = 0; i < coordinates.length; i++) {

            // The GeoPoints are rebuilt from the stored E6 integers, so each call returns new
            // objects.
            geoPoints.add(new GeoPoint(coordinates[i][0], coordinates[i][1]));
        }
        return geoPoints;
    }

    public void setPoints(List<GeoPoint> line) {

        final int size = line.size();
        int n = 0;
        coordinates = new int[size][2];
        screenPoints = new ArrayList<Point>(size);
        for (final GeoPoint p : line) {
            coordinates[n][0] = p.getLatitudeE6();
            coordinates[n][1] = p.getLongitudeE6();

            // At first x holds latitudeE6 and y holds longitudeE6. draw later overwrites both with
            // projected values.
            screenPoints.add(new Point(p.getLatitudeE6(), p.getLongitudeE6()));
            n++;
        }
        projected = false;
    }

    public void draw(Projection pj) {

        final int size = screenPoints.size();

        // A single point cannot form a segment, so one point draws nothing, just like zero points.
        if (size < 2) // nothing to paint
            return;

        // Projection runs once per point set. toProjectedPixels overwrites each Point, so running
        // it a second time would treat projected values as lat/lon.
        if (!projected) {
            for (Point screenPoint : screenPoints) {
                pj.toProjectedPixels(screenPoint.x, screenPoint.y, screenPoint);
            }
            projected = true;
        }
        // last is written into the overlay's pixel point A and current into point B, so the loop
        // allocates nothing. last is then moved by copying its fields.
        Point last = pj.toPixelsFromProjected(screenPoints.get(0), overlay.getPixelPointA());
        overlay.getPath().rewind();
        overlay.getPath().moveTo(last.x, last.y);
        // The loop starts at index 0, so the first point is compared with itself (diff 0) and adds
        // nothing. A later point within 1 pixel of the last drawn one, by Manhattan distance, is
        // skipped as well.
        for (int i = 0; i < size; i++) {
            Point screenPoint = screenPoints.get(i);
            Point current = pj.toPixelsFromProjected(screenPoint, overlay.getPixelPointB());
            final int diff = Math.abs(current.x - last.x) + Math.abs(current.y - last.y);

            // Break the path where it wraps around the map edges
            if (diff > 1) {
                // Example with halfMapSize 512 and screen width 800: last.x is 1000 and current.x
                // is 20, a jump of 980. Since 20 < 400, currentX becomes 1044 and lastX becomes
                // -24.
                if (Math.abs(current.x - last.x) > overlay.getHalfMapSize() || (current.y >= overlay.getMercatorY()) != (last.y >= overlay.getMercatorY())) {
                    int lastX = last.x;
                    int lastY = last.y;
                    int currentX = current.x;
                    int currentY = current.y;

                    if (Math.abs(current.x - last.x) > overlay.getHalfMapSize()) {

                        if (current.x < overlay.getScreenWidth() / 2) {
                            currentX = currentX + overlay.getHalfMapSize() * 2;
                            lastX = lastX - overlay.getHalfMapSize() * 2;
                        }
                        // if current projected to right
                        else {
                            currentX = currentX - overlay.getHalfMapSize() * 2;
                            lastX = overlay.getHalfMapSize() * 2 + lastX;
                        }


                    }
                    //Stop North-South drawing
                    if ((current.y >= overlay.getMercatorY()) != (last.y >= overlay.getMercatorY())) {
                        // Vertically the same thing happens when last and current lie on opposite
                        // sides of the overlay's Mercator y: each is shifted by the full map size,
                        // in opposite directions.
                        if (current.y >= overlay.getMercatorY()) {
                            currentY = currentY - overlay.getHalfMapSize() * 2;
                            lastY = overlay.getHalfMapSize() * 2 + lastY;

                        } else {
                            currentY = currentY + overlay.getHalfMapSize() * 2;
                            lastY = lastY - overlay.getHalfMapSize() * 2;

                        }

                    }

                    // The path draws to the shifted current beyond one edge, jumps to the shifted
                    // last beyond the other, and the lineTo below then finishes at the real
                    // current.
                    overlay.getPath().lineTo(currentX, currentY);
                    overlay.getPath().moveTo(lastX, lastY);

                }
                overlay.getPath().lineTo(current.x, current.y);
                last.x = current.x;
                last.y = current.y;
            }


        }
        // close() adds a segment back to the first point, so the path always ends as a ring.
        overlay.getPath().close();


    }

    /**
     * Averages latitudeE6 over all points. Each term is divided by size in integer arithmetic
     * before summing, so latitudes 3 and 4 give 1 + 2 = 3, and an empty path gives 0.
     */
    public int getCenterLatitude() {

        final int size = screenPoints.size();
        double result = 0;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                result = result + (coordinates[i][0] / size);
            }
        }
        return (int) result;
    }

    /**
     * Longitude is averaged the same way, with the same per-term integer division and a result of
     * 0 for an empty path.
     */
    public int getCenterLongitude() {

        final int size = screenPoints.size();
        double result = 0;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                result = result + (coordinates[i][1] / size);
            }
        }
        return (int) result;
    }

}
