/*
 * Mutable holder for one isochrone point: position, bearing sector, distance, and boat and wind
 * values, tied to its RoutingRun.
 */
package unnamed;

import com.valtarel.weather_routing.RoutingRun;

public
class IsochronePoint
{
  final RoutingRun run;
  public double longitude;
  public double latitude;
  public int		  bearingSector;
  public double distance;
  public double boatSpeed;
  public double windSpeed;
  public double windDirection;

  public
  IsochronePoint(RoutingRun run)
  {
    this.run = run;
  }
}
