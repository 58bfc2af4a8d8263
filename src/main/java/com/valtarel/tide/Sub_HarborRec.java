/*
 * A plain mutable record for one secondary port: private fields, each with a getter and setter
 * that store and return the value unchanged. It holds no harmonic amplitudes or phases, so its
 * tides can only be derived by combining it with the HarborRec whose id equals id_principal.
 * Fields never set stay 0, or null for the strings.
 */
package com.valtarel.tide;

/**
 * One row of the sub_harbor table: a secondary port (negative id) tied to its principal harbor,
 * with the time and height differences used to correct the principal harbor's tides.
 */
public class Sub_HarborRec {
	private int id;
	private String name;
	private String nameSearch;
	/**
	 * Holds the id of the principal HarborRec, the link from this secondary port to the harbor
	 * whose constants it corrects.
	 */
	private int id_principal;
	private double latitude;
	private double longitude;
	/**
	 * The eight correction fields share their names with the matching fields of HarborRec, so each
	 * value pairs with the principal harbor's field of the same name.
	 */
	private double PV_h;
	private double PM_h;
	private double BM_h;
	private double BV_h;
	private double PV_t;
	private double PM_t;
	private double BM_t;
	private double BV_t;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameSearch() {
		return nameSearch;
	}

	public void setNameSearch(String nameSearch) {
		this.nameSearch = nameSearch;
	}

	public int getId_principal() {
		return id_principal;
	}

	public void setId_principal(int id_principal) {
		this.id_principal = id_principal;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getPV_h() {
		return PV_h;
	}

	public void setPV_h(double PV_h) {
		this.PV_h = PV_h;
	}

	public double getPM_h() {
		return PM_h;
	}

	public void setPM_h(double PM_h) {
		this.PM_h = PM_h;
	}

	public double getBM_h() {
		return BM_h;
	}

	public void setBM_h(double BM_h) {
		this.BM_h = BM_h;
	}

	public double getBV_h() {
		return BV_h;
	}

	public void setBV_h(double BV_h) {
		this.BV_h = BV_h;
	}

	public double getPV_t() {
		return PV_t;
	}

	public void setPV_t(double PV_t) {
		this.PV_t = PV_t;
	}

	public double getPM_t() {
		return PM_t;
	}

	public void setPM_t(double PM_t) {
		this.PM_t = PM_t;
	}

	public double getBM_t() {
		return BM_t;
	}

	public void setBM_t(double BM_t) {
		this.BM_t = BM_t;
	}

	public double getBV_t() {
		return BV_t;
	}

	public void setBV_t(double BV_t) {
		this.BV_t = BV_t;
	}
}
