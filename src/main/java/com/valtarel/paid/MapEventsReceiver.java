package com.valtarel.paid;

import org.osmdroid.api.IGeoPoint;

/**
 * Callbacks from MapEventsOverlay, each given the touched map point.
 */
public interface MapEventsReceiver {

	/**
	 * @return true if event is processed
	 */
	boolean singleTapUpHelper(IGeoPoint p);
	
	/**
	 * 
	 * @param p geopoint being pressed at long
	 * @return true if event is processed
	 */
	boolean longPressHelper(IGeoPoint p);
}
