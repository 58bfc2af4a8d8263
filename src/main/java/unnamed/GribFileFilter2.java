package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The suffix match is case-sensitive, so .GRB is rejected; any .gz or .bz2 file passes.
 */
public class GribFileFilter2 implements FilenameFilter
{
    // Accepts grib files, plain or compressed as .bz2 or .gz
    public boolean accept(File dir, String name)
    {
        if(name.endsWith(".grb") || name.endsWith(".bz2") || name.endsWith(".gz")){
            return true;
        }
        return false;
    }
}
