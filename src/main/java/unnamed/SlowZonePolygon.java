package unnamed;

import java.util.ArrayList;

/**
 * Holds one polygon of a slow zone: a name, its point list, a separately stored point count and a
 * latitude/longitude bounding box. The count and the bounds change only through their setters,
 * never through addPoint, duplicatePoint or removePoint, so callers must keep them in step with
 * the list.
 */
public class SlowZonePolygon{
	public ArrayList<SlowZonePoint> points;
	int pointCount;
	double minLat;
	double minLon;
	double maxLat;
	double maxLon;
	String name;
	
	public SlowZonePolygon () {
		name="";
		pointCount = 0;
		points = new ArrayList<SlowZonePoint>();
		// Bounds start inverted, with the minimum at 10000 and the maximum at -10000, so a box
		// that was never set reads min above max.
		minLat = 10000;
		minLon = 10000;
		maxLat = -10000;
		maxLon = -10000;
	}
	public SlowZonePolygon (String name) {
		this.name=name;
		pointCount = 0;
		points = new ArrayList<SlowZonePoint>();
		minLat = 10000;
		minLon = 10000;
		maxLat = -10000;
		maxLon = -10000;
	}
	public int getPointCount() {
		return pointCount;
	}
	public ArrayList<SlowZonePoint> getPoints() {
		return points;
	}
	public double getMinLat() {
		return minLat;
	}
	public double getMinLon() {
		return minLon;
	}
	public double getMaxLat() {
		return maxLat;
	}
	public double getMaxLon() {
		return maxLon;
	}
	public void setName(String name) {
		this.name=name;
	}
	public void setPointCount(int count) {
		pointCount=count;
	}
	public void setMinLat(double value) {
		minLat=value;
	}
	public void setMaxLat(double value) {
		maxLat=value;
	}
	public void setMinLon(double value) {
		minLon=value;
	}
	public void setMaxLon(double value) {
		maxLon=value;
	}
	public void addPoint(SlowZonePoint point) {
		points.add(point);
	}
	
	/**
	 * Appends the same object again, not a copy, so both entries share coordinates.
	 */
	public void duplicatePoint(int position) {
		points.add(points.get(position));
	}
	
	public void removePoint(int position) {
		points.remove(position);
	}
}
