package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File filter to list only the Files with *.pol extension
 */
public class PolFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // The match is case-sensitive, so "route.POL" is rejected.
        return name.endsWith(".pol");
    }
}
