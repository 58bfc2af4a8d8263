/*
 * Plain holder for one recorded boat position in a race: a database id, the race id, the boat's
 * number within the race, latitude, longitude, the position time and a creation time, each with a
 * getter and a setter.
 */
package com.valtarel.race_tracking;

/**
 * Simple boat position object that can be
 * created using default constructor
 */
public class BoatPosition {

	private int id;
	private int raceId;
	private int boatIdInRace;
	private double latitude;
	private double longitude;
	/**
	 * Times are longs in whatever unit callers store; nothing here converts them.
	 */
	private long positionTime;
	private long created;

	// No argument constructor
	public BoatPosition() {

	}

	/**
	 * 
	 * @param id
	 * @param boatIdInRace
	 * @param latitude
	 * @param longitude
	 * @param positionTime
	 */
	public BoatPosition(int id, int boatIdInRace, double latitude, double longitude, long positionTime) {
		// Fills the boat number, coordinates and position time; race id and created stay 0 until
		// their setters are called.
		this.boatIdInRace = boatIdInRace;
		this.latitude = latitude;
		this.longitude = longitude;
		this.positionTime = positionTime;
	}

	public int getId() {
		return id;
	}

	/**
	 * Accessor names with underscores match the database columns race_id, boat_id_in_race and
	 * position_time.
	 */
	public int getRace_id() {
		return raceId;
	}

	public int getBoat_id_in_race() {
		return boatIdInRace;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getPosition_time() {
		return positionTime;
	}

	public long getCreated() {
		return created;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setRace_id(int raceId) {
		this.raceId = raceId;
	}

	public void setBoat_id_in_race(int boatIdInRace) {
		this.boatIdInRace = boatIdInRace;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setPosition_time(long position_time) {
		this.positionTime = position_time;
	}

	public void setCreated(long created) {
		this.created = created;
	}

}
