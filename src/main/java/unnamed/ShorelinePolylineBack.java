/*
 * One shoreline part for the _back overlay. It keeps its points as microdegree pairs and as Points
 * that the first draw projects in place. Each draw adds its segments to the overlay's shared path.
 * It skips steps of one pixel or less and starts a new subpath on long jumps, but it has no
 * map-edge wrap handling.
 */
package unnamed;

import android.graphics.Point;

import com.valtarel.paid.ShorelineOverlay_back;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

public class ShorelinePolylineBack
{
  final ShorelineOverlay_back overlay;
  int[][] points;
  ArrayList<Point> screenPoints;
  boolean projected;

  public ShorelinePolylineBack(ShorelineOverlay_back overlay)
  {
	    this.overlay = overlay;
    // With the initial empty array and list, draw returns immediately until setPoints is called.
    this.points = ((int[][])Array.newInstance(Integer.TYPE, new int[] { 0, 2 }));
    this.screenPoints = new ArrayList<Point>();
    this.projected = false;
  }

  void setPoints(List<GeoPoint> geoPoints)
  {
    // Both stores are replaced at the list's size, so earlier points are discarded.
    this.points = ((int[][])Array.newInstance(Integer.TYPE, new int[] { geoPoints.size(), 2 }));
    this.screenPoints = new ArrayList<Point>(geoPoints.size());
    int i = 0;
    Iterator<GeoPoint> iterator = geoPoints.iterator();
    int[] row;
    while (true)
    {
      if (!iterator.hasNext())
      {
        // Clearing the flag makes the next draw project the new raw coordinates.
        this.projected = false;
        return;
      }
      GeoPoint geoPoint = iterator.next();
	  row = this.points[i];
      row[0] = geoPoint.getLatitudeE6();
      row = this.points[i];
      row[1] = geoPoint.getLongitudeE6();
      // Each Point holds latitude as x and longitude as y in microdegrees until projection
      // overwrites it.
      this.screenPoints.add(new Point(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6()));
      ++i;
    }
  }

  public void draw(Projection projection)
  {
    int points = this.screenPoints.size();
    // At least two points are needed to form a segment.
    if (points < 2)
      return;
    // Project the points once, the projected values are reused on later draws
    if (!this.projected)
    {
      for (int j = 0; j < points; ++j)
      {
        Point point = this.screenPoints.get(j);
        // The Point is reused to hold its own projected pixels, so the raw coordinates are lost
        // after this.
        projection.toProjectedPixels(point.x, point.y, point);
      }
      this.projected = true;
    }
    Point previous = projection.toPixelsFromProjected(this.screenPoints.get(0), ShorelineOverlay_back.getScreenPointA(overlay));
    ShorelineOverlay_back.getPath(overlay).moveTo(previous.x, previous.y);
    // A view of height 0 uses 500 pixels as the jump threshold; otherwise the shorter side is
    // used, so 720 by 1280 gives 720.
    if (ShorelineOverlay_back.getViewHeight(overlay) == 0)
      ShorelineOverlay_back.setPartIndex(overlay, 500);
    else
      ShorelineOverlay_back.setPartIndex(overlay, Math.min(ShorelineOverlay_back.getViewHeight(overlay), ShorelineOverlay_back.getViewWidth(overlay)));
    for (int j = 0; j < points; ++j)
    {
      Point current = projection.toPixelsFromProjected(this.screenPoints.get(j), ShorelineOverlay_back.getScreenPointB(overlay));
      // The first pass, at index 0, always lands here because the point is compared with itself.
      if (Math.abs(current.x - previous.x) + Math.abs(current.y - previous.y) <= 1)
        continue;
      // A jump of at least the threshold in x plus y gap starts a new subpath, so distant points
      // are not joined by a stray line.
      if (Math.abs(current.x - previous.x) + Math.abs(current.y - previous.y) >= ShorelineOverlay_back.getPartIndex(overlay))
        ShorelineOverlay_back.getPath(overlay).moveTo(current.x, current.y);
      else
        ShorelineOverlay_back.getPath(overlay).lineTo(current.x, current.y);
      // Skipped points do not move the previous point, so small steps add up until one is drawn.
      previous.x = current.x;
      previous.y = current.y;
    }
    // The current subpath is closed back to its start.
    ShorelineOverlay_back.getPath(overlay).close();
  }
}
