package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class RoutingFileFilter
        implements FilenameFilter
{

    public RoutingFileFilter()
    {
    }

    public boolean accept(File file, String s)
    {
        // Suffix test is case-sensitive: "wind.GRB" is rejected and "wind.grb.bz2" is accepted.
        return s.endsWith(".grb") || s.endsWith(".bz2") || s.endsWith(".gz");
    }
}
