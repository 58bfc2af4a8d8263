/*
 * Mutable holder for one set of weather and water readings (wind, gusts, air temperature and
 * pressure, current, water temperature), with a position, an integer mmsi key and a long updated
 * value. It has no logic: values come in through the full constructor or through the setters after
 * the mmsi-only constructor, and go out through the getters and toString.
 */
package com.valtarel.nmea;

public class MeteoHydro {
	/**
	 * Identifier of the record; it is the only field the one-argument constructor sets.
	 */
	private int mmsi;
	private double latitude;
	private double longitude;
	private double wind_speed;
	private double gust_speed;
	private int wind_direction;
	private int gust_direction;
	private double air_temperature;
	private int air_pressure;
	private double current_speed;
	private int current_direction;
	private double water_temperature;
	private long updated;
	
	/**
	 * Every other field keeps Java's default of 0 here, so a reading that is never set reads as 0
	 * and can't be told apart from a real zero.
	 */
	public MeteoHydro(int mmsi) {
		super();
		this.mmsi = mmsi;
	}
	/**
	 * The parameter order pairs each speed with its direction (wind speed, wind direction, gust
	 * speed, gust direction), which is not the field declaration order. Positional callers must
	 * follow this order, because two adjacent doubles such as gust_speed and air_temperature would
	 * swap without a compile error.
	 */
	public MeteoHydro(int mmsi, double latitude, double longitude,
			double wind_speed, int wind_direction, double gust_speed,
			int gust_direction,
			double air_temperature, int air_pressure,
			double current_speed, int current_direction,
			double water_temperatue, long updated) {
		super();
		this.mmsi = mmsi;
		this.latitude = latitude;
		this.longitude = longitude;
		this.wind_speed = wind_speed;
		this.gust_speed = gust_speed;
		this.wind_direction = wind_direction;
		this.gust_direction = gust_direction;
		this.air_temperature = air_temperature;
		this.air_pressure = air_pressure;
		this.current_speed = current_speed;
		this.current_direction = current_direction;
		// Water temperature comes from the twelfth parameter, the last double before updated.
		this.water_temperature = water_temperatue;
		this.updated = updated;
	}
	public int getMmsi() {
		return mmsi;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public double getWind_speed() {
		return wind_speed;
	}
	public double getGust_speed() {
		return gust_speed;
	}
	public int getWind_direction() {
		return wind_direction;
	}
	public int getGust_direction() {
		return gust_direction;
	}
	public double getAir_temperature() {
		return air_temperature;
	}
	public int getAir_pressure() {
		return air_pressure;
	}
	public double getCurrent_speed() {
		return current_speed;
	}
	public int getCurrent_direction() {
		return current_direction;
	}
	public double getWater_temperature() {
		return water_temperature;
	}
	
	public long getUpdated() {
		return updated;
	}
	public void setMmsi(int mmsi) {
		this.mmsi = mmsi;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setWind_speed(double wind_speed) {
		this.wind_speed = wind_speed;
	}
	public void setGust_speed(double gust_speed) {
		this.gust_speed = gust_speed;
	}

	public void setWind_direction(int wind_direction) {
		this.wind_direction = wind_direction;
	}
	public void setGust_direction(int gust_direction) {
		this.gust_direction = gust_direction;
	}

	public void setAir_temperature(double air_temperature) {
		this.air_temperature = air_temperature;
	}
	public void setAir_pressure(int air_pressure) {
		this.air_pressure = air_pressure;
	}
	public void setCurrent_speed(double current_speed) {
		this.current_speed = current_speed;
	}
	public void setCurrent_direction(int current_direction) {
		this.current_direction = current_direction;
	}
	public void setWater_temperature(double water_temperature) {
		this.water_temperature = water_temperature;
	}
	public void setUpdated(long updated) {
		this.updated = updated;
	}
	/**
	 * Fields are printed in constructor-parameter order, giving text such as "MeteoHydro{mmsi=...,
	 * latitude=..., ..., updated=...}".
	 */
	@Override
	public String toString() {
		return "MeteoHydro{mmsi=" + mmsi + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", wind_speed=" + wind_speed
				+ ", wind_direction=" + wind_direction + ", gust_speed=" + gust_speed
				+ ", gust_direction=" + gust_direction +", air_temperature="
				+ air_temperature + ", air_pressure=" + air_pressure
				+ ", current_speed=" + current_speed + ", current_direction="
				+ current_direction + ", water_temperature=" + water_temperature
				+ ", updated=" + updated + "}";
	}
}
