/*
 * Holds one zone polygon: its name, its ordered point list and a bounding box kept in separate min
 * and max fields. Nothing here updates the bounds or pointCount when points are added or removed;
 * both change only through their setters.
 */
package unnamed;

import java.util.ArrayList;

public class ZonePolygon {
    /**
     * Separate from points.size(); only setPointCount changes it.
     */
    int pointCount;
    double minLongitude;
    double minLatitude;
    double maxLongitude;
    double maxLatitude;
    public ArrayList<ZonePoint> points;
    String name;

    public ZonePolygon() {
        name = "";
        pointCount = 0;
        points = new ArrayList<>();

        // Min starts high and max low, outside any degree value, so a caller comparing against a
        // real coordinate replaces them, e.g. minLatitude 10000 against 45 becomes 45.
        minLongitude = 10000.0D;
        minLatitude = 10000.0D;
        maxLongitude = -10000.0D;
        maxLatitude = -10000.0D;
    }

    public ZonePolygon(String newName) {
        name = newName;
        pointCount = 0;
        points = new ArrayList<>();

        minLongitude = 10000.0D;
        minLatitude = 10000.0D;
        maxLongitude = -10000.0D;
        maxLatitude = -10000.0D;
    }

    public int getPointCount() {
        return pointCount;
    }

    public ArrayList<ZonePoint> getPoints() {
        return points;
    }

    public double getMinLongitude() {
        return minLongitude;
    }

    public double getMinLatitude() {
        return minLatitude;
    }

    public double getMaxLongitude() {
        return maxLongitude;
    }

    public double getMaxLatitude() {
        return maxLatitude;
    }

    public void setName(String newName) {
        name = newName;
    }

    public void setPointCount(int count) {
        pointCount = count;
    }

    public void setMinLongitude(double minLon) {
        minLongitude = minLon;
    }

    public void setMaxLongitude(double maxLon) {
        maxLongitude = maxLon;
    }

    public void setMinLatitude(double minLat) {
        minLatitude = minLat;
    }

    public void setMaxLatitude(double maxLat) {
        maxLatitude = maxLat;
    }

    public void addPoint(ZonePoint newZonePoint) {
        points.add(newZonePoint);
    }

    /**
     * Appends the same ZonePoint object again at the end, not a copy and not beside index, so
     * changing one entry changes both.
     */
    public void duplicatePoint(int index) {
        ZonePoint duplicate  = points.get(index);
        points.add(duplicate);
    }

    /**
     * Later points shift left by one; pointCount is left as it was.
     */
    public void removePoint(int index) {
        points.remove(index);
    }
}
