package unnamed;

import android.graphics.Point;

import com.valtarel.chart.ChartLimitOverlay;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

public class ChartLimitPath {

    final  ChartLimitOverlay overlay;
    int[][] geoCoordinates;
    ArrayList<Point> screenPoints;
    boolean projected;

    public ChartLimitPath(ChartLimitOverlay overlay) {
        this.overlay = overlay;
        this.geoCoordinates = new int[0][2];
        this.screenPoints = new ArrayList<Point>();
        this.projected = false;
    }

    public void setCoordinates(List<GeoPoint> points)
    {
        this.geoCoordinates = new int[points.size()][2];
        this.screenPoints = new ArrayList<Point>(this.geoCoordinates.length);

        int i=0;
        for (GeoPoint info : points){
            this.geoCoordinates[i][0] = info.getLatitudeE6();
            this.geoCoordinates[i][1] = info.getLongitudeE6();

            this.screenPoints.add(new Point(info.getLatitudeE6(), info.getLongitudeE6()));
            i++;
        }
        this.projected = false;
    }

    public void drawPath(Projection projection)
    {
        int size = this.screenPoints.size();

        if (size < 2)
        {
            return ;
        }

        if (!this.projected)
        {
            for (int i = 0; i < size; i++) {
                Point point = this.screenPoints.get(i);
                projection.toProjectedPixels(point.x, point.y, point);
            }
            this.projected = true;
        }

        Point localPoint = projection.toPixelsFromProjected(this.screenPoints.get(0), ChartLimitOverlay.getTmpPoint(overlay));

        ChartLimitOverlay.getPath(overlay).rewind();
        ChartLimitOverlay.getPath(overlay).moveTo(localPoint.x, localPoint.y);

        for (int i = 0; i < size; i++)
        {
            Point localPoint2 = projection.toPixelsFromProjected(this.screenPoints.get(i), ChartLimitOverlay.getTmpPoint2(overlay));
            if (Math.abs(localPoint2.x - localPoint.x) + Math.abs(localPoint2.y - localPoint.y) > 1)
            {
                if ((Math.abs(localPoint2.x - localPoint.x) > ChartLimitOverlay.getHalfMapSize(overlay)) || (localPoint2.y < ChartLimitOverlay.getOriginY(overlay) != localPoint.y < ChartLimitOverlay.getOriginY(overlay)))
                {
                    //this point is in another tile

                    int iDraw1_x = localPoint.x;
                    int iDraw1_y = localPoint.y;
                    int iDraw2_x = localPoint2.x;
                    int iDraw2_y = localPoint2.y;

                    if (Math.abs(localPoint2.x - localPoint.x) > ChartLimitOverlay.getHalfMapSize(overlay))
                    {
                        // Display line across dateline
                        if (localPoint2.x < ChartLimitOverlay.getScreenWidth(overlay)/2)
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

                    if ((localPoint2.y < ChartLimitOverlay.getOriginY(overlay)) != (localPoint.y < ChartLimitOverlay.getOriginY(overlay)))
                    {
                        // Display line across poles
                        if(localPoint2.y >= ChartLimitOverlay.getOriginY(overlay))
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

                    ChartLimitOverlay.getPath(overlay).lineTo(iDraw2_x, iDraw2_y);
                    ChartLimitOverlay.getPath(overlay).moveTo(iDraw1_x, iDraw1_y);
                }
                ChartLimitOverlay.getPath(overlay).lineTo(localPoint2.x, localPoint2.y);
                localPoint.x = localPoint2.x;
                localPoint.y = localPoint2.y;
            }
        }

        ChartLimitOverlay.getPath(overlay).close();
    }

}
