/*
 * Accepts file names ending in ".grb", ".bz2" or ".gz". The match is case-sensitive, so "X.GRB" is
 * rejected.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class GribFileFilter3 implements FilenameFilter
{
    @Override
    public boolean accept(final File dir, final String name) {
        return name.endsWith(".grb") || name.endsWith(".bz2") || name.endsWith(".gz");
    }
}
