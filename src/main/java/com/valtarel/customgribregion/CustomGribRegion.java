/*
 * Holds the two opposite corners of a custom GRIB region. Each corner is a GeoPoint reference that
 * the setters store without copying. A region whose corners are both at (0,0) counts as inactive,
 * which is how a new region starts.
 */
package com.valtarel.customgribregion;

import org.osmdroid.util.GeoPoint;

/**
 * Custom grib region defined by two opposite corner points
 */
public class CustomGribRegion {

    private GeoPoint geoPoint1;
    private GeoPoint geoPoint2;

    public CustomGribRegion() {
        geoPoint1 = new GeoPoint(0.0,0.0);
        geoPoint2 = new GeoPoint(0.0,0.0);
    }

    public CustomGribRegion(GeoPoint geoPoint1, GeoPoint geoPoint2) {
        this.geoPoint1 = geoPoint1;
        this.geoPoint2 = geoPoint2;
    }

    public GeoPoint getGeoPoint1() {
        return geoPoint1;
    }

    public GeoPoint getGeoPoint2() {
        return geoPoint2;
    }

    public void setGeoPoint1(GeoPoint geoPoint1) {
        this.geoPoint1 = geoPoint1;
    }

    public void setGeoPoint2(GeoPoint geoPoint2) {
        this.geoPoint2 = geoPoint2;
    }

    /**
     * True as soon as any one of the four coordinates is non-zero. hideGribRegionRectangle resets
     * both corners to (0,0), which makes this return false.
     */
    public boolean isActive(){
        if (geoPoint1.getLatitude() != 0.0 || geoPoint1.getLongitude() != 0.0
                || geoPoint2.getLatitude() !=0.0 || geoPoint2.getLongitude() != 0.0){
            return true;
        }
        else{
            return false;
        }

            
    }

}
