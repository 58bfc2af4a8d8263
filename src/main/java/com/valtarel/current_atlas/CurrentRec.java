/*
 * A plain record for one current sample: ids, tide coefficient, a high-tide value, position, the u
 * and v components of the current and a timestamp, exposed both as public fields and through
 * getters and setters.
 */
package com.valtarel.current_atlas;

public class CurrentRec {
    public int id;
    public int harbor_id;
    public int atlas_id;
    public int coefficient;
    public int high_tide_dt;
    public double latitude;
    public double longitude;
    public double ucurr;
    public double vcurr;
    public long timestamp;

    /**
     * The argument coef is stored in coefficient and time_a in timestamp; no value is checked.
     */
    public CurrentRec(int id, int harbor_id, int atlas_id, int coef, int high_tide_dt, double lat, double lon, double ucurr, double vcurr, long time_a) {
        super();
        this.id = id;
        this.harbor_id = harbor_id;
        this.atlas_id = atlas_id;
        this.coefficient = coef;
        this.high_tide_dt = high_tide_dt;
        this.latitude = lat;
        this.longitude = lon;
        this.ucurr = ucurr;
        this.vcurr = vcurr;
        this.timestamp = time_a;
    }
    /**
     * high_tide_dt is not assigned here and keeps the int default of 0.
     */
    public CurrentRec() {
        super();
        this.id = 0;
        this.harbor_id = 0;
        this.atlas_id = 0;
        this.coefficient = 0;
        this.latitude = 0;
        this.longitude = 0;
        this.ucurr = 0;
        this.vcurr = 0;
        this.timestamp = 0;
    }

    public int getId() {
        return id;
    }
    public int getHarborId() {
        return harbor_id;
    }
    public int getAtlasId() { return atlas_id; }
    public int getCoefficient() { return coefficient; }
    public int getHighTideDt() { return high_tide_dt; }
    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public double getUCurr() {
        return ucurr;
    }
    public double getVCurr() {
        return vcurr;
    }
    public long getTimeStamp() { return timestamp; }

    public void setId(int id) {
        this.id = id;
    }
    public void setHarborId(int harbor_id) {
        this.harbor_id = harbor_id;
    }
    public void setAtlasId(int atlas_id) { this.atlas_id = atlas_id; }
    public void setCoefficient(int coefficient) { this.coefficient = coefficient; }
    public void setHighTideDt(int high_tide_dt) { this.high_tide_dt = high_tide_dt; }
    public void setLatitude(double lat) {
        this.latitude = lat;
    }
    public void setLongitude(double lon) {
        this.longitude = lon;
    }
    public void setUCurr(double ucurr) {
        this.ucurr = ucurr;
    }
    public void setVCurr(double vcurr) { this.vcurr = vcurr; }
    public void setTimeStamp(long time_a) { this.timestamp = time_a; }
}
