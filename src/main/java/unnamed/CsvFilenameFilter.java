/*
 * Accepts a directory entry only when its name ends in .csv; the test is case sensitive, so
 * DATA.CSV is rejected, and the directory argument is ignored.
 */
package unnamed;

import com.valtarel.beacon.LoadBeaconsActivity;

import java.io.File;
import java.io.FilenameFilter;

public class CsvFilenameFilter implements FilenameFilter {
    private final LoadBeaconsActivity activity;

    public CsvFilenameFilter(LoadBeaconsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(".csv");
    }
}
