/*
 * Draws an osmdroid map overlay that shades a gridded temperature field into translucent colour
 * bands every 5 °C, outlines the isotherms, and labels the grid's lowest and highest temperature;
 * the values are treated as Kelvin. The constructor reads preferences and prepares the paints and
 * scratch points. It also derives the grid cell size from the coordinate array and finds the
 * minimum and maximum once. Each draw call re-checks the display preferences, caches the map
 * projection, then calls drawContourLevel once per level, coldest first. That method walks the
 * visible grid cells with a stride, finds where the level crosses each cell border by linear
 * interpolation, and fills the warmer part of each cell through the polygon helpers. The
 * projection, path, scratch GeoPoints and screen Points are fields shared by every helper, so each
 * call overwrites what the previous one left there.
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

/**
 * Display the air temperature on the map
 */
public class AirTemperatureMapOverlay extends Overlay {
	private static final String TAG = "AirTemperatureMapOverlay";
	private Logger logger = Logger.getLogger(AirTemperatureMapOverlay.class);

	// Vector of coordinate (as returned by getvar method)
	private double[] gridCoords;
	/**
	 * One value per grid point in row-major order (index y*gridWidth+x), matching gridCoords,
	 * where point i has its longitude at 2i and its latitude at 2i+1.
	 */
	private float[] gridTemperatures;
	/**
	 * Contours are drawn only when this is above 2; it also caps the cell count used to choose the
	 * sampling stride.
	 */
	private int levelLimit;
	private int gridWidth,  gridHeight;

	/**
	 * Kept so that draw can re-read the display and satellite preferences on every frame.
	 */
	private SharedPreferences prefs;
	private boolean satelliteView;
	private String tempUnit;
	/**
	 * Multiplies the label text sizes so labels keep the same physical size on denser screens.
	 */
	private float density;
	
	/**
	 * Paint for the isoline segments: white over satellite imagery, black otherwise, always fully
	 * opaque.
	 */
	private Paint linePaint;
	int lineAlpha;
	
	/**
	 * Recoloured by setTempColor at the start of every level, so it always holds the colour of the
	 * level being drawn.
	 */
	private Paint fillPaint;
	/**
	 * With alpha 40 each level stays translucent, so areas above several levels receive several
	 * stacked layers and show the warmest colour most strongly.
	 */
	int fillAlpha;

	private Paint textPaint;

	/**
	 * One path rewound and refilled by every polygon helper; nothing drawn earlier depends on its
	 * contents.
	 */
	private Path polygonPath;
	
	/**
	 * Scratch corners reused for every polygon and segment; each branch sets them just before
	 * drawing, so their values mean nothing between calls.
	 */
	private GeoPoint cellGeo1, cellGeo2, cellGeo3, cellGeo4, cellGeo5, cellGeo6;
	private Point screenPoint1, screenPoint2, screenPoint3, screenPoint4, screenPoint5, screenPoint6;

	/**
	 * Latitude and longitude distance between neighbouring grid points, in millionths of a degree,
	 * used to estimate how many cells the view shows.
	 */
	private double cellLatSpan, cellLonSpan;
	private double minTemperature, maxTemperature;
	/**
	 * Grid positions of the extreme values in millionths of a degree, so the labels can be placed
	 * without searching again.
	 */
	private int minTempLatE6, maxTempLatE6;
	private int minTempLonE6, maxTempLonE6;
	
	/**
	 * Target number of sampled cells: a view showing four times this many cells is sampled every
	 * third grid point.
	 */
	private int maxCellSamples = 30 * 30;
	/**
	 * Both flags are always true here, so isolines and min/max labels are drawn whenever contours
	 * are drawn.
	 */
	private boolean drawEdges = true;
	private boolean drawLabels = true;

	/**
	 * Viewport corners recomputed for every level; the projection is set by draw and read by all
	 * drawing helpers.
	 */
	private GeoPoint topLeft, bottomRight, mapCenter;
	private Projection projection;
	

	/**
	 * Set by setTempColor; a temperature that fits no band leaves the colour from the previous
	 * call.
	 */
	private int colorRed, colorGreen, colorBlue;


	/**
	 * Takes the grid size, the per-point temperatures and interleaved lon/lat coordinates, then
	 * precomputes everything that does not depend on the current map view.
	 */
	public AirTemperatureMapOverlay(Context ctx, 
			int gridWidth, int gridHeight, 
			float[] gridTemperatures, double[] gridCoord,
			int levelLimit) {
		super(ctx);
		
		this.gridCoords = gridCoord;
		this.gridTemperatures = gridTemperatures;
		this.levelLimit = levelLimit;
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;


		//Load preferences for current context
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// get user preferences
		satelliteView = prefs.getBoolean("satellite_view", false);
		// Any value other than exactly "Fahrenheit" makes the labels use Celsius.
		tempUnit = prefs.getString("unit_tmp", "Fahrenheit");		
		
		// Screen density scale factor
		density = ctx.getResources().getDisplayMetrics().density;


		// Prepare the isolines paint
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(1);
		lineAlpha = 255;
		// Light isolines over satellite imagery and dark ones over the street map; draw repeats
		// this choice each frame.
		if (satelliteView) {
			linePaint.setARGB(lineAlpha, 255, 255, 255);
		} else {
			linePaint.setARGB(lineAlpha, 0, 0, 0);
		}
		
		
		// Prepare the fill paint
		fillPaint = new Paint();					
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(1);
		fillAlpha = 40;

		
		// Prepare the label paint
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(4);
		textPaint.setTextAlign(Paint.Align.CENTER);
		if (satelliteView) {
			textPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			textPaint.setColor(Color.rgb(0, 0, 0));
		}
			
		
		polygonPath = new Path();
		polygonPath.setFillType(Path.FillType.EVEN_ODD);

		
	
		// Initialize GeoPoint 
		cellGeo1 = new GeoPoint(0, 0);
		cellGeo2 = new GeoPoint(0, 0);
		cellGeo3 = new GeoPoint(0, 0);
		cellGeo4 = new GeoPoint(0, 0);
		cellGeo5 = new GeoPoint(0, 0);
		cellGeo6 = new GeoPoint(0, 0);
		
		// Initialize Point
		screenPoint1 = new Point();
		screenPoint2 = new Point();
		screenPoint3 = new Point();
		screenPoint4 = new Point();
		screenPoint5 = new Point();
		screenPoint6 = new Point();

		
		// Compute the grid cell size of the weather data.
		try {
			// The row step comes from the latitude of the first point of row 1 (index
			// gridWidth*2+1) minus that of row 0; for rows 0.5° apart this gives 500000. A grid
			// with a single row throws here.
			cellLatSpan = Math.abs(gridCoord[gridWidth * 2 + 1] - gridCoord[1]) * 1e6;
			cellLonSpan = Math.abs(gridCoord[2] - gridCoord[0]) * 1e6;
		} catch (Exception e) {
			// Returning early leaves the minimum, the maximum and their positions at zero and both
			// cell spans at whatever was set before the throw.
			Log.e(TAG, "Exception: "+e.getMessage(), e);
			logger.error("AirTemperatureMapOverlay, Exception: "+e.getMessage());
			return;
		}
		
		
		// Find the min and max temperature and their positions
		minTemperature = gridTemperatures[0];
		maxTemperature = gridTemperatures[0];
		int minTemperatureIndex = 0;
		int maxTemperatureIndex = 0;
		int p;
		for(p = 0; p < gridTemperatures.length; p++) {
			if (gridTemperatures[p] < minTemperature) {
				minTemperature = gridTemperatures[p];
				minTemperatureIndex = p;
			}
			// Only the maximum ignores values of 200000 or more; the minimum takes every value.
			if ((gridTemperatures[p] > maxTemperature) && (gridTemperatures[p] < 200000)) {
				// Skip out-of-range values
				maxTemperature = gridTemperatures[p];
				maxTemperatureIndex = p;
			}
		}
		// Index p point to position in the grid array
		p = minTemperatureIndex*2;
		minTempLatE6 = (int)(gridCoords[p + 1] * 1e6);
		minTempLonE6 = (int)(gridCoords[p + 0] * 1e6);
		p = maxTemperatureIndex*2;
		maxTempLatE6 = (int)(gridCoords[p + 1] * 1e6);
		maxTempLonE6 = (int)(gridCoords[p + 0] * 1e6);

	}
	

	/**
	 * Converts a Kelvin level to Celsius and picks a 5-degree colour band, lower bound inclusive;
	 * for example 290.65 K is 17.5 °C and gives (254,175,0).
	 */
	private void setTempColor ( double tempK,final Paint paint) {
			     
				final double tempC = tempK-273.15;
		
			if ( tempC <-15 ) {
				    colorRed = 0;
					colorGreen = 100;
					colorBlue = 254;
			} else if ( (tempC>=-15) && (tempC<-10) ) {
				colorRed = 192;
				colorGreen = 200;
				colorBlue = 254;
			} else if ( (tempC>=-10) && (tempC<-5) ) {
				colorRed = 0;
				colorGreen = 230;
				colorBlue = 160;
			} else if ( (tempC>=-5) && (tempC<0) ) {
				colorRed = 0;
				colorGreen = 230;
				colorBlue = 120;
			} else if ( (tempC>=0) && (tempC<5) ) {
				colorRed = 0;
				colorGreen = 240;
				colorBlue = 40;
			} else if ( (tempC>=5) && (tempC<10) ) {
				colorRed = 0;
				colorGreen = 250;
				colorBlue = 0;
			} else if ( (tempC>=10) && (tempC<15) ) {
				colorRed = 254;
				colorGreen = 254;
				colorBlue = 0;
			} else if ( (tempC>=15) && (tempC<20) ) {
				colorRed = 254;
				colorGreen = 175;
				colorBlue = 0;
			} else if ( (tempC>=20) && (tempC<25) ) {
				colorRed = 254;
				colorGreen = 150;
				colorBlue = 0;
			} else if ( (tempC>=25) && (tempC<30) ) {
				colorRed =230;
				colorGreen = 100;
				colorBlue = 0;
			} else if ( (tempC>=30) && (tempC<35) ) {
				colorRed = 180;
				colorGreen = 25;
				colorBlue = 30;
			} else if ( (tempC>=35) && (tempC<40) ) {
				colorRed =180;
				colorGreen = 0;
				colorBlue = 0;
			} else if ( tempC>=40 ) {
				colorRed =254;
				colorGreen = 0;
				colorBlue = 150;
			}
			
			// The band colour is combined with the translucent fill alpha, replacing the paint's
			// previous colour.
			paint.setARGB(fillAlpha, colorRed, colorGreen, colorBlue);
	}

	
	
	// Drawing a triangle with the 3 tips at corner1, corner2, corner3
	private void drawTriangle(GeoPoint corner1, GeoPoint corner2, GeoPoint corner3, double level, Canvas canvas, Paint paint, MapView mapView) {
		// Projects the three geographic corners to screen pixels, then fills the closed outline;
		// the quad, pentagon and hexagon helpers work the same way with more corners.
		screenPoint1 = projection.toPixels(corner1, null);
		screenPoint2 = projection.toPixels(corner2, null);
		screenPoint3 = projection.toPixels(corner3, null);
		// Rewinding clears the previous polygon from the shared path while keeping its fill type.
		polygonPath.rewind();
		polygonPath.moveTo(screenPoint1.x,  screenPoint1.y);
		polygonPath.lineTo(screenPoint2.x,  screenPoint2.y);
		polygonPath.lineTo(screenPoint3.x,  screenPoint3.y);
		polygonPath.lineTo(screenPoint1.x,  screenPoint1.y);
		polygonPath.close();
		canvas.drawPath(polygonPath, paint);
	}
	
	
	
	/**
	 * Corners must be given in order around the outline, because the path joins them in argument
	 * order.
	 */
	private void drawQuad(GeoPoint corner1, GeoPoint corner2, GeoPoint corner3, GeoPoint corner4, double level, Canvas canvas, Paint paint, MapView mapView) {		
		screenPoint1 = projection.toPixels(corner1, null);
		screenPoint2 = projection.toPixels(corner2, null);
		screenPoint3 = projection.toPixels(corner3, null);
		screenPoint4 = projection.toPixels(corner4, null);
		polygonPath.rewind();
		polygonPath.moveTo(screenPoint1.x,  screenPoint1.y);
		polygonPath.lineTo(screenPoint2.x,  screenPoint2.y);
		polygonPath.lineTo(screenPoint3.x,  screenPoint3.y);
		polygonPath.lineTo(screenPoint4.x,  screenPoint4.y);
		polygonPath.lineTo(screenPoint1.x,  screenPoint1.y);
		polygonPath.close();
		canvas.drawPath(polygonPath, paint);
	}

	/**
	 * Used for a cell with one corner cut off, where the five points are the two crossings and the
	 * three remaining corners.
	 */
	private void drawPentagon(GeoPoint corner1, GeoPoint corner2, GeoPoint corner3, GeoPoint corner4, GeoPoint corner5, double level, Canvas canvas, Paint paint, MapView mapView) {		
		screenPoint1 = projection.toPixels(corner1, null);
		screenPoint2 = projection.toPixels(corner2, null);
		screenPoint3 = projection.toPixels(corner3, null);
		screenPoint4 = projection.toPixels(corner4, null);
		screenPoint5 = projection.toPixels(corner5, null);
		polygonPath.rewind();
		polygonPath.moveTo(screenPoint1.x,  screenPoint1.y);
		polygonPath.lineTo(screenPoint2.x,  screenPoint2.y);
		polygonPath.lineTo(screenPoint3.x,  screenPoint3.y);
		polygonPath.lineTo(screenPoint4.x,  screenPoint4.y);
		polygonPath.lineTo(screenPoint5.x,  screenPoint5.y);
		polygonPath.lineTo(screenPoint1.x,  screenPoint1.y);
		polygonPath.close();
		canvas.drawPath(polygonPath, paint);
	}

	/**
	 * Used for saddle cells where the band covers the centre and two opposite corners.
	 */
	private void drawHexagon(GeoPoint corner1, GeoPoint corner2, GeoPoint corner3, GeoPoint corner4, GeoPoint corner5, GeoPoint corner6, double level, Canvas canvas, Paint paint, MapView mapView) {		
		screenPoint1 = projection.toPixels(corner1, null);
		screenPoint2 = projection.toPixels(corner2, null);
		screenPoint3 = projection.toPixels(corner3, null);
		screenPoint4 = projection.toPixels(corner4, null);
		screenPoint5 = projection.toPixels(corner5, null);
		screenPoint6 = projection.toPixels(corner6, null);
		polygonPath.rewind();
		polygonPath.moveTo(screenPoint1.x,  screenPoint1.y);
		polygonPath.lineTo(screenPoint2.x,  screenPoint2.y);
		polygonPath.lineTo(screenPoint3.x,  screenPoint3.y);
		polygonPath.lineTo(screenPoint4.x,  screenPoint4.y);
		polygonPath.lineTo(screenPoint5.x,  screenPoint5.y);
		polygonPath.lineTo(screenPoint6.x,  screenPoint6.y);
		polygonPath.lineTo(screenPoint1.x,  screenPoint1.y);
		polygonPath.close();
		canvas.drawPath(polygonPath, paint);
	}
	
	/**
	 * Draws the isoline piece between two border crossings as a straight screen-space line.
	 */
	private void drawSegment(GeoPoint corner1, GeoPoint corner2, double level, Canvas canvas, Paint paint, MapView mapView) {
		screenPoint1 = projection.toPixels(corner1, null);
		screenPoint2 = projection.toPixels(corner2, null);
		canvas.drawLine(screenPoint1.x,  screenPoint1.y,  screenPoint2.x,  screenPoint2.y,  paint);
	}
	
	
	
	/**
	 * Converts the Kelvin value to the chosen unit with one decimal and centres the text on the
	 * point held in screenPoint1; draw sets that field and passes the same point.
	 */
	private void drawTempLabel(Canvas canvas, Point s, double temperature) {
	  
	  if (tempUnit.equals("Fahrenheit")) {
		  // Example: 293.15 K gives (20)*1.8+32 = 68.0 °F; the float cast rounds the value before
		  // formatting.
		  canvas.drawText(String.format("%3.1f",  (double)(float)((temperature-273.15)*1.8+32)) + " \u00b0F", 
				  screenPoint1.x, 
				  screenPoint1.y, 
				  textPaint);	  
	  } else {	  
	  
		  canvas.drawText(String.format("%3.1f",  (double)(float)(temperature-273.15)) + " \u00b0C", 
				  screenPoint1.x, 
				  screenPoint1.y, 
				  textPaint);
	  }
	}
	

	/**
	 * Marching-squares pass for one level: each sampled cell is classified by which of its four
	 * borders the level crosses, then the part of the cell at or above the level is filled and the
	 * crossing segment is drawn. The stride comes from the visible cell count, and only cells
	 * within a degree of the viewport are examined.
	 */
	private void drawContourLevel(int width, int height, double level, int δlevel, double[] locations, float[] values, Canvas canvas, MapView mapView) {				
		double[] d1A = new double[2];
		// The fill colour is fixed once per level, so every polygon of this pass shares it.
		setTempColor(level, fillPaint);
		
		// Screen corners converted to geographic corners, used to skip cells outside the view.
		topLeft = (GeoPoint)projection.fromPixels(0, 0);
		bottomRight = (GeoPoint)projection.fromPixels(mapView.getWidth()-1, mapView.getHeight()-1);
		mapCenter = (GeoPoint)mapView.getMapCenter();
		
		// Deal with the case where Pacific Ocean is in the centre of the map view
		// add/substract 360 degrees to get viewport properly defined 
		if ((mapCenter.getLongitudeE6() < 0) && 
				(Math.abs((topLeft.getLongitudeE6()+180000000)) < (1000000)) ) {
			// Fix for negative result
			topLeft.setLongitude(360 + 2*mapCenter.getLongitude() - bottomRight.getLongitude());
		}
		// Near the antimeridian one corner is rebuilt by mirroring the other about the centre:
		// with the centre at -170° and the right edge at -150°, the left edge becomes 360-340+150
		// = 170°; with the centre at 170° and the left edge at 150°, the right edge becomes
		// -360+340-150 = -170°.
		if ((mapCenter.getLongitudeE6() > 0) && 
				(Math.abs((bottomRight.getLongitudeE6()-180000000)) < (1000000)) ) {
			// Fix for more than 180 result
			bottomRight.setLongitude(-360 + 2*mapCenter.getLongitude() - topLeft.getLongitude());
		}
		
		
		// From here the viewport is compared in millionths of a degree, the same unit as the grid
		// corner values.
		int top = topLeft.getLatitudeE6();
		int left = topLeft.getLongitudeE6();
		int bottom = bottomRight.getLatitudeE6();
		int right = bottomRight.getLongitudeE6();
		// Example: left 170° and right -150° give right 210°, so the view spans 40° without
		// wrapping.
		if ((left > 0) && (right < 0)) {
			// Deal with the case: view across map edge
			// add 360 to longitude for right/east border
			right += 360000000;
		}

		// Visible rows times visible columns, each truncated to an integer. The stride uses
		// integer division, so under 900 cells gives 1, while 3600 cells gives sqrt(4)+1 = 3 and
		// only every third grid point is sampled.
		int cellCount = (int)(Math.abs(top-bottom) / cellLatSpan)*(int)(Math.abs(left-right) / cellLonSpan);

		// drawLevel tests a small bit less than the level to avoid drawing border isolines.
		double drawLevel = level - 3.1415926535897933e-6; 

		// Skip grid points when many cells are visible
		int optimizationLevel = (int)(Math.sqrt(Math.min(levelLimit, cellCount)/maxCellSamples)+1);

		// Points where the isoline crosses the cell borders (kept from a previous cell when not crossed)
		int topCrossLatE6 = 0;
		int topCrossLonE6 = 0;
		int leftCrossLatE6 = 0;
		int leftCrossLonE6 = 0;
		int rightCrossLatE6 = 0;
		int rightCrossLonE6 = 0;
		int bottomCrossLatE6 = 0;
		int bottomCrossLonE6 = 0;

		// Rows (moving down along data)				
		for (int y1 = 0; y1 < height-optimizationLevel; y1+=optimizationLevel) {
			// Columns (moving right along selected data blocks)
			for (int x1 = 0; x1 < width-optimizationLevel; x1+=optimizationLevel) {
				
				// i1 -> i2
				// |     |
				// i4 <- i3
				
				// Convert to Grib coordinate to E6 int format 
				// (multiply by 1e6)
				int internalLon1E6 = (int)(locations[(x1)*2]*1e6);
				// Longitudes are read from row 0 and latitudes from column 0, so every row is
				// taken to share the same longitudes and every column the same latitudes.
				int internalLon2E6 = (int)(locations[(x1+optimizationLevel)*2]*1e6);
				int internalLat1E6 = (int)(locations[(y1*2)*width+1]*1e6);
				// Corner rows are y1 and y1+stride; with the loop limits, x1+stride and y1+stride
				// always stay inside the grid.
				int internalLat3E6 = (int)(locations[(y1+optimizationLevel)*2*width+1]*1e6);
				
				
				// Only undertake isoline check for all 4 corners if viewer bounds fall within data block 
				if (internalLat3E6 >= bottom-(int)1e6 &&
					internalLat1E6 <= top+(int)1e6 &&
					internalLon2E6 >= left-(int)1e6 &&
					internalLon1E6 <= right+(int)1e6) {

										
					// Cells given in 0–360° longitude are moved to -180–180° only when both of
					// their edges are at or past 180°.
					if (internalLon1E6 >= 180000000 && 
						internalLon2E6 >= 180000000) {
						
						internalLon1E6 -= 360000000;
						internalLon2E6 -= 360000000;
					}
					
					d1A[0] = internalLon1E6;
					d1A[1] = internalLat1E6;
					// Corner values: i1 at (y1,x1), i2 at (y1,x1+stride), i3 at
					// (y1+stride,x1+stride), i4 at (y1+stride,x1), so going i1, i2, i3, i4 walks
					// once around the cell.
					double iTemperature1 = values[y1*width + x1];
					
					d1A[0] = internalLon2E6;
					d1A[1] = internalLat1E6;
					double iTemperature2 = values[y1*width + x1+optimizationLevel];
					
					d1A[0] = internalLon1E6;
					d1A[1] = internalLat3E6;
					double iTemperature4 = values[(y1+optimizationLevel)*width + x1];
					
					d1A[0] = internalLon2E6;
					d1A[1] = internalLat3E6;
					double iTemperature3 = values[(y1+optimizationLevel)*width + x1+optimizationLevel];
					
					// Skip cells whose corners all lie more than δlevel below the level
					if (!(iTemperature1 - drawLevel + δlevel < 0 &&
							iTemperature4 - drawLevel + δlevel < 0 &&
							iTemperature2 - drawLevel + δlevel < 0 &&
							iTemperature3 - drawLevel + δlevel < 0)) {

						// Signed offsets from the level; a border is crossed when the product of
						// its two corner offsets is not positive, which includes a corner lying
						// exactly on the level.
						double information1 = iTemperature1-drawLevel;
						double information2 = iTemperature2-drawLevel;
						double information3 = iTemperature3-drawLevel;
						double information4 = iTemperature4-drawLevel;

						// Number of crossed horizontal borders where the west corner is the warmer one
						int westHigherCount;
						// Number of crossed vertical borders where the south corner is the warmer one
						int southHigherCount;

						/////////////////// bottom border i4 - i3
						int crossBottom;
						if (information4*information3 > 0) {
							westHigherCount = 0;
							crossBottom = 0;
						} else {
							// Linear interpolation along the bottom row: with lon 10° and 11°, i4
							// = 290, i3 = 280 and the level near 288.15, the crossing is at about
							// 10.185°, close to the warmer i4 corner.
							bottomCrossLonE6 = (int)((internalLon1E6-internalLon2E6)/(iTemperature4-iTemperature3)*(drawLevel-iTemperature3)+internalLon2E6);
							bottomCrossLatE6 = internalLat3E6;
							// Counts 1 when the i4 end is warmer; a top crossing may add 1 more.
							westHigherCount = iTemperature4 > iTemperature3 ? 1 : 0;
							crossBottom = 1;
						}

						/////////////////// top border i1 - i2
						int crossTop;
						// The top border uses the same rule and interpolation as the bottom one,
						// on row y1.
						if (information1*information2 > 0) {
							crossTop = 0;
						} else {
							topCrossLonE6 = (int)((internalLon1E6-internalLon2E6)/(iTemperature1-iTemperature2)*(drawLevel-iTemperature2)+internalLon2E6);
							if (iTemperature1 > iTemperature2) {
								westHigherCount++;
							}
							topCrossLatE6 = internalLat1E6;
							crossTop = 1;
						}

						/////////////////// left border i1 - i4
						int crossLeft;
						// Unlike the top and bottom borders, a vertical border is not counted as
						// crossed when either corner equals the level exactly.
						if (!(information1*information4 > 0) && iTemperature1 != drawLevel && iTemperature4 != drawLevel) {
							// Interpolates latitude from the i4 end, in the same way as the
							// bottom-border longitude.
							leftCrossLatE6 = (int)(internalLat3E6+(internalLat1E6-internalLat3E6)/(iTemperature1-iTemperature4)*(drawLevel-iTemperature4));
							leftCrossLonE6 = internalLon1E6;
							// Counts 1 when the lower-row corner i4 is warmer than i1; a right
							// crossing where i3 is warmer than i2 adds 1 more.
							southHigherCount = iTemperature4 > iTemperature1 ? 1 : 0;
							crossLeft = 1;
						} else {
							southHigherCount = 0;
							crossLeft = 0;
						}

						/////////////////// right border i2 - i3
						int crossRight;
						if (!(information2*information3 > 0) && iTemperature2 != drawLevel && iTemperature3 != drawLevel) {
							rightCrossLatE6 = (int)(internalLat3E6+(internalLat1E6-internalLat3E6)/(iTemperature2-iTemperature3)*(drawLevel-iTemperature3));
							rightCrossLonE6 = internalLon2E6;
							if (iTemperature3 > iTemperature2) {
								southHigherCount++;
							}
							crossRight = 1;
						} else {
							crossRight = 0;
						}

						int crossTopBottom = crossBottom + crossTop;
						// Only 0, 2 and 4 crossings are drawn; cells with 1 or 3 crossings, or
						// with none and i1 below the level, draw nothing for this level.
						int crossCount = crossTopBottom + crossLeft + crossRight;

						// No crossing and the cell is above the level: fill the whole cell
						if (crossCount == 0 && iTemperature1 >= drawLevel) {
							// The four corners go in order around the cell so the quad does not
							// self-intersect.
							cellGeo1.setLatitude(internalLat1E6/1e6);
							cellGeo1.setLongitude(internalLon1E6/1e6);
							cellGeo2.setLatitude(internalLat1E6/1e6);
							cellGeo2.setLongitude(internalLon2E6/1e6);
							cellGeo3.setLatitude(internalLat3E6/1e6);
							cellGeo3.setLongitude(internalLon2E6/1e6);
							cellGeo4.setLatitude(internalLat3E6/1e6);
							cellGeo4.setLongitude(internalLon1E6/1e6);
							drawQuad(cellGeo1, cellGeo2, cellGeo3, cellGeo4, drawLevel, canvas, fillPaint, mapView);
						}

						// With all four borders crossed, i1 and i3 lie on one side of the level
						// and i2 and i4 on the other; the mean of the four corners decides whether
						// the centre belongs to the filled region.
						if (crossCount == 4) {
							// Saddle cell: all four borders are crossed
							if ((iTemperature1+iTemperature2+iTemperature4+iTemperature3)/4.0 <= drawLevel) {
								// Centre below the level and i1 at least as warm as i2: i1 and i3
								// are the warm corners, so each gets a triangle cut off by its own
								// isoline piece.
								if (iTemperature1 >= iTemperature2) {
									cellGeo1.setLatitude(topCrossLatE6/1e6);
									cellGeo1.setLongitude(topCrossLonE6/1e6);
									cellGeo2.setLatitude(leftCrossLatE6/1e6);
									cellGeo2.setLongitude(leftCrossLonE6/1e6);
									cellGeo3.setLatitude(internalLat1E6/1e6);
									cellGeo3.setLongitude(internalLon1E6/1e6);
									drawTriangle(cellGeo1, cellGeo2, cellGeo3, drawLevel, canvas, fillPaint, mapView);
									if (drawEdges) {
										drawSegment(cellGeo1, cellGeo2, drawLevel, canvas, linePaint, mapView);
									}
									cellGeo4.setLatitude(bottomCrossLatE6/1e6);
									cellGeo4.setLongitude(bottomCrossLonE6/1e6);
									cellGeo5.setLatitude(rightCrossLatE6/1e6);
									cellGeo5.setLongitude(rightCrossLonE6/1e6);
									cellGeo6.setLatitude(internalLat3E6/1e6);
									cellGeo6.setLongitude(internalLon2E6/1e6);
									drawTriangle(cellGeo4, cellGeo5, cellGeo6, drawLevel, canvas, fillPaint, mapView);
									if (drawEdges) {
										drawSegment(cellGeo4, cellGeo5, drawLevel, canvas, linePaint, mapView);
									}
								} else {
									// Otherwise i2 and i4 are the warm corners and get the two
									// triangles.
									cellGeo1.setLatitude(rightCrossLatE6/1e6);
									cellGeo1.setLongitude(rightCrossLonE6/1e6);
									cellGeo2.setLatitude(topCrossLatE6/1e6);
									cellGeo2.setLongitude(topCrossLonE6/1e6);
									cellGeo3.setLatitude(internalLat1E6/1e6);
									cellGeo3.setLongitude(internalLon2E6/1e6);
									drawTriangle(cellGeo1, cellGeo2, cellGeo3, drawLevel, canvas, fillPaint, mapView);
									if (drawEdges) {
										drawSegment(cellGeo1, cellGeo2, drawLevel, canvas, linePaint, mapView);
									}
									cellGeo4.setLatitude(leftCrossLatE6/1e6);
									cellGeo4.setLongitude(leftCrossLonE6/1e6);
									cellGeo5.setLatitude(bottomCrossLatE6/1e6);
									cellGeo5.setLongitude(bottomCrossLonE6/1e6);
									cellGeo6.setLatitude(internalLat3E6/1e6);
									cellGeo6.setLongitude(internalLon1E6/1e6);
									drawTriangle(cellGeo4, cellGeo5, cellGeo6, drawLevel, canvas, fillPaint, mapView);
									if (drawEdges) {
										drawSegment(cellGeo4, cellGeo5, drawLevel, canvas, linePaint, mapView);
									}
								}
							} else if (iTemperature1 >= iTemperature2) {
								// Centre above the level with i1 and i3 warm: the hexagon keeps
								// the centre and those two corners and cuts off i2 (top–right
								// segment) and i4 (bottom–left segment).
								cellGeo1.setLatitude(topCrossLatE6/1e6);
								cellGeo1.setLongitude(topCrossLonE6/1e6);
								cellGeo2.setLatitude(rightCrossLatE6/1e6);
								cellGeo2.setLongitude(rightCrossLonE6/1e6);
								cellGeo3.setLatitude(internalLat3E6/1e6);
								cellGeo3.setLongitude(internalLon2E6/1e6);
								cellGeo4.setLatitude(bottomCrossLatE6/1e6);
								cellGeo4.setLongitude(bottomCrossLonE6/1e6);
								cellGeo5.setLatitude(leftCrossLatE6/1e6);
								cellGeo5.setLongitude(leftCrossLonE6/1e6);
								cellGeo6.setLatitude(internalLat1E6/1e6);
								cellGeo6.setLongitude(internalLon1E6/1e6);
								drawHexagon(cellGeo1, cellGeo2, cellGeo3, cellGeo4, cellGeo5, cellGeo6, drawLevel, canvas, fillPaint, mapView);
								
								// Draw the isoline
								if (drawEdges) {
									drawSegment(cellGeo1, cellGeo2, drawLevel, canvas, linePaint, mapView);
								}
								if (drawEdges) {
									drawSegment(cellGeo4, cellGeo5, drawLevel, canvas, linePaint, mapView);
								}
							} else {
								// Centre above the level with i2 and i4 warm: the hexagon cuts off
								// i1 (top–left segment) and i3 (right–bottom segment).
								cellGeo1.setLatitude(topCrossLatE6/1e6);
								cellGeo1.setLongitude(topCrossLonE6/1e6);
								cellGeo2.setLatitude(internalLat1E6/1e6);
								cellGeo2.setLongitude(internalLon2E6/1e6);
								cellGeo3.setLatitude(rightCrossLatE6/1e6);
								cellGeo3.setLongitude(rightCrossLonE6/1e6);
								cellGeo4.setLatitude(bottomCrossLatE6/1e6);
								cellGeo4.setLongitude(bottomCrossLonE6/1e6);
								cellGeo5.setLatitude(internalLat3E6/1e6);
								cellGeo5.setLongitude(internalLon1E6/1e6);
								cellGeo6.setLatitude(leftCrossLatE6/1e6);
								cellGeo6.setLongitude(leftCrossLonE6/1e6);
								drawHexagon(cellGeo1, cellGeo2, cellGeo3, cellGeo4, cellGeo5, cellGeo6, drawLevel, canvas, fillPaint, mapView);
								
								// Draw the isoline
								if (drawEdges) {
									drawSegment(cellGeo1, cellGeo6, drawLevel, canvas, linePaint, mapView);
								}
								if (drawEdges) {
									drawSegment(cellGeo3, cellGeo4, drawLevel, canvas, linePaint, mapView);
								}
							}
						} else if (crossCount == 2) {

							if (crossTopBottom == 2) {
								// Isoline from the top border to the bottom border
								cellGeo1.setLatitude(topCrossLatE6/1e6);
								cellGeo1.setLongitude(topCrossLonE6/1e6);
								cellGeo2.setLatitude(bottomCrossLatE6/1e6);
								cellGeo2.setLongitude(bottomCrossLonE6/1e6);
								// A count of 2 means both rows are warmer at their west corner, so
								// the column-x1 side is filled; otherwise the column-x1+stride
								// side is.
								if (westHigherCount == 2) {
									cellGeo3.setLatitude(internalLat3E6/1e6);
									cellGeo3.setLongitude(internalLon1E6/1e6);
									cellGeo4.setLatitude(internalLat1E6/1e6);
									cellGeo4.setLongitude(internalLon1E6/1e6);
									drawQuad(cellGeo1, cellGeo2, cellGeo3, cellGeo4, drawLevel, canvas, fillPaint, mapView);
								} else {
									cellGeo3.setLatitude(internalLat3E6/1e6);
									cellGeo3.setLongitude(internalLon2E6/1e6);
									cellGeo4.setLatitude(internalLat1E6/1e6);
									cellGeo4.setLongitude(internalLon2E6/1e6);
									drawQuad(cellGeo1, cellGeo2, cellGeo3, cellGeo4, drawLevel, canvas, fillPaint, mapView);
								}
								// Draw the isoline
								if (drawEdges) {	
									drawSegment(cellGeo1, cellGeo2, drawLevel, canvas, linePaint, mapView);
								}
							} else if (crossBottom + crossRight == 2) {
								// Isoline from the right border to the bottom border
								cellGeo1.setLatitude(rightCrossLatE6/1e6);
								// Isoline cuts off corner i3.
								cellGeo1.setLongitude(rightCrossLonE6/1e6);
								cellGeo2.setLatitude(bottomCrossLatE6/1e6);
								cellGeo2.setLongitude(bottomCrossLonE6/1e6);
								// The top border is not crossed here, so the count comes only from
								// the bottom border and equals 1 exactly when i4 is warmer than
								// i3. Then everything except i3 is filled as a pentagon; otherwise
								// only the triangle at i3 is filled.
								if (westHigherCount == 1) {
									cellGeo3.setLatitude(internalLat3E6/1e6);
									cellGeo3.setLongitude(internalLon1E6/1e6);
									cellGeo4.setLatitude(internalLat1E6/1e6);
									cellGeo4.setLongitude(internalLon1E6/1e6);
									cellGeo5.setLatitude(internalLat1E6/1e6);
									cellGeo5.setLongitude(internalLon2E6/1e6);
									drawPentagon(cellGeo1, cellGeo2, cellGeo3, cellGeo4, cellGeo5, drawLevel, canvas, fillPaint, mapView);
								} else {
									cellGeo3.setLatitude(internalLat3E6/1e6);
									cellGeo3.setLongitude(internalLon2E6/1e6);
									drawTriangle(cellGeo1, cellGeo2, cellGeo3, drawLevel, canvas, fillPaint, mapView);
								}
								// Draw the isoline
								if (drawEdges) {	
									drawSegment(cellGeo1, cellGeo2, drawLevel, canvas, linePaint, mapView);
								}
							} else if (crossBottom + crossLeft == 2) {
								// Isoline from the bottom border to the left border
								cellGeo1.setLatitude(bottomCrossLatE6/1e6);
								cellGeo1.setLongitude(bottomCrossLonE6/1e6);
								cellGeo2.setLatitude(leftCrossLatE6/1e6);
								cellGeo2.setLongitude(leftCrossLonE6/1e6);
								// The count is 1 exactly when i4 is warmer than i3, so only the
								// triangle at i4 is filled; otherwise the pentagon of the other
								// three corners is.
								if (westHigherCount == 1) {
									cellGeo3.setLatitude(internalLat3E6/1e6);
									cellGeo3.setLongitude(internalLon1E6/1e6);
									drawTriangle(cellGeo1, cellGeo2, cellGeo3, drawLevel, canvas, fillPaint, mapView);
								} else {
									cellGeo3.setLatitude(internalLat1E6/1e6);
									cellGeo3.setLongitude(internalLon1E6/1e6);
									cellGeo4.setLatitude(internalLat1E6/1e6);
									cellGeo4.setLongitude(internalLon2E6/1e6);
									cellGeo5.setLatitude(internalLat3E6/1e6);
									cellGeo5.setLongitude(internalLon2E6/1e6);
									drawPentagon(cellGeo1, cellGeo2, cellGeo3, cellGeo4, cellGeo5, drawLevel, canvas, fillPaint, mapView);
								}
								// Draw the isoline
								if (drawEdges) {	
									drawSegment(cellGeo1, cellGeo2, drawLevel, canvas, linePaint, mapView);
								}
							} else if (crossLeft + crossRight == 2) {
								// Isoline from the left border to the right border
								cellGeo1.setLatitude(leftCrossLatE6/1e6);
								cellGeo1.setLongitude(leftCrossLonE6/1e6);
								cellGeo2.setLatitude(rightCrossLatE6/1e6);
								cellGeo2.setLongitude(rightCrossLonE6/1e6);
								// A count of 2 means both lower-row corners are warmer than the
								// corners above them, so the half along row y1+stride is filled;
								// otherwise the half along row y1 is.
								if (southHigherCount == 2) {
									cellGeo3.setLatitude(internalLat3E6/1e6);
									cellGeo3.setLongitude(internalLon2E6/1e6);
									cellGeo4.setLatitude(internalLat3E6/1e6);
									cellGeo4.setLongitude(internalLon1E6/1e6);
									drawQuad(cellGeo1, cellGeo2, cellGeo3, cellGeo4, drawLevel, canvas, fillPaint, mapView);
								} else {
									cellGeo3.setLatitude(internalLat1E6/1e6);
									cellGeo3.setLongitude(internalLon2E6/1e6);
									cellGeo4.setLatitude(internalLat1E6/1e6);
									cellGeo4.setLongitude(internalLon1E6/1e6);
									drawQuad(cellGeo1, cellGeo2, cellGeo3, cellGeo4, drawLevel, canvas, fillPaint, mapView);
								}
								// Draw the isoline
								if (drawEdges) {	
									drawSegment(cellGeo1, cellGeo2, drawLevel, canvas, linePaint, mapView);
								}
							} else if (crossLeft + crossTop == 2) {
								// Isoline from the left border to the top border
								cellGeo1.setLatitude(leftCrossLatE6/1e6);
								cellGeo1.setLongitude(leftCrossLonE6/1e6);
								cellGeo2.setLatitude(topCrossLatE6/1e6);
								cellGeo2.setLongitude(topCrossLonE6/1e6);
								// The bottom border is not crossed, so the count comes only from
								// the top border and equals 1 exactly when i1 is warmer than i2:
								// the triangle at i1 is filled, otherwise the pentagon of the
								// other three corners.
								if (westHigherCount == 1) {
									cellGeo3.setLatitude(internalLat1E6/1e6);
									cellGeo3.setLongitude(internalLon1E6/1e6);
									drawTriangle(cellGeo1, cellGeo2, cellGeo3, drawLevel, canvas, fillPaint, mapView);
								} else {
									cellGeo3.setLatitude(internalLat1E6/1e6);
									cellGeo3.setLongitude(internalLon2E6/1e6);
									cellGeo4.setLatitude(internalLat3E6/1e6);
									cellGeo4.setLongitude(internalLon2E6/1e6);
									cellGeo5.setLatitude(internalLat3E6/1e6);
									cellGeo5.setLongitude(internalLon1E6/1e6);
									drawPentagon(cellGeo1, cellGeo2, cellGeo3, cellGeo4, cellGeo5, drawLevel, canvas, fillPaint, mapView);
								}
								// Draw the isoline
								if (drawEdges) {	
									drawSegment(cellGeo1, cellGeo2, drawLevel, canvas, linePaint, mapView);
								}
							} else if (crossRight + crossTop == 2) {
								// Isoline from the top border to the right border
								cellGeo1.setLatitude(topCrossLatE6/1e6);
								cellGeo1.setLongitude(topCrossLonE6/1e6);
								cellGeo2.setLatitude(rightCrossLatE6/1e6);
								cellGeo2.setLongitude(rightCrossLonE6/1e6);
								// The count equals 1 exactly when i1 is warmer than i2, so
								// everything but corner i2 is filled; otherwise only the triangle
								// at i2 is.
								if (westHigherCount == 1) {
									cellGeo3.setLatitude(internalLat3E6/1e6);
									cellGeo3.setLongitude(internalLon2E6/1e6);
									cellGeo4.setLatitude(internalLat3E6/1e6);
									cellGeo4.setLongitude(internalLon1E6/1e6);
									cellGeo5.setLatitude(internalLat1E6/1e6);
									cellGeo5.setLongitude(internalLon1E6/1e6);
									drawPentagon(cellGeo1, cellGeo2, cellGeo3, cellGeo4, cellGeo5, drawLevel, canvas, fillPaint, mapView);
								} else {
									cellGeo3.setLatitude(internalLat1E6/1e6);
									cellGeo3.setLongitude(internalLon2E6/1e6);
									drawTriangle(cellGeo1, cellGeo2, cellGeo3, drawLevel, canvas, fillPaint, mapView);
								}
								// Draw the isoline
								if (drawEdges) {	
									drawSegment(cellGeo1, cellGeo2, drawLevel, canvas, linePaint, mapView);
								}
							}
						}
					}
				}

			}
		}

			
	}
	
 
	
	/**
	 * Draws nothing on the shadow pass or when either display preference is off; otherwise
	 * refreshes the colours and draws all levels, then the labels.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		
		if (shadow) {
			return;
		}
		if (!prefs.getBoolean("display_grib", true)) {
			return;
		}
		if (!prefs.getBoolean("display_air_temperature", true)) {
			return;
		}
		
		// It is possible to change the "satellite view" preference while the map is already displayed
		if (prefs.getBoolean("satellite_view", false)) {
			linePaint.setARGB(lineAlpha, 255, 255, 255);
			textPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			linePaint.setARGB(lineAlpha, 0, 0, 0);
			textPaint.setColor(Color.rgb(0, 0, 0));

		}
		// Must be set before any level is drawn, because every drawing helper projects through
		// this field.
		projection = mapView.getProjection();
		
		// Contours and labels are drawn only when levelLimit is greater than 2.
		if (this.levelLimit > 2) {
			
			// Isotherms every 5 degrees
			final double HEIGHT_STEP = 5;   

			// Number of levels: with a minimum of 263.4 K and a maximum of 301.2 K, the low index
			// is 52-1 = 51, the high index is 60+1 = 61, and the loop runs 10+1 = 11 times.
			int δp = (int)Math.max(1, Math.floor(minTemperature/HEIGHT_STEP)-1);
			int maxP = (int)(Math.max(1, Math.floor(maxTemperature/HEIGHT_STEP)+1));
			δp = maxP-δp;
			// The first level lands on a whole multiple of 5 °C below the minimum: 263.4 - 3.4 - 5
			// = 255, plus 3.15 gives 258.15 K (-15 °C), and the 11 levels then reach 308.15 K (35
			// °C).
			double level = (int)(minTemperature - (minTemperature%HEIGHT_STEP)-HEIGHT_STEP)+3.15;

			// Levels go from coldest to warmest, so each translucent pass is painted over the area
			// already filled by the colder levels.
			for(int p = 0; p <= δp; p++) {
					drawContourLevel(this.gridWidth, this.gridHeight, level + p*HEIGHT_STEP, (int)HEIGHT_STEP, gridCoords, gridTemperatures, canvas, mapView);
			}
			
			
			// Display minimum/maximum labels
			if (drawLabels) {
				
				// Scale Label Text
				if (mapView.getZoomLevel()<=13)  {
					// Smaller labels at zoom 13 and below, both scaled by screen density.
					textPaint.setTextSize(15.5f*density);
				} else {
					textPaint.setTextSize(20.5f*density);
				}
	
				// The label positions are projected again on every frame, so the labels follow
				// panning and zooming.
				cellGeo1.setLatitude(minTempLatE6/1e6);
				cellGeo1.setLongitude(minTempLonE6/1e6);
				screenPoint1 = projection.toPixels(cellGeo1, null);
				// Display min temperature
				drawTempLabel(canvas, screenPoint1, minTemperature);			
				
				cellGeo1.setLatitude(maxTempLatE6/1e6);
				cellGeo1.setLongitude(maxTempLonE6/1e6);
				screenPoint1 = projection.toPixels(cellGeo1, null);
				// Display max temperature
				drawTempLabel(canvas, screenPoint1, maxTemperature);
			}
			
	
		} 
	

	}

}
