/*
 * Raw Comparator that orders RoutingPoints by ascending bearing sector; compare casts both
 * arguments, so other types throw ClassCastException, and the stored run is not read.
 */
package unnamed;

import com.valtarel.weather_routing.RoutingPoint;
import com.valtarel.weather_routing.RoutingRun;

import java.util.Comparator;

public
class RoutingPointBearingComparator implements Comparator
{
  final RoutingRun run;

  public
  RoutingPointBearingComparator(RoutingRun run)
  {
    this.run = run;
  }

  @Override
  public
  int compare(Object object, Object object2)
  {
    return compareBearing((RoutingPoint) object, (RoutingPoint) object2);
  }

  public
  int compareBearing(RoutingPoint rp1, RoutingPoint rp2)
  {
    // Sectors 3 and 7 give a negative result, so 3 sorts first; equal sectors give 0.
    return Integer.valueOf(rp1.getBearing_sector()).compareTo(Integer.valueOf(rp2.getBearing_sector()));
  }
}
