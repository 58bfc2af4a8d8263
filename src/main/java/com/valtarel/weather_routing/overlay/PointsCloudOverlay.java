/*
 * Draws each calculated point of one isochrone as a small filled circle on an osmdroid map, in a
 * color derived from the isochrone's id. Above zoom level 15, each circle is also labelled with
 * its bearing sector. The paint is built once in the constructor. draw reads the isochrone's point
 * list afresh on every frame, so points calculated later appear without rebuilding the overlay.
 */
package com.valtarel.weather_routing.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.preference.PreferenceManager;

import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingPoint;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class PointsCloudOverlay extends Overlay {

	private Projection projection;
	private Point pixelPoint;
	private RoutingPoint routingPoint;
	private GeoPoint geoPoint;
	private Paint paint;
	private Isochrone isochrone;
	private static final String logTag = IsochroneSegmentsOverlay.class
			.getSimpleName();
	private boolean satelliteView;
	private boolean monochromeWindbarbs;
	private float circleRadius = 5;

	public PointsCloudOverlay(Context context, Isochrone isochrone_) {
		super(context);

		isochrone = isochrone_;
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		satelliteView = settings.getBoolean("satellite_view", false);
		monochromeWindbarbs = settings.getBoolean("monochrome_windbarbs", false);

		int id = isochrone.getIsochrone_id();

		paint = new Paint();
		final float textSize = 14;
		final float scale = context.getResources().getDisplayMetrics().density;
		// Text size 14 is scaled by screen density; for example, density 2 gives 28 px.
		paint.setTextSize((int) (textSize * scale));
		final float strokeWidth = 1;
		paint.setStrokeWidth(strokeWidth);
		// Each channel wraps modulo 255, so different ids get different colors: id 3 yields (90,
		// 165, 218) and id 10 yields (45, 210, 173).
		paint.setColor(Color.rgb((id * 30) % 255, 255 - ((id * 30) % 255),
				((id * 30) + 128) % 255));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		geoPoint = new GeoPoint(0, 0);
		pixelPoint = new Point();

		routingPoint = new RoutingPoint();

	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		// Nothing is drawn when the isochrone or its point list is missing or empty.
		if (isochrone == null)
			return;

		if (isochrone.getCalculatedIsochronePoints() == null)
			return;
		if (isochrone.getCalculatedIsochronePoints().size() == 0)
			return;

		projection = mapView.getProjection();

		for (int i = 0; i < isochrone.getCalculatedIsochronePoints().size(); i++) {
			routingPoint = isochrone.getCalculatedIsochronePoints().get(i);

			// Coordinates are truncated to whole microdegrees before being placed on the map.
			int latitude = (int) (routingPoint.getLat2() * 1E6);
			int longitude = (int) (routingPoint.getLng2() * 1E6);
			// Longitudes below -180 are wrapped by one full turn; for example, -190.5 degrees
			// becomes 169.5.
			if (longitude < -180e6) {
				longitude += 360e6;
			}
			geoPoint.setCoords((double) latitude / 1e6, (double) longitude / 1e6);

			pixelPoint = projection.toPixels(geoPoint, null);
			final float x = pixelPoint.x;
			final float y = pixelPoint.y;
			canvas.drawCircle(x, y, circleRadius, paint);

			if (mapView.getZoomLevel() > 15) {
				// The label sits 22 px left of the circle's center, with its baseline at the
				// center's height.
				canvas.drawText(
						String.valueOf(routingPoint.getBearing_sector()),
						pixelPoint.x - 22, pixelPoint.y, paint);
			}

		}
	}

}
