/*
 * Orders chart tile files for display: newest modification time first when
 * ChartTilesFileList.sortOrder equals "lastModified" in any case, otherwise alphabetically by
 * lower-cased file name.
 */
package unnamed;

import com.valtarel.chart.ChartTilesFileList;

import java.io.File;
import java.util.Comparator;

public final class ChartTilesFileComparator implements Comparator<File> {

    public int compare(File chart_a, File chart_b) {
        return compareFiles(chart_a, chart_b);
    }

    public int compareFiles(File chart_a, File chart_b) {
        if (ChartTilesFileList.sortOrder.equalsIgnoreCase("lastModified")) {
            Long aModified = chart_a.lastModified();
            Long bModified = chart_b.lastModified();
            // The arguments are reversed so larger timestamps sort first.
            return bModified.compareTo(aModified);
        }
        String aName = chart_a.getName().toLowerCase();
        String bName = chart_b.getName().toLowerCase();

        return aName.compareTo(bName);
    }
}
