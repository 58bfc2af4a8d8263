/*
 * Holds alarm state for one vessel identified by an MMSI: a status code and two long timestamps,
 * all zero until set. Accessors read and write the fields directly, with no checks.
 */
package com.valtarel.nmea;

public class AISAlarm {

	private int mmsi;
	private int alarmStatus;
	private long alarmUpdated;
	private long alarmAcknowledged;

	/**
	 * Every field starts at zero, the same state the one-argument constructor gives apart from the
	 * MMSI.
	 */
	public AISAlarm() {
		super();
		mmsi = 0;
		alarmStatus = 0;
		alarmUpdated = 0;
		alarmAcknowledged = 0;
	}

	public AISAlarm(int mmsi) {
		super();
		this.mmsi = mmsi;
		this.alarmStatus = 0;
		this.alarmUpdated = 0;
		this.alarmAcknowledged = 0;
	}

	/**
	 * Stores all four values as given, with no range checks.
	 */
	public AISAlarm(int mmsi, int alarmStatus, long alarmUpdated, long alarmAcknowledged) {
		super();
		this.mmsi = mmsi;
		this.alarmStatus = alarmStatus;
		this.alarmUpdated = alarmUpdated;
		this.alarmAcknowledged = alarmAcknowledged;
	}

	public int getMmsi() {
		return mmsi;
	}

	public int getAlarm_status() {
		return alarmStatus;
	}

	public long getAlarm_updated() {
		return alarmUpdated;
	}

	public long getAlarm_acknowledged() {
		return alarmAcknowledged;
	}

	public void setMmsi(int mmsi) {
		this.mmsi = mmsi;
	}

	public void setAlarm_status(int alarmStatus) {
		this.alarmStatus = alarmStatus;
	}

	public void setAlarm_updated(long alarmUpdated) {
		this.alarmUpdated = alarmUpdated;
	}

	public void setAlarm_acknowledged(long alarmAcknowledged) {
		this.alarmAcknowledged = alarmAcknowledged;
	}

	/**
	 * Labels use the snake_case names of the accessors, not the field names.
	 */
	@Override
	public String toString() {
		return "AISAlarm{" +
				"mmsi=" + mmsi +
				", alarm_status=" + alarmStatus +
				", alarm_updated=" + alarmUpdated +
				", alarm_acknowledged=" + alarmAcknowledged +
				'}';
	}
}
