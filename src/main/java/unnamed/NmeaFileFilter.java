/*
 * Accepts any directory entry whose name contains ".nmea" or ".txt" anywhere, so "track.txt.bak"
 * also passes, while ".TXT" does not because the match is case-sensitive.
 */
package unnamed;

import com.valtarel.nmea.NMEASettingsActivity;

import java.io.File;
import java.io.FilenameFilter;

public class NmeaFileFilter implements FilenameFilter {
    final NMEASettingsActivity activity;

    public NmeaFileFilter(NMEASettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String name) {
        new File(dir, name);
        return (name.contains(".nmea") || name.contains(".txt"));
    }
}
