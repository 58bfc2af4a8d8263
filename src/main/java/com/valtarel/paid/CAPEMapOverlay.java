/*
 * Draws a translucent, color-banded contour fill of a gridded scalar field, with values labelled
 * in j/Kg, on top of an osmdroid map. The constructor keeps the row-major value grid and its
 * interleaved longitude/latitude array, derives the grid spacing in microdegrees, and finds where
 * the smallest and largest values sit. Each draw pass re-reads the display preferences, takes the
 * current projection, then calls drawCellLevel once per fixed contour level. That method walks the
 * visible grid cells with a marching-squares style case analysis and passes polygons to the
 * triangle, quad, pentagon and hexagon helpers. Those helpers share one Path, the reusable vertex
 * and pixel fields and the projection set by draw, so they only work inside a draw pass.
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

public class CAPEMapOverlay extends Overlay {

	private Logger logger = Logger.getLogger(CAPEMapOverlay.class);

	private static final String TAG = CAPEMapOverlay.class.getSimpleName();
	/**
	 * linePaint strokes the contour outlines, fillPaint is recolored for every contour level, and
	 * textPaint draws the min/max labels.
	 */
	private Paint linePaint, fillPaint, textPaint;
    /**
     * fillAlpha (80 of 255) is applied to every fill color, so fills stacked by successive levels
     * stay see-through.
     */
    int alpha, fillAlpha;
    /**
     * Besides gating all drawing in draw (it must exceed 2), this caps the point count that
     * decides the cell stride in drawCellLevel.
     */
    private int contourCount;
    /**
     * Divisor in the stride formula: about this many visible points fit before cells start being
     * merged.
     */
    private int pointsPerCell = 900;
    
    /**
     * Visible map corners and center, recomputed on every drawCellLevel call.
     */
    private GeoPoint topLeft;
    private GeoPoint bottomRight;
    private GeoPoint mapCenter;

    /**
     * One path is rewound and rebuilt for each polygon; a shape built later replaces the earlier
     * one.
     */
    private Path path;
    /**
     * Scratch vertices and pixels are overwritten for every polygon, so their contents only hold
     * until the next shape is built.
     */
    private GeoPoint vertex1, vertex2, vertex3, vertex4, vertex5, vertex6;
    private Point pixel1, pixel2, pixel3, pixel4, pixel5, pixel6;

    /**
     * Assigned at the start of each draw; every drawing helper reads it.
     */
    private Projection projection;
    private float density;
    
    /**
     * Scratch color channels; they keep their last band between calls to setColorForValue.
     */
    private int red, green, blue;
    private boolean drawOutlines = true;
    
	private boolean showLabels = false;
    /**
     * Integer microdegree coordinates of the minimum and maximum grid points, used to place the
     * value labels.
     */
    private int minValueLatE6;
    private int minValueLonE6;
    private int maxValueLatE6;
    private int maxValueLonE6;
    
    /**
     * latStep and lonStep are grid spacings in microdegrees, matching the E6 coordinates used in
     * drawCellLevel.
     */
    private double minValue, maxValue, latStep, lonStep;

	private SharedPreferences prefs;
	private boolean satelliteView;
	private int gridWidth, gridHeight;
	private double[] gridCoords;
	private float[] gridValues;

	/**
	 * gridValues holds gridWidth*gridHeight values in row-major order, and gridCoords holds one
	 * longitude/latitude pair per value (longitude at 2*i, latitude at 2*i+1); both arrays are
	 * kept by reference.
	 */
	public CAPEMapOverlay(Context context, int gridWidth, int gridHeight, float[] gridValues, double[] gridCoords, int contourCount) {
		super(context);
		
		this.gridCoords = gridCoords;
		this.gridValues = gridValues;
		this.contourCount = contourCount; 
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Read here only for the initial colors; draw reads the same preference again on every
		// pass.
		satelliteView = prefs.getBoolean("satellite_view", false);

		density = context.getResources().getDisplayMetrics().density;

		linePaint = new Paint();
		linePaint.setAntiAlias(true);	
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setStrokeWidth(1);	

		alpha = 255;

		if (satelliteView){
			linePaint.setARGB(alpha, 255,255,255);	
		} else {
			linePaint.setARGB(alpha, 0,0,0);
		}
	
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(1);

		// Only stored here; setColorForValue combines it with each band color.
		fillAlpha = 80;

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(4);
		textPaint.setTextAlign(Paint.Align.CENTER);
		if (satelliteView){
			textPaint.setColor(Color.rgb(255,255,255));	
		} else {
			textPaint.setColor(Color.rgb(0,0,0));
		}
		
		path = new Path();
		// With EVEN_ODD, a polygon whose vertices are not in perimeter order crosses itself and
		// leaves unfilled holes, so the helpers rely on callers passing vertices around the
		// outline.
		path.setFillType(Path.FillType.EVEN_ODD);

		// Placeholder objects, reused for every cell so drawing allocates no GeoPoints.
		vertex1 = new GeoPoint(0,0);
		vertex2 = new GeoPoint(0,0);
		vertex3 = new GeoPoint(0,0);
		vertex4 = new GeoPoint(0,0);
		vertex5 = new GeoPoint(0,0);
		vertex6 = new GeoPoint(0,0);

		pixel1 = new Point();
		pixel2 = new Point();
		pixel3 = new Point();
		pixel4 = new Point();
		pixel5 = new Point();
		pixel6 = new Point();
	
		// latStep compares the first point of row 1 (index gridWidth) with the first point of row
		// 0; latitudes 45.0 and 44.5 give 0.5 degrees, i.e. 500000. An array too short for these
		// indexes throws, and the constructor returns before the min/max search, leaving those
		// fields at zero.
		try
		{
			//latitude step of grid
			latStep =  Math.abs(gridCoords[(gridWidth*2)+1] - gridCoords[1])*1e6;
			//longitude step of grid 
			lonStep =  Math.abs(gridCoords[2] - gridCoords[0])*1e6;
		}
		catch (Exception e) {
			Log.e(TAG,"Exception: "+e.getMessage(),e);
			logger.error("CapeMapOverlay, Exception: "+e.getMessage());
			return;
		}
	
		// Seeds min and max with the first value, so an empty gridValues array throws here.
		this.minValue = gridValues[0];
		this.maxValue = gridValues[0];
	
		int idx_temp_min = 0;
		int idx_temp_max = 0;

		//search for min and max value
		for (int i = 0; i < gridValues.length; i++)
		{
			if(gridValues[i] < minValue){
				minValue = gridValues[i];
				idx_temp_min = i;
			}
			// Values at or above 200000 can never become the maximum, while the minimum has no
			// such bound; strict comparisons keep the first index on ties.
			if((gridValues[i] > maxValue) && (gridValues[i] < 20e4)){
				maxValue = gridValues[i];
				idx_temp_max = i;
			}
		}
		//find lat and lon of min and max value
		minValueLatE6 = (int)(gridCoords[(2 * idx_temp_min) + 1]*1e6);
		// Grid index i maps to gridCoords[2*i] (longitude) and gridCoords[2*i+1] (latitude); index
		// 3 reads entries 6 and 7, scaled by 1e6 and truncated to int.
		minValueLonE6 = (int)(gridCoords[(2 * idx_temp_min) + 0]*1e6);
		maxValueLatE6 = (int)(gridCoords[(2 * idx_temp_max) + 1]*1e6);
		maxValueLonE6 = (int)(gridCoords[(2 * idx_temp_max) + 0]*1e6);

	}
	
	/**
	 * Picks the band color whose range holds value; the lower bounds match the contour levels in
	 * draw, so each level gets its own band (450 gives 204,153,0). NaN matches no band, and the
	 * previous channel values are reused.
	 */
	private void setColorForValue(double value, Paint paint){

		if(value < 25)
		{
			red = 0;   green = 0; blue = 255;
		}
		if((value >= 25) && (value < 50))
		{
			red = 0;   green = 85; blue = 204;
		}
		if((value >= 50) && (value < 100))
		{
			red = 0;   green = 170; blue = 153;
		}
		if((value >= 100) && (value < 200))
		{
			red = 0;   green = 255; blue = 102;
		}
		
		if((value >= 200) && (value < 400))
		{
			red = 102;   green = 204; blue = 51;
		}
		if((value >= 400) && (value < 700))
		{
			red = 204;   green = 153; blue = 0;
		}
		if((value >= 700) && (value < 1500))
		{
			red = 194;   green = 122; blue = 0;
		}
		if((value >= 1500) && (value < 2000))
		{
			red = 184;   green = 92; blue = 0;
		}
		if((value >= 2000) && (value < 2500))
		{
			red = 173;   green = 61; blue = 0;
		}
		if((value >= 2500) && (value < 3500))
		{
			red = 163;   green = 31; blue = 0;
		}
		if(value >= 3500)
		{
			red = 153;   green = 0; blue = 0;
		}
		
		paint.setARGB(fillAlpha, red, green, blue);

	}
	
	/**
	 * Projects the three geographic vertices to screen pixels with the projection from draw,
	 * closes them into the shared path and fills it with paint.
	 */
	private void drawTriangle(GeoPoint vertex1, GeoPoint  vertex2, GeoPoint vertex3, double value, Canvas canvas, Paint paint, MapView view)  {

		pixel1 = projection.toPixels(vertex1, null);
		pixel2 = projection.toPixels(vertex2, null);
		pixel3 = projection.toPixels(vertex3, null);

		path.rewind();
		path.moveTo(pixel1.x, pixel1.y);
		path.lineTo(pixel2.x, pixel2.y);
		path.lineTo(pixel3.x, pixel3.y);
		path.lineTo(pixel1.x, pixel1.y);
		path.close();
		canvas.drawPath(path, paint);
		  
	} 

	/**
	 * Same as drawTriangle for four vertices, which must be given in order around the outline.
	 */
	private void drawQuad(GeoPoint vertex1, GeoPoint  vertex2, GeoPoint vertex3, GeoPoint vertex4, double value, Canvas canvas, Paint paint, MapView view)  {

		pixel1 = projection.toPixels(vertex1, null);
		pixel2 = projection.toPixels(vertex2, null);
		pixel3 = projection.toPixels(vertex3, null);
		pixel4 = projection.toPixels(vertex4, null);

		path.rewind();
		path.moveTo(pixel1.x, pixel1.y);
		path.lineTo(pixel2.x, pixel2.y);
		path.lineTo(pixel3.x, pixel3.y);
		path.lineTo(pixel4.x, pixel4.y);
		path.lineTo(pixel1.x, pixel1.y);
		path.close();
		canvas.drawPath(path, paint);
		  
	} 

	/**
	 * Five-vertex version, used where the contour cuts one corner off a cell and the remaining
	 * area is kept.
	 */
	private void drawPentagon(GeoPoint vertex1, GeoPoint  vertex2, GeoPoint vertex3, GeoPoint vertex4, GeoPoint vertex5, double value, Canvas canvas, Paint paint, MapView view)  {

		pixel1 = projection.toPixels(vertex1, null);
		pixel2 = projection.toPixels(vertex2, null);
		pixel3 = projection.toPixels(vertex3, null);
		pixel4 = projection.toPixels(vertex4, null);
		pixel5 = projection.toPixels(vertex5, null);

		path.rewind();
		path.moveTo(pixel1.x, pixel1.y);
		path.lineTo(pixel2.x, pixel2.y);
		path.lineTo(pixel3.x, pixel3.y);
		path.lineTo(pixel4.x, pixel4.y);
		path.lineTo(pixel5.x, pixel5.y);
		path.lineTo(pixel1.x, pixel1.y);
		path.close();
		canvas.drawPath(path, paint);
		  
	} 

	/**
	 * Six-vertex version, used for the saddle case where the high region joins two opposite
	 * corners.
	 */
	private void drawHexagon(GeoPoint vertex1, GeoPoint  vertex2, GeoPoint vertex3, GeoPoint vertex4, GeoPoint vertex5, GeoPoint vertex6, double value, Canvas canvas, Paint paint, MapView view)  {

		pixel1 = projection.toPixels(vertex1, null);
		pixel2 = projection.toPixels(vertex2, null);
		pixel3 = projection.toPixels(vertex3, null);
		pixel4 = projection.toPixels(vertex4, null);
		pixel5 = projection.toPixels(vertex5, null);
		pixel6 = projection.toPixels(vertex6, null);

		path.rewind();
		path.moveTo(pixel1.x, pixel1.y);
		path.lineTo(pixel2.x, pixel2.y);
		path.lineTo(pixel3.x, pixel3.y);
		path.lineTo(pixel4.x, pixel4.y);
		path.lineTo(pixel5.x, pixel5.y);
		path.lineTo(pixel6.x, pixel6.y);
		path.lineTo(pixel1.x, pixel1.y);
		path.close();
		canvas.drawPath(path, paint);
		  
	} 

	/**
	 * Draws the contour line itself as a straight screen segment between two crossing points.
	 */
	private void drawSegment(GeoPoint vertex1, GeoPoint vertex2, double value, Canvas canvas, Paint paint, MapView view)  {

		pixel1 = projection.toPixels(vertex1, null);
		pixel2 = projection.toPixels(vertex2, null);
		
		canvas.drawLine(pixel1.x, pixel1.y, pixel2.x, pixel2.y, paint);

	} 
	private void drawValueLabel(Canvas canvas, Point pixel1, double value){

		// "%3.0f" rounds to whole units, so 1234.6 prints as "1235 j/Kg", centered on the pixel.
		canvas.drawText(String.format("%3.0f",value)+" j/Kg", pixel1.x, pixel1.y, textPaint);
	}

	/**
	 * Fills every visible cell region whose values lie at or above contourLevel, and outlines the
	 * boundary. For each cell it finds where the level crosses the four edges by linear
	 * interpolation, then picks the polygon from the number and placement of crossings and from
	 * which corners are higher.
	 */
	private void drawCellLevel(int imgWidth, int imgHeight, double contourLevel, int contourIncrement, double[] gridCoords, float[] values, Canvas canvas, MapView view){

		double[] latLon = new double[2];
		
		// Colored before the level is nudged down below, so level 100 takes the [100,200) band
		// rather than [50,100).
		setColorForValue(contourLevel, fillPaint);

		// Geographic corners of the visible screen area.
		topLeft = (GeoPoint)projection.fromPixels(0,              0);
		bottomRight = (GeoPoint)projection.fromPixels(view.getWidth()-1, view.getHeight()-1);
		mapCenter = (GeoPoint)view.getMapCenter();

		// When the view reaches the antimeridian, the reported edge longitude sits near ±180; it
		// is rebuilt by mirroring the opposite edge around the center. Center -170 with right edge
		// -150 gives left = 360 - 340 + 150 = 170.
		if (mapCenter.getLongitudeE6() < 0 && Math.abs(topLeft.getLongitudeE6() + 180000000) < 1000000){ 
			topLeft.setLongitude(360 + 2*mapCenter.getLongitude() - bottomRight.getLongitude()); 
		}
		if (mapCenter.getLongitudeE6() > 0 && Math.abs(bottomRight.getLongitudeE6() - 180000000) < 1000000){ 
			bottomRight.setLongitude(-360 + 2*mapCenter.getLongitude() - topLeft.getLongitude()); 
		}

		int top = topLeft.getLatitudeE6();
		int left = topLeft.getLongitudeE6();
		int bottom = bottomRight.getLatitudeE6(); 
		int right = bottomRight.getLongitudeE6();

		int rightAdjust = right;

		//detect when crossing 180 date line
		if (left > 0 && right < 0) rightAdjust = 360000000 + right;

		// Approximate visible grid rows and columns: a 10 degree span at latStep 500000 gives 20
		// rows; 20 degrees of longitude gives 40 columns, so 800 points.
		int visablePointsCol = (int) (Math.abs((top-bottom)/latStep));
		int visablePointsRow = (int) (Math.abs((left-rightAdjust)/lonStep));
		int visablePoints = (visablePointsCol) * (visablePointsRow);

		int cellLat2, cellLat1;
		int cellLon2, cellLon1;

		//adjust contour level
		contourLevel = contourLevel - Math.PI*1e-6;
		
		//change resolution for grid cell step according to number of visible grid cells 
		int gridStep = 1+(int)Math.sqrt(Math.min(contourCount,visablePoints) / pointsPerCell);

		double diff1, diff2, diff3, diff4;

		//points where the contour crosses the cell edges (1-2 top, 3-4 bottom, 1-3 left, 2-4 right)
		int edge12Lat = 0;
		// These keep values from earlier cells, but each one is read only when its edge crossing
		// flag is set for the current cell.
		int edge12Lon = 0;
		int edge13Lat = 0;
		int edge13Lon = 0;
		int edge24Lat = 0;
		int edge24Lon = 0;
		int edge34Lat = 0;
		int edge34Lon = 0;

		//Loop thru all cells in the grid
		//Each grid cell has four points: value1 (lon1, lat1), value2 (lon2, lat1), value3 (lon1, lat2) and value4 (lon2, lat2)

		for(int row = 0; row < imgHeight - gridStep; row += gridStep){

			// Both loops stop a full stride short of the edge, so row+gridStep and col+gridStep
			// stay inside the grid.
			for(int col = 0; col < imgWidth - gridStep; col += gridStep){

				// Longitudes come from row 0 and latitudes from column 0, so each column is taken
				// to share one longitude and each row one latitude.
				cellLon1 = (int)(gridCoords[2*(col)] * 1e6);
				cellLon2 = (int)(gridCoords[2*(col+gridStep)] * 1e6);

				cellLat1 = (int)(gridCoords[1+2*(row+0)*imgWidth] * 1e6);
				cellLat2 = (int)(gridCoords[1+2*(row+gridStep)*imgWidth] * 1e6);

				// Cells whose corners, as tested here, lie more than one degree (1000000
				// microdegrees) beyond the visible bounds are skipped.
				if(cellLat2 < (bottom - 1000000) || cellLat1 > (top + 1000000) ||
						cellLon2 < (left - 1000000) || cellLon1 > (rightAdjust + 1000000)){
					continue;
				}
				// Cells lying wholly at or past 180 degrees are shifted back by 360 into the range
				// the map projects.
				if(cellLon1 >= 180000000 && cellLon2 >= 180000000){
					cellLon1 -= 360000000;
					cellLon2 -= 360000000;
				}
			
				latLon[0] = (double)cellLon1;
				latLon[1] = (double)cellLat1;
				// Row-major index: row 2, column 5 in a 100-wide grid is 205; idx3 is the same
				// column gridStep rows further on.
				int idx1 = (row+0)*imgWidth+(col+0);
				double value1 = values[idx1];

				latLon[0] = (double)cellLon2;
				latLon[1] = (double)cellLat1;
				double value2 = values[idx1+gridStep];

				latLon[0] = (double)cellLon1;
				latLon[1] = (double)cellLat2;
				int idx3 = (row+gridStep)*imgWidth+(col+0);
				double value3 = values[idx3];

				latLon[0] = (double)cellLon2;
				latLon[1] = (double)cellLat2;
				double value4 = values[idx3+gridStep];

				//skip the cell if all four values are below the contour level minus the contour step size
				diff1 = (value1 - contourLevel) + contourIncrement; //get difference and adjust for contour level by adding contour step size
				diff2 = (value2 - contourLevel) + contourIncrement; //get difference and adjust for contour level by adding contour step size
				diff3 = (value3 - contourLevel) + contourIncrement; //get difference and adjust for contour level by adding contour step size
				diff4 = (value4 - contourLevel) + contourIncrement; //get difference and adjust for contour level by adding contour step size

				// Skips cells whose four values all lie below contourLevel minus the gap to the
				// next level; at level 400 with increment 300 that is every value under about 100.
				if (diff1 < 0 && diff3 < 0 && diff2 < 0 && diff4 < 0){
					continue;
				}
				   
				// Raw signed distances to the level; a product of two corner differences that is
				// not positive means the level crosses that edge.
				diff1 = value1 - contourLevel;
				diff2 = value2 - contourLevel;
				diff3 = value3 - contourLevel;
				diff4 = value4 - contourLevel;

				int cross12;
				int cross13;
				int cross24;
				int cross34;
				int upCount;
				int upSide;

				//bottom edge (3-4)
				if (diff3 * diff4 > 0) {
					upCount = 0;
					cross34 = 0;
				} else {
					// Linear interpolation along the edge: lon1 10e6, lon2 11e6, value3 150,
					// value4 50 at level 100 put the crossing at 10.5e6.
					edge34Lon = (int)((cellLon1 - cellLon2) / (value3 - value4) * (contourLevel - value4) + cellLon2);
					edge34Lat = cellLat2;
					// upCount starts here and counts crossed horizontal edges whose corner on the
					// lon1 side is higher; the top edge adds to it.
					if (value3 > value4) {
						upCount = 1;
					} else {
						upCount = 0;
					}
					cross34 = 1;
				}

				//top edge (1-2)
				if (diff1 * diff2 > 0) {
					cross12 = 0;
				} else {
					edge12Lon = (int)((cellLon1 - cellLon2) / (value1 - value2) * (contourLevel - value2) + cellLon2);
					if (value1 > value2) upCount++;
					edge12Lat = cellLat1;
					cross12 = 1;
				}

				//left edge (1-3)
				if (!(diff1 * diff3 > 0) && value1 != contourLevel && value3 != contourLevel) {
					edge13Lat = (int)(cellLat2 + (cellLat1 - cellLat2) / (value1 - value3) * (contourLevel - value3));
					edge13Lon = cellLon1;
					// upSide counts crossed vertical edges whose row+gridStep corner is higher.
					if (value3 > value1) {
						upSide = 1;
					} else {
						upSide = 0;
					}
					cross13 = 1;
				} else {
					upSide = 0;
					cross13 = 0;
				}

				//right edge (2-4)
				if (!(diff2 * diff4 > 0) && value2 != contourLevel && value4 != contourLevel) {
					edge24Lat = (int)(cellLat2 + (cellLat1 - cellLat2) / (value2 - value4) * (contourLevel - value4));
					edge24Lon = cellLon2;
					if (value4 > value2) upSide++;
					cross24 = 1;
				} else {
					cross24 = 0;
				}

				// A count of 1 or 3 matches none of the cases below, and the cell draws nothing.
				int horizontalCount = cross34 + cross12;
				int edgeCount = horizontalCount + cross13 + cross24;

				//whole cell above the contour level
				if (edgeCount == 0 && value1 >= contourLevel) {
					vertex1.setLatitude(cellLat1/1e6);
					vertex1.setLongitude(cellLon1/1e6);
					vertex2.setLatitude(cellLat1/1e6);
					vertex2.setLongitude(cellLon2/1e6);
					vertex3.setLatitude(cellLat2/1e6);
					vertex3.setLongitude(cellLon2/1e6);
					vertex4.setLatitude(cellLat2/1e6);
					vertex4.setLongitude(cellLon1/1e6);
					drawQuad(vertex1, vertex2, vertex3, vertex4, contourLevel, canvas, fillPaint, view);
				}

				// Four crossings mean a saddle: two diagonal corners are high. The average decides
				// whether the middle counts as low, giving two separate corner triangles, or as
				// high, giving one hexagon joining them.
				if (edgeCount == 4) {
					if (((value1+value2+value3+value4)/4)<=contourLevel) {
						// value1 >= value2 means corners 1 and 4 are the high pair; otherwise
						// corners 2 and 3 are.
						if (value1>=value2) {
							vertex1.setLatitude(edge12Lat/1e6);
							vertex1.setLongitude(edge12Lon/1e6);
							vertex2.setLatitude(edge13Lat/1e6);
							vertex2.setLongitude(edge13Lon/1e6);
							vertex3.setLatitude(cellLat1/1e6);
							vertex3.setLongitude(cellLon1/1e6);
							drawTriangle(vertex1, vertex2, vertex3, contourLevel, canvas, fillPaint, view);
							if (drawOutlines) drawSegment(vertex1, vertex2, contourLevel, canvas, linePaint, view);

							vertex4.setLatitude(edge34Lat/1e6);
							vertex4.setLongitude(edge34Lon/1e6);
							vertex5.setLatitude(edge24Lat/1e6);
							vertex5.setLongitude(edge24Lon/1e6);
							vertex6.setLatitude(cellLat2/1e6);
							vertex6.setLongitude(cellLon2/1e6);
							drawTriangle(vertex4, vertex5, vertex6, contourLevel, canvas, fillPaint, view);
							if (drawOutlines) drawSegment(vertex4, vertex5, contourLevel, canvas, linePaint, view);
						}
						else {
							vertex1.setLatitude(edge24Lat/1e6);
							vertex1.setLongitude(edge24Lon/1e6);
							vertex2.setLatitude(edge12Lat/1e6);
							vertex2.setLongitude(edge12Lon/1e6);
							vertex3.setLatitude(cellLat1/1e6);
							vertex3.setLongitude(cellLon2/1e6);
							drawTriangle(vertex1, vertex2, vertex3, contourLevel, canvas, fillPaint, view);
							if (drawOutlines) drawSegment(vertex1, vertex2, contourLevel, canvas, linePaint, view);

							vertex4.setLatitude(edge13Lat/1e6);
							vertex4.setLongitude(edge13Lon/1e6);
							vertex5.setLatitude(edge34Lat/1e6);
							vertex5.setLongitude(edge34Lon/1e6);
							vertex6.setLatitude(cellLat2/1e6);
							vertex6.setLongitude(cellLon1/1e6);
							drawTriangle(vertex4, vertex5, vertex6, contourLevel, canvas, fillPaint, view);
							if (drawOutlines) drawSegment(vertex4, vertex5, contourLevel, canvas, linePaint, view);
						}

					}
					else {
						// Middle treated as high: the hexagon keeps both high corners and cuts off
						// the two low ones, drawing one outline segment per cut.
						if (value1>=value2) {
							vertex1.setLatitude(edge12Lat/1e6);
							vertex1.setLongitude(edge12Lon/1e6);
							vertex2.setLatitude(edge24Lat/1e6);
							vertex2.setLongitude(edge24Lon/1e6);
							vertex3.setLatitude(cellLat2/1e6);
							vertex3.setLongitude(cellLon2/1e6);
							vertex4.setLatitude(edge34Lat/1e6);
							vertex4.setLongitude(edge34Lon/1e6);
							vertex5.setLatitude(edge13Lat/1e6);
							vertex5.setLongitude(edge13Lon/1e6);
							vertex6.setLatitude(cellLat1/1e6);
							vertex6.setLongitude(cellLon1/1e6);
							drawHexagon(vertex1, vertex2, vertex3, vertex4, vertex5, vertex6, contourLevel, canvas, fillPaint, view);
							if (drawOutlines) drawSegment(vertex1, vertex2, contourLevel, canvas, linePaint, view);
							if (drawOutlines) drawSegment(vertex4, vertex5, contourLevel, canvas, linePaint, view);
						}
						else {
							vertex1.setLatitude(edge12Lat/1e6);
							vertex1.setLongitude(edge12Lon/1e6);
							vertex2.setLatitude(cellLat1/1e6);
							vertex2.setLongitude(cellLon2/1e6);
							vertex3.setLatitude(edge24Lat/1e6);
							vertex3.setLongitude(edge24Lon/1e6);
							vertex4.setLatitude(edge34Lat/1e6);
							vertex4.setLongitude(edge34Lon/1e6);
							vertex5.setLatitude(cellLat2/1e6);
							vertex5.setLongitude(cellLon1/1e6);
							vertex6.setLatitude(edge13Lat/1e6);
							vertex6.setLongitude(edge13Lon/1e6);
							drawHexagon(vertex1, vertex2, vertex3, vertex4, vertex5, vertex6, contourLevel, canvas, fillPaint, view);
							if (drawOutlines) drawSegment(vertex1, vertex6, contourLevel, canvas, linePaint, view);
							if (drawOutlines) drawSegment(vertex3, vertex4, contourLevel, canvas, linePaint, view);
						}
					}
				}
				else if (edgeCount == 2) {
					if (horizontalCount==2) { //top and bottom edges
						// Level crosses the row and row+gridStep edges; upCount 2 means the lon1
						// side is higher on both, so the lon1 half is filled, otherwise the lon2
						// half.
						vertex1.setLatitude(edge12Lat/1e6);
						vertex1.setLongitude(edge12Lon/1e6);
						vertex2.setLatitude(edge34Lat/1e6);
						vertex2.setLongitude(edge34Lon/1e6);
						if (upCount == 2) {
							vertex3.setLatitude(cellLat2/1e6);
							vertex3.setLongitude(cellLon1/1e6);
							vertex4.setLatitude(cellLat1/1e6);
							vertex4.setLongitude(cellLon1/1e6);
							drawQuad(vertex1, vertex2, vertex3, vertex4, contourLevel, canvas, fillPaint, view);
						}
						else {
							vertex3.setLatitude(cellLat2/1e6);
							vertex3.setLongitude(cellLon2/1e6);
							vertex4.setLatitude(cellLat1/1e6);
							vertex4.setLongitude(cellLon2/1e6);
							drawQuad(vertex1, vertex2, vertex3, vertex4, contourLevel, canvas, fillPaint, view);
						}
						if (drawOutlines) drawSegment(vertex1, vertex2, contourLevel, canvas, linePaint, view);
					}
					else if (cross34 + cross24 == 2) { //bottom and right edges
						// Crossings on the row+gridStep and lon2 edges isolate corner 4; upCount 1
						// means corner 3 beats corner 4, so corner 4 is low and the other three
						// form a pentagon, otherwise corner 4 alone is filled.
						vertex1.setLatitude(edge24Lat/1e6);
						vertex1.setLongitude(edge24Lon/1e6);
						vertex2.setLatitude(edge34Lat/1e6);
						vertex2.setLongitude(edge34Lon/1e6);
						if (upCount == 1) {
							vertex3.setLatitude(cellLat2/1e6);
							vertex3.setLongitude(cellLon1/1e6);
							vertex4.setLatitude(cellLat1/1e6);
							vertex4.setLongitude(cellLon1/1e6);
							vertex5.setLatitude(cellLat1/1e6);
							vertex5.setLongitude(cellLon2/1e6);
							drawPentagon(vertex1, vertex2, vertex3, vertex4, vertex5, contourLevel, canvas, fillPaint, view);
						}
						else {
							vertex3.setLatitude(cellLat2/1e6);
							vertex3.setLongitude(cellLon2/1e6);
							drawTriangle(vertex1, vertex2, vertex3, contourLevel, canvas, fillPaint, view);
						}
						if (drawOutlines) drawSegment(vertex1, vertex2, contourLevel, canvas, linePaint, view);
					}
					else if (cross34 + cross13 == 2) { //bottom and left edges
						// Crossings isolate corner 3; upCount 1 means corner 3 is the high one, so
						// only its triangle is filled.
						vertex1.setLatitude(edge34Lat/1e6);
						vertex1.setLongitude(edge34Lon/1e6);
						vertex2.setLatitude(edge13Lat/1e6);
						vertex2.setLongitude(edge13Lon/1e6);
						if (upCount == 1) {
							vertex3.setLatitude(cellLat2/1e6);
							vertex3.setLongitude(cellLon1/1e6);
							drawTriangle(vertex1, vertex2, vertex3, contourLevel, canvas, fillPaint, view);
						}
						else {
							vertex3.setLatitude(cellLat1/1e6);
							vertex3.setLongitude(cellLon1/1e6);
							vertex4.setLatitude(cellLat1/1e6);
							vertex4.setLongitude(cellLon2/1e6);
							vertex5.setLatitude(cellLat2/1e6);
							vertex5.setLongitude(cellLon2/1e6);
							drawPentagon(vertex1, vertex2, vertex3, vertex4, vertex5, contourLevel, canvas, fillPaint, view);
						}
						if (drawOutlines) drawSegment(vertex1, vertex2, contourLevel, canvas, linePaint, view);
					}
					else if (cross13 + cross24 == 2) { //left and right edges
						// The level runs across both vertical edges; upSide 2 means the
						// row+gridStep side is higher and that half is filled, otherwise the row
						// half.
						vertex1.setLatitude(edge13Lat/1e6);
						vertex1.setLongitude(edge13Lon/1e6);
						vertex2.setLatitude(edge24Lat/1e6);
						vertex2.setLongitude(edge24Lon/1e6);
						if (upSide == 2) { //both up
							vertex3.setLatitude(cellLat2/1e6);
							vertex3.setLongitude(cellLon2/1e6);
							vertex4.setLatitude(cellLat2/1e6);
							vertex4.setLongitude(cellLon1/1e6);
							drawQuad(vertex1, vertex2, vertex3, vertex4, contourLevel, canvas, fillPaint, view);
						}
						else {
							vertex3.setLatitude(cellLat1/1e6);
							vertex3.setLongitude(cellLon2/1e6);
							vertex4.setLatitude(cellLat1/1e6);
							vertex4.setLongitude(cellLon1/1e6);
							drawQuad(vertex1, vertex2, vertex3, vertex4, contourLevel, canvas, fillPaint, view);
						}
						if (drawOutlines) drawSegment(vertex1, vertex2, contourLevel, canvas, linePaint, view);
					}
					else if (cross13 + cross12 == 2) { //left and top edges
						// Crossings isolate corner 1; upCount 1 means value1 > value2, so corner 1
						// is the high one and gets a triangle, otherwise the other three corners
						// form a pentagon.
						vertex1.setLatitude(edge13Lat/1e6);
						vertex1.setLongitude(edge13Lon/1e6);
						vertex2.setLatitude(edge12Lat/1e6);
						vertex2.setLongitude(edge12Lon/1e6);
						if (upCount == 1) {
							vertex3.setLatitude(cellLat1/1e6);
							vertex3.setLongitude(cellLon1/1e6);
							drawTriangle(vertex1, vertex2, vertex3, contourLevel, canvas, fillPaint, view);
						}
						else {
							vertex3.setLatitude(cellLat1/1e6);
							vertex3.setLongitude(cellLon2/1e6);
							vertex4.setLatitude(cellLat2/1e6);
							vertex4.setLongitude(cellLon2/1e6);
							vertex5.setLatitude(cellLat2/1e6);
							vertex5.setLongitude(cellLon1/1e6);
							drawPentagon(vertex1, vertex2, vertex3, vertex4, vertex5, contourLevel, canvas, fillPaint, view);
						}
						if (drawOutlines) drawSegment(vertex1, vertex2, contourLevel, canvas, linePaint, view);
					}
					else if (cross24 + cross12 == 2) { //right and top edges
						// Crossings isolate corner 2; upCount 1 means corner 2 is lower than
						// corner 1, so the remaining three corners form a pentagon, otherwise
						// corner 2 alone is filled.
						vertex1.setLatitude(edge12Lat/1e6);
						vertex1.setLongitude(edge12Lon/1e6);
						vertex2.setLatitude(edge24Lat/1e6);
						vertex2.setLongitude(edge24Lon/1e6);
						if (upCount == 1) {
							vertex3.setLatitude(cellLat2/1e6);
							vertex3.setLongitude(cellLon2/1e6);
							vertex4.setLatitude(cellLat2/1e6);
							vertex4.setLongitude(cellLon1/1e6);
							vertex5.setLatitude(cellLat1/1e6);
							vertex5.setLongitude(cellLon1/1e6);
							drawPentagon(vertex1, vertex2, vertex3, vertex4, vertex5, contourLevel, canvas, fillPaint, view);
						}
						else {
							vertex3.setLatitude(cellLat1/1e6);
							vertex3.setLongitude(cellLon2/1e6);
							drawTriangle(vertex1, vertex2, vertex3, contourLevel, canvas, fillPaint, view);
						}
						if (drawOutlines) drawSegment(vertex1, vertex2, contourLevel, canvas, linePaint, view);
					}
				}
			}
		}
	}

	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {
		if (shadow) return;

		if (!prefs.getBoolean("display_grib", true)) return; 

		if (!prefs.getBoolean("display_cape", true)) return;
		  
		// Reading the preference on every pass lets outline and label colors follow a switch
		// without rebuilding the overlay.
		if (prefs.getBoolean("satellite_view", false)) {
			linePaint.setARGB(alpha, 255,255,255);
			textPaint.setColor(Color.rgb(255,255,255));	
		}
		else {
			linePaint.setARGB(alpha, 0,0,0);
			textPaint.setColor(Color.rgb(0,0,0));
		}

		// Must come before any drawing helper runs, since they all project through this field.
		projection = mapView.getProjection();

		if (contourCount > 2) {

			//levels of contour lines
			int contourLevels[] = {25, 50, 100, 200, 400, 700, 1500, 2000, 2500, 3500};
			//loop for drawing contour lines
			for (int i = 0; i <= contourLevels.length-1; i++) {
				int contourIncrement;

				// The increment is the gap to the next level (25 to 50 gives 25), and 0 for the
				// last level, which drawCellLevel uses for its early skip test.
				if (i < contourLevels.length-1){
					contourIncrement = contourLevels[i+1] - contourLevels[i];
				} else {
					contourIncrement = 0;
				}

				drawCellLevel(gridWidth, gridHeight, contourLevels[i], contourIncrement, gridCoords, gridValues, c, mapView);
			}

			//draw labels identifying highs/lows
			if (showLabels){ 

				// Text grows at zoom levels above 13 and scales with screen density.
				if (mapView.getZoomLevel() <= 13){
					textPaint.setTextSize(15.5f * density);
				} else {
					textPaint.setTextSize(20.5f * density);
				}

				// Places the min and max labels at their stored grid positions, reusing vertex1
				// and pixel1 after all cells are drawn.
				vertex1.setLatitude(minValueLatE6 / 1e6);
				vertex1.setLongitude(minValueLonE6  / 1e6);
				pixel1 = projection.toPixels(vertex1, null);
				drawValueLabel(c, pixel1, minValue);

				vertex1.setLatitude(maxValueLatE6 / 1e6);
				vertex1.setLongitude(maxValueLonE6  / 1e6);
				pixel1 = projection.toPixels(vertex1, null);
				drawValueLabel(c, pixel1, maxValue);

			}
		}
		
	}

}
