/*
 * A mutable record with one private field and one getter/setter pair per column. It is filled
 * either field by field through the setters, or, for the twenty harmonic fields, all at once
 * through setHarmonicParameters. Nothing is validated or converted: each value is stored and
 * returned exactly as given, and any field never set stays 0, or null for the strings.
 */
package com.valtarel.tide;

/**
 * One row of the harbor table: position, mean level Z0 (cm), amplitudes (mm) and phase lags
 * (degrees) of the ten harmonic constituents, time zone (hours) and the secondary-port reference
 * corrections (spring/neap high and low water heights and times).
 */
public class HarborRec {
	private int id;
	private String name;
	/**
	 * Held separately from name and stored as given; nothing here derives one from the other.
	 */
	private String nameSearch;
	private double latitude;
	private double longitude;
	/**
	 * Z0 and TZ are whole numbers, in the units the class comment gives.
	 */
	private int Z0;
	private int TZ;
	/**
	 * The ten amplitude fields (suffix _a) follow the same constituent order as row 0 of
	 * setHarmonicParameters.
	 */
	private int Sa_a;
	private int Q1_a;
	private int O1_a;
	private int K1_a;
	private int N2_a;
	private int M2_a;
	private int S2_a;
	private int MN4_a;
	private int M4_a;
	private int MS4_a;
	/**
	 * The ten phase fields (suffix _p) follow the same order as row 1 of setHarmonicParameters.
	 */
	private int Sa_p;
	private int Q1_p;
	private int O1_p;
	private int K1_p;
	private int N2_p;
	private int M2_p;
	private int S2_p;
	private int MN4_p;
	private int M4_p;
	private int MS4_p;
	/**
	 * The eight correction values are doubles, unlike the integer harmonic fields above.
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

	public int getZ0() {
		return Z0;
	}

	public void setZ0(int Z0) {
		this.Z0 = Z0;
	}

	public int getTZ() {
		return TZ;
	}

	public void setTZ(int TZ) {
		this.TZ = TZ;
	}

	public int getSa_a() {
		return Sa_a;
	}

	public void setSa_a(int Sa_a) {
		this.Sa_a = Sa_a;
	}

	public int getQ1_a() {
		return Q1_a;
	}

	public void setQ1_a(int Q1_a) {
		this.Q1_a = Q1_a;
	}

	public int getO1_a() {
		return O1_a;
	}

	public void setO1_a(int O1_a) {
		this.O1_a = O1_a;
	}

	public int getK1_a() {
		return K1_a;
	}

	public void setK1_a(int K1_a) {
		this.K1_a = K1_a;
	}

	public int getN2_a() {
		return N2_a;
	}

	public void setN2_a(int N2_a) {
		this.N2_a = N2_a;
	}

	public int getM2_a() {
		return M2_a;
	}

	public void setM2_a(int M2_a) {
		this.M2_a = M2_a;
	}

	public int getS2_a() {
		return S2_a;
	}

	public void setS2_a(int S2_a) {
		this.S2_a = S2_a;
	}

	public int getMN4_a() {
		return MN4_a;
	}

	public void setMN4_a(int MN4_a) {
		this.MN4_a = MN4_a;
	}

	public int getM4_a() {
		return M4_a;
	}

	public void setM4_a(int M4_a) {
		this.M4_a = M4_a;
	}

	public int getMS4_a() {
		return MS4_a;
	}

	public void setMS4_a(int MS4_a) {
		this.MS4_a = MS4_a;
	}

	public int getSa_p() {
		return Sa_p;
	}

	public void setSa_p(int Sa_p) {
		this.Sa_p = Sa_p;
	}

	public int getQ1_p() {
		return Q1_p;
	}

	public void setQ1_p(int Q1_p) {
		this.Q1_p = Q1_p;
	}

	public int getO1_p() {
		return O1_p;
	}

	public void setO1_p(int O1_p) {
		this.O1_p = O1_p;
	}

	public int getK1_p() {
		return K1_p;
	}

	public void setK1_p(int K1_p) {
		this.K1_p = K1_p;
	}

	public int getN2_p() {
		return N2_p;
	}

	public void setN2_p(int N2_p) {
		this.N2_p = N2_p;
	}

	public int getM2_p() {
		return M2_p;
	}

	public void setM2_p(int M2_p) {
		this.M2_p = M2_p;
	}

	public int getS2_p() {
		return S2_p;
	}

	public void setS2_p(int S2_p) {
		this.S2_p = S2_p;
	}

	public int getMN4_p() {
		return MN4_p;
	}

	public void setMN4_p(int MN4_p) {
		this.MN4_p = MN4_p;
	}

	public int getM4_p() {
		return M4_p;
	}

	public void setM4_p(int M4_p) {
		this.M4_p = M4_p;
	}

	public int getMS4_p() {
		return MS4_p;
	}

	public void setMS4_p(int MS4_p) {
		this.MS4_p = MS4_p;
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

	/**
	 * Row 0 holds the amplitudes, row 1 the phase lags, in the order Sa, Q1, O1, K1, N2, M2, S2,
	 * MN4, M4, MS4 (as DB_Tides.getHarborHarmonicParameters returns them).
	 */
	public void setHarmonicParameters(int[][] p) {
		// Requires p to have at least two rows of at least ten entries, or an
		// ArrayIndexOutOfBoundsException is thrown partway through, leaving some fields already
		// overwritten. Index 5 of each row maps to M2, so p[0][5] is the M2 amplitude and p[1][5]
		// is the M2 phase.
		Sa_a = p[0][0];
		Q1_a = p[0][1];
		O1_a = p[0][2];
		K1_a = p[0][3];
		N2_a = p[0][4];
		M2_a = p[0][5];
		S2_a = p[0][6];
		MN4_a = p[0][7];
		M4_a = p[0][8];
		MS4_a = p[0][9];
		Sa_p = p[1][0];
		Q1_p = p[1][1];
		O1_p = p[1][2];
		K1_p = p[1][3];
		N2_p = p[1][4];
		M2_p = p[1][5];
		S2_p = p[1][6];
		MN4_p = p[1][7];
		M4_p = p[1][8];
		MS4_p = p[1][9];
	}
}
