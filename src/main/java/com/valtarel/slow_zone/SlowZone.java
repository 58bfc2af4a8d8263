package com.valtarel.slow_zone;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import java.util.ArrayList;

import unnamed.SlowZonePoint;
import unnamed.SlowZonePolygon;

/**
 * A slow zone: one KML file of polygons in which the boat sails at polarEfficiency (a fraction,
 * 1.0 = full polar speed) of its polar speed.
 */
public class SlowZone {
	private String zoneName = "";
	private String fileName = "";
	private double polarEfficiency = 1.0;
	private int numberOfPolygons = 0;
	private final ArrayList<SlowZonePolygon> polygons = new ArrayList<SlowZonePolygon>();

	public SlowZone() {
	}

	public SlowZone(String fileName) {
		this.fileName = fileName;
	}

	public ArrayList<SlowZonePolygon> getPolygons() {
		return polygons;
	}

	public void addPolygon(SlowZonePolygon polygon) {
		polygons.add(polygon);
	}

	public int getNumberOfPolygons() {
		return numberOfPolygons;
	}

	public void setNumberOfPolygons(int numberOfPolygons) {
		this.numberOfPolygons = numberOfPolygons;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public double getPolarEfficiency() {
		return polarEfficiency;
	}

	public void setPolarEfficiency(double polarEfficiency) {
		this.polarEfficiency = polarEfficiency;
	}

	/** The efficiency as a whole percentage, e.g. 0.85 gives 85. */
	public int getPolarEfficiencyInt() {
		return (int) Math.round(polarEfficiency * 100);
	}

	/** The slow-zone folder, relative to external storage. */
	public String getslowZonePath() {
		return SailGribApp.getAppContext().getString(R.string.slowzone_dir);
	}

	/**
	 * Puts the points of the zone's first polygon on the map as draggable markers (snippet = the
	 * point's index) and joins them with great-circle lines.
	 */
	public static void drawSlowZonePoints(Activity activity, MapView mapView, ArrayList zones, SlowZone zone) {
		Drawable marker = activity.getResources().getDrawable(R.drawable.waypoint);
		SlowZonePointsOverlay overlay = new SlowZonePointsOverlay(activity, zones, zone, marker, mapView);
		if (zone.getPolygons().size() > 0) {
			ArrayList<SlowZonePoint> points = zone.getPolygons().get(0).getPoints();
			for (int i = 0; i < points.size(); i++) {
				SlowZonePoint p = points.get(i);
				overlay.addItem(new GeoPoint(p.getLat(), p.getLon()), zone.getZoneName(), String.valueOf(i), 0, i);
			}
		}
		mapView.getOverlays().add(overlay);
		overlay.drawGreatCircleLines();
	}
}
