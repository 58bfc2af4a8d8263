/*
 * Draws a whole-degree latitude and longitude grid on an osmdroid map, limited to the box spanned
 * by a coordinate array whose even entries are longitudes and odd entries latitudes. On each
 * non-shadow pass, draw re-reads the satellite_view preference to pick white or dark grey paints,
 * caches the map projection and hands off to drawGrid. drawGrid finds the visible corners and
 * adjusts them at the 180th meridian. It then draws meridians and parallels with a label at each
 * end, and finishes with the box border. The two paints and the two scratch GeoPoints are shared
 * mutable state, rewritten for every line and label.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.preference.PreferenceManager;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class DisplayGridOverlay extends Overlay
{
	/**
	 * Alternating longitude, latitude entries; drawGrid reads indexes 0 and 1 before looping, so
	 * it needs at least two entries.
	 */
	private double[] gridValues;
	private int        minZoomLevel;
	private int        latitudeOffset;
	private int        longitudeOffset;
	private Paint      mainPaint, textPaint;
	/**
	 * Set by draw just before it calls drawGrid, which reads it; drawGrid must not run before draw
	 * has set it.
	 */
	private Projection projection;
	private GeoPoint   topLeft, bottomRight;
	/**
	 * Scratch points overwritten before every drawLine and drawLabel call; both methods turn them
	 * into pixels at once, so one pair serves every line.
	 */
	private GeoPoint   startPoint, endPoint;
	private boolean satelliteView = false;
	/**  SharedPreferences */
	SharedPreferences preferences;
	// density
	private float density;

	public DisplayGridOverlay(Context context, int latOff, int longOff,
			double[] minMaxValues, int minZoom)
	{
		super(context);
		this.gridValues = minMaxValues;
		this.minZoomLevel = minZoom;
		this.latitudeOffset = latOff;
		this.longitudeOffset = longOff;

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Initial colour choice only; draw reads the preference again on every pass.
		satelliteView = preferences.getBoolean("satellite_view",false);
		// density
		density = context.getResources().getDisplayMetrics().density;

		this.mainPaint = new Paint();
		if (satelliteView){
			this.mainPaint.setColor(Color.rgb(255, 255, 255));
		}else{
			this.mainPaint.setColor(Color.rgb(26, 26, 26));
		}

		this.mainPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.mainPaint.setAntiAlias(true);
		this.mainPaint.setStrokeWidth(2);

		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setStrokeWidth(4);
		// Default alignment only; drawLabel resets alignment, stroke and size on every call.
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		if (satelliteView)
			this.textPaint.setColor(Color.rgb(255, 255, 255));
		else
			this.textPaint.setColor(Color.rgb(26, 26, 26));

		startPoint = new GeoPoint(0, 0);
		endPoint = new GeoPoint(0, 0);
	}

	/**
	 * Projects both geographic ends to screen pixels with the map's current projection and draws a
	 * straight segment between them.
	 */
	private void drawLine(GeoPoint start, GeoPoint end, Canvas canvas,
			Paint paint, MapView mapView)
	{
		Point startPoint = mapView.getProjection().toPixels(start, null);
		Point endPoint = mapView.getProjection().toPixels(end, null);

		canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y,
				paint);
	}

	private void drawLabel(GeoPoint onMapCoords, String text, Canvas canvas,
			MapView mapView, int align, int pos)
	{
		Point pt = mapView.getProjection().toPixels(onMapCoords, null);

		// align -1 left-aligns, so the text runs to the right of the point; 1 right-aligns, so it
		// ends at the point; anything else centres it.
		if (align == -1) {
			this.textPaint.setTextAlign(Paint.Align.LEFT);
		} else if (align == 1) {
			this.textPaint.setTextAlign(Paint.Align.RIGHT);
		} else {
			this.textPaint.setTextAlign(Paint.Align.CENTER);
		}

		textPaint.setStrokeWidth(4);
		textPaint.setAntiAlias(true);

		int zoomLvl = mapView.getZoomLevel();

		// Text size follows zoom in four bands, scaled by screen density: 13 and up 30.5, 8 to 12
		// 20.5, 5 to 7 15.5, below 5 10.5; e.g. zoom 9 at density 2 gives 41 px.
		if (zoomLvl >= 13) {
			textPaint.setTextSize(30.5f * density);
		} else if (zoomLvl < 13 && zoomLvl >= 8) {
			textPaint.setTextSize(20.5f * density);
		} else if (zoomLvl < 8 && zoomLvl >= 5) {
			textPaint.setTextSize(15.5f * density);
		} else {
			textPaint.setTextSize(10.5f * density);
		}

		if (pos == 1) { // baseline on the point, text above it
			canvas.drawText(text, pt.x, pt.y, textPaint);
		} else if (pos == 0) { // vertically centered on the point
			canvas.drawText(text, pt.x, (pt.y + textPaint.getTextSize() / 2f),
					textPaint);
		} else { // text below the point
			canvas.drawText(text, pt.x, (pt.y + textPaint.getTextSize()), textPaint);
		}
	}

	/**
	 * Sums its arguments; positive sums get N, zero and negative sums get S with the sign dropped,
	 * e.g. -12 gives "12S" and 0 gives "0S". Callers here pass 0 as the second argument.
	 */
	private String latitudeLabel(int i, int j)
	{
		int label = i + j;

		if (label > 0) {
			return label + "N";
		}

		return Math.abs(label) + "S";
	}

	/**
	 * Same scheme with E and W: 45 gives "45E", -45 gives "45W", 0 gives "0W".
	 */
	private String longitudeLabel(int i, int j)
	{
		int label = i + j;

		if (label > 0) {
			return label + "E";
		}
		
		return Math.abs(label) + "W";
	}

	private void drawGrid(int latOffset, int longOffset, double[] minMaxValues, Canvas canvas, MapView mapView)
	{
		// Screen corners in geographic coordinates; the bottom-right pixel is at width-1,
		// height-1.
		topLeft = (GeoPoint) this.projection.fromPixels(0, 0);
		bottomRight = (GeoPoint) this.projection.fromPixels(mapView.getWidth() - 1, mapView.getHeight() - 1);

		// Correction is needed when the region overlaps the 180th meridian
		// (Positive longitude on the far left or negative longitude on the far right)
		GeoPoint geoCenter = (GeoPoint) mapView.getMapCenter();
		// If the centre is west of Greenwich and the left edge lies within one degree of -180, the
		// left edge becomes the right edge mirrored about the centre plus 360: centre -170, right
		// edge -160 gives -340+360+160 = 180. The next test mirrors this for the right edge:
		// centre 170, left edge 160 gives -180.
		if ((geoCenter.getLongitudeE6()<0)&&(Math.abs(topLeft.getLongitudeE6()+180000000)<1000000))	// 1E6 = 1 degree should be enough
			topLeft.setLongitude(2*geoCenter.getLongitude() +360 - bottomRight.getLongitude());
		if ((geoCenter.getLongitudeE6()>0)&&(Math.abs(bottomRight.getLongitudeE6()-180000000)<1000000))
			bottomRight.setLongitude(2*geoCenter.getLongitude() -360 - topLeft.getLongitude());

		int latTopE6 = topLeft.getLatitudeE6();
		int longTopE6 = topLeft.getLongitudeE6();
		int latBottomE6 = bottomRight.getLatitudeE6();
		int longBottomE6 = bottomRight.getLongitudeE6();

		// Latitude range comes from the odd indexes, longitude range from the even ones.
		double maxLat = minMaxValues[1];
		double minLat = minMaxValues[1];
		for (int i = 1; i < minMaxValues.length; i += 2) {
			if (minMaxValues[i] > maxLat) {
				maxLat = minMaxValues[i];
			}

			if (minMaxValues[i] < minLat) {
				minLat = minMaxValues[i];
			}

		}

		double maxLong = minMaxValues[0];
		double minLong = minMaxValues[0];
		for (int i = 0; i < minMaxValues.length; i += 2) {
			if (minMaxValues[i] > maxLong) {
				maxLong = minMaxValues[i];
			}

			if (minMaxValues[i] < minLong) {
				minLong = minMaxValues[i];
			}
		}

		// Fix to draw grid over the 180 meridian
		if (longTopE6 > 0 && longBottomE6 < 0) {
			// A positive left edge with a negative right edge means the view crosses 180; adding
			// 360 degrees keeps the right edge east of the left, e.g. 170 and -170 become 170 and
			// 190, a 20-degree span.
			longBottomE6 += 360000000;
		}

		int step = 1;
		// Spans in whole degrees by integer division; when the narrower one reaches 8 only every
		// fifth degree is drawn, e.g. a 12 by 9 degree view uses step 5, 12 by 7 uses step 1.
		int latSpan = Math.abs(latTopE6 - latBottomE6) / 1000000;
		int lonSpan = Math.abs(longTopE6 - longBottomE6) / 1000000;

		if ((Math.min(latSpan, lonSpan)) >= 8) {
			step = 5;
		}

		// The visible range widened by 5 degrees on every side, so lines whose ends lie just off
		// screen still reach the edge; longTop and latTop hold the smaller bound, longBottom and
		// latBottom the larger.
		double longTop = (Math.min(longBottomE6, longTopE6) / 1E6) - 5;
		double longBottom = (Math.max(longBottomE6, longTopE6) / 1E6) + 5; 
		double latTop = (Math.min(latBottomE6, latTopE6) / 1E6) - 5;
		double latBottom = (Math.max(latBottomE6, latTopE6) / 1E6) + 5; 

		// start at the first whole degree inside both the screen and the grid
		double firstLongitude = Math.max(Math.ceil(longTop), Math.ceil(minLong));
		double firstLatitude = Math.max(Math.ceil(latTop), Math.ceil(minLat));

		// Walks one degree at a time from the first whole degree inside both ranges, stopping at
		// the widened edge or past the grid's eastern limit, whichever comes first.
		for (double longitude = firstLongitude; longitude <= longBottom; longitude++) {
			if (longitude > maxLong) {
				break;
			}

			// Each meridian is clipped to the overlap of the widened view and the grid's latitude
			// range.
			double startLop = Math.max(latTop, minLat);

			double endLop = Math.min(latBottom, maxLat);

			if ((longitude % step) == 0) {
				// Multiples of 10 get 2 px, other multiples of 5 get 3 px only when step is 1, the
				// rest 1 px; with step 1, 20 is 2 px, 15 is 3 px, 17 is 1 px; with step 5, 15 is 1
				// px.
				if ((longitude % 10) == 0) {
					this.mainPaint.setStrokeWidth(2);
				} else if ((step == 1) && ((longitude % 5) == 0)) {
					this.mainPaint.setStrokeWidth(3);
				} else {
					this.mainPaint.setStrokeWidth(1);
				}

				startPoint.setLatitude(startLop);
				startPoint.setLongitude(longitude);
				endPoint.setLatitude(endLop);
				endPoint.setLongitude(longitude);

				drawLine(startPoint, endPoint, canvas, this.mainPaint, mapView);

				String label = longitudeLabel((int) longitude, 0);

				// draw the labels at both ends of the line
				this.mainPaint.setStrokeWidth(2);
				// startPoint is the southern end, labelled below it; endPoint is the northern end,
				// labelled above it, so both labels sit outside the line.
				drawLabel(startPoint, label, canvas, mapView, 0, -1);
				drawLabel(endPoint, label, canvas, mapView, 0, 1);
			}
		}

		for (double latitude = firstLatitude; latitude <= latBottom; latitude++) {
			if (latitude > maxLat) {
				break;
			}

			// Each parallel is clipped to the overlap of the widened view and the grid's longitude
			// range.
			double starLop = Math.max(longTop, minLong);

			double endLop = Math.min(longBottom, maxLong);

			if ((latitude % step) == 0) {
				if ((latitude % 10) == 0) {
					this.mainPaint.setStrokeWidth(2);
				} else if ((step == 1) && ((latitude % 5) == 0)) {
					this.mainPaint.setStrokeWidth(3);
				} else {
					this.mainPaint.setStrokeWidth(1);
				}

				this.startPoint.setLatitude(latitude);
				this.startPoint.setLongitude(starLop);
				this.endPoint.setLatitude(latitude);
				this.endPoint.setLongitude(endLop);

				drawLine(this.startPoint, this.endPoint, canvas, this.mainPaint,
						mapView);

				String label = latitudeLabel((int) latitude, 0);
				// draw the labels at both ends of the line
				this.mainPaint.setStrokeWidth(2);
				// Right-aligned at the western end and left-aligned at the eastern end, both
				// vertically centred, so the labels extend away from the line.
				drawLabel(this.startPoint, label, canvas, mapView, 1, 0);
				drawLabel(this.endPoint, label, canvas, mapView, -1, 0);
			}
		}

		// draw the grid border with normal line width
		this.mainPaint.setStrokeWidth(1);
		// draw bottom line
		this.startPoint.setLatitude(minLat);
		this.startPoint.setLongitude(minLong);
		this.endPoint.setLatitude(minLat);
		this.endPoint.setLongitude(maxLong);
		// The border follows the grid's own extents from the array, traced bottom, right, top,
		// left, whatever part of it is on screen.
		drawLine(this.startPoint, this.endPoint, canvas, this.mainPaint, mapView);

		// draw right line
		this.startPoint.setLatitude(minLat);
		this.startPoint.setLongitude(maxLong);
		this.endPoint.setLatitude(maxLat);
		this.endPoint.setLongitude(maxLong);
		drawLine(this.startPoint, this.endPoint, canvas, this.mainPaint, mapView);

		// draw top line
		this.startPoint.setLatitude(maxLat);
		this.startPoint.setLongitude(maxLong);
		this.endPoint.setLatitude(maxLat);
		this.endPoint.setLongitude(minLong);
		drawLine(this.startPoint, this.endPoint, canvas, this.mainPaint, mapView);

		// draw left line
		this.startPoint.setLatitude(maxLat);
		this.startPoint.setLongitude(minLong);
		this.endPoint.setLatitude(minLat);
		this.endPoint.setLongitude(minLong);
		drawLine(this.startPoint, this.endPoint, canvas, this.mainPaint, mapView);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// skip
		if (shadow) {
			return;
		}

		// Read again on every pass, shadowing the field, so a change to satellite_view recolours
		// the grid on the next redraw without a new overlay.
		boolean satelliteView = preferences.getBoolean("satellite_view", false);

		if (satelliteView) {
			this.mainPaint.setColor(Color.rgb(255, 255, 255));
			this.textPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			this.mainPaint.setColor(Color.rgb(26, 26, 26));
			this.textPaint.setColor(Color.rgb(26, 26, 26));
		}

		projection = mapView.getProjection();
		// The grid is drawn only when the minimum zoom given to the constructor is above 2; the
		// map's current zoom is not checked here.
		if ((this.minZoomLevel > 2) && (!shadow)) {
			drawGrid(this.latitudeOffset, this.longitudeOffset,
					this.gridValues, canvas, mapView);
		}	
	}
}
