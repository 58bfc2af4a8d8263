/*
 * One shoreline part for the main overlay, stored both as microdegree pairs and as a list of
 * Points. The first draw converts those Points in place into projected pixels. Each later draw
 * maps them to screen pixels and appends segments to the overlay's shared path. Steps of at most
 * one pixel are skipped, and jumps at least as long as the view's shorter side start a new
 * subpath. Segments that wrap across the map edge are drawn on both sides.
 */
package unnamed;

import android.graphics.Point;

import com.valtarel.paid.ShorelineOverlay;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;

public class ShorelinePolyline
{
  final ShorelineOverlay overlay;
  int[][] points;
  ArrayList<Point> screenPoints;
  boolean projected;

  public ShorelinePolyline(ShorelineOverlay overlay)
  {
	    this.overlay = overlay;
    // Before setPoints runs, the polyline holds an empty 0 by 2 array and no Points, so draw
    // returns at once.
    this.points = ((int[][])Array.newInstance(Integer.TYPE, new int[] { 0, 2 }));
    this.screenPoints = new ArrayList<Point>();
    this.projected = false;
  }

  void setPoints(List<GeoPoint> geoPoints)
  {
    // Both stores are rebuilt at the new size, with latitude in column 0 and longitude in column
    // 1.
    this.points = ((int[][])Array.newInstance(Integer.TYPE, new int[] { geoPoints.size(), 2 }));
    this.screenPoints = new ArrayList<Point>(geoPoints.size());
    int i = 0;
    Iterator<GeoPoint> iterator = geoPoints.iterator();
    while (true)
    {
      if (!iterator.hasNext())
      {
        // New points have not been projected yet, so the flag is reset for the next draw.
        this.projected = false;
        return;
      }
      GeoPoint geoPoint = iterator.next();
      int[] row = this.points[i];
      row[0] = geoPoint.getLatitudeE6();
      row = this.points[i];
      row[1] = geoPoint.getLongitudeE6();
      // Until the first draw, x holds the latitude and y the longitude in microdegrees.
      this.screenPoints.add(new Point(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6()));
      ++i;
    }
  }

  public void draw(Projection projection)
  {
    int size = this.screenPoints.size();
    // A single point or none draws nothing.
    if (size < 2)
      return;
    // Project the points once, the projected values are reused on later draws
    if (!this.projected)
    {
      for (int j = 0; j < size; ++j)
      {
        Point point = this.screenPoints.get(j);
        // The Point is overwritten in place, which is why setPoints must reset the flag before new
        // raw values go in.
        projection.toProjectedPixels(point.x, point.y, point);
      }
      this.projected = true;
    }
    // The path starts at the first point. The overlay's scratch Points receive the screen
    // positions and are overwritten on each draw.
    Point previous = projection.toPixelsFromProjected(this.screenPoints.get(0), ShorelineOverlay.getScratchPoint(overlay));
    ShorelineOverlay.getOverlayPath(overlay).moveTo(previous.x, previous.y);
    // The jump threshold is 500 before the view has a height; otherwise it is the shorter side, so
    // a 1080 by 1920 view gives 1080.
    if (ShorelineOverlay.getViewHeight(overlay) == 0)
      ShorelineOverlay.setShapeIndex(overlay, 500);
    else
      ShorelineOverlay.setShapeIndex(overlay, Math.min(ShorelineOverlay.getViewHeight(overlay), ShorelineOverlay.getViewWidth(overlay)));
    // Index 0 is compared with itself, gives a distance of 0 and is skipped.
    for (int j = 0; j < size; ++j)
    {
      Point current = projection.toPixelsFromProjected(this.screenPoints.get(j), ShorelineOverlay.getScratchPoint2(overlay));
      if (Math.abs(current.x - previous.x) + Math.abs(current.y - previous.y) <= 1)
        continue;
      // Segment wraps around the map edge: draw it on both sides
      if ((Math.abs(current.x - previous.x) > ShorelineOverlay.getHalfMapSize(overlay)) || ((current.y >= ShorelineOverlay.getOriginY(overlay)) != (previous.y >= ShorelineOverlay.getOriginY(overlay))))
      {
        int prevX = previous.x;
        int prevY = previous.y;
        int curX = current.x;
        int curY = current.y;
        // In this example, half map size is 512, screen width is 1080, previous x is 1000 and
        // current x is 20. The gap of 980 exceeds 512 and 20 is left of 540, so curX becomes 1044
        // and prevX becomes -24.
        if (Math.abs(current.x - previous.x) > ShorelineOverlay.getHalfMapSize(overlay))
          if (current.x < ShorelineOverlay.getScreenWidth(overlay) / 2)
          {
            curX += ShorelineOverlay.getHalfMapSize(overlay) * 2;
            prevX -= ShorelineOverlay.getHalfMapSize(overlay) * 2;
          } else {
            curX -= ShorelineOverlay.getHalfMapSize(overlay) * 2;
            prevX += ShorelineOverlay.getHalfMapSize(overlay) * 2;
          }
        // A vertical crossing of the origin line shifts both points by the full map size the same
        // way, moving the lower one up and the upper one down.
        if ((current.y >= ShorelineOverlay.getOriginY(overlay)) != (previous.y >= ShorelineOverlay.getOriginY(overlay)))
          if (current.y >= ShorelineOverlay.getOriginY(overlay))
          {
            curY -= ShorelineOverlay.getHalfMapSize(overlay) * 2;
            prevY += ShorelineOverlay.getHalfMapSize(overlay) * 2;
          } else {
            curY += ShorelineOverlay.getHalfMapSize(overlay) * 2;
            prevY -= ShorelineOverlay.getHalfMapSize(overlay) * 2;
          }
        // A line runs to the shifted copy of the current point, and a move goes to the shifted
        // copy of the previous point, so the step below finishes the segment on the other side.
        ShorelineOverlay.getOverlayPath(overlay).lineTo(curX, curY);
        ShorelineOverlay.getOverlayPath(overlay).moveTo(prevX, prevY);
      }
      // The distance is the sum of the x and y gaps; at or above the threshold the pen moves
      // without drawing.
      if (Math.abs(current.x - previous.x) + Math.abs(current.y - previous.y) >= ShorelineOverlay.getShapeIndex(overlay))
        ShorelineOverlay.getOverlayPath(overlay).moveTo(current.x, current.y);
      else
        ShorelineOverlay.getOverlayPath(overlay).lineTo(current.x, current.y);
      // The previous point advances only past points that were not skipped, so several tiny steps
      // can add up to one drawn segment.
      previous.x = current.x;
      previous.y = current.y;
    }
    // Closing joins the last subpath back to its own starting point.
    ShorelineOverlay.getOverlayPath(overlay).close();
  }
}
