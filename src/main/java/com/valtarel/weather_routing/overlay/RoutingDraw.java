/*
 * Helpers that place a route on an osmdroid map. drawRouteWaypoints adds a waypoint overlay for
 * the route and has it draw its markers and great-circle lines. zoomToRoute pads the route's
 * bounding box by amounts chosen from its size, antimeridian crossing and latitude. It then
 * centers and zooms the map to that box and stores the resulting zoom level in default shared
 * preferences under "zoom_level".
 */
package com.valtarel.weather_routing.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;
import com.valtarel.paid.Route;
import com.valtarel.paid.RouteWaypointsOverlay;
import com.valtarel.paid.SailGribApp;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class RoutingDraw {

	public static void drawRouteWaypoints(Activity activity, MapView mapView,
			Route route) {

		// For convenience, we want to use the Application Context
		Context context = SailGribApp.getAppContext();

		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		if (route != null) {
			route.getWaypoints();
			// Every waypoint of the overlay uses the checked icon as its marker.
			Drawable startMarker = context.getResources().getDrawable(
					R.drawable.ic_checked);
			mapView.getOverlays();
			RouteWaypointsOverlay waypointsOverlay = new RouteWaypointsOverlay(
					activity, route, startMarker, false, mapView);
			mapView.getOverlays().add(waypointsOverlay);

			waypointsOverlay.drawWaypoints();
			waypointsOverlay.drawGreatCircleLines();
		}
	}

	public static void zoomToRoute(MapView mapView, Route route) {
		// A route with fewer than two waypoints has no extent to zoom to, so the map is left
		// unchanged.
		if (route == null)
			return;
		if (route.getWaypointsCount() < 2)
			return;

		double maxLat = route.getMaxLat();
		double minLat = route.getMinLat();
		double maxLon = route.getMaxLon();
		double minLon = route.getMinLon();

		double fromBoundaryMinLat, fromBoundaryMaxLat, fromBoundaryMinLon, fromBoundaryMaxLon;

		// The diagonal from the north-west to the south-east corner of the bounds decides the pad:
		// below 100, each side gets 0.1 degrees, otherwise 0.4.
		double distance = GeoMath.distance(maxLat, minLon, minLat, maxLon);

		if (distance < 100) {
			fromBoundaryMinLat = 0.1;
			fromBoundaryMinLon = 0.1;
			fromBoundaryMaxLat = 0.1;
			fromBoundaryMaxLon = 0.1;
		} else {
			fromBoundaryMinLat = 0.4;
			fromBoundaryMinLon = 0.4;
			fromBoundaryMaxLat = 0.4;
			fromBoundaryMaxLon = 0.4;
		}

		// Longitudes of opposite sign more than 200 degrees apart, with one beyond 100 in
		// magnitude, are treated as crossing the antimeridian. For example, maxLon 170 and minLon
		// -170 give a span of 340, so minLon becomes 190 and both longitude pads widen to 2.
		if ((maxLon >= 0 && minLon < 0) || (maxLon <= 0 && minLon > 0)) {
			if (Math.abs(maxLon - minLon) > 200) {
				if ((Math.abs(maxLon) > 100 || Math.abs(minLon) > 100)) {
					minLon += 360;

					fromBoundaryMinLon = 2;
					fromBoundaryMaxLon = 2;
				}
			}

		}

		// Above 75 degrees latitude every pad becomes 4, overriding the choices made above.
		if (Math.max(Math.abs(maxLat), Math.abs(minLat)) > 75) {

			fromBoundaryMinLat = 4;
			fromBoundaryMinLon = 4;
			fromBoundaryMaxLat = 4;
			fromBoundaryMaxLon = 4;

		}
		// Each bound moves outward from the route by its pad, whatever the bound's
		// sign.
		if (maxLat >= 0) {
			maxLat += fromBoundaryMaxLat;
		} else {
			maxLat += fromBoundaryMaxLat;
		}

		if (minLat >= 0) {
			minLat -= fromBoundaryMinLat;
		} else {
			minLat -= fromBoundaryMinLat;
		}

		if (maxLon >= 0) {
			maxLon += fromBoundaryMaxLon;
		} else {
			maxLon += fromBoundaryMaxLon;
		}

		if (minLon >= 0) {
			minLon -= fromBoundaryMinLon;
		} else {
			minLon -= fromBoundaryMinLon;
		}

		if (route.getWaypointsCount() > 1
				|| (maxLat + minLat + maxLon + minLon) != 0) {
			// center map

			double center_lat = GeoMath.intermediate(maxLat, maxLon, minLat,
					minLon, 0.5, "lat");
			double center_lng = GeoMath.intermediate(maxLat, maxLon, minLat,
					minLon, 0.5, "lng");

			GeoPoint defaultCenter = new GeoPoint(center_lat, center_lng);
			IMapController mapController = mapView.getController();
			mapController.setCenter(defaultCenter);

			// The second argument requests an animated zoom to the padded box.
			mapView.zoomToBoundingBox(new BoundingBox(maxLat, maxLon, minLat,
					minLon), true);

			// When the padded box reaches past 40 degrees latitude, the map steps out one more
			// zoom level, but never below level 2.
			if (Math.max(Math.abs(maxLat), Math.abs(minLat)) > 40) {
				int zoomLevel = mapView.getZoomLevel();
				if (zoomLevel >= 3) {
					zoomLevel--;
					mapController.setZoom(zoomLevel);
				}

			}

			final SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(SailGribApp.getAppContext());
			// Save current zoom level
			final SharedPreferences.Editor editor = settings.edit();
			editor.putInt("zoom_level", mapView.getZoomLevel());

			// commit writes the preference before returning, so the saved zoom level is stored at
			// once.
			editor.commit();
		}
	}

}
