package unnamed;

import com.valtarel.paid.ShorelineShapefile;

/**
 * One vertex of a shoreline ring: x = longitude, y = latitude.
 */
public class RingPoint
{
  final ShorelineShapefile shapefile;
  final double x;
  final double y;

  public RingPoint(ShorelineShapefile shapefile, double x, double y)
  {
    this.shapefile = shapefile;
    this.x = x;
    this.y = y;
  }

  public double getX()
  {
    return x;
  }

  public double getY()
  {
    return y;
  }
}
