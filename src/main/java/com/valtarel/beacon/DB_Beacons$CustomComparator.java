/*
 * Orders Beacon objects by ascending getDistance() using Double.compare; DB_Beacons sorts its
 * distance list with it, so the nearest beacon comes first.
 */
package com.valtarel.beacon;

import java.util.Comparator;

//Comparator that sorts by distance
public class DB_Beacons$CustomComparator implements Comparator<Beacon> {

	final DB_Beacons objDB_Beacons;
	
	public DB_Beacons$CustomComparator(DB_Beacons db_Beacons){
		objDB_Beacons = db_Beacons;
	}
	@Override
	public int compare(Beacon beacon1, Beacon beacon2) {
		return Double.compare(beacon1.getDistance(),beacon2.getDistance());
	}
}
