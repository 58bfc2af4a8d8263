package com.valtarel.race_tracking;

import com.valtarel.paid.GeoMath;

import java.util.ArrayList;

/**
 * A boat in a race with its details, time-ordered positions and computed ranking results. The
 * position methods below treat the last list element as the latest position.
 */
public class RaceBoat {
	private int id;
	private int raceId;
	private String name;
	private String boatClass;
	private int hullCount;
	private double length;
	private double width;
	private String displayColor;
	private String polar;
	private int boatIdInRace;
	private String freeText1;
	private double rating;
	private boolean display;
	private String skipper;
	private String freeText2;
	private String freeText3;
	private long modified;
	private long created;
	private ArrayList<BoatPosition> boatPositions;
	private boolean arrived;
	private long arrivalDatetime;
	private boolean retired;
	private double distToFinishAdjusted;
	private double estimatedCorrectedSailingTime;
	private int rankingGross, rankingNet;
	private int rankingGrossClass, rankingNetClass;
	
	/**
	 * Leaves boatPositions null. The position methods below call size() on it and throw
	 * NullPointerException until setBoatPositions is called.
	 */
	public RaceBoat(){
		
	}
	
	public RaceBoat(int boatIdInRace) {
		this.boatIdInRace = boatIdInRace;
	}


	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}


	/**
	 * @return the raceId
	 */
	public int getRace_id() {
		return raceId;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @return the boatClass
	 */
	public String getBoat_class() {
		return boatClass;
	}


	/**
	 * @return the hullCount
	 */
	public int getHull_count() {
		return hullCount;
	}


	/**
	 * @return the length
	 */
	public double getLength() {
		return length;
	}


	/**
	 * @return the width
	 */
	public double getWidth() {
		return width;
	}


	/**
	 * @return the displayColor
	 */
	public String getDisplay_color() {
		return displayColor;
	}


	/**
	 * @return the polar
	 */
	public String getPolar() {
		return polar;
	}


	/**
	 * @return the boatIdInRace
	 */
	public int getBoat_id_in_race() {
		return boatIdInRace;
	}


	/**
	 * @return the freeText1
	 */
	public String getFree_text_1() {
		return freeText1;
	}


	/**
	 * @return the rating, or 1 if no positive rating is set
	 */
	public double getRating() {
		// Zero, negative and NaN ratings all fail this test, so callers always get a positive
		// value.
		if (rating > 0) return rating;
		else return 1;
	}


	/**
	 * @return the display
	 */
	public boolean isDisplay() {
		return display;
	}


	/**
	 * @return the skipper
	 */
	public String getSkipper() {
		return skipper;
	}


	/**
	 * @return the freeText2
	 */
	public String getFree_text_2() {
		return freeText2;
	}


	/**
	 * @return the freeText3
	 */
	public String getFree_text_3() {
		return freeText3;
	}


	/**
	 * @return the modified
	 */
	public long getModified() {
		return modified;
	}


	/**
	 * @return the created
	 */
	public long getCreated() {
		return created;
	}


	/**
	 * @return the boatPositions
	 */
	public ArrayList<BoatPosition> getBoatPositions() {
		return boatPositions;
	}


	/**
	 * @return the arrived
	 */
	public boolean isArrived() {
		return arrived;
	}


	/**
	 * @return the arrivalDatetime
	 */
	public long getArrival_datetime() {
		return arrivalDatetime;
	}


	/**
	 * @return the retired
	 */
	public boolean isRetired() {
		return retired;
	}


	/**
	 * @return the distToFinishAdjusted
	 */
	public double getDist_to_finish_adjusted() {
		return distToFinishAdjusted;
	}


	/**
	 * @return the estimatedCorrectedSailingTime
	 */
	public double getEstimated_corrected_sailing_time() {
		return estimatedCorrectedSailingTime;
	}


	/**
	 * @return the rankingGross
	 */
	public int getRanking_gross() {
		return rankingGross;
	}


	/**
	 * @return the rankingNet
	 */
	public int getRanking_net() {
		return rankingNet;
	}


	/**
	 * @return the rankingGrossClass
	 */
	public int getRanking_gross_class() {
		return rankingGrossClass;
	}


	/**
	 * @return the rankingNetClass
	 */
	public int getRanking_net_class() {
		return rankingNetClass;
	}
	
	/**
	 * returns the current latitude of this boat
	 * or returns zero if no positions are found
	 */
	public double getCurrentLatitude() {
		// Index -1 means an empty list, and the default 0.0 is returned.
		double lat = 0.0;
		int iStart = boatPositions.size()-1;
		if (iStart >= 0){
			lat = boatPositions.get(iStart).getLatitude();
		}
		return lat;
	}

	/**
	 * returns the current longitude of this boat
	 * or returns zero if no positions are found
	 */
	public double getCurrentLongitude() {
		double lon = 0.0;
		int iStart = boatPositions.size()-1;
		if (iStart >= 0){
			lon = boatPositions.get(iStart).getLongitude();
		}
		return lon;
	}

	/** 
	 * returns the current course over ground in degrees
	 * or returns zero if fewer than two positions are found
	 */
	public float getCurrentCOG() {
		float cog = 0;
		int iStart = boatPositions.size()-1;
		// Needs two positions. The bearing runs from the second-to-last to the last position and
		// is narrowed to float.
		if (iStart>0){
			cog = (float) GeoMath.bearing(boatPositions.get(iStart-1).getLatitude(), boatPositions.get(iStart-1).getLongitude(), boatPositions.get(iStart).getLatitude(), boatPositions.get(iStart).getLongitude());
		}
		return cog;
	}
	
	/** 
	 * returns the current speed over ground per hour
	 * or returns zero if fewer than two positions are found
	 */
	public double getCurrentSOG() {
		double sog = 0;
		int iStart = boatPositions.size()-1;
		// The result is in the distance unit of GeoMath.distance per hour. E.g. 5 over 1800000 ms
		// (0.5 h) gives 10 per hour.
		if (iStart>0){
			double dist = GeoMath.distance(boatPositions.get(iStart-1).getLatitude(), boatPositions.get(iStart-1).getLongitude(), boatPositions.get(iStart).getLatitude(), boatPositions.get(iStart).getLongitude());
			double timeElapsedMilli = boatPositions.get(iStart).getPosition_time() - boatPositions.get(iStart-1).getPosition_time();
			// Equal or out-of-order timestamps leave sog at 0 instead of dividing by zero or
			// giving a negative speed.
			if (timeElapsedMilli > 0)
				sog = dist / (timeElapsedMilli/3600000);// distance divided by time (converted from milliseconds to hours)
		}
		return sog;
	}


	/**
	 * returns the time in milliseconds of the latest position of this boat
	 * or returns zero if no positions are found
	 */
	public long getCurrentPositionTimeMilli() {
		long time = 0;
		int iStart = boatPositions.size()-1;
		if (iStart>=0){
			time = boatPositions.get(iStart).getPosition_time();
		}
		return time;
	}
	
	
	/**
	 * returns the time in milliseconds of the latest position of this boat which is less than timeOffsetMilli milliseconds from the given time (relTimeMilli),
	 * the time of the first position if none is, or zero if fewer than two positions are found
	 */
	public long getTimeMilliForTimeOffsetMilli(long relTimeMilli, long timeOffsetMilli) {
		// E.g. positions at 0, 60000 and 120000 ms with relTimeMilli 100000 and offset 30000:
		// index 2 is 20000 away, so 120000 is returned.
		int iStart = boatPositions.size()-1;
		if (iStart>0){
			int i = iStart;
			// The loop stops at index 0 without testing it, so the first position's time is
			// returned even when it is outside the offset. A single position returns 0.
			while (i > 0 && Math.abs(boatPositions.get(i).getPosition_time() - relTimeMilli) >= timeOffsetMilli) {
				i--;
			}
			return boatPositions.get(i).getPosition_time();
		}
		return 0;
	}
	
	/**
	 * returns the index of the latest position of this boat which is less than timeOffsetMilli milliseconds from the given time (relTimeMilli),
	 * or -1 if none is found
	 */
	public int getIdPositionForTimeOffsetMilli(long relTimeMilli, long timeOffsetMilli) {
		int iPosMatch = -1; 
		// Unlike getTimeMilliForTimeOffsetMilli, index 0 is tested too, and one position is
		// enough. The search runs from the latest position backwards, so the latest match wins.
		int iStart = boatPositions.size()-1;
		if (iStart>=0){
			for (int i=iStart; i>=0; i--) {
				if (Math.abs(boatPositions.get(i).getPosition_time() - relTimeMilli) < timeOffsetMilli) {
					iPosMatch = i;
					return iPosMatch;
				}
			}
		}
		return iPosMatch;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setRace_id(int raceId) {
		this.raceId = raceId;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setBoat_class(String boatClass) {
		this.boatClass = boatClass;
	}


	public void setHull_count(int hullCount) {
		this.hullCount = hullCount;
	}


	public void setLength(double length) {
		this.length = length;
	}


	public void setWidth(double width) {
		this.width = width;
	}


	public void setDisplay_color(String displayColor) {
		this.displayColor = displayColor;
	}


	public void setPolar(String polar) {
		this.polar = polar;
	}


	public void setBoat_id_in_race(int boatIdInRace) {
		this.boatIdInRace = boatIdInRace;
	}


	public void setFree_text_1(String freeText1) {
		this.freeText1 = freeText1;
	}


	public void setRating(double rating) {
		this.rating = rating;
	}


	public void setDisplay(boolean display) {
		this.display = display;
	}

	/**
	 * Only "N" in either case hides the boat. Any other text, including an empty string, shows it,
	 * and null throws NullPointerException.
	 */
	public void setDisplay(String display) {
		if (display.equalsIgnoreCase("N")) this.display = false;
		else
			this.display = true;
	}

	public void setSkipper(String skipper) {
		this.skipper = skipper;
	}


	public void setFree_text_2(String freeText2) {
		this.freeText2 = freeText2;
	}


	public void setFree_text_3(String freeText3) {
		this.freeText3 = freeText3;
	}


	public void setModified(long modified) {
		this.modified = modified;
	}


	public void setCreated(long created) {
		this.created = created;
	}


	public void setBoatPositions(ArrayList<BoatPosition> boatPositions) {
		this.boatPositions = boatPositions;
	}


	public void setArrived(boolean arrived) {
		this.arrived = arrived;
	}


	public void setArrival_datetime(long arrivalDatetime) {
		this.arrivalDatetime = arrivalDatetime;
	}


	public void setRetired(boolean retired) {
		this.retired = retired;
	}


	public void setDist_to_finish_adjusted(double distToFinishAdjusted) {
		this.distToFinishAdjusted = distToFinishAdjusted;
	}


	/**
	 * Sets the estimated corrected sailing time.
	 * @param estimated_corrected_sailing_time
	 */
	public void setEstimated_corrected_sailing_time(
			double estimated_corrected_sailing_time) {
		this.estimatedCorrectedSailingTime = estimated_corrected_sailing_time;
	}


	/**
	 * @param rankingGross the rankingGross to set
	 */
	public void setRanking_gross(int rankingGross) {
		this.rankingGross = rankingGross;
	}


	/**
	 * @param rankingNet the rankingNet to set
	 */
	public void setRanking_net(int rankingNet) {
		this.rankingNet = rankingNet;
	}


	/**
	 * @param value the rankingGrossClass to set
	 */
	public void setRanking_gross_class(int value) {
		this.rankingGrossClass = value;
	}


	/**
	 * @param value the rankingNetClass to set
	 */
	public void setRanking_net_class(int value) {
		this.rankingNetClass = value;
	}

}
