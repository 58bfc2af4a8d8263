/*
 * Sorts CurrentPack objects by ascending getDistance, nearest first.
 */
package unnamed;

import com.valtarel.current_atlas.CurrentPack;
import com.valtarel.current_atlas.CurrentPackPurchaseActivity;

import java.util.Comparator;

public class CurrentPackDistanceComparator implements Comparator {

    final CurrentPackPurchaseActivity activity;

    public CurrentPackDistanceComparator(final CurrentPackPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare (final Object obj1, final Object obj2) {
        // Arguments are cast, so anything that is not a CurrentPack throws ClassCastException;
        // Double.compare gives a total order.
        return (this.compareDistance(((CurrentPack)obj1),((CurrentPack)obj2)));
    }

    public int compareDistance (final CurrentPack o1, final CurrentPack o2) {
        return (Double.compare(o1.getDistance(),
            o2.getDistance()));
    }

}
