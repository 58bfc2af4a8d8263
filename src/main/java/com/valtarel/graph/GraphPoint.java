/*
 * Holds one sample of thirteen float readings plus a polar string and a millisecond timestamp, as
 * written to and read back from the points table. A bit mask records which float readings have
 * been explicitly set: each float setter sets its own bit, from 1 for latitude up to 4096 for
 * vmg_eff, and the matching has method tests that bit. The no-argument constructor leaves every
 * bit clear with every reading at 0, so the has methods tell a reading set to 0 apart from one
 * never set. polar and timestamp have no bits.
 */
package com.valtarel.graph;

/**
 * class hold position data for the live graph.
 */
public class GraphPoint {
    private float latitude;
    private float longitude;
    private float sog;
    private float cog;
    private float stw;
    private float ctw;
    private float tws;
    private float twd;
    private float twa;
    private float cs;
    private float cd;
    private float stw_eff;
    private float vmg_eff;
    private String polar;
    private long timestamp;

    /**
     * Bit i is set once the i-th float reading, in declaration order, has been assigned; the mask
     * starts at 0 and no method clears a bit.
     */
    private int presenceMask = 0;

    /**
     * Readings start at 0 and polar at an empty string, with no presence bits; the timestamp is
     * the creation time until setTimestamp replaces it.
     */
    public GraphPoint() {
        this.latitude = 0;
        this.longitude = 0;
        this.sog = 0;  // speed over ground
        this.cog = 0;
        this.stw = 0;
        this.ctw = 0;
        this.tws = 0;
        this.twd = 0;
        this.twa = 0;
        this.cs = 0;
        this.cd = 0;
        this.stw_eff = 0;
        this.vmg_eff = 0;
        this.polar = "";
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Every argument is stored as given, with no range checks.
     */
    public GraphPoint(float latitude, float longitude, float sog, float cog, float stw, float ctw, float tws, float twd, float twa, float cs, float cd, float stw_eff, float vmg_eff, String polar, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.sog = sog;  // speed over ground
        this.cog = cog;
        this.stw = stw;
        this.ctw = ctw;
        this.tws = tws;
        this.twd = twd;
        this.twa = twa;
        this.cs = cs;
        this.cd = cd;
        this.stw_eff = stw_eff;
        this.vmg_eff = vmg_eff;
        this.polar = polar;
        this.timestamp = timestamp;
        // All measured values are supplied, so every presence bit (1 << 0 through 1 << 12) is set.
        this.presenceMask = (1 << 13) - 1;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public float getSog() {
        return sog;
    }

    public float getCog() {
        return cog;
    }

    public float getStw() {
        return stw;
    }

    public float getCtw() {
        return ctw;
    }

    public float getTws() {
        return tws;
    }

    public float getTwd() {
        return twd;
    }

    public float getTwa() {
        return twa;
    }

    public float getCs() {
        return cs;
    }

    public float getCd() {
        return cd;
    }

    public float getStw_eff() {
        return stw_eff;
    }

    public float getVmg_eff() {
        return vmg_eff;
    }

    public String getPolar() {
        return polar;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Each setter ORs in its own bit, so setting a reading twice leaves the mask unchanged;
     * latitude uses 1, and each following reading doubles the bit.
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
        presenceMask |= 1;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
        presenceMask |= 2;
    }

    public void setSog(float sog) {
        this.sog = sog;
        presenceMask |= 4;
    }

    public void setCog(float cog) {
        this.cog = cog;
        presenceMask |= 8;
    }

    public void setStw(float stw) {
        this.stw = stw;
        presenceMask |= 16;
    }

    public void setCtw(float ctw) {
        this.ctw = ctw;
        presenceMask |= 32;
    }

    public void setTws(float tws) {
        this.tws = tws;
        presenceMask |= 64;
    }

    public void setTwd(float twd) {
        this.twd = twd;
        presenceMask |= 128;
    }

    public void setTwa(float twa) {
        this.twa = twa;
        presenceMask |= 256;
    }

    public void setCs(float cs) {
        this.cs = cs;
        presenceMask |= 512;
    }

    public void setCd(float cd) {
        this.cd = cd;
        presenceMask |= 1024;
    }

    public void setStw_eff(float stw_eff) {
        this.stw_eff = stw_eff;
        presenceMask |= 2048;
    }

    public void setVmg_eff(float vmg_eff) {
        this.vmg_eff = vmg_eff;
        presenceMask |= 4096;
    }

    /**
     * polar and timestamp are stored without changing the mask.
     */
    public void setPolar(String polar) {
        this.polar = polar;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * True after setLatitude or the full constructor, even when the stored value is 0.
     */
    public boolean hasLatitude() {
        return (presenceMask & 1) != 0;
    }

    public boolean hasLongitude() {
        return (presenceMask & 2) != 0;
    }

    public boolean hasSOG() {
        return (presenceMask & 4) != 0;
    }

    public boolean hasCOG() {
        return (presenceMask & 8) != 0;
    }

    public boolean hasSTW() {
        return (presenceMask & 16) != 0;
    }

    public boolean hasCTW() {
        return (presenceMask & 32) != 0;
    }

    public boolean hasTWS() {
        return (presenceMask & 64) != 0;
    }

    public boolean hasTWD() {
        return (presenceMask & 128) != 0;
    }

    public boolean hasTWA() {
        return (presenceMask & 256) != 0;
    }

    public boolean hasCS() {
        return (presenceMask & 512) != 0;
    }

    public boolean hasCD() {
        return (presenceMask & 1024) != 0;
    }

    public boolean hasSTW_EFF() {
        return (presenceMask & 2048) != 0;
    }

    /**
     * 4096 is 1 << 12, the highest bit that the full constructor sets.
     */
    public boolean hasVMG_EFF() {
        return (presenceMask & 4096) != 0;
    }

    /**
     * Lists the values only, not the presence mask, so a printed 0 may belong to a reading that
     * was never set.
     */
    @Override
    public String toString() {
        return "GraphPoint{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", sog=" + sog +
                ", cog=" + cog +
                ", stw=" + stw +
                ", ctw=" + ctw +
                ", tws=" + tws +
                ", twd=" + twd +
                ", twa=" + twa +
                ", cs=" + cs +
                ", cd=" + cd +
                ", stw_eff=" + stw_eff +
                ", vmg_eff=" + vmg_eff +
                ", polar=" + polar +
                ", timestamp=" + timestamp +
                '}';
    }
}
