/*
 * Holds a latitude and longitude as BigDecimal values.
 */
package com.valtarel.util;

import java.math.BigDecimal;

/**
 * Location object
 *
 */
public class Location {
	/** <lat,lon> */
	private BigDecimal latitude;
	private BigDecimal longitude;
	public Location(String la, String lo){
		this.latitude = new BigDecimal(la);
		this.longitude = new BigDecimal(lo);
	}
	/**
	 * new BigDecimal(double) keeps the exact binary value, so 0.1 gives a long expansion, unlike
	 * "0.1" through the string constructor.
	 */
	public Location(double la, double lo){
		this.latitude = new BigDecimal(la);
		this.longitude = new BigDecimal(lo);
	}
	public BigDecimal getLatitude(){
		return this.latitude;
	}
	public BigDecimal getLongitude(){
		return this.longitude;
	}
}
