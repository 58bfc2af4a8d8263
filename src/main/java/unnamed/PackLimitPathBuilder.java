package unnamed;

import android.graphics.Point;

import com.valtarel.current_atlas.CurrentPackLimitOverlay;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

public class PackLimitPathBuilder {

    final CurrentPackLimitOverlay overlay;
    int[][] latLonE6; // save lat lon points
    ArrayList<Point> points;
    boolean projected;

    public PackLimitPathBuilder(CurrentPackLimitOverlay overlay) {
        this.overlay = overlay;

        latLonE6 = new int[0][2];
        points = new ArrayList<Point>();
        projected = false;
    }

    public void setPoints(final List<GeoPoint> geoPoints) {
        latLonE6 = new int[geoPoints.size()][2];
        points = new ArrayList<Point>(geoPoints.size());
        int i = 0; // start at beginning of array
        for (GeoPoint gp : geoPoints) {
            latLonE6[i][0] = gp.getLatitudeE6();
            latLonE6[i][1] = gp.getLongitudeE6();
            points.add(new Point(gp.getLatitudeE6(), gp.getLongitudeE6()));
            i++; // step forward one in the loop
        }

        projected=false;
    }

    public void drawPath(Projection pj) {

        final int pointCount = points.size();
        if (pointCount < 2) {
            return;
        }

        // Project the points if needed
        if (!projected) {
            for (int i = 0; i < pointCount; i++) {
                Point curPoint = points.get(i);
                pj.toProjectedPixels(curPoint.x, curPoint.y, curPoint); // project lat lon E6 into the same point
            }
            projected = true;
        }

        // Add to the paths
        Point point = pj.toPixelsFromProjected(points.get(0), CurrentPackLimitOverlay.getProjectedPointA(overlay));
        CurrentPackLimitOverlay.getPath(overlay).rewind();
        CurrentPackLimitOverlay.getPath(overlay).moveTo(point.x, point.y); // move path start to first point
        for (int i = 0; i < pointCount; i++) {
            // pointB = screen point, used to draw lines endPoints = point of cycle (we are starting at 0 index)
            final Point pointB = pj.toPixelsFromProjected(points.get(i), CurrentPackLimitOverlay.getProjectedPointB(overlay));

            if ((Math.abs(pointB.x - point.x) + Math.abs(pointB.y - point.y)) <= 1) { // small enough to not draw
                continue;
            }

            if ((Math.abs(pointB.x - point.x) > CurrentPackLimitOverlay.getMapHalfSize(overlay) || // if line is too long or
                    pointB.y < CurrentPackLimitOverlay.getOriginY(overlay) != point.y < CurrentPackLimitOverlay.getOriginY(overlay))) { // crosses the origin line
                int px = point.x;
                int py = point.y;
                int bx = pointB.x;
                int by = pointB.y;
                if (Math.abs(pointB.x - point.x) > CurrentPackLimitOverlay.getMapHalfSize(overlay)) { // make sure line distance less than half width of screen
                    // move 1 line endPoints 2*width
                    if (pointB.x < CurrentPackLimitOverlay.getScreenWidth(overlay) / 2) {
                        bx += CurrentPackLimitOverlay.getMapHalfSize(overlay) * 2; // increase or decrease endPoints by twice the width of map viewable area
                        px -= CurrentPackLimitOverlay.getMapHalfSize(overlay)* 2;
                    } else {
                        bx -= CurrentPackLimitOverlay.getMapHalfSize(overlay) * 2; // increase or decrease endPoints by twice the width of map viewable area
                        px += CurrentPackLimitOverlay.getMapHalfSize(overlay) * 2;
                    }
                }
                if (pointB.y < CurrentPackLimitOverlay.getOriginY(overlay) != point.y < CurrentPackLimitOverlay.getOriginY(overlay)) { // make sure every line is as short as possible
                    if (pointB.y < CurrentPackLimitOverlay.getOriginY(overlay)) {
                        by += CurrentPackLimitOverlay.getMapHalfSize(overlay) * 2; // increase or decrease endPoints by twice the width of map viewable area
                        py -= CurrentPackLimitOverlay.getMapHalfSize(overlay)* 2;
                    } else {
                        by -= CurrentPackLimitOverlay.getMapHalfSize(overlay) * 2; // increase or decrease endPoints by twice the width of map viewable area
                        py += CurrentPackLimitOverlay.getMapHalfSize(overlay) * 2;
                    }
                }
                CurrentPackLimitOverlay.getPath(overlay).lineTo(bx, by);
                CurrentPackLimitOverlay.getPath(overlay).moveTo(px, py);
            }
            CurrentPackLimitOverlay.getPath(overlay).lineTo(pointB.x, pointB.y); // draw line to next endPoints
            point.x = pointB.x;
            point.y = pointB.y;
        }
        CurrentPackLimitOverlay.getPath(overlay).close();
    }


}
