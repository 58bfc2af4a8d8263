/*
 * Builds the on-screen outline of a chart boundary on the overlay's shared android Path.
 * setCoordinates stores a list of geographic points, and drawPath projects them to map pixels
 * once, then converts them to screen pixels on each draw. When two neighbouring points lie more
 * than half a map width apart, or on opposite sides of the overlay's origin Y, the segment is
 * drawn shifted by one full map size instead of straight across the screen.
 */
package unnamed;

import android.graphics.Point;

import com.valtarel.chart.ChartLimitOverlay;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

public class ChartLimitPath {

    final  ChartLimitOverlay overlay;
    /**
     * Raw E6 latitude and longitude pairs: index 0 is latitude, index 1 longitude.
     */
    int[][] geoCoordinates;
    /**
     * Holds latitude/longitude in x/y until the first draw, then is overwritten in place with
     * projected map pixels.
     */
    ArrayList<Point> screenPoints;
    /**
     * Tells whether screenPoints already holds projected pixels; reset by setCoordinates so new
     * coordinates are projected again.
     */
    boolean projected;

    public ChartLimitPath(ChartLimitOverlay overlay) {
        this.overlay = overlay;
        this.geoCoordinates = new int[0][2];
        this.screenPoints = new ArrayList<Point>();
        this.projected = false;
    }

    public void setCoordinates(List<GeoPoint> points)
    {
        // Each call replaces the previous coordinates and points completely.
        this.geoCoordinates = new int[points.size()][2];
        this.screenPoints = new ArrayList<Point>(this.geoCoordinates.length);

        int i=0;
        for (GeoPoint info : points){
            this.geoCoordinates[i][0] = info.getLatitudeE6();
            this.geoCoordinates[i][1] = info.getLongitudeE6();

            // x takes the latitude and y the longitude, matching the argument order passed to
            // toProjectedPixels in drawPath.
            this.screenPoints.add(new Point(info.getLatitudeE6(), info.getLongitudeE6()));
            i++;
        }
        this.projected = false;
    }

    /**
     * Draws into the overlay's Path, which is rewound first, so only the latest call's outline
     * stays in it.
     */
    public void drawPath(Projection projection)
    {
        int size = this.screenPoints.size();

        // With fewer than two points there is no segment to draw, and the Path is left untouched.
        if (size < 2)
        {
            return ;
        }

        // Projection happens only once per coordinate set; projecting again would read pixel
        // values as latitude/longitude.
        if (!this.projected)
        {
            for (int i = 0; i < size; i++) {
                Point point = this.screenPoints.get(i);
                projection.toProjectedPixels(point.x, point.y, point);
            }
            this.projected = true;
        }

        // Both temporary points belong to the overlay and are reused, so previousPoint and
        // currentPoint are overwritten on each call.
        Point previousPoint = projection.toPixelsFromProjected(this.screenPoints.get(0), ChartLimitOverlay.getTmpPoint(overlay));

        ChartLimitOverlay.getPath(overlay).rewind();
        ChartLimitOverlay.getPath(overlay).moveTo(previousPoint.x, previousPoint.y);

        // Starting at 0 compares the first point with itself; that distance is 0, so it adds no
        // line.
        for (int i = 0; i < size; i++)
        {
            Point currentPoint = projection.toPixelsFromProjected(this.screenPoints.get(i), ChartLimitOverlay.getTmpPoint2(overlay));
            // Points within one pixel by Manhattan distance are skipped; e.g. (10,10) to (11,10)
            // sums to 1 and is dropped, while (11,11) sums to 2 and is drawn.
            if (Math.abs(currentPoint.x - previousPoint.x) + Math.abs(currentPoint.y - previousPoint.y) > 1)
            {
                if ((Math.abs(currentPoint.x - previousPoint.x) > ChartLimitOverlay.getHalfMapSize(overlay)) || (currentPoint.y < ChartLimitOverlay.getOriginY(overlay) != previousPoint.y < ChartLimitOverlay.getOriginY(overlay)))
                {
                    //this point is in another tile

                    int iDraw1_x = previousPoint.x;
                    int iDraw1_y = previousPoint.y;
                    int iDraw2_x = currentPoint.x;
                    int iDraw2_y = currentPoint.y;

                    // Example with halfMapSize 512, screen width 1080: previous x=1000, current
                    // x=20 gives a jump of 980 over 512; since 20 is under 540, the line runs to
                    // 1044 and the pen restarts at -24.
                    if (Math.abs(currentPoint.x - previousPoint.x) > ChartLimitOverlay.getHalfMapSize(overlay))
                    {
                        // Display line across dateline
                        if (currentPoint.x < ChartLimitOverlay.getScreenWidth(overlay)/2)
                        {
                            iDraw2_x += ChartLimitOverlay.getHalfMapSize(overlay)*2;
                            iDraw1_x -= ChartLimitOverlay.getHalfMapSize(overlay)*2;

                        }
                        else
                        {
                            iDraw2_x -= ChartLimitOverlay.getHalfMapSize(overlay)*2;
                            iDraw1_x += ChartLimitOverlay.getHalfMapSize(overlay)*2;
                        }
                    }

                    // A move across the origin Y is shifted by one map height, 2*halfMapSize, the
                    // same way as the horizontal case.
                    if ((currentPoint.y < ChartLimitOverlay.getOriginY(overlay)) != (previousPoint.y < ChartLimitOverlay.getOriginY(overlay)))
                    {
                        // Display line across poles
                        if(currentPoint.y >= ChartLimitOverlay.getOriginY(overlay))
                        {
                            iDraw2_y -= ChartLimitOverlay.getHalfMapSize(overlay)*2;
                            iDraw1_y += ChartLimitOverlay.getHalfMapSize(overlay)*2;
                        }
                        else
                        {
                            iDraw2_y += ChartLimitOverlay.getHalfMapSize(overlay)*2;
                            iDraw1_y -= ChartLimitOverlay.getHalfMapSize(overlay)*2;
                        }

                    }

                    // Draws to the shifted copy of the current point, lifts the pen to the shifted
                    // copy of the previous point, and the lineTo below then finishes the segment
                    // on the other side.
                    ChartLimitOverlay.getPath(overlay).lineTo(iDraw2_x, iDraw2_y);
                    ChartLimitOverlay.getPath(overlay).moveTo(iDraw1_x, iDraw1_y);
                }
                ChartLimitOverlay.getPath(overlay).lineTo(currentPoint.x, currentPoint.y);
                // Values are copied instead of swapping references, because currentPoint is the
                // reused temporary that the next iteration overwrites.
                previousPoint.x = currentPoint.x;
                previousPoint.y = currentPoint.y;
            }
        }

        // Closes the current contour back to its latest moveTo point.
        ChartLimitOverlay.getPath(overlay).close();
    }

}
