/*
 * Accepts files whose names contain ".kml" anywhere when a directory is listed.
 */
package unnamed;

import com.valtarel.paid.SetWeatherRoutingActivity;

import java.io.File;
import java.io.FilenameFilter;

public class KmlFileFilter3 implements FilenameFilter
{
    final SetWeatherRoutingActivity activity;

    public KmlFileFilter3(final SetWeatherRoutingActivity setWeatherRoutingActivity)
    {
        this.activity = setWeatherRoutingActivity;
    }

    @Override
    public boolean accept(final File dir, final String name)
    {
        // Using contains rather than endsWith lets both "route.kml" and "route.kml.txt" pass, and
        // the match is case-sensitive.
        return name.contains(".kml");
    }
}
