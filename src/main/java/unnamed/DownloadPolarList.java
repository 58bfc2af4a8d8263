/*
 * Builds the list of polars to try for one line of a race list. It holds seven fixed sails with
 * codes 1 to 64, each a power of two, plus one entry with code 1000 that carries the sail name
 * from that line.
 */
package unnamed;

import com.valtarel.vr.Polar;

import java.util.ArrayList;

class DownloadPolarList extends ArrayList<Polar>
{
  final RaceListDownloadTask raceListDownloadTask;
  final String sailName;

  DownloadPolarList(RaceListDownloadTask raceListDownloadTask, String sailName)
  {
    super();
    this.raceListDownloadTask = raceListDownloadTask;
    this.sailName = sailName;

    add(new Polar(1, "jib"));
    add(new Polar(2, "spinnaker"));
    add(new Polar(4, "genoa"));
    add(new Polar(8, "solent"));
    add(new Polar(16, "code_0"));
    add(new Polar(32, "heavy_gennaker"));
    add(new Polar(64, "light_gennaker"));
    add(new Polar(1000, this.sailName));
  }
}
