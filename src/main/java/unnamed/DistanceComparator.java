/*
 * Orders offline charts by ascending distance through Double.compare. The raw compare casts both
 * arguments, so sorting a list of any other type throws ClassCastException.
 */
package unnamed;

import com.valtarel.chart.ChartDownloadPurchaseActivity;
import com.valtarel.chart.OfflineChart;

import java.util.Comparator;

/**
 * Class to sort offline charts by distance.
 */
public class DistanceComparator implements Comparator {
    final ChartDownloadPurchaseActivity activity;

    public DistanceComparator(ChartDownloadPurchaseActivity activity) {
        this.activity = activity;
    }

    public int compare(Object a, Object b) {
        return this.compareDistance((OfflineChart)a, (OfflineChart)b);
    }

    public int compareDistance(OfflineChart a, OfflineChart b) {
        // Double.compare also ranks NaN above every number.
        int ret = Double.compare(a.getDistance(), b.getDistance());
        return ret;
    }
}
