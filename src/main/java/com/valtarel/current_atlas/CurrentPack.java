/*
 * Holds one current atlas pack as plain fields, each with a getter and a setter. No setter checks
 * or converts its value.
 */
package com.valtarel.current_atlas;

/**
 * A current atlas pack of the pack table: the region it covers, its store sku and whether it is
 * owned; centerLat/centerLon and distance are filled by the pack shop to sort packs by distance.
 */
public class CurrentPack {
	private String source;
	private String name;
	private String description;
	/**
	 * These four fields bound the pack's region: west longitude, north latitude, east longitude
	 * and south latitude.
	 */
	private double westlong;
	private double northlat;
	private double eastlong;
	private double southlat;
	private String sku;
	private boolean owned;
	/**
	 * A long that stays 0 until setPurchase_time is called.
	 */
	private long purchase_time;
	/**
	 * The price as text, stored as given, with no parsing.
	 */
	private String price;
	private boolean active;
	/**
	 * The outline of the region as a single string, stored as given.
	 */
	private String polygon_string;
	/**
	 * Both start at 0 until a centre is set.
	 */
	private double centerLat=0;
	private double centerLon=0;
	/**
	 * Stays 0.0 until setDistance is called; nothing in this class computes it.
	 */
	private double distance;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getWestlong() {
		return westlong;
	}

	public void setWestlong(double westlong) {
		this.westlong = westlong;
	}

	public double getNorthlat() {
		return northlat;
	}

	public void setNorthlat(double northlat) {
		this.northlat = northlat;
	}

	public double getEastlong() {
		return eastlong;
	}

	public void setEastlong(double eastlong) {
		this.eastlong = eastlong;
	}

	public double getSouthlat() {
		return southlat;
	}

	public void setSouthlat(double southlat) {
		this.southlat = southlat;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public boolean isOwned() {
		return owned;
	}

	public void setOwned(boolean owned) {
		this.owned = owned;
	}

	public long getPurchase_time() {
		return purchase_time;
	}

	public void setPurchase_time(long purchase_time) {
		this.purchase_time = purchase_time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getPolygon_string() {
		return polygon_string;
	}

	public void setPolygon_string(String polygon_string) {
		this.polygon_string = polygon_string;
	}

	public double getCenterLat() {
		return centerLat;
	}

	public void setCenterLat(double centerLat) {
		this.centerLat = centerLat;
	}

	public double getCenterLon() {
		return centerLon;
	}

	public void setCenterLon(double centerLon) {
		this.centerLon = centerLon;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
