/*
 * Orders File objects by their names, ignoring case, for use where a raw Comparator is expected.
 */
package unnamed;

import com.valtarel.nmea.NMEASettingsActivity;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator2 implements Comparator {
    final NMEASettingsActivity activity;

    public FileNameComparator2(NMEASettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be File instances, because any other type throws ClassCastException
        // here.
        File f1 = (File) o1;
        File f2 = (File) o2;
        return compareNames(f1,
                f2);
    }

    public int compareNames(File f1, File f2) {
        // Both names are lowercased before comparing, so "b.txt" sorts after "A.nmea", because
        // "a.nmea" compares lower than "b.txt".
        final String o1s = f1.getName().toLowerCase();
        final String o2s = f2.getName().toLowerCase();
        return String.valueOf(o1s).compareTo(o2s);
    }
}
