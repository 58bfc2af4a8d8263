/*
 * Draws an orange chain of lines through the second coordinate pairs of the selected isochrone
 * points. It does so only for isochrones whose time span, taken in Paris time, covers minute 215,
 * 575, 935 or 1295 of a day. That check runs once in the constructor and is stored in
 * hasShiftTime, so draw does nothing for other isochrones. draw joins each point to the next when
 * the two are under five average spacings apart and their bearing sectors are within tolerance. It
 * may then close the chain between the first and last points when their sectors meet across 360.
 */
package com.valtarel.weather_routing.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.SailGribApp;
import com.valtarel.weather_routing.Isochrone;
import com.valtarel.weather_routing.RoutingPoint;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class IsochroneVrWindShiftOverlay extends Overlay
{

	private Paint paint;
	private Projection projection;

	private Point startPixel;
	private Point endPixel;

	// 2 degrees bearing sector default
	private int sectorAngle;

	private Isochrone isochrone;

	private GeoPoint startPoint;
	private GeoPoint endPoint;

	private RoutingPoint previousPoint;
	private RoutingPoint nextPoint;
	private Display display;
	private WindowManager windowManager;
	private boolean hasShiftTime;

	private boolean shiftEnabled;

	private static final String TAG = "IsochroneVrWindShiftOverlay";

	public IsochroneVrWindShiftOverlay(Context ctx, Isochrone isochrone)
	{
		super(ctx);

		this.isochrone = isochrone;

		paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.rgb(255, 128, 0));
		paint.setAntiAlias(true);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);

		// The preference is stored as a string, and a value that is not an integer makes parseInt
		// throw; when auto_parameters is on, which is its default, the tolerance is forced to 3.
		sectorAngle = Integer.parseInt(sharedPreferences.getString("bearing_sector_angle", "2"));

		if (sharedPreferences.getBoolean("auto_parameters", true))
		{
			sectorAngle = 3;
		}

		startPoint = new GeoPoint(0, 0);
		endPoint = new GeoPoint(0, 0);

		startPixel = new Point();
		endPixel = new Point();

		previousPoint = new RoutingPoint();
		nextPoint = new RoutingPoint();

		hasShiftTime = false;

		long startTimeMilli = isochrone.getStartTime();
		long endTimeGMT = isochrone.getEndTime();

		DateTime startTime = new DateTime(startTimeMilli).withZone(DateTimeZone.forID("Europe/Paris"));
		DateTime endTime = new DateTime(endTimeGMT).withZone(DateTimeZone.forID("Europe/Paris"));

		int startHour = startTime.getHourOfDay();
		int startMin = startTime.getMinuteOfHour();

		int endHour = endTime.getHourOfDay();

		int startTimeInMin = startTime.getMinuteOfDay();
		// Minutes are counted from midnight of the start day, and each calendar day crossed adds
		// 1440; e.g. a start at 23:00 and an end at 01:00 the next day give 1380 and 1500.
		int endTimeInMin = endTime.getMinuteOfDay()
				+ 1440 * Days.daysBetween(startTime.toLocalDate(), endTime.toLocalDate()).getDays();

		// The isochrone spans 03:35, 09:35, 15:35 or 21:35 (Paris time)
		if (startTimeInMin <= (215) && endTimeInMin > (215))
		{
			hasShiftTime = true;
		}
		else if (startTimeInMin <= (575) && endTimeInMin > (575))
		{
			// Example: a span from 09:00 (540) to 10:00 (600) fails the first test, then passes
			// 540 <= 575 and 600 > 575, so the overlay is active.
			hasShiftTime = true;
		}
		else if (startTimeInMin <= (935) && endTimeInMin > (935))
		{
			hasShiftTime = true;
		}
		else if (startTimeInMin <= (1295) && endTimeInMin > (1295))
		{
			hasShiftTime = true;
		}

		// Initialisation par défaut
		shiftEnabled = false;

		windowManager = (WindowManager)SailGribApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);

		display = windowManager.getDefaultDisplay();

	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{

		if (shadow)
			return;

		// Si l'heure lors du tracé de la route ne correspond pas
		if (!hasShiftTime)
			return;

		// Checked on every frame, since the selected list can be missing or empty even when the
		// time test passed.
		if (isochrone == null || isochrone.getSelectedIsochronePoints() == null)
			return;

		if (isochrone.getSelectedIsochronePoints().size() == 0)
			return;

		int latitude1 = 0;
		int longitude1 = 0;
		int latitude2 = 0;
		int longitude2 = 0;

		int bearingSector1 = 0;
		int bearingSector2 = 0;

		projection = mapView.getProjection();

		// previousPoint starts at the first selected point; the loop stops one short of the end
		// because each step reads point i + 1.
		previousPoint = isochrone.getSelectedIsochronePoints().get(0);

		double averageIsoPointDistance = isochrone.getAverageDistanceBetweenSelectedIsochronePoints();

		for (int i = 0; i < isochrone.getSelectedIsochronePoints().size() - 1; i++)
		{

			// The chain advances to point i + 1 before any skip test, so a rejected pair never
			// stalls it.
			nextPoint = isochrone.getSelectedIsochronePoints().get(i + 1);

			latitude1 = (int) (previousPoint.getLat2() * 1E6);
			longitude1 = (int) (previousPoint.getLng2() * 1E6);
			bearingSector1 = previousPoint.getBearing_sector();

			latitude2 = (int) (nextPoint.getLat2() * 1E6);
			longitude2 = (int) (nextPoint.getLng2() * 1E6);
			bearingSector2 = nextPoint.getBearing_sector();

			
			
		
			// Distance between point-1 and point+1
			double distanceNext = GeoMath.distance(previousPoint.getLat2(), previousPoint.getLng2(), nextPoint.getLat2(), nextPoint.getLng2());

			// set previous point to current one
			previousPoint = nextPoint;

			// correct point coordinates before drawing
			if (longitude1 < -180000000)
				longitude1 = 360000000 + longitude1;

			if (longitude2 < -180000000)
				longitude2 = 360000000 + longitude2;

			// Si distance entre points isochrones pas trop grande
			if (distanceNext < (5 * averageIsoPointDistance))
			{

				// Only draw between points whose bearing sectors are close (wrapping at 360)
				if ((Math.abs(bearingSector2 - bearingSector1) > sectorAngle + 1) && (Math.abs(bearingSector2 - bearingSector1) < (360 - sectorAngle - 1)))
					continue;
				

				// draw a line between isochrone points
				startPoint.setCoords((double) latitude1 / 1E6, (double) longitude1 / 1E6);
				// Reaching here with the default tolerance of 3 means the sectors differ by at
				// most 4 or by at least 356; e.g. 358 and 1 differ by 357 and are joined, while
				// differences of 5 to 355 were skipped above.
				endPoint.setCoords((double) latitude2 / 1E6, (double) longitude2 / 1E6);

				// convert point coordinates to screen coordinates
				startPixel = projection.toPixels(startPoint, null);
				endPixel = projection.toPixels(endPoint, null);

				
				canvas.drawLine(startPixel.x, startPixel.y, endPixel.x, endPixel.y, paint);

			}

		}

		// Shift between first point and the last one (bearing sectors wrapping around 360)
		if (isochrone.getSelectedIsochronePoints().size() >= 5)
		{
			// The closing segment needs at least five points, and only the wrapped case counts:
			// with tolerance 3 the first and last sectors must differ by 356 or more.
			bearingSector1 = isochrone.getSelectedIsochronePoints().get(0).getBearing_sector();
			bearingSector2 = isochrone.getSelectedIsochronePoints().get(isochrone.getSelectedIsochronePoints().size() - 1).getBearing_sector();

			// Bearing sectors of first and last point are close across 360
			if (Math.abs(bearingSector2 - bearingSector1) >= (360 - sectorAngle - 1))
			{
				
						
				latitude1 = (int) (isochrone.getSelectedIsochronePoints().get(0).getLat2() * 1E6);
				longitude1 = (int) (isochrone.getSelectedIsochronePoints().get(0).getLng2() * 1E6);

				latitude2 = (int) (isochrone.getSelectedIsochronePoints().get(isochrone.getSelectedIsochronePoints().size() - 1).getLat2() * 1E6);
				longitude2 = (int) (isochrone.getSelectedIsochronePoints().get(isochrone.getSelectedIsochronePoints().size() - 1).getLng2() * 1E6);

				// Distance between first point and last point
				RoutingPoint firstPoint = isochrone.getSelectedIsochronePoints().get(0);
				RoutingPoint lastPoint = isochrone.getSelectedIsochronePoints().get(isochrone.getSelectedIsochronePoints().size() - 1);
				// The distance uses the raw degrees, before the longitude correction below, in the
				// same order as in the loop.
				double distanceExtreme = GeoMath.distance(firstPoint.getLat2(), firstPoint.getLng2(), lastPoint.getLat2(), lastPoint.getLng2());

				// Si distance entre points isochrones pas trop grande
				if (distanceExtreme < (5 * averageIsoPointDistance))
				{

					// correct point coordinates before drawing
					if (longitude1 < -180000000)
						longitude1 = 360000000 + longitude1;

					if (longitude2 < -180000000)
						longitude2 = 360000000 + longitude2;

				
					// draw a line between isochrone points
					startPoint.setCoords((double) latitude1 / 1E6, (double) longitude1 / 1E6);
					endPoint.setCoords((double) latitude2 / 1E6, (double) longitude2 / 1E6);

					// convert point coordinates to screen coordinates
					startPixel = projection.toPixels(startPoint, null);
					endPixel = projection.toPixels(endPoint, null);


					canvas.drawLine(startPixel.x, startPixel.y, endPixel.x, endPixel.y, paint);
				}

			}
		}

	}

}
