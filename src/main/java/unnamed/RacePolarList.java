/*
 * Holds the Race it was built for and the seven fixed sail polars, codes 1 to 64 as powers of two,
 * without the named extra entry.
 */
package unnamed;

import com.valtarel.vr.Polar;
import com.valtarel.vr.Race;

import java.util.ArrayList;

public
class RacePolarList extends ArrayList<Polar>
{
  final Race race;

  public
  RacePolarList(Race race)
  {
    super();
    this.race = race;

    add(new Polar(1, "jib"));
    add(new Polar(2, "spinnaker"));
    add(new Polar(4, "genoa"));
    add(new Polar(8, "solent"));
    add(new Polar(16, "code_0"));
    add(new Polar(32, "heavy_gennaker"));
    add(new Polar(64, "light_gennaker"));
  }
}
