package com.valtarel.paid;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import java.util.ArrayList;

import unnamed.ZonePoint;
import unnamed.ZonePolygon;

/**
 * A no-go zone: one KML file of polygons that the routing must not enter.
 */
public class NoGoZone {
	private String zoneName = "";
	private String fileName = "";
	private int numberOfPolygons = 0;
	private final ArrayList<ZonePolygon> polygons = new ArrayList<ZonePolygon>();

	public NoGoZone() {
	}

	public NoGoZone(String fileName) {
		this.fileName = fileName;
	}

	public ArrayList<ZonePolygon> getPolygons() {
		return polygons;
	}

	public void addPolygon(ZonePolygon polygon) {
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

	/** The no-go zone folder, relative to external storage. */
	public String getNoGoZonePath() {
		return SailGribApp.getAppContext().getString(R.string.nogozones_folder_name);
	}

	/**
	 * Puts the points of the zone's first polygon on the map as draggable markers (snippet = the
	 * point's index) and joins them with great-circle lines.
	 */
	public static void drawNoGoZonePoints(Activity activity, MapView mapView, ArrayList zones, NoGoZone zone) {
		Drawable marker = activity.getResources().getDrawable(R.drawable.waypoint);
		NoGoZonePointsOverlay overlay = new NoGoZonePointsOverlay(activity, zones, zone, marker, mapView);
		if (zone.getPolygons().size() > 0) {
			ArrayList<ZonePoint> points = zone.getPolygons().get(0).getPoints();
			for (int i = 0; i < points.size(); i++) {
				ZonePoint p = points.get(i);
				overlay.addItem(new GeoPoint(p.getLatitude(), p.getLongitude()), zone.getZoneName(), String.valueOf(i), 0, i);
			}
		}
		mapView.getOverlays().add(overlay);
		overlay.drawGreatCircleLines();
	}
}
