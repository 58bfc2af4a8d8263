package com.valtarel.tide;

/**
 * A harbor or sub harbor of the tide database, with its distance to the position a list was
 * sorted from (0.0 when the list is not sorted by distance).
 */
public class Harbor {
	public int id;
	public String name;
	public double latitude;
	public double longitude;
	public double distance;

	public Harbor(int id, String name, double latitude, double longitude, double distance) {
		this.id = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distance = distance;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getDistance() {
		return distance;
	}
}
