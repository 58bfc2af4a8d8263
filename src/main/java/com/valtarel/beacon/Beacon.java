/*
 * Plain holder for a map mark. It stores a name, comment, light text, image file name, latitude
 * and longitude, plus an id, an update time as text and as milliseconds, and a distance. Each
 * constructor fills a different subset and leaves the rest at Java defaults, which are null
 * strings and zero numbers. The setters change fields afterwards, except id, which has none.
 */
package com.valtarel.beacon;

public class Beacon {
	private static final String TAG = "Beacon";
	// general
	private String name;
	private String comment;
	private String image_filename;

	private double latitude;
	private double longitude;
	private String light;

	/**
	 * With no setter, this stays 0 unless the constructor that takes an id sets it.
	 */
	private int id;
	private String updateTimeString;
	private long updateTimeMilli;

	
	/**
	 * Stored as given by callers, since nothing in this class computes it.
	 */
	private double distance;
	
	public Beacon(String name, String comment, String light, double latitude,
			double longitude, String image_filename) {
		this.name = name;
		this.comment = comment;
		this.light = light;
		this.latitude = latitude;
		this.longitude = longitude;
		this.image_filename = image_filename;
	}
	public Beacon(String name, double latitude,
			double longitude) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	/**
	 * Leaves name null, unlike the no-argument constructor.
	 */
	public Beacon(double latitude,
			double longitude) {

		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Sets name to an empty string rather than leaving it null. Comment, light and image file name
	 * stay null.
	 */
	public Beacon() {
		this.name="";
		this.latitude=0;
		this.longitude=0;
	}

	public Beacon(String name, String comment, String light, double latitude,
			double longitude, String image_filename, double distance) {
		this.name = name;
		this.comment = comment;
		this.light = light;
		this.latitude = latitude;
		this.longitude = longitude;
		this.image_filename = image_filename;
		this.distance = distance;
	}

	/**
	 * The only constructor that sets id. Comment, light and image file name stay null.
	 */
	public Beacon(int id, String name, double latitude, double longitude,
			double distance) {
		this.id = id;
		this.name = name;

		this.latitude = latitude;
		this.longitude = longitude;

		this.distance = distance;
	}

	public Beacon(String name, double latitude, double longitude,
			String image_filename) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.image_filename = image_filename;
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getImage_filename() {
		return image_filename;
	}

	public String getUpdatetimestring() {
		return updateTimeString;
	}

	public long getUpdatetimemilli() {
		return updateTimeMilli;
	}

	public double getDistance() {
		return distance;
	}

	public int getId() {
		return id;
	}

	public String getLight() {
		return light;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setImage_filename(String image_filename) {
		this.image_filename = image_filename;
	}

	public void setUpdatetimestring(String text) {
		this.updateTimeString = text;
	}

	public void setUpdatetimemilli(long utcTimeinMillisec) {
		this.updateTimeMilli = utcTimeinMillisec;
	}

	public void setLight(String text) {
		this.light = text;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

}
