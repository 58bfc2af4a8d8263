/*
 * Draws an osmdroid map overlay of arrows at points of a regular grid of wave data, sized by the
 * value and rotated by the direction. The constructor keeps the grid arrays and reads display
 * preferences once. On each non-shadow draw, the overlay measures one grid step in pixels to size
 * the arrows and works out the visible longitude and latitude window, including when the view
 * crosses the antimeridian. It then picks a stride so that roughly pointBudget arrows at most are
 * drawn, and calls drawArrow for every strided grid point that falls inside the window and has
 * valid data.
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

import org.apache.log4j.Logger;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class WaveArrowOverlay extends Overlay {

	private static final String TAG = "WaveArrowOverlay";

	private Logger logger = Logger.getLogger(WaveArrowOverlay.class);

	/**
	 * Starts at 100 but is recomputed on every draw from the pixel distance between the first two
	 * grid points, multiplied by the stride.
	 */
	private int arrowSize = 100;
	private GeoPoint mapCenter;


	/**
	 * Rough upper bound on the number of arrows per frame; the stride inc grows with the square
	 * root of the point count divided by this value.
	 */
	private int pointBudget = 1800;

	private boolean debug = false;

	/**
	 * Holds the grid points as longitude and latitude pairs in row-major order: point ij is at
	 * index 2*ij for longitude and 2*ij+1 for latitude.
	 */
	private double[] gridCoords;
	private float[] waveValues, waveDirections;
	private int pointCount, gridWidth, gridHeight;
	
	/**
	 * Micro-degree coordinates of grid points 0 and 1, which are neighbouring columns in the first
	 * row, used to measure one grid step on screen.
	 */
	private int startLatE6, startLonE6, endLatE6, endLonE6;
	
	private GeoPoint startPoint, endPoint, topLeft, bottomRight;
	private Point startPixel, endPixel, centerPixel;
		
	private Paint paint;
	private Projection projection;
	private Context context;
	private GeoPoint arrowPoint;
		
	private boolean satelliteView, thinWindbarbs, monochromeWindbarbs, displayWaveHeight;

	private int red, green, blue, grey;

	private SharedPreferences prefs;

	private Path arrowPath;

	/**
	 * Scratch values reused for each arrow so that drawing allocates nothing per point.
	 */
	private double arrowLength, sideOffsetX, sideOffsetY, otherSideOffsetX, otherSideOffsetY, tailOffsetX, tailOffsetY;
	private double offsetX, offsetY, baseLength;
	
	private float headX1, headY1, headX2, headY2, headX3, headY3;
	
	public WaveArrowOverlay(Context context, int gridWidth, int gridHeight, float[] waveValues, float[] waveDirections, double[] gridCoords, int pointCount){
		super(context);
		
		this.context = context;
		this.gridCoords = gridCoords;
		
		this.waveValues = waveValues;
		this.waveDirections = waveDirections;

		this.pointCount = pointCount;

		this.gridWidth  = gridWidth;
		this.gridHeight = gridHeight;

		// Reads the first two grid points, so gridCoords must hold at least four values even when
		// pointCount is small.
		startLatE6 = (int) (gridCoords[1]*1E6);
		startLonE6 = (int) (gridCoords[0]*1E6);
		endLatE6   = (int) (gridCoords[3]*1E6);
		endLonE6   = (int) (gridCoords[2]*1E6);
		startPoint = new GeoPoint(startLatE6,startLonE6);
		endPoint   = new GeoPoint(endLatE6,endLonE6);
		startPixel = new Point(0,0);
		endPixel   = new Point(0,0);
		
		arrowPoint = new GeoPoint(0,0);

		arrowPath  = new Path();
		arrowPath.setFillType(Path.FillType.EVEN_ODD);

		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		this.paint = new Paint();
		paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.STROKE);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// These preferences are read only here, while display_grib, display_wave_direction and
		// satellite_view are checked again on every draw.
		satelliteView 	  = prefs.getBoolean("satellite_view", false);
		thinWindbarbs 	  = prefs.getBoolean("thin_windbarbs", false);
		monochromeWindbarbs  = prefs.getBoolean("monochrome_windbarbs", false);
		displayWaveHeight = prefs.getBoolean("display_wave_height", false);

		if (satelliteView) {
			paint.setColor(Color.rgb(255,255,255));
		} else {
			paint.setColor(Color.rgb(0,0,0));
		}
	}

	
	/**
	 * centerPixel is the grid point on screen, and it stays the end of the shaft. The shaft length
	 * scales with the value and stops growing at 10, where it reaches half of arrowSize. A filled
	 * triangle is drawn at the far end of the shaft, with each half-side arrowSize/8 long whatever
	 * the value.
	 */
	private void drawArrow(GeoPoint p, double norm, double angle, Canvas c, MapView osmv, boolean shadow, Context context){
		
		centerPixel = projection.toPixels(p, null);
		
		applyWindColor(norm,paint);

		// Arrow shaft
		arrowLength  = Math.min((norm/10), 1)*arrowSize/2;
		// The angle is taken clockwise from screen up. The start is the center minus the sine
		// offset in x and plus the cosine offset in y, so with angle 0 the shaft runs from below
		// the center up to it. With value 5 and arrowSize 40, the length is 0.5 × 20 = 10 pixels.
		offsetX = arrowLength*Math.sin(Math.toRadians(angle));
		offsetY = arrowLength*Math.cos(Math.toRadians(angle));
		startX = (float) (centerPixel.x-offsetX);
		startY = (float) (centerPixel.y+offsetY);
		endX   = (float) centerPixel.x;
		endY   = (float) centerPixel.y;
		c.drawLine(startX,startY,endX,endY,paint);

		// Arrow head
		baseLength  = arrowSize/2.0;
		offsetX = arrowLength*Math.sin(Math.toRadians(angle));
		offsetY = arrowLength*Math.cos(Math.toRadians(angle));
		// The angle+90 and angle-90 offsets place two triangle corners on either side of the shaft
		// start. With angle 0 they sit at x ± arrowSize/8 on the start row.
		sideOffsetX = baseLength*0.25*Math.sin(Math.toRadians(angle+90));
		sideOffsetY = baseLength*0.25*Math.cos(Math.toRadians(angle+90));
		headX1 = (float) (centerPixel.x-offsetX+sideOffsetX);
		headY1 = (float) (centerPixel.y+offsetY-sideOffsetY);
		otherSideOffsetX = baseLength*0.25*Math.sin(Math.toRadians(angle-90));
		otherSideOffsetY = baseLength*0.25*Math.cos(Math.toRadians(angle-90));
		headX2 = (float) (centerPixel.x-offsetX+otherSideOffsetX);
		headY2 = (float) (centerPixel.y+offsetY-otherSideOffsetY);
		tailOffsetX = baseLength*0.25*Math.sin(Math.toRadians(angle));
		tailOffsetY = baseLength*0.25*Math.cos(Math.toRadians(angle));
		// The third corner lies beyond the shaft start, away from the center, so the triangle
		// points in the opposite direction to angle on screen. With angle 0 it points downward.
		headX3 = (float) (centerPixel.x-offsetX-tailOffsetX);
		headY3 = (float) (centerPixel.y+offsetY+tailOffsetY);

		arrowPath.rewind();
		arrowPath.moveTo(headX1,headY1);
		arrowPath.lineTo(headX2,headY2);
		arrowPath.lineTo(headX3,headY3);
		arrowPath.close();

		// The paint is shared with the shaft, so the style goes back to STROKE after filling so
		// that the next shaft is drawn as a line.
		paint.setStyle(Paint.Style.FILL);
		c.drawPath(arrowPath, paint);
		paint.setStyle(Paint.Style.STROKE);
	}


	/**
	 * In monochrome mode or when display_wave_height is set, the colour is a fixed blue, lighter
	 * on satellite view. Otherwise the grey gets darker as the value rises: the value 3 gives 204
	 * − 60 = 144, and any value from 10.2 up gives black.
	 */
	private void applyWindColor(double wind, Paint paint){
		if (monochromeWindbarbs || displayWaveHeight) {
			if (satelliteView) {
				paint.setColor(Color.rgb(0x66,0xFF,0xFF));
			} else {
				paint.setColor(Color.rgb(0,0,0xFF));
			}
		} else {
			grey = (int) Math.max(0, 0xCC - Math.floor(20*wind));
			red = grey;
			green = grey;
			blue = grey;
			paint.setColor(Color.rgb(red, green, blue));
		}
	}   

	float startX, startY, endX, endY;

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){

		// Only the non-shadow pass draws; the shadow pass returns at once.
		if (shadow) {
			return;
		}

		// Either preference being false hides the overlay without touching the grid.
		if (!prefs.getBoolean("display_grib", true)) return;
		if (!prefs.getBoolean("display_wave_direction", true)) return;

		// update paint color according to satellite view preference
		if (prefs.getBoolean("satellite_view", false)) {
			paint.setColor(Color.rgb(255,255,255));
		} else {
			paint.setColor(Color.rgb(0,0,0));
		}

		// Taken fresh on every frame because drawArrow also uses this projection to place each
		// arrow.
		projection = mapView.getProjection();

		// Nothing is drawn unless there are more than two grid points.
		if (pointCount>2) {

			startPixel = projection.toPixels(startPoint, null);
			endPixel   = projection.toPixels(endPoint, null);
			
			// The horizontal pixel distance between two neighbouring grid columns becomes the base
			// arrow size. The clamping to 5..150 applies only when that distance is not zero.
			arrowSize = Math.abs(endPixel.x-startPixel.x);

			// A zero horizontal distance, for example when the two points land on one pixel
			// column, falls back to the vertical distance, which is not clamped.
			if (arrowSize==0) {
				arrowSize = Math.abs(endPixel.y-startPixel.y);
			} else if (arrowSize<5) {
				arrowSize = 5;
			} else if (arrowSize>150) {
				arrowSize = 150;
			}
	
			topLeft     = (GeoPoint) projection.fromPixels(0, 0);
			bottomRight = (GeoPoint) projection.fromPixels(mapView.getWidth() - 1, mapView.getHeight() - 1);
			mapCenter   = (GeoPoint) mapView.getMapCenter();

			// Near the antimeridian, the corner on the far side is rebuilt by mirroring the
			// opposite corner about the map center. With a center at -170 and a bottom-right at
			// -160, topLeft becomes -340 + 360 + 160 = 180, which puts the window on a continuous
			// east-of-180 scale.
			if (mapCenter.getLongitudeE6() < 0) {
				if (Math.abs(topLeft.getLongitudeE6() + 180000000) < 1000000) {
					topLeft.setLongitude(mapCenter.getLongitude()*2 + 360 - bottomRight.getLongitude());
				}
			} 
			if (mapCenter.getLongitudeE6() > 0) {
				if (Math.abs(bottomRight.getLongitudeE6() - 180000000) < 1000000) {
					bottomRight.setLongitude(mapCenter.getLongitude()*2 + -360 - topLeft.getLongitude());
				}
			}

			int topLeftLat = topLeft.getLatitudeE6();
			int topLeftLon = topLeft.getLongitudeE6();
			int bottomRightLat = bottomRight.getLatitudeE6();
			int bottomRightLon = bottomRight.getLongitudeE6();


			// Grid steps in micro-degrees: dI is the latitude difference between the first point
			// and the first point of the next row (index gridWidth), and dJ is the longitude
			// difference between the first two points of the first row.
			double dI = Math.abs(gridCoords[1+gridWidth*2]-gridCoords[1])*1E6;
			double dJ = Math.abs(gridCoords[2]-gridCoords[0])*1E6;


			// A window whose left edge is east and right edge is west spans the antimeridian, so
			// the right edge moves past 180; for example, -170 becomes 190.
			if (topLeftLon>0 && bottomRightLon<0) {
				bottomRightLon += 360*1E6; 
			}

			// Estimates the grid points in view as visible rows times visible columns, truncating
			// each factor on its own, so 10.7 rows by 20.9 columns counts as 200.
			int realPointCount = (int) (Math.abs(topLeftLat-bottomRightLat)/dI) * (int) (Math.abs(topLeftLon-bottomRightLon)/dJ);

			int i, j, inc, ij;
			int lat, lon;

			// Integer division before the square root: 7200 points over 1800 gives 4, so inc is 3,
			// while fewer than 1800 points give 0 and inc is 1, which draws every point.
			inc = 1 + (int) Math.sqrt(Math.min(pointCount, realPointCount)/pointBudget);


			// Arrows grow with the stride so that they fill the wider spacing between the points
			// that are drawn.
			arrowSize *= inc;

			// Unless thin arrows are chosen, small arrows get a 2-pixel stroke and arrows of 20
			// pixels or more get 3 pixels.
			if (! thinWindbarbs) {
				if (arrowSize<20) {
					paint.setStrokeWidth(2);
				} else {
					paint.setStrokeWidth(3);
				}
			} else {
				paint.setStrokeWidth(1);
			}

			try {
				// Every inc-th row and column is visited. Any index out of range is caught below
				// and ends drawing for this frame.
				for(i=0;i<gridHeight;i+=inc){
					for(j=0;j<gridWidth;j+=inc){

						// Row-major index into waveValues and waveDirections; doubled, it indexes
						// gridCoords.
						ij = j+i*gridWidth;

						lat = (int) (gridCoords[ij*2+1]*1E6);
						lon = (int) (gridCoords[ij*2]  *1E6);
						// Converts grids stored as 0..360 into -180..180; for example, 350 becomes
						// -10.
						if (lon>180*1E6) {
							lon -= 360*1E6;
						}			
						// The arrow is placed at the normalised position, before any shift by 360
						// that is made only for the window test below.
						arrowPoint.setLatitude(lat/1E6);
						arrowPoint.setLongitude(lon/1E6);
						
						// Shift negative longitudes when the view crosses the antimeridian
						if (bottomRightLon>=180*1E6 && lon<0) {
							lon += 360*1E6;
						}

						// Points outside the visible rectangle are skipped, so only the strided
						// points on screen are drawn.
						if (lat<bottomRightLat || lat>topLeftLat || lon>bottomRightLon || lon<topLeftLon) {
							// Discard point out of area being drawn
						} else {

							// The negated comparisons also reject NaN, because any comparison with
							// NaN is false, so a NaN value or direction is never drawn.
							if (Double.isInfinite(waveValues[ij]) || !(waveValues[ij] < 100) ||
								!(waveDirections[ij] < 1000)) {
									// grib misses possibily missed datapoint, or land
							} else {
								// OK, draw arrow ...
								drawArrow(arrowPoint, waveValues[ij], waveDirections[ij], canvas, mapView, shadow, context);
							}

						}

					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.e(TAG, "ArrayIndexOutOfBoundsException: " + e.getMessage(), e);
				logger.error("WaveArrowOverlay, ArrayIndexOutOfBoundsException: " + e.getMessage());
			}
			// With debug set, each frame logs the stride and the visible and total point counts.
			if (debug) {
				Log.v("Wind"," inc: " + inc + " nPointsDraw = " + realPointCount + " nPoints: " + pointCount);
			}
		}
	}
}
