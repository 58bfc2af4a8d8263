/*
 * Orders ActiveShip targets by ascending getDistance(), putting the nearest first when the
 * activity sorts its list; the stored activity is not consulted.
 */
package com.valtarel.nmea;

import java.util.Comparator;

public class DistanceComparator implements Comparator<ActiveShip> {

    final AISTargetListActivity activity;

    public DistanceComparator(AISTargetListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(ActiveShip o1, ActiveShip o2) {
       return Double.compare(o1.getDistance	(), o2.getDistance());
    }
}
