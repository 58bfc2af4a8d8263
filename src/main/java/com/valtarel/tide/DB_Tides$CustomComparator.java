/*
 * Orders Harbor objects by ascending stored distance, so a sorted list starts with the nearest
 * harbor.
 */
package com.valtarel.tide;

import java.util.Comparator;

public class DB_Tides$CustomComparator implements Comparator<Harbor> {
	final DB_Tides outer;

	public DB_Tides$CustomComparator(DB_Tides tides) {
		outer = tides;
	}

	@Override
	public int compare(Harbor harbor, Harbor harbor1) {
		return Double.compare(harbor.getDistance(), harbor1.getDistance());
	}
}
