/*
 * Holds one current vector (ucurr, vcurr) at a latitude and longitude, with a cached integer
 * Point, a precomputed flag, a minimum zoom level and a tide time in milliseconds. It derives the
 * current's speed in knots and its direction in whole degrees from the two components.
 */
package com.valtarel.current_atlas;

import android.graphics.Point;

public class CurrentPoint {
    double latitude = 0;
    double longitude = 0;
    double ucurr = 0;
    double vcurr = 0;
    Point point = new Point(0,0);
    /**
     * Stays false from every constructor until setPrecomputed changes it.
     */
    boolean precomputed = false;
    int minZoomLevel = 11;
    long tideTimeMilli = 0;

    public CurrentPoint(double latitude, double longitude, double ucurr, double vcurr, long tide_time) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.ucurr = ucurr;
        this.vcurr = vcurr;
        // The point is latitude and longitude times 1E6, truncated to int; for example 47.1234567
        // gives 47123456, with latitude stored as x and longitude as y.
        this.point = new Point((int) (this.latitude * 1E6), (int) (this.longitude * 1E6));
        this.precomputed = false;
        this.minZoomLevel = 11;
        this.tideTimeMilli = tide_time;
    }
    public CurrentPoint(double latitude, double longitude, double ucurr, double vcurr) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.ucurr = ucurr;
        this.vcurr = vcurr;
        this.point = new Point((int) (this.latitude * 1E6), (int) (this.longitude * 1E6));
        this.precomputed = false;
        this.minZoomLevel = 11;
        this.tideTimeMilli = 0;
    }
    public CurrentPoint() {
        super();
        this.latitude = 0;
        this.longitude = 0;
        this.ucurr = 0;
        this.vcurr = 0;
        this.point = new Point(0,0);
        this.precomputed = false;
        this.minZoomLevel = 11;
        this.tideTimeMilli = 0;
    }

    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public double getUCurr() {
        return ucurr;
    }
    public double getVCurr() { return vcurr; }
    public Point getPoint() {
        return point;
    }
    public boolean getPrecomputed() {
        return precomputed;
    }
    public int getMinZoomLevel() {
        return minZoomLevel;
    }
    public long getTideTimeMille() { return this.tideTimeMilli; }
    /**
     * The vector length times 1.94384449, the factor that converts metres per second to knots; for
     * example u=3, v=4 gives 5 × 1.94384449 ≈ 9.72.
     */
    public double getKnotsCurr() { return Math.sqrt(ucurr*ucurr+vcurr*vcurr) * 1.94384449; }
    /**
     * Measures the angle from the positive v axis toward positive u using atan(u/v), shifted by
     * quadrant and truncated to int; for example u=1, v=-1 gives -45+180 = 135, and u=-1, v=1
     * gives -45+360 = 315. The case u=0, v=0 hits the first branch with atan(NaN), which casts to
     * 0, and u<0 with v=0 falls through to 270.
     */
    public double getDegCurr() {
        double deg = 0;
        if( ucurr >= 0 && vcurr >= 0 )
            deg = (int) (Math.atan(ucurr/vcurr) * 180/Math.PI);
        else if( ucurr >= 0 && vcurr < 0 )
            deg = (int) (Math.atan(ucurr/vcurr) * 180/Math.PI + 180);
        else if( ucurr <= 0 && vcurr < 0 )
            deg = (int) (Math.atan(ucurr/vcurr) * 180/Math.PI + 180);
        else if( ucurr <= 0 && vcurr > 0 )
            deg = (int) (Math.atan(ucurr/vcurr) * 180/Math.PI + 360);
        else if( ucurr < 0 && vcurr == 0 )
            deg = 270;

        return deg;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public void setUCurr(double ucurr) { this.ucurr = ucurr; }
    public void setVCurr(double vcurr) { this.vcurr = vcurr; }
    public void setPoint(Point point) { this.point = point; }
    public void setPrecomputed(boolean precomputed) { this.precomputed = precomputed; }
    public void setMinZoomLevel(int minZoomLevel) { this.minZoomLevel = minZoomLevel; }
    public void setTideTimeMilli(long tide_time) { this.tideTimeMilli = tide_time; }
}
