/*
 * Draws a field of current arrows from a grid of u/v values onto an osmdroid map. The constructor
 * keeps the grid arrays and derives a reference cell and its spacing from the first grid
 * coordinates. For each frame, draw reads the display preferences and works out the visible area
 * and a row/column step. It then calls drawArrow for each stepped cell that is on screen and has a
 * valid, non-negligible speed. drawArrow colours the arrow through setSpeedColor and draws a
 * rectangular body and a triangular head. Per-arrow values live in fields that each drawArrow call
 * overwrites, and drawArrow uses the projection that draw stores first.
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
import android.util.Log;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class CurrentArrowOverlay extends Overlay {

	private final static String LOG_TAG = "CurrentArrowOverlay";

	private Context context;
	/**
	 * All the E6 values are microdegrees, that is degrees × 1e6.
	 */
	private int cellLonE6, cellLatE6;
	private int leftLonE6, rightLonE6;
	private int topLatE6, bottomLatE6;
	/**
	 * Pixel vertices, reused first for the arrow body and then for its head.
	 */
	private float pointAX, pointAY, pointBX, pointBY, pointCX, pointCY;

	private GeoPoint topLeft = null;
	private GeoPoint bottomRight = null;
	private GeoPoint mapCenter = null;

	private double speed, direction;
	/**
	 * Holds interleaved longitude,latitude pairs in row-major point order; point idx has its
	 * longitude at 2*idx and its latitude at 2*idx+1. uComponents and vComponents hold one value
	 * per point at the same idx.
	 */
	private double[] gridCoords;
	private float[] uComponents;
	private float[] vComponents;
	private int gridCount;

	private int rows;
	/**
	 * Overwritten in draw and reset to 160 in drawArrow.
	 */
	private int cellPixelSize = 1000;
	/**
	 * Divides the visible cell count when working out the loop step in draw.
	 */
	private int targetArrowCount = 600;
	private int cellStep;

	private int columns;
	private int minLatE6;
	private int minLonE6;
	private int maxLatE6;
	private int maxLonE6;
	/**
	 * Gives the spacing between grid rows and grid columns in microdegrees.
	 */
	private double cellLatSpanE6;
	private double cellLonSpanE6;
	private double tipDx;
	private double tipDy;
	private double perpDy2;
	private double perpDx2;
	private double perpDy1;
	private double perpDx1;
	private double barbLength;
	private double arrowLength;
	private double arrowDx;
	private double arrowDy;
	private double barbHalfWidth;
	private GeoPoint minCorner;
	private GeoPoint maxCorner;
	private Point minPixel;
	private Point maxPixel;
	/**
	 * A single point, reused for every arrow drawn.
	 */
	private GeoPoint scratchPoint;
	private Projection projection;
	private Path arrowPath;

	private int latCellCount;
	private int lonCellCount;
	private int totalCellCount;
	private Point centerPixel;
	private Paint arrowPaint;

	private Paint textPaint;
	private SharedPreferences prefs;
	private boolean monochrome;
	private boolean satelliteView;

	private boolean debug = false;


	/**
	 * gridCoords needs at least 2*columns+2 values, because it is indexed up to the first point of
	 * the second row.
	 */
	public CurrentArrowOverlay(Context context, int columns, int rows, float[] uComponents, float[] vComponents, double[] gridCoords, int gridCount) {
		super(context);
		this.context = context;
		this.gridCoords = gridCoords;
		this.uComponents = uComponents;
		this.vComponents = vComponents;		
		this.gridCount = gridCount;
		this.columns = columns;
		this.rows = rows;

		// initialize paths and paints
		this.minLatE6 = (int)(gridCoords[1]*1e6);
		this.minLonE6 = (int)(gridCoords[0]*1e6);
		this.maxLatE6 = (int)(gridCoords[3]*1e6);
		this.maxLonE6 = (int)(gridCoords[2]*1e6);
		this.minCorner = new GeoPoint(this.minLatE6, this.minLonE6);
		this.maxCorner = new GeoPoint(this.maxLatE6, this.maxLonE6);
		this.minPixel = new Point(0, 0);
		this.maxPixel = new Point(0, 0);
		this.scratchPoint = new GeoPoint(0,0);
		// Takes the latitude spacing from point 0 to point columns (the start of the next row),
		// and the longitude spacing from point 0 to point 1.
		this.cellLatSpanE6 = Math.abs(gridCoords[(columns*2)+1] - gridCoords[1]) * 1e6;
		this.cellLonSpanE6 = Math.abs(gridCoords[2] - gridCoords[0]) * 1e6;
		this.arrowPath = new Path();
		this.arrowPath.setFillType(Path.FillType.EVEN_ODD);	
		this.arrowPaint = new Paint();
		this.arrowPaint.setAntiAlias(true);
		this.arrowPaint.setStyle(Paint.Style.FILL);
		this.arrowPaint.setStrokeWidth(1);
		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setStrokeWidth(4);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		if (this.satelliteView)
			this.textPaint.setColor(Color.rgb(255,255,255));
		else
			this.textPaint.setColor(Color.rgb(0,0,0));
		// Makes the text size 20 density-independent pixels.
		int currentSize = (int) ((context.getResources().getDisplayMetrics().density * 20.0f));
		this.textPaint.setTextSize(currentSize);
		
		// The text colour is set again from these preferences on every draw.
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.monochrome = prefs.getBoolean("monochrome_windbarbs", false);
		this.satelliteView = prefs.getBoolean("satellite_view", false);
		if (this.monochrome) {
			if (this.satelliteView)
				this.textPaint.setColor(Color.rgb(255,255,255));
			else
				this.textPaint.setColor(Color.rgb(0,0,0));
		}
	}


	/**
	 * Draws a single current arrow at the specified location.
	 * @param point Location of the arrow (geographic coords)
	 * @param u The U (or X) component of the current
	 * @param v The V (or Y) component of the current
	 * @param canvas Canvas to draw on
	 * @param mapView MapView that is being drawn
	 * @param shadow Shadow pass flag (not used)
	 */
	private void drawArrow(GeoPoint point, double u, double v, Canvas canvas, MapView mapView, boolean shadow, Context context) {
		// projection must already have been set by draw.
		this.centerPixel = this.projection.toPixels(point, null);

		// Determine the direction that the current is flowing and convert to degrees true
		this.speed = Math.sqrt(u*u + v*v);
		// Gives whole degrees clockwise from +v, using the same quadrant folding as
		// Current.getCurrent.
		this.direction = 0;
		if (u >= 0 && v >= 0)
			this.direction = (int)(Math.atan(( u ) / (v)) * 180/Math.PI) ; 
		else if (u >= 0 && v < 0)
			this.direction = (int)(Math.atan(( u ) / (v)) * 180/Math.PI + 180);
		else if (u <= 0 && v < 0)
			this.direction = (int)(Math.atan(( u ) / (v)) * 180/Math.PI + 180);
		else if (u <= 0 && v >= 0)
			this.direction = (int)(Math.atan((u) / (v)) * 180/Math.PI + 360);

		if(debug)
			Log.v(LOG_TAG, "curdir: "+direction+"/ curspeed: "+speed*1.94384449);
		this.setSpeedColor(this.speed, this.arrowPaint);
		// The fixed 160 replaces the size worked out in draw, so the arrow size does not depend on
		// the grid spacing on screen.
		this.cellPixelSize = 160;
		// u,v are in meters/second
		this.arrowLength = (Math.min(this.speed, 1d)*this.cellPixelSize)/3;
		// Screen y grows downward, so the dy terms are subtracted from y below.
		this.arrowDx = (float)(this.arrowLength*Math.sin(Math.toRadians(this.direction)));
		this.arrowDy = (float)(this.arrowLength*Math.cos(Math.toRadians(this.direction)));
		// Makes the barbs 16 px long and the body half-width about 5.33 px.
		this.barbLength = this.cellPixelSize/10.0;
		// a third of the barb length
		this.barbHalfWidth = this.barbLength/3;
		
		// A and B sit on either side of the centre, at right angles to the flow. With their copies
		// moved by arrowDx/arrowDy they form a body of width 2 × barbHalfWidth.
		this.perpDx1 = this.barbHalfWidth*Math.sin(Math.toRadians(this.direction+90));
		this.perpDy1 = this.barbHalfWidth*Math.cos(Math.toRadians(this.direction+90));
		this.pointAX = (float)(this.centerPixel.x+this.perpDx1);
		this.pointAY = (float)(this.centerPixel.y-this.perpDy1);
		this.perpDx2 = this.barbHalfWidth*Math.sin(Math.toRadians(this.direction-90));
		this.perpDy2 = this.barbHalfWidth*Math.cos(Math.toRadians(this.direction-90));
		this.pointBX = (float)(this.centerPixel.x+this.perpDx2);
		this.pointBY = (float)(this.centerPixel.y-this.perpDy2);

		// draw the arrow's body
		arrowPath.rewind();
		arrowPath.moveTo(this.pointAX, this.pointAY);
		arrowPath.lineTo(this.pointBX, this.pointBY);
		arrowPath.lineTo((float)(this.pointBX+this.arrowDx), (float)(this.pointBY-this.arrowDy));
		arrowPath.lineTo((float)(this.pointAX+this.arrowDx), (float)(this.pointAY-this.arrowDy));
		arrowPath.close();
		canvas.drawPath(arrowPath, this.arrowPaint);

		// The head base spans barbLength on each side of the body's far end, and tip C lies
		// barbLength further along the flow.
		this.perpDx1 = this.barbLength*Math.sin(Math.toRadians(this.direction+90));
		this.perpDy1 = this.barbLength*Math.cos(Math.toRadians(this.direction+90));
		this.pointAX = (float)(this.centerPixel.x+this.perpDx1 + this.arrowDx);
		this.pointAY = (float)(this.centerPixel.y-this.perpDy1 - this.arrowDy);
		this.perpDx2 = this.barbLength*Math.sin(Math.toRadians(this.direction-90));
		this.perpDy2 = this.barbLength*Math.cos(Math.toRadians(this.direction-90));
		this.pointBX = (float)(this.centerPixel.x+this.perpDx2 + this.arrowDx);
		this.pointBY = (float)(this.centerPixel.y-this.perpDy2 - this.arrowDy);

		this.tipDx = this.barbLength*Math.sin(Math.toRadians(this.direction));
		this.tipDy = this.barbLength*Math.cos(Math.toRadians(this.direction));
		this.pointCX = (float)(this.centerPixel.x+this.tipDx + this.arrowDx);
		this.pointCY = (float)(this.centerPixel.y-this.tipDy - this.arrowDy);

		// draw the arrow head
		arrowPath.rewind();
		arrowPath.moveTo(this.pointAX, this.pointAY);
		arrowPath.lineTo(this.pointBX, this.pointBY);
		arrowPath.lineTo(this.pointCX, this.pointCY);
		arrowPath.close();
		canvas.drawPath(arrowPath, this.arrowPaint);

		// The speed label, in knots to one decimal, appears only above zoom 12 with the preference
		// on. For directions between 90 and 270 it is drawn at the centre, otherwise 22 px lower.
		if (mapView.getZoomLevel()> 12 && prefs.getBoolean("show_current_speed_at_high_zoom", false)) {
			if (direction > 90 && direction < 270) {
				canvas.drawText(String.format("%,.1f",speed*1.94384449),centerPixel.x-22, centerPixel.y, textPaint);
				if (debug) {
					canvas.drawText(String.format("%,.3f",u),centerPixel.x - 22, centerPixel.y + 25, textPaint);
					canvas.drawText(String.format("%,.3f",v),centerPixel.x - 22, centerPixel.y + 50, textPaint);
					if (mapView.getZoomLevel() > 13) {
						canvas.drawText(String.format("%,.3f",point.getLatitudeE6()),centerPixel.x - 22, centerPixel.y + 75, textPaint);
						canvas.drawText(String.format("%,.3f",point.getLongitudeE6()),centerPixel.x - 22, centerPixel.y + 100, textPaint);
					}
				}
			} else {
				canvas.drawText(String.format("%,.1f",speed*1.94384449),centerPixel.x-22, centerPixel.y+22, textPaint);
				
				if (debug) {
					canvas.drawText(String.format("%,.3f",u),centerPixel.x-22, centerPixel.y+22+25, textPaint);
					canvas.drawText(String.format("%,.3f",v),centerPixel.x-22, centerPixel.y+22+50, textPaint);
					if (mapView.getZoomLevel() > 13) {
						canvas.drawText(String.format("%,.3f",point.getLatitudeE6()),centerPixel.x-22, centerPixel.y+22+75, textPaint);
						canvas.drawText(String.format("%,.3f",point.getLongitudeE6()),centerPixel.x-22, centerPixel.y+22+100, textPaint);

					}
				}
			}
		}

	}

	/**
	 * Converts the speed from m/s to knots and scales it so 5 knots maps to 1020, the cap. Each
	 * band of 255 is one ramp: 1 kn gives 204 (g=204, b=255), and 2.5 kn gives 510 (pure green).
	 */
	private void setSpeedColor(double curspeed, Paint currentPaint) {
		// Compute color for arrows: blue -> cyan -> green -> yellow -> red between 0 and 5 knots
		int curspeedtenthknot=(int)(Math.min(255*4,Math.floor(curspeed*3600/1852 * (255*4)/5)));
		
		int r = 0;
		int g = 0;
		int b = 0;
		if(curspeedtenthknot >= 0 && curspeedtenthknot < 255) {
			r=0;
			g=curspeedtenthknot;
			b=255;
		}
		if(curspeedtenthknot >= 255 && curspeedtenthknot < 255*2) {
			r=0;
			g=255;
			b=255*2-curspeedtenthknot;
		}
		if(curspeedtenthknot >= 255*2 && curspeedtenthknot < 255*3) {
			r=curspeedtenthknot-255*2 ;
			g=255;
			b=0;
		}
		if(curspeedtenthknot >= 255*3 && curspeedtenthknot <= 255*4) {
			r=255;
			g=4*255-curspeedtenthknot;
			b=0;
		}
		currentPaint.setColor(Color.rgb(r, g, b));
	}


	/**
	 * Skips the shadow pass, and skips drawing when either display preference is off; both default
	 * to on.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// Draw the overlay arrows, after picking a set that are visible on-screen
		if (shadow) return;

		if (!prefs.getBoolean("display_grib", true)) return;
		if (!prefs.getBoolean("display_current", true)) return;
		// Reads the text colour again each frame, so preference changes apply without rebuilding
		// the overlay.
		if (prefs.getBoolean("satellite_view", false))
			this.textPaint.setColor(Color.rgb(255,255,255));
		else
			this.textPaint.setColor(Color.rgb(0,0,0));
		if (prefs.getBoolean("monochrome_windbarbs", false)) {
			if (prefs.getBoolean("satellite_view", false))
				this.textPaint.setColor(Color.rgb(255,255,255));
			else
				this.textPaint.setColor(Color.rgb(0,0,0));
		}
		
		// Determine the size that arrows should be based on projection information returned here
		this.projection = mapView.getProjection();

		// If we don't have any grid points, there isn't anything to draw
		if (this.gridCount > 2)
		{
			this.minPixel = projection.toPixels(this.minCorner, null);
			this.maxPixel = projection.toPixels(this.maxCorner, null);

			// Measures the on-screen width between the first two grid points and clamps it to
			// 50..150. When the width is zero it uses the vertical distance instead, without the
			// clamp.
			this.cellPixelSize = Math.abs(this.maxPixel.x - this.minPixel.x);

			if (this.cellPixelSize == 0) this.cellPixelSize = Math.abs(this.maxPixel.y - this.minPixel.y);
			else if (this.cellPixelSize < 50) this.cellPixelSize = 50;
			else if (this.cellPixelSize > 150) this.cellPixelSize = 150;




			// update the top left and bottom right positions of the map on screen
			this.topLeft = (GeoPoint) projection.fromPixels(0, 0);
			this.bottomRight = (GeoPoint) projection.fromPixels(mapView.getWidth() - 1 , mapView.getHeight() - 1);	

			// fix the date-line longitude issue
			this.mapCenter = (GeoPoint) mapView.getMapCenter();
			// These adjustments run only when the view is centred in one hemisphere and the
			// opposite screen edge lies within one degree of the date line.
			if (this.mapCenter.getLongitudeE6() < 0 && Math.abs(this.topLeft.getLongitudeE6() + (int)(180 * 1e6)) < 1e6)
			{
				this.topLeft.setLongitude((2 * this.mapCenter.getLongitude()) + 360f - this.bottomRight.getLongitude());
			}
			if (this.mapCenter.getLongitudeE6() > 0 && Math.abs(this.bottomRight.getLongitudeE6() - (int)(180 * 1e6)) < 1e6)
			{
				this.bottomRight.setLongitude((2 * this.mapCenter.getLongitude()) - 360f - this.topLeft.getLongitude());
			}


			// determine the number of grid cells visible on screen (a rough approximation)
			topLatE6 = this.topLeft.getLatitudeE6();
			leftLonE6 = this.topLeft.getLongitudeE6();
			bottomLatE6 = this.bottomRight.getLatitudeE6();
			rightLonE6 = this.bottomRight.getLongitudeE6();

			// Rough counts of visible cell rows and columns: the span divided by one cell's
			// spacing.
			latCellCount = (int)(Math.abs(topLatE6 - bottomLatE6) / cellLatSpanE6);

			// A positive left edge with a negative right edge means the view crosses the date
			// line. Adding 360 makes the span positive: 170 and -170 become 170 and 190, a span of
			// 20.
			if (leftLonE6 > 0 && rightLonE6 < 0)
			{
				rightLonE6 += (int)(360 * 1e6);
			}

			lonCellCount = (int)(Math.abs(leftLonE6 - rightLonE6) / cellLonSpanE6);

			totalCellCount = latCellCount * lonCellCount;




			// The integer division happens before the square root, so the step stays 1 below 600
			// cells. 2400 cells give 4 and a step of 3.
			cellStep = (int) (Math.sqrt(Math.min(gridCount,totalCellCount) / targetArrowCount) + 1);
			cellPixelSize *= cellStep;


			// Every cellStep-th row and column is visited.
			for (int i = 0; i < this.rows; i+=cellStep)
			{
				for (int j = 0; j < this.columns; j+=cellStep)
				{
					// transform (i,j) to our index
					int idx = j + this.columns*i;

					// determine the geographic location of the current cell in the loop
					// Even-index elements are longitude, odd-index elements are latitude
					cellLatE6 = (int)(this.gridCoords[(idx*2) + 1] * 1e6);
					cellLonE6 = (int)(this.gridCoords[(idx*2)] * 1e6);

					// Shifts longitudes above 180 into -180..180. scratchPoint gets this value,
					// and the +360 below applies only to the value compared with the screen edges.
					if (cellLonE6 > 180e6)
					{
						cellLonE6 -= (360f * 1e6);
					}

					this.scratchPoint.setLatitude(cellLatE6 / 1e6);
					this.scratchPoint.setLongitude(cellLonE6 / 1e6);

					// When the right edge was extended past 180, western cells move into that same
					// range so the bounds test can match them.
					if (rightLonE6 >= 180e6 && cellLonE6 < 0)
					{
						cellLonE6 += 360e6;
					}

					// The speed is in m/s. The 1000 limit mirrors Current.filterCurrent, and the
					// 0.1 kn floor is about 0.051 m/s.
					this.speed = Math.sqrt(this.uComponents[idx] * this.uComponents[idx] + this.vComponents[idx] * this.vComponents[idx]);

					// Skip any points outside the display, invalid values and near-zero speeds
					if (cellLatE6 >= bottomLatE6 && cellLatE6 <= topLatE6 && cellLonE6 >= leftLonE6 && cellLonE6 <= rightLonE6 && 
							this.uComponents[idx] < 1000f && this.vComponents[idx] < 1000f && this.speed*1.94384449 > 0.1)
					{
						// scratchPoint is only read during this call, so reusing it for the next
						// cell is harmless.
						this.drawArrow(this.scratchPoint, this.uComponents[idx], this.vComponents[idx], canvas, mapView, shadow, context);
					}
				}
			}
		}
	}
}
