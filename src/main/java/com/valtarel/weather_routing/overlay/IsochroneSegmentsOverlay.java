/*
 * Draws one line per selected isochrone point, from its first coordinate pair to its second,
 * coloured by that point's true wind speed. The constructor reads the satellite and monochrome
 * preferences once and prepares the paint and reusable point objects. draw converts each pair to
 * microdegrees, folds longitudes below -180 back into range and projects them to pixels. It then
 * sets the paint colour through setWindSpeedColor before drawing each line.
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

public class IsochroneSegmentsOverlay extends Overlay
{
	private static final String TAG = "IsochroneSegmentsOverlay";

	private Paint paint;
	private Projection projection;

	private boolean monochrome;
	private boolean satelliteView;

	private Point startPixel;
	private Point endPixel;

	private Isochrone isochrone;
	private RoutingPoint currentPoint;
	private GeoPoint startPoint;
	private GeoPoint endPoint;

	public IsochroneSegmentsOverlay(Context ctx, Isochrone isochrone)
	{
		super(ctx);

		this.isochrone = isochrone;

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);

		satelliteView = sharedPreferences.getBoolean("satellite_view", false);
		monochrome = sharedPreferences.getBoolean("monochrome_windbarbs", false);

		paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setColor(Color.rgb(0, 153, 0));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		startPoint = new GeoPoint(0, 0);
		endPoint = new GeoPoint(0, 0);

		startPixel = new Point();
		endPixel = new Point();

		currentPoint = new RoutingPoint();

	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{

		// The shadow pass is skipped so each line is drawn once per frame.
		if (shadow)
			return;

		if (isochrone == null || isochrone.getSelectedIsochronePoints() == null)
			return;

		if (isochrone.getSelectedIsochronePoints().size() == 0)
			return;

		int latitude1 = 0;
		int longitude1 = 0;
		int latitude2 = 0;
		int longitude2 = 0;
		double wind_speed = 0;

		this.projection = mapView.getProjection();

		for (int i = 0; i < isochrone.getSelectedIsochronePoints().size(); i++)
		{

			currentPoint = isochrone.getSelectedIsochronePoints().get(i);

			latitude1 = (int) (currentPoint.getLat1() * 1E6);
			longitude1 = (int) (currentPoint.getLng1() * 1E6);
			latitude2 = (int) (currentPoint.getLat2() * 1E6);
			longitude2 = (int) (currentPoint.getLng2() * 1E6);

			wind_speed = currentPoint.getTrue_wind_speed();

			// correct point coordinates before drawing
			if (longitude1 < -180000000)
				longitude1 = 360000000 + longitude1;

			// Longitudes are corrected only on the low side: -190000000 becomes 170000000, while
			// values above 180000000 pass through unchanged.
			if (longitude2 < -180000000)
				longitude2 = 360000000 + longitude2;

			// draw a line between isochrone points
			startPoint.setCoords((double) latitude1 / 1E6, (double) longitude1 / 1E6);
			endPoint.setCoords((double) latitude2 / 1E6, (double) longitude2 / 1E6);

			// convert point coordinates to screen coordinates
			startPixel = projection.toPixels(startPoint, null);
			endPixel = projection.toPixels(endPoint, null);

			// Multiplying by 1852/3600 here and by 3600/1852 in setWindSpeedColor cancels out, so
			// the colour scale sees the speed exactly as getTrue_wind_speed returns it.
			setWindSpeedColor((wind_speed * 1852) / 3600);

			// draw actual line
			canvas.drawLine(startPixel.x, startPixel.y, endPixel.x, endPixel.y, paint);

		}

	}

	private void setWindSpeedColor(double wind_speed)
	{

		if (!monochrome)
		{
			double color_segment = (1.0 * wind_speed * 3600) / 1852.0;// in kts

			// 1020 color steps spread over 35 kts, capped at 1020
			int color_number = (int) Math.min(1020, Math.floor(color_segment * 1020.0 / 35.0));

			// A negative speed gives a negative colour number that matches no band below, which
			// leaves the line black.
			int r = 0;
			int g = 0;
			int b = 0;

			// The four bands run blue to cyan, cyan to green, green to yellow, yellow to red.
			// Example: 10 kts gives floor(10 * 1020 / 35) = 291, which falls in the second band,
			// so rgb(0, 255, 219); 35 kts or more hits the cap of 1020 and gives pure red.
			if ((color_number >= 0) && (color_number < 255))
			{
				r = 0;
				g = color_number;
				b = 255;
			}

			if ((color_number >= 255) && (color_number < 510))
			{
				r = 0;
				g = 255;
				b = 510 - color_number;
			}

			if ((color_number >= 510) && (color_number < 765))
			{
				r = (color_number - 510);
				g = 255;
				b = 0;
			}
			if ((color_number >= 765) && (color_number <= 1020))
			{
				r = 255;
				g = (1020 - color_number);
				b = 0;
			}

			

			

			paint.setColor(Color.rgb(r, g, b));
		}
		else
		{
			// Monochrome lines are white over satellite imagery and black otherwise; both
			// preferences are read only in the constructor, so a change takes effect only in a new
			// overlay.
			if (satelliteView)
				paint.setColor(Color.rgb(255, 255, 255));
			else
				paint.setColor(Color.rgb(0, 0, 0));
		}
	}

}
