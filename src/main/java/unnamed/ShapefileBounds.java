/*
 * Mutable holder for one shapefile's summary: a bounding box, two counters and a list of polygon
 * rings. It does no computing of its own, so callers must work out each value and store it through
 * the setters. The getters hand back what was stored.
 */
package unnamed;

import com.valtarel.paid.ShorelineShapefile;

import java.util.ArrayList;

public class ShapefileBounds
{
  final ShorelineShapefile shapefile;
  int count;
  double minX;
  double minY;
  double maxX;
  double maxY;
  int pointCount;
  ArrayList<ShapePolygon> rings;

  public ShapefileBounds(ShorelineShapefile shapefile)
  {
    this.shapefile = shapefile;
    this.count = 0;
    // Minimums start high and maximums start low, so the first coordinate inside ±10000 replaces
    // both. A box never updated keeps min greater than max.
    this.minX = 10000.0D;
    this.minY = 10000.0D;
    this.maxX = -10000.0D;
    this.maxY = -10000.0D;
    this.pointCount = 0;
    this.rings = new ArrayList<ShapePolygon>();
  }

  public int getCount()
  {
    return this.count;
  }

  public double getMinX()
  {
    return this.minX;
  }

  public double getMinY()
  {
    return this.minY;
  }

  public double getMaxX()
  {
    return this.maxX;
  }

  public double getMaxY()
  {
    return this.maxY;
  }

  public int getPointCount()
  {
    return this.pointCount;
  }

  public ArrayList<ShapePolygon> getRings()
  {
    // Returns the live list, so changes made by the caller show up here too.
    return this.rings;
  }

  /**
   * Setters overwrite rather than accumulate; a caller that counts must add to the current value
   * itself.
   */
  public void setCount(int count)
  {
    this.count = count;
  }

  public void setMinX(double minX)
  {
    this.minX = minX;
  }

  public void setMaxX(double maxX)
  {
    this.maxX = maxX;
  }

  public void setMinY(double minY)
  {
    this.minY = minY;
  }

  public void setMaxY(double maxY)
  {
    this.maxY = maxY;
  }

  public void setPointCount(int pointCount)
  {
    this.pointCount = pointCount;
  }

  public void addRing(ShapePolygon ring)
  {
    this.rings.add(ring);
  }
}
