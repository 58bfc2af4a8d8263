/*
 * Accepts names ending in .grb, .bz2 or .gz; the match is case-sensitive and the directory is not
 * checked.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class GribFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".grb") || name.endsWith(".bz2") || name.endsWith(".gz");
    }
}
