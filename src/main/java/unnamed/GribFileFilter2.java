package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The suffix match is case-sensitive, so .GRB is rejected; any .gz or .bz2 file passes.
 */
public class GribFileFilter2 implements FilenameFilter
{
    // Accepts grib files, plain or compressed as .bz2 or .gz
    public boolean accept(File file, String s)
    {
        if(s.endsWith(".grb") || s.endsWith(".bz2") || s.endsWith(".gz")){
            return true;
        }
        return false;
    }
}
