/*
 * Holds one tracked race as plain fields behind getter and setter pairs with underscored names.
 * There is no validation or derived value. CalcRanking refuses to rank a race whose course file
 * name is null, so that field must be set before rankings can be computed.
 */
package com.valtarel.race_tracking;

import com.valtarel.paid.Route;

import java.util.ArrayList;

public class Race2Track {	
	private int id;
	private String name;
	private String racingClass;
	private String positionFileType;
	private String positionHeader;
	private String positionDateFormat;
	private long startTime;
	private String raceCourseFileName;
	/**
	 * Kept separately from raceCourseFileName, so setting one never updates the other.
	 */
	private Route raceCourse;
	private String startPoint;
	private String rankingPoint;
	/**
	 * The race-level boat id, as opposed to a database row id.
	 */
	private int referenceBoatIdInRace;
	private ArrayList<RaceBoat> raceBoats;
	private long modified;
	private long created;
	
	/**
	 * Sets only the id. Strings and raceCourse start null, numbers zero, and raceBoats null until
	 * setRaceBoats is called.
	 */
	public Race2Track(int id) {
		this.id = id;
	}


	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @return the racingClass
	 */
	public String getRacing_class() {
		return racingClass;
	}


	/**
	 * @return the positionFileType
	 */
	public String getPosition_file_type() {
		return positionFileType;
	}

	/**
	 * @return the positionHeader
	 */
	public String getPosition_header() {
		return positionHeader;
	}


	/**
	 * @return the positionDateFormat
	 */
	public String getPosition_date_format() {
		return positionDateFormat;
	}
	
	
	public long getStart_time() {
		return startTime;
	}


	/**
	 * @return the raceCourseFileName
	 */
	public String getRace_course_file_name() {
		return raceCourseFileName;
	}


	/**
	 * @return the race_course
	 */
	public Route getRace_course() {
		return raceCourse;
	}


	/**
	 * @return the startPoint
	 */
	public String getStart_point() {
		return startPoint;
	}


	/**
	 * @return the rankingPoint
	 */
	public String getRanking_point() {
		return rankingPoint;
	}


	/**
	 * @return the referenceBoatIdInRace
	 */
	public int getReference_boat_id_in_race() {
		return referenceBoatIdInRace;
	}


	/**
	 * @return the raceBoats
	 */
	public ArrayList<RaceBoat> getRaceBoats() {
		// Returns the stored list itself, so a caller's changes affect this race and null comes
		// back if none was set.
		return raceBoats;
	}


	public long getModified() {
		return modified;
	}


	public long getCreated() {
		return created;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setRacing_class(String racingClass) {
		this.racingClass = racingClass;
	}


	public void setPosition_file_type(String positionFileType) {
		this.positionFileType = positionFileType;
	}


	public void setPosition_header(String positionHeader) {
		this.positionHeader = positionHeader;
	}


	public void setPosition_date_format(String positionDateFormat) {
		this.positionDateFormat = positionDateFormat;
	}

	
	public void setStart_time(long startTime) {
		this.startTime = startTime;
	}


	/**
	 * Stores the course file name, not the Route, despite the parameter's name.
	 */
	public void setRace_course_file_name(String race_course) {
		this.raceCourseFileName = race_course;
	}


	/**
	 * Stores the Route object only. The course file name checked by CalcRanking is set through
	 * setRace_course_file_name.
	 */
	public void setRace_course(Route race_course) {
		this.raceCourse = race_course;
	}


	public void setStart_point(String startPoint) {
		this.startPoint = startPoint;
	}


	public void setRanking_point(String rankingPoint) {
		this.rankingPoint = rankingPoint;
	}


	public void setReference_boat_id_in_race(int referenceBoatIdInRace) {
		this.referenceBoatIdInRace = referenceBoatIdInRace;
	}


	public void setRaceBoats(ArrayList<RaceBoat> raceBoats) {
		// Keeps the caller's list object rather than a copy.
		this.raceBoats = raceBoats;
	}


	public void setModified(long modified) {
		this.modified = modified;
	}


	public void setCreated(long created) {
		this.created = created;
	}

}
