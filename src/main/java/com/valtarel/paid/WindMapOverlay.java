/*
 * Draws a gridded wind-speed field on an osmdroid map as stacked translucent color bands. The
 * constructor takes a row-major grid whose position buffer holds interleaved longitude and
 * latitude pairs and whose speed buffer holds one value per sample, and derives the cell size and
 * the extreme speeds from them. Each draw call stores the current projection, then runs
 * drawWindGrid once per speed level from zero upwards. Each pass fills the region at or above its
 * level with a per-cell contour fill, so the layers build up a color ramp. The polygon helpers
 * share one Path plus scratch GeoPoint and Point fields, and they project through the field that
 * draw sets first.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import org.apache.log4j.Logger;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class WindMapOverlay extends Overlay {
	private static final String TAG = "WindMapOverlay";
	/** TAG for logging data to a file */
	private Logger logger = Logger.getLogger(WindMapOverlay.class);

	// Cell count above which only every n-th grid cell is drawn
	private int maxCellCount = 600;

	private int red, green, blue; // RGB values of the fill color

	int alpha; // alpha value for edge lines
	int fillAlpha;

	/**
	 * Interleaved pairs: positions[2*i] is the longitude and positions[2*i+1] the latitude of
	 * sample i, in degrees; drawWindGrid indexes sample i as row i / columns, column i % columns.
	 */
	private double[] positions = null;
	/**
	 * One speed per sample, indexed like positions; drawWindGrid skips cells with a corner above
	 * 500, and values of 500 or more are left out of maxSpeed.
	 */
	private double[] speeds = null;
	private int columns;
	private int rows;
	/**
	 * Compared against 2 in draw and used to cap the visible cell estimate when choosing cellStep.
	 */
	private int sampleCount; // How many wind samples to draw

	private GeoPoint topLeft, bottomRight, mapCenter;

	private Paint linePaint, fillPaint, textPaint;
	private Path path;
	private Projection projection;
	/**
	 * Scratch GeoPoints overwritten for every polygon; the helpers project them at once, so one
	 * set serves all cells and levels.
	 */
	private GeoPoint vertexA, vertexB, vertexC, vertexD, vertexE, vertexF;
	/**
	 * The helpers replace these with the Points returned by toPixels; drawSpeedLabel reads
	 * firstPixel.
	 */
	private Point firstPixel, secondPixel, thirdPixel, fourthPixel, fifthPixel, sixthPixel;

	private float density;
	
	/**
	 * Read again on every draw, so a change of the satellite_view setting recolors lines and
	 * labels without rebuilding the overlay.
	 */
	private SharedPreferences preferences;
	
	/**
	 * latStep and lonStep are grid spacings in microdegrees (degrees times 1E6), matching the E6
	 * integers in drawWindGrid; maxSpeed sets how many levels draw paints.
	 */
	private double latStep, lonStep, maxSpeed, minSpeed;
	/**
	 * Microdegree positions of the samples holding minSpeed and maxSpeed, where the labels go.
	 */
	private int minSpeedLat, minSpeedLon, maxSpeedLat, maxSpeedLon;

	private boolean satelliteView;

	private boolean showEdges = false; // True, draws edges between 2 color grid cells
	/**
	 * When true, draw writes the min and max speeds at their sample positions after all level
	 * passes.
	 */
	private boolean showLabels = false;

	/**
	 * Keeps references to the caller's arrays, not copies, so later writes into them show on the
	 * next draw. An ArrayIndexOutOfBoundsException while deriving sizes is logged and swallowed,
	 * and fields not yet reached keep their default of zero.
	 */
	public WindMapOverlay(Context ctx, int colums, int rows, double[] speedBuffer,
			double[] positionBuffer, int sampleCount) {
		super(ctx);

		positions = positionBuffer;
		speeds = speedBuffer;
		this.sampleCount = sampleCount;

		this.columns = colums;
		this.rows = rows;
		
		preferences=PreferenceManager.getDefaultSharedPreferences(ctx);
		satelliteView=preferences.getBoolean("satellite_view", false);

		// density scales the label text sizes in draw.
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		density = dm.density;

		// Paint object for drawing triangle edges
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(1.0f);
		// alpha is reused in draw when the line color is reset from the preference.
		alpha = 255;
		if (satelliteView) {
			linePaint.setARGB(alpha, 255, 255, 255);
		} else {
			linePaint.setARGB(alpha, 0, 0, 0);
		}

		// Paint object for filling triangle with color
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(1.0f);
		// A low fill alpha lets the per-level passes overlap: a point above several levels is
		// painted once per level, so stronger winds build up more opaque color.
		fillAlpha = 40;
		// Paint object for drawing speed value text
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(4.0f);
		textPaint.setTextAlign(Paint.Align.CENTER);
		if (satelliteView) {
			textPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			textPaint.setColor(Color.rgb(0, 0, 0));
		}

		// One Path is reused for every polygon; each helper rewinds it before adding points.
		path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);

		vertexA = new GeoPoint(0, 0);
		vertexB = new GeoPoint(0, 0);
		vertexC = new GeoPoint(0, 0);
		vertexD = new GeoPoint(0, 0);
		vertexE = new GeoPoint(0, 0);
		vertexF = new GeoPoint(0, 0);

		firstPixel = new Point();
		secondPixel = new Point();
		thirdPixel = new Point();
		fourthPixel = new Point();
		fifthPixel = new Point();
		sixthPixel = new Point();

		// Get grid cell size
		int index = colums * 2 + 1;
		try {
			// Sample columns is the first sample of the second row, so index is its latitude slot;
			// its latitude gap to sample 0 is one row step, and the longitude gap between samples
			// 0 and 1 is one column step. Example: latitudes 45.0 and 45.25 give latStep 250000. A
			// single-row grid throws here and is caught below.
			latStep = Math.abs(positionBuffer[index] - positionBuffer[1]) * 1E6;
			lonStep = Math.abs(positionBuffer[2] - positionBuffer[0]) * 1E6;

			// Find min/max speed values in grid for label display
			minSpeed = speeds[0];
			// An empty speeds array throws on speeds[0] and is caught below, leaving both extremes
			// and label positions at zero.
			maxSpeed = speeds[0];

			int minIndex = 0;
			int maxIndex = 0;
			// Scans all speeds.length samples, starting from speeds[0].
			for (int i = 0; i < speeds.length; i++) {
				// Strict comparisons keep the first index when an extreme value repeats.
				if (speeds[i] < minSpeed) {
					minSpeed = speeds[i];
					minIndex = i;
				}
				// Values of 500 and above are ignored for the max speed
				if (speeds[i] > maxSpeed && speeds[i] < 500) {  
					maxSpeed = speeds[i];
					maxIndex = i;
				}
			}
			// Converts the sample index to a position index: each sample takes two slots,
			// longitude first.
			minIndex *= 2;
			// Truncated to microdegree integers; for example 45.123456 becomes 45123456.
			minSpeedLat = (int) (positions[minIndex + 1] * 1E6);
			minSpeedLon = (int) (positions[minIndex] * 1E6);

			maxIndex *= 2;
			maxSpeedLat = (int) (positions[maxIndex + 1] * 1E6);
			maxSpeedLon = (int) (positions[maxIndex] * 1E6);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Logged to both the Android log and the file logger; construction still completes.
			Log.e(TAG, "ArrayIndexOutOfBoundsException: " + e.getMessage(), e);
			logger.error(TAG + " " + e.getMessage());
		}
	}
	/**
	 * Match color pane to speed value
	 * @param speed wind speed in m/s
	 */
	private void setSpeedColor(double speed, Paint fillPaint) {		
		double speedKnot;
		int index;
		// Converts m/s to knots, then maps 0 to 35 knots linearly onto index 0 to 1020, clamped
		// above, so four 255-wide bands cover the scale. Example: 9.26 m/s is 18.0 knots, 18 *
		// 1020 / 35 = 524.57, floored to 524, the third band: red 14, green 255, blue 0.
		speedKnot = speed * 3600.0D / 1852.0D; // Speed in knots
		index = (int) Math.min(255 * 4, Math.floor(speedKnot * (255.0D * 3.0D + 255.0D) / 35.0D)); 

		// A negative index matches no branch, so the red, green and blue fields keep the color
		// from the previous call.
		if ((index >= 0) && (index < 255)) { // BLUE to GREEN,R=0,G=inc,B=200
			red = 0;
			green = index;
			blue = 200;
		} else if ((index >= 255) && (index < 510)) { // GREEN to YELLOW,R=0,G=255,B=dec
			red = 0;
			green = 255;
			// Capped at 200 so this band starts at the first band's blue level; index 255 gives
			// 200, index 400 gives 110.
			blue = Math.min(200, 510 - index);
		} else if ((index >= 510) && (index < 765)) { // YELLOW to RED,R=inc,G=255,B=0
			red = index - 510;
			green = 255;
			blue = 0;
		} else if ((index >= 765) && (index <= 255 * 4)) { // R=255,G=dec,B=0
			red = 255;
			// At the clamp value 1020 green reaches 0, giving pure red.
			green = (1020 - index);
			blue = 0;
		}
		// Writes into the Paint passed in, which in drawWindGrid is the shared fillPaint, so the
		// color holds for the whole level pass.
		fillPaint.setARGB(fillAlpha, red, green, blue);
	}

	/**
	 * Projects both points through the projection stored by draw, so it only works after draw has
	 * set it; callers pass linePaint to trace contour chords.
	 */
	private void drawSegment(GeoPoint gp1, GeoPoint gp2, double speed, Canvas canvas, Paint fillPaint, MapView mapView) {
		firstPixel = projection.toPixels(gp1, null);
		secondPixel = projection.toPixels(gp2, null);
		
		canvas.drawLine(firstPixel.x, firstPixel.y, secondPixel.x, secondPixel.y, fillPaint);		
	}

	/**
	 * Closes the projected vertices, in the order passed, into the shared Path and fills it with
	 * the given Paint.
	 */
	private void drawTriangle(GeoPoint gp1, GeoPoint gp2, GeoPoint gp3, double speed, Canvas canvas, Paint fillPaint, MapView mapView) {
		firstPixel = projection.toPixels(gp1, null);
		secondPixel = projection.toPixels(gp2, null);
		thirdPixel = projection.toPixels(gp3, null);

		// rewind clears the previous polygon but keeps the Path's storage for reuse.
		path.rewind();
		path.moveTo(firstPixel.x, firstPixel.y);
		path.lineTo(secondPixel.x, secondPixel.y);
		path.lineTo(thirdPixel.x, thirdPixel.y);
		path.lineTo(firstPixel.x, firstPixel.y);
		path.close();

		canvas.drawPath(path, fillPaint);
	}

	/**
	 * Same scheme with four vertices, used for a whole cell or for the part on one side of a
	 * straight contour.
	 */
	private void drawQuad(GeoPoint gp1, GeoPoint gp2, GeoPoint gp3, GeoPoint gp4, double speed, Canvas canvas, Paint fillPaint, MapView mapView) {
		firstPixel = projection.toPixels(gp1, null);
		secondPixel = projection.toPixels(gp2, null);
		thirdPixel = projection.toPixels(gp3, null);
		fourthPixel = projection.toPixels(gp4, null);

		path.rewind();
		path.moveTo(firstPixel.x, firstPixel.y);
		path.lineTo(secondPixel.x, secondPixel.y);
		path.lineTo(thirdPixel.x, thirdPixel.y);
		path.lineTo(fourthPixel.x, fourthPixel.y);
		path.lineTo(firstPixel.x, firstPixel.y);
		path.close();

		canvas.drawPath(path, fillPaint);
	}

	/**
	 * Five-vertex fill for a cell with one corner cut off below the level.
	 */
	private void drawPentagon(GeoPoint gp1, GeoPoint gp2, GeoPoint gp3, GeoPoint gp4, GeoPoint gp5, 
			double speed, Canvas canvas, Paint fillPaint, MapView mapView) {
		firstPixel = projection.toPixels(gp1, null);
		secondPixel = projection.toPixels(gp2, null);
		thirdPixel = projection.toPixels(gp3, null);
		fourthPixel = projection.toPixels(gp4, null);
		fifthPixel = projection.toPixels(gp5, null);

		path.rewind();
		path.moveTo(firstPixel.x, firstPixel.y);
		path.lineTo(secondPixel.x, secondPixel.y);
		path.lineTo(thirdPixel.x, thirdPixel.y);
		path.lineTo(fourthPixel.x, fourthPixel.y);
		path.lineTo(fifthPixel.x, fifthPixel.y);
		path.lineTo(firstPixel.x, firstPixel.y);
		path.close();

		canvas.drawPath(path, fillPaint);
	}

	/**
	 * Six-vertex fill for a saddle cell whose two high corners are joined across the middle.
	 */
	private void drawHexagon(GeoPoint gp1, GeoPoint gp2, GeoPoint gp3, GeoPoint gp4, GeoPoint gp5, GeoPoint gp6, 
			double speed, Canvas canvas, Paint fillPaint, MapView mapView) {
		firstPixel = projection.toPixels(gp1, null);
		secondPixel = projection.toPixels(gp2, null);
		thirdPixel = projection.toPixels(gp3, null);
		fourthPixel = projection.toPixels(gp4, null);
		fifthPixel = projection.toPixels(gp5, null);
		sixthPixel = projection.toPixels(gp6, null);

		path.rewind();
		path.moveTo(firstPixel.x, firstPixel.y);
		path.lineTo(secondPixel.x, secondPixel.y);
		path.lineTo(thirdPixel.x, thirdPixel.y);
		path.lineTo(fourthPixel.x, fourthPixel.y);
		path.lineTo(fifthPixel.x, fifthPixel.y);
		path.lineTo(sixthPixel.x, sixthPixel.y);
		path.lineTo(firstPixel.x, firstPixel.y);
		path.close();

		canvas.drawPath(path, fillPaint);
	}

	/**
	 * Draws at firstPixel, not at p; draw assigns firstPixel to the projected label position just
	 * before each call. The format prints one decimal, so 12.34 shows as 12.3.
	 */
	private void drawSpeedLabel(Canvas canvas, Point p, double speed) {
		String label = String.format("%3.1f", speed); // Speed with one decimal for display
		canvas.drawText(label, firstPixel.x, firstPixel.y, textPaint);
	}

	/**
	 * Fills, in one level color, every visible part of the grid where speed is at or above one
	 * level, by interpolating where the level crosses each cell edge. width and height are the
	 * grid's columns and rows. Corners v1 and v2 sit on row y (latitude lat1), v3 and v4 on row y
	 * + cellStep (lat2), left corners at lon1 and right corners at lon2.
	 */
	private void drawWindGrid(int width, int height, double speed, double deltaEmpty, double[] positionBuffer, double[] speedBuffer, Canvas canvas, MapView mapView) {

		int x, y;
		int nextX, nextY;
		int lon1, lon2, lat1, lat2;
		double v1, v2, v3, v4; // Holds value for each corner of cell
		int cellCount = 0;
		double gridData[] = new double[2];

		// Threshold crossing points on the cell edges, kept from one cell to the next
		int leftLon=0;
		int leftLat=0;
		int rightLon=0;
		int rightLat=0;
		int topLon=0;
		int topLat=0;
		int bottomLon=0;
		int bottomLat=0;


		// The color depends only on the level, so it is set once for the pass.
		setSpeedColor(speed, fillPaint);

		// Get geopoint visible area from dragged/zoomed mapView
		topLeft = (GeoPoint) projection.fromPixels(0, 0);
		// Visible geo bounds from the map's corner pixels.
		bottomRight = (GeoPoint) projection.fromPixels(mapView.getWidth()-1, mapView.getHeight()-1);
		mapCenter = (GeoPoint) mapView.getMapCenter();
		// When the center is west of the antimeridian but the left edge reads within 1 degree of
		// -180, the west bound is rebuilt as the mirror of the east bound about the center, plus
		// 360. Example: center -170, east -160 gives west 180.
		if ((mapCenter.getLongitudeE6()<0) && Math.abs(topLeft.getLongitudeE6()+180000000) < 1000000) {
			/* Current mapView is centered on West side of 180 meridian
			 * Top of mapView is on the East side of 180 meridian
			 * Correct topLeft.getLongitude() value
			 */
			// New top Left point
			topLeft.setLongitude(mapCenter.getLongitude()*2+360-bottomRight.getLongitude());
		}
		// Mirror case: center 170 and west 160 give east -180, which the wrap below turns into
		// 180.
		if ((mapCenter.getLongitudeE6()>0) && Math.abs(bottomRight.getLongitudeE6()-180000000) < 1000000) {
			/* Current mapView is centered on East side of 180 meridian
			 * Bottom of mapView is on the West side of 180 meridian
			 * Correct bottomRight.getLongitude() value
			 */
			// New bottom right point
			bottomRight.setLongitude(mapCenter.getLongitude()*2-360-topLeft.getLongitude());
		}
		
		/* Get mapView bounds
		 * Facets outside of mapView area are discarded
		 */

		int northLat = topLeft.getLatitudeE6();
		int westLon = topLeft.getLongitudeE6();
		int southLat = bottomRight.getLatitudeE6();
		int eastLon = bottomRight.getLongitudeE6();

		// 360000000 is a full turn in E6 units; adding it when west is positive and east negative
		// gives one increasing span for the range tests and cell count. Example: 170E to 170W
		// becomes 170000000 to 190000000.
		int wrappedEastLon = eastLon;
		if ((westLon>0) && (eastLon<0)) {
			// mapView area overlaps globe around 180th meridian
			wrappedEastLon += 360000000;
		}

		/* Total number of cells to draw */
		cellCount = (int) (Math.abs(northLat - southLat) / latStep) 
				* (int) (Math.abs(westLon - wrappedEastLon) / lonStep);

		// Draw only every cellStep-th cell when many cells are visible
		int cellStep = (int) (Math.sqrt(Math.min(sampleCount, cellCount) / maxCellCount) + 1);
		
		// Setting k a hair below the level makes a corner exactly equal to the level count as
		// above it, giving a positive difference instead of zero.
		double k = speed - 3.1415926535897933E-6; // Value used for comparison in grid cell edge linear interpolation
		try {
			// cellStep uses integer division before the square root: 2500 visible cells, 10000
			// samples and maxCellCount 600 give 2500 / 600 = 4, sqrt 2, so every 3rd row and
			// column; below 600 cells the step is 1. The loops stop one step short so nextX and
			// nextY stay inside the grid. Longitudes are read from row 0 and latitudes from column
			// 0, which assumes a regular grid.
			for (y = 0; y < height - cellStep; y += cellStep) {
				for (x = 0; x < width - cellStep; x += cellStep) {

					lon1 = (int) (positionBuffer[2 * x]*1E6);
					nextX = x + cellStep;
					lon2 = (int) (positionBuffer[2 * nextX]*1E6);
					lat1 = (int) (positionBuffer[2*y*width+1]*1E6);
					nextY = y + cellStep;
					lat2 = (int) (positionBuffer[2*nextY*width+1]*1E6);
					
					// Skips cells lying wholly beyond the visible bounds plus a 1 degree margin.
					if ((lat2 < southLat - 1000000) || (lat1 > northLat + 1000000) || (lon2 < westLon - 1000000) || (lon1 > wrappedEastLon + 1000000)) {
						continue;
					}
					
					// Longitudes of 180 or more are shifted by a full turn into the -180 to 180
					// range.
					if ((lon1 >= 180000000) && (lon2 >= 180000000)) { // Cell beyond the 180th meridian
						lon1-=360000000;
						lon2-=360000000;
					}

					gridData[0]=lon1;gridData[1]=lat1;
					// v1 and v2 are row y at columns x and x + cellStep; v3 and v4 are row nextY
					// at the same columns.
					int bottomIndex = y * width + x;
					v1 = speedBuffer[bottomIndex];
					gridData[0]=lon2;gridData[1]=lat1;
					v2 = speedBuffer[bottomIndex + cellStep];
					gridData[0]=lon1;gridData[1]=lat2;
					int topIndex = nextY * width + x;
					v3 = speedBuffer[topIndex];
					gridData[0]=lon2;gridData[1]=lat2;
					v4 = speedBuffer[topIndex + cellStep];
					// A cell is skipped when every corner lies more than deltaEmpty below k, or
					// any corner exceeds 500. Example with k just under 7.5 and deltaEmpty 2.5:
					// corners 3, 4, 4.9 and 2 are all below 5 and skipped.
					if (((v1 - k + deltaEmpty < 0) && (v3 - k + deltaEmpty < 0) && (v2 - k + deltaEmpty < 0) && (v4 - k + deltaEmpty < 0))|| (v1 > 500) || (v3 > 500) || (v2 > 500) || (v4 > 500) ) {
						/* All values well below threshold or some value >500 */
						continue; // Test next facet
					}

					// Determine which edges intersect the threshold plane
					int topCross, bottomCross, leftCross, rightCross;
					int horizontalHigh; // Count of horizontal edges whose left corner is higher
					int verticalHigh; // Count of vertical edges whose top corner is higher

					// A product of zero or less means the level lies between the edge's two
					// corners.
					if ((v3 - k) * (v4 - k) > 0) {
						// Edge v3-v4 doesn't intersect
						topCross = 0;
						horizontalHigh = 0;
					} else {
						// Linear interpolation along the top edge. Example: lon1 0, lon2 1000000,
						// v3 6, v4 2 and k about 4 give -1000000 / 4 * 2 + 1000000 = 500000, the
						// midpoint.
						topLon = (int) ((lon1 - lon2) / (v3 - v4) * (k - v4) + lon2);
						topLat = lat2;
						if (v3 > v4) {
							horizontalHigh = 1;
						} else {
							horizontalHigh = 0;
						}
						topCross = 1;
					}

					if ((v1 - k) * (v2 - k) > 0) {
						// Edge v1-v2 doesn't intersect
						bottomCross = 0;
					} else {
						// horizontalHigh continues the count begun on the top edge, so 2 means
						// both left corners exceed their right neighbours.
						bottomLon = (int) ((lon1 - lon2) / (v1 - v2) * (k - v2) + lon2);
						if (v1 > v2) {
							horizontalHigh += 1;
						}
						bottomLat = lat1;
						bottomCross = 1;
					}

					// Unlike the horizontal tests, a corner exactly equal to k rules out a
					// crossing on the vertical edges.
					if (!((v1 - k) * (v3 - k) > 0) && v1 != k && v3 != k) {
						leftLat = (int) ((lat1 - lat2) / (v1 - v3) * (k - v3) + lat2);
						leftLon = lon1;
						if (v3 > v1) {
							verticalHigh = 1;
						} else {
							verticalHigh = 0;
						}
						leftCross = 1;
					} else {
						// Edge v1-v3 doesn't intersect
						verticalHigh = 0;
						leftCross = 0;
					}

					// verticalHigh continues from the left edge; 2 means both top corners exceed
					// the corners below them.
					if (!((v2 - k) * (v4 - k) > 0) && v2 != k && v4 != k) {
						rightLat = (int) ((lat1 - lat2) / (v2 - v4) * (k - v4) + lat2);
						rightLon = lon2;
						if (v4 > v2) {
							verticalHigh += 1;
						}
						rightCross = 1;
					} else {
						// Edge v2-v4 doesn't intersect
						rightCross = 0;
					}
					
					// Only crossings whose flag is set are read below, so positions left from
					// earlier cells are never used.
					int horizontalCross = topCross + bottomCross;
					int intersect = horizontalCross + leftCross + rightCross;
					
					// Dispatch on the count of crossed edges: 0 means the whole cell lies on one
					// side, 2 means one contour line crosses it, 4 is a saddle, and odd counts
					// draw nothing.
					switch (intersect) {
					case 0:
						// With no crossings all corners share a side, so v1 alone decides the
						// cell.
						if (!(v1 >= k)) {
							// Completely below k value => no color fill 
							break;
						}
						// Fill the inner square
						vertexA.setLatitude(lat1/1E6);
						vertexA.setLongitude(lon1/1E6);
						vertexB.setLatitude(lat1/1E6);
						vertexB.setLongitude(lon2/1E6);
						vertexC.setLatitude(lat2/1E6);
						vertexC.setLongitude(lon2/1E6);
						vertexD.setLatitude(lat2/1E6);
						vertexD.setLongitude(lon1/1E6);														
						drawQuad(vertexA, vertexB, vertexC, vertexD, k, canvas, fillPaint, mapView);
						break;
					// In a saddle the above-level corners are diagonal; v1 >= v2 picks the v1-v4
					// diagonal, otherwise v2-v3. A corner mean at or below k draws two separate
					// corner triangles, a higher mean a hexagon joining them. Example: corners 8,
					// 2, 2, 8 with k just under 5 have mean 5.0, above k, giving the hexagon.
					case 4:
						/*
						 *  (v3)-------------(v4)
						 *   |                 |
						 *   |                 |
						 *   |                 |
						 *  (v1)-------------(v2)
						 */
						if (((v1+v2+v3+v4)/4) <= k) {
							// Mean speed below threshold: two corner triangles
							if (v1 >= v2) {
								// Triangle at v1
								vertexA.setLatitude(bottomLat/1E6);
								vertexA.setLongitude(bottomLon/1E6);
								vertexB.setLatitude(leftLat/1E6);
								vertexB.setLongitude(leftLon/1E6);
								vertexC.setLatitude(lat1/1E6);
								vertexC.setLongitude(lon1/1E6);

								drawTriangle(vertexA, vertexB, vertexC, k, canvas, fillPaint, mapView);  
								// Draw edge if necessary
								if (showEdges) {
									// The edge is the contour chord between the two crossing
									// points, not a cell side.
									drawSegment(vertexA, vertexB, k,  canvas, linePaint, mapView);
								}
								// Triangle at v4
								vertexD.setLatitude(topLat/1E6);
								vertexD.setLongitude(topLon/1E6);
								vertexE.setLatitude(rightLat/1E6);
								vertexE.setLongitude(rightLon/1E6);
								vertexF.setLatitude(lat2/1E6);
								vertexF.setLongitude(lon2/1E6);
								drawTriangle(vertexD, vertexE, vertexF, k, canvas, fillPaint, mapView);

								// Draw edge if necessary
								if (showEdges) {
									drawSegment(vertexD, vertexE, k, canvas, linePaint, mapView);
								}
							} else {
								
								// Triangle at v2
								vertexA.setLatitude(rightLat/1E6);
								vertexA.setLongitude(rightLon/1E6);
								vertexB.setLatitude(bottomLat/1E6);
								vertexB.setLongitude(bottomLon/1E6);
								vertexC.setLatitude(lat1/1E6);
								vertexC.setLongitude(lon2/1E6);

								drawTriangle(vertexA, vertexB, vertexC, k, canvas, fillPaint, mapView);

								// Draw edge if necessary 
								if (showEdges) {
									drawSegment(vertexA, vertexB, k, canvas, linePaint, mapView);
								}
								// Triangle at v3
								vertexD.setLatitude(leftLat/1E6);
								vertexD.setLongitude(leftLon/1E6);
								vertexE.setLatitude(topLat/1E6);
								vertexE.setLongitude(topLon/1E6);
								vertexF.setLatitude(lat2/1E6);
								vertexF.setLongitude(lon1/1E6);

								drawTriangle(vertexD, vertexE, vertexF, k, canvas, fillPaint, mapView);
														
								// Draw edge if necessary
								if (showEdges) {
									drawSegment(vertexD, vertexE, k, canvas, linePaint, mapView);
								}
							}
						} else {
							// Mean speed above threshold: hexagon between the two cut corners
							if (v1 >= v2) {
								// Outline runs bottom crossing, right crossing, v4 corner, top
								// crossing, left crossing, v1 corner, cutting off v2 and v3.
								vertexA.setLatitude(bottomLat/1E6);
								vertexA.setLongitude(bottomLon/1E6); 										
								vertexB.setLatitude(rightLat/1E6); 		
								vertexB.setLongitude(rightLon/1E6); 										
								vertexC.setLatitude(lat2/1E6); 		
								vertexC.setLongitude(lon2/1E6); 										
								vertexD.setLatitude(topLat/1E6);
								vertexD.setLongitude(topLon/1E6); 										
								vertexE.setLatitude(leftLat/1E6); 		
								vertexE.setLongitude(leftLon/1E6); 										
								vertexF.setLatitude(lat1/1E6); 		
								vertexF.setLongitude(lon1/1E6); 	
								
								drawHexagon(vertexA, vertexB, vertexC, vertexD, vertexE, vertexF, k, canvas, fillPaint, mapView);

								// Draw edges if necessary 
								if (showEdges) {
									drawSegment(vertexA, vertexB, k, canvas, linePaint, mapView);
								}
								if (showEdges) {
									drawSegment(vertexD, vertexE, k, canvas, linePaint, mapView);
								}
							} else {
								// Outline runs bottom crossing, v2 corner, right crossing, top
								// crossing, v3 corner, left crossing, cutting off v1 and v4.
								vertexA.setLatitude(bottomLat/1E6);
								vertexA.setLongitude(bottomLon/1E6); 										
								vertexB.setLatitude(lat1/1E6); 		
								vertexB.setLongitude(lon2/1E6); 										
								vertexC.setLatitude(rightLat/1E6); 		
								vertexC.setLongitude(rightLon/1E6); 										
								vertexD.setLatitude(topLat/1E6);
								vertexD.setLongitude(topLon/1E6); 										
								vertexE.setLatitude(lat2/1E6); 		
								vertexE.setLongitude(lon1/1E6); 										
								vertexF.setLatitude(leftLat/1E6); 		
								vertexF.setLongitude(leftLon/1E6); 	
									
								drawHexagon(vertexA, vertexB, vertexC, vertexD, vertexE, vertexF, k, canvas, fillPaint, mapView);

								// Draw edges if necessary
								if (showEdges) {
									// The contour chords here are bottom-to-left and right-to-top.
									drawSegment(vertexA, vertexF,
											 k, canvas,
											linePaint, mapView);
								}

								if (showEdges) {
									drawSegment(vertexC, vertexD,
											 k, canvas,
											linePaint, mapView);
								}
							}
						}
						break;
					case 1:
						break;
					case 2:
						// Each branch matches one pair of crossed edges; the quad, triangle or
						// pentagon covers the corners on the above-level side, and horizontalHigh
						// or verticalHigh tells which side that is.
						if (horizontalCross == 2) {
							// Intersect at (v3-v4) and (v1-v2)
							vertexA.setLatitude(bottomLat/1E6);
							vertexA.setLongitude(bottomLon/1E6);
							vertexB.setLatitude(topLat/1E6);
							vertexB.setLongitude(topLon/1E6);
							if (horizontalHigh == 2) {
								// Left side above threshold
								vertexC.setLatitude(lat2/1E6);
								vertexC.setLongitude(lon1/1E6);
								vertexD.setLatitude(lat1/1E6);
								vertexD.setLongitude(lon1/1E6);
								drawQuad(vertexA, vertexB, vertexC, vertexD, k, canvas, fillPaint, mapView);
							} else {
								// Right side above threshold
								vertexC.setLatitude(lat2/1E6);
								vertexC.setLongitude(lon2/1E6);
								vertexD.setLatitude(lat1/1E6);
								vertexD.setLongitude(lon2/1E6);
								drawQuad(vertexA, vertexB, vertexC, vertexD, k, canvas, fillPaint, mapView);
							}
							if (showEdges) {
								drawSegment(vertexA, vertexB, k, canvas, linePaint, mapView);
							}
						} else if (topCross + rightCross == 2) {
							// Intersect at (v3-v4) and (v2-v4)
							vertexA.setLatitude(rightLat/1E6);
							vertexA.setLongitude(rightLon/1E6);
							vertexB.setLatitude(topLat/1E6);
							vertexB.setLongitude(topLon/1E6);
							// horizontalHigh 1 here means v3 > v4, so only v4 is below and the
							// other three corners form a pentagon; otherwise v4 alone is above and
							// gets a triangle.
							if (horizontalHigh == 1) {
								vertexC.setLatitude(lat2/1E6);
								vertexC.setLongitude(lon1/1E6);
								vertexD.setLatitude(lat1/1E6);
								vertexD.setLongitude(lon1/1E6);
								vertexE.setLatitude(lat1/1E6);
								vertexE.setLongitude(lon2/1E6);
								drawPentagon(vertexA, vertexB, vertexC, vertexD, vertexE, k, canvas, fillPaint, mapView);
							} else {
								vertexC.setLatitude(lat2/1E6);
								vertexC.setLongitude(lon2/1E6);
								drawTriangle(vertexA, vertexB, vertexC, k, canvas, fillPaint, mapView);
							}
							if (showEdges) {
								drawSegment(vertexA, vertexB, k, canvas, linePaint, mapView);
							}
						} else if (topCross + leftCross == 2) {
							// Intersect at (v3-v4) and (v1-v3)
							vertexA.setLatitude(topLat/1E6);
							vertexA.setLongitude(topLon/1E6);
							vertexB.setLatitude(leftLat/1E6);
							vertexB.setLongitude(leftLon/1E6);
							// horizontalHigh 1 means v3 > v4, so v3 is the lone high corner;
							// otherwise the pentagon spans v1, v2 and v4.
							if (horizontalHigh == 1) {
								vertexC.setLatitude(lat2/1E6);
								vertexC.setLongitude(lon1/1E6);
								drawTriangle(vertexA, vertexB, vertexC, k, canvas, fillPaint, mapView);
							} else {
								vertexC.setLatitude(lat1/1E6);
								vertexC.setLongitude(lon1/1E6);
								vertexD.setLatitude(lat1/1E6);
								vertexD.setLongitude(lon2/1E6);
								vertexE.setLatitude(lat2/1E6);
								vertexE.setLongitude(lon2/1E6);
								drawPentagon(vertexA, vertexB, vertexC, vertexD, vertexE, k, canvas, fillPaint, mapView);
							}
							if (showEdges) {
								drawSegment(vertexA, vertexB, k, canvas, linePaint, mapView);
							}
						} else if (leftCross + rightCross == 2) {
							// Intersect at (v1-v3) and (v2-v4)
							vertexA.setLatitude(leftLat/1E6);
							vertexA.setLongitude(leftLon/1E6);
							vertexB.setLatitude(rightLat/1E6);
							vertexB.setLongitude(rightLon/1E6);
							// verticalHigh 2 means both top corners are the higher ones on their
							// vertical edges.
							if (verticalHigh == 2) {
								// Top side above threshold
								vertexC.setLatitude(lat2/1E6);
								vertexC.setLongitude(lon2/1E6);
								vertexD.setLatitude(lat2/1E6);
								vertexD.setLongitude(lon1/1E6);
								drawQuad(vertexA, vertexB, vertexC, vertexD, k, canvas, fillPaint, mapView);
							} else {
								// Bottom side above threshold
								vertexC.setLatitude(lat1/1E6);
								vertexC.setLongitude(lon2/1E6);
								vertexD.setLatitude(lat1/1E6);
								vertexD.setLongitude(lon1/1E6);
								drawQuad(vertexA, vertexB, vertexC, vertexD, k, canvas, fillPaint, mapView);
							}
							if (showEdges) {
								drawSegment(vertexA, vertexB, k, canvas, linePaint, mapView);
							}
						} else if (leftCross + bottomCross == 2) {
							// Intersect at (v1-v3) and (v1-v2)
							vertexA.setLatitude(leftLat/1E6);
							vertexA.setLongitude(leftLon/1E6);
							vertexB.setLatitude(bottomLat/1E6);
							vertexB.setLongitude(bottomLon/1E6);
							// With only the bottom edge counted, horizontalHigh 1 means v1 > v2,
							// so v1 alone is above.
							if (horizontalHigh == 1) {
								vertexC.setLatitude(lat1/1E6);
								vertexC.setLongitude(lon1/1E6);
								drawTriangle(vertexA, vertexB, vertexC, k, canvas, fillPaint, mapView);
							} else {
								vertexC.setLatitude(lat1/1E6);
								vertexC.setLongitude(lon2/1E6);
								vertexD.setLatitude(lat2/1E6);
								vertexD.setLongitude(lon2/1E6);
								vertexE.setLatitude(lat2/1E6);
								vertexE.setLongitude(lon1/1E6);
								drawPentagon(vertexA, vertexB, vertexC, vertexD, vertexE, k, canvas, fillPaint, mapView);
							}
							if (showEdges) {
								drawSegment(vertexA, vertexB, k, canvas, linePaint, mapView);
							}
						} else if (rightCross + bottomCross == 2) {
							// Intersect at (v2-v4) and (v1-v2)
							vertexA.setLatitude(bottomLat/1E6);
							vertexA.setLongitude(bottomLon/1E6);
							vertexB.setLatitude(rightLat/1E6);
							vertexB.setLongitude(rightLon/1E6);
							// horizontalHigh 1 means v1 > v2, so v2 is the lone low corner and the
							// pentagon covers the rest; otherwise v2 alone is above.
							if (horizontalHigh == 1) {
								vertexC.setLatitude(lat2/1E6);
								vertexC.setLongitude(lon2/1E6);
								vertexD.setLatitude(lat2/1E6);
								vertexD.setLongitude(lon1/1E6);
								vertexE.setLatitude(lat1/1E6);
								vertexE.setLongitude(lon1/1E6);
								drawPentagon(vertexA, vertexB, vertexC, vertexD, vertexE, k, canvas, fillPaint, mapView);
							} else {
								vertexC.setLatitude(lat1/1E6);
								vertexC.setLongitude(lon2/1E6);
								drawTriangle(vertexA, vertexB, vertexC, k, canvas, fillPaint, mapView);
							}
							if (showEdges) {
								drawSegment(vertexA, vertexB, k, canvas, linePaint, mapView);
							}
						}
						break;
					case 3:
						break;
					}					
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// An out-of-range index ends this level's pass at that cell; cells already drawn stay,
			// and draw goes on with the next level.
			Log.e(TAG, "ArrayIndexOutOfBoundsException: "+e.getMessage(), e);
			logger.error(TAG + " "+e.getMessage());
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is ignored, so each level is drawn once per frame.
		if (shadow) {
			return;
		}
		// Colors follow the current preference each frame: white over satellite imagery, black
		// otherwise.
		if (preferences.getBoolean("satellite_view", false)) {
			linePaint.setARGB(alpha, 255, 255, 255);
			textPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			linePaint.setARGB(alpha, 0, 0, 0);
			textPaint.setColor(Color.rgb(0, 0, 0));
		}

		// Must be stored before any helper runs, since they all project through this field.
		projection = mapView.getProjection();

		if (this.sampleCount > 2) // Proceed with drawing only if sample count > 2
		{
			
			// speed1 is both the spacing between levels and deltaEmpty, the margin for skipping
			// cells well below a level.
			double speed1 = GeoMath.knotsToMetersPerSec(5);  // Speed step between two color levels

			// Example: if speed1 were 2.5 and maxSpeed 12, floor(4.8) + 1 = 5, and the inclusive
			// loop runs six passes at 0, 2.5, 5, 7.5, 10 and 12.5. A maxSpeed of zero still gives
			// indexMax 1 and two passes.
			int indexMax =  (int) Math.max(1,Math.floor(this.maxSpeed/speed1)+1);
			double deltaEmpty = speed1;
			
			int index = 0;
			// Lower levels go first and each higher level covers a smaller area, so color deepens
			// toward the wind maxima.
			while (index <= indexMax) {				 
				drawWindGrid(this.columns, this.rows, index * speed1, deltaEmpty,
						positions, speeds, canvas, mapView);
				index += 1;
			}

			if (showLabels) {
				// Larger text when zoomed in past level 13, both sizes scaled by screen density.
				if (mapView.getZoomLevel()<=13) {
					textPaint.setTextSize(15.5f*density);				
				} else {
					textPaint.setTextSize(20.5f*density);
				}
				// write minimum speed display
				vertexA.setLatitude(minSpeedLat/1E6);
				vertexA.setLongitude(minSpeedLon/1E6);

				// Assigned here because drawSpeedLabel draws at firstPixel.
				firstPixel = projection.toPixels(vertexA, null);			
				drawSpeedLabel(canvas,firstPixel, minSpeed);

				// write maximum speed display
				vertexA.setLatitude(maxSpeedLat/1E6);
				vertexA.setLongitude(maxSpeedLon/1E6);

				firstPixel = projection.toPixels(vertexA, null);
				drawSpeedLabel(canvas, firstPixel, maxSpeed);
			}
		}
	}
}
