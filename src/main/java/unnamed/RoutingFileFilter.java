/*
 * Filename filter that accepts names ending in .grb, .bz2 or .gz. The check is case-sensitive, so
 * "FILE.GRB" is rejected.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class RoutingFileFilter
        implements FilenameFilter
{

    public RoutingFileFilter()
    {
    }

    public boolean accept(File dir, String name)
    {
        return name.endsWith(".grb") || name.endsWith(".bz2") || name.endsWith(".gz");
    }
}
