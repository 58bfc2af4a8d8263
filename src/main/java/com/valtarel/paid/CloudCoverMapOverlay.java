/*
 * Draws a cloud-cover grid on an osmdroid map as translucent grey gradient rectangles, one per
 * sub-sampled block of grid points. The constructor keeps the grid arrays and derives the grid
 * spacing. draw checks two preferences, refreshes the projection and calls drawCloudCells, which
 * finds the visible geographic window, corrects it near the 180 degree meridian, picks a sampling
 * step and hands each visible cell with its four corner values to topRight for painting.
 * onTouchEvent only switches sampleStep between the drag and idle sizes, and the Paint, RectF and
 * corner GeoPoints are reused for every cell.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;

import org.apache.log4j.Logger;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class CloudCoverMapOverlay extends Overlay
{

	private static final String TAG = CloudCoverMapOverlay.class.getSimpleName();
	private Logger logger = Logger.getLogger(CloudCoverMapOverlay.class);

	/**
	 * Both sizes are 600, so the step computed in drawCloudCells comes out the same while dragging
	 * as when idle.
	 */
	private int dragSampleSize = 600;
	private int idleSampleSize = 600;
	private SharedPreferences prefs;
	private Projection projection;
	private Point startPoint,endPoint;
	private GeoPoint cornerGeoA,cornerGeoB;
	private Paint fillPaint;
	private Path fillPath;
	private RectF cellRect;

	/**
	 * Interleaved longitude, latitude pairs, one per grid point in row-major order: point (row i,
	 * column j) has its longitude at 2*(i*gridColumns+j) and its latitude one index later;
	 * gridValues uses the same point order with one value each.
	 */
	private double[] gridCoords;
	private float[] gridValues;
	private int gridColumns, gridRows;
	/**
	 * Upper bound on the cell count fed into the sub-sampling formula; draw renders nothing unless
	 * it exceeds 2.
	 */
	private int gradientBudget;

	// Divisor used to derive the grid sub-sampling step; set from the current touch action.
	private int sampleStep; 
	private double lonStep, latStep;

	private int red, green, blue;

	public CloudCoverMapOverlay(Context ctx, int gridColumns, int gridRows, float[] gridValues, double[] gridCoords, int gradientBudget)
	{
		super(ctx);

		this.gridCoords = gridCoords;
		this.gridValues = gridValues;
		this.gradientBudget = gradientBudget;
		this.gridColumns = gridColumns;
		this.gridRows = gridRows;

		this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		fillPaint = new Paint();
		fillPaint.setStrokeWidth(1);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPath = new Path();
		fillPath.setFillType(Path.FillType.EVEN_ODD);
		cellRect = new RectF();
		cornerGeoA= new GeoPoint(0, 0);
		cornerGeoB= new GeoPoint(0, 0);

		try
		{
			// Grid spacing in microdegrees, taken from rows 0 and 1 of column 0 and from columns 0
			// and 1 of row 0; a grid with fewer than two rows or columns throws here and is only
			// logged.
			latStep = Math.abs(gridCoords[1 + 2*gridColumns] - gridCoords[1]) * 1e6;
			lonStep = Math.abs(gridCoords[2] - gridCoords[0]) * 1e6;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			Log.e(TAG,"ArrayIndexOutOfBoundsException: " + e.getMessage(),e);
			logger.error("CloudCoverMapOverlay, ArrayIndexOutOfBoundsException: " + e.getMessage());
			return;
		} 
		catch (NullPointerException e)
		{
			Log.e(TAG,"NullPointerException: " + e.getMessage(),e);
			logger.error("CloudCoverMapOverlay, NullPointerException: " + e.getMessage());
			return;
		}
		catch(Exception e)
		{
			Log.e(TAG,"Exception: " + e.getMessage(),e);
			logger.error("CloudCoverMapOverlay, Exception: " + e.getMessage());
			return;
		}
		sampleStep = idleSampleSize;
	}

	/**
	 * Maps a value to a grey: 0 gives white (255), 40 gives 155, and anything from 102 upward is
	 * clamped to black; each call overwrites the red, green and blue fields.
	 */
	private int colorForValue(double v)
	{
		red=(int)Math.max(0,255-v*2.5); 
		green=red;
		blue=red;
		return Color.rgb(red, green, blue);
	}

	private GeoPoint topLeftGeo, bottomRightGeo, mapCenter;

	private void drawCloudCells(Canvas cx, MapView map)
	{
		// Screen corners as geo points; projection must already have been set by draw.
		topLeftGeo = (GeoPoint) projection.fromPixels(0, 0);
		bottomRightGeo = (GeoPoint) projection.fromPixels(map.getWidth() - 1, map.getHeight() - 1);

		// If currently rendered screen-area is straddling
		// dateline:
		mapCenter = (GeoPoint) map.getMapCenter();
		// Near the dateline the left edge is rebuilt by mirroring the right edge across the centre
		// and adding 360. Example: centre -179, right edge -175 gives left 2*(-179)+360+175 = 177,
		// and the step below then moves the right edge to 185, so the span is 177..185.
		if (mapCenter.getLongitudeE6() < 0 &&
				Math.abs(topLeftGeo.getLongitudeE6() + 180000000) < 1000000)
		{
			topLeftGeo.setLongitude(2 * mapCenter.getLongitude() + 360 - bottomRightGeo.getLongitude());
		}

		// Mirror case for an eastern centre: the right edge becomes 2*centre - 360 - left, a value
		// below -180.
		if (mapCenter.getLongitudeE6() > 0 &&
				Math.abs(bottomRightGeo.getLongitudeE6() - 180000000) < 1000000)
		{
			bottomRightGeo.setLongitude(2 * mapCenter.getLongitude() -360 - topLeftGeo.getLongitude());
		}

		int top=topLeftGeo.getLatitudeE6();
		int left=topLeftGeo.getLongitudeE6();
		int bot=bottomRightGeo.getLatitudeE6();
		int rht=bottomRightGeo.getLongitudeE6();


		// A span that wraps past 180 (left positive, right negative) gets 360 added to its right
		// edge so that left is below right for the bounds test.
		if (left > 0 && rht < 0) rht+=360000000;

		// Rows in view times columns in view. Example for the step below: budget 2000, 5000
		// visible cells and sampleStep 600 give 2000/600 = 3 in integer division, sqrt 1.73 plus
		// 1, so step 2; under 600 cells gives step 1, every grid point.
		int renderCellCount = (int)(Math.abs(top-bot) / latStep) * (int)(Math.abs(left-rht) / lonStep);

		// sub-sample the grid to limit the number of gradients drawn, depending on the visible area
		int step = (int)(Math.sqrt(Math.min(gradientBudget,renderCellCount) / sampleStep) + 1);

		try
		{
			// Loops stop step short of the last row and column so that i+step and j+step stay
			// inside the grid; each cell spans step grid intervals.
			for (int i=0; i < gridRows - step; i += step)
			{
				for (int j=0; j < gridColumns - step; j += step)
				{
					// Cell edges in microdegrees, longitudes read from row 0 and latitudes from
					// column 0, which treats the grid as regular.
					int startLon=(int)(1e6 *gridCoords[2 * j]);
					int endLon=(int)(1e6* gridCoords[2 * (j + step)]);

					int startLat=(int)(1e6 *gridCoords[2 * i * gridColumns + 1]);
					int endLat=(int)(1e6* gridCoords[2 * (i + step) * gridColumns + 1]);

					// Cells wholly outside the view, widened by one degree (1000000 microdegrees)
					// on each side, are skipped.
					if (endLat < bot-1000000 || startLat > top+1000000 ||
							endLon < left-1000000 || startLon > rht+1000000)
						continue; // this cell is outside the boundary, skip rendering of this cell

					// Flip Longitude coordinates in
					// [180,360] range if the cell lies
					// in that range ==> It
					// will be the same as the [-180,0]
					// range

					if (startLon < 180000000 || endLon < 180000000)
					{
						// do nothing, these cells are contiguous
						// with the base tile matrix
					}
					else
					{
						// Only cells with both edges at or past 180 degrees are shifted by -360; a
						// cell with either edge below 180 keeps its longitudes.
						startLon += -360000000;
						endLon += -360000000;
					}

					// Now that flipping (if any) is done:
					topRight(startLon/1e6,startLat/1e6, endLon/1e6, endLat/1e6, cx,
							gridValues[j + i * gridColumns],
							gridValues[(j + step) + i * gridColumns], 
							gridValues[j + (i + step) * gridColumns], 
							gridValues[(j + step) + (i + step) * gridColumns]);
				}

			}

		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			Log.e(TAG,"ArrayIndexOutOfBoundsException: " + e.getMessage(),e);
			logger.error("CloudCoverMapOverlay, ArrayIndexOutOfBoundsException: " + e.getMessage());
		} 


	}

	/**
	 * v0 and v2 are the left corners and v1 and v3 the right ones, so gradientA and gradientB are
	 * the column means; the gradient runs along the cell diagonal between them, and alpha is 1.2
	 * times their mean, so a mean of 50 gives alpha 60.
	 */
	private void topRight(double minLon, double minLat, double maxLon, double maxLat,
			Canvas cx, float v0, float v1, float v2, float v3)
	{
		double gradientA = ((double) v0 + v2) / 2;
		double gradientB = ((double) v1 + v3) / 2;

		cornerGeoA.setLatitude(minLat);
		cornerGeoA.setLongitude(minLon);
		cornerGeoB.setLatitude(maxLat);
		cornerGeoB.setLongitude(maxLon);

		// toPixels with a null target returns a new Point, so each cell gets fresh pixel corners.
		startPoint=projection.toPixels(cornerGeoA, null);
		endPoint=projection.toPixels(cornerGeoB, null);

		fillPaint.setShader(new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y, colorForValue(gradientA), colorForValue(gradientB), Shader.TileMode.CLAMP));
		fillPaint.setAlpha((int)((gradientA + gradientB) / 2 * 1.2));
		// The lower latitude maps to the bottom edge, so the rectangle's top comes from endPoint.y
		// and its bottom from startPoint.y.
		cellRect.set(startPoint.x, endPoint.y, endPoint.x, startPoint.y);
		cx.drawRect(cellRect, fillPaint);

	}


	@Override
	public void draw(Canvas canvas, MapView map, boolean shadow)
	{
		// Skip drawing if "shadow" layer is requested
		if (shadow) return;

		// Both preferences default to true, so the layer draws unless either is switched off.
		if (prefs.getBoolean("display_grib", true) == false) return;

		if (prefs.getBoolean("display_cloud_cover",true) == false) return;

		// Refreshed on every frame because drawCloudCells and topRight both project with it.
		projection = map.getProjection();
		if (gradientBudget > 2) drawCloudCells(canvas, map);


	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView)
	{
		// Only the step divisor changes; returning false leaves the event to other overlays and
		// the map.
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			sampleStep = dragSampleSize;
		}
		else
		{
			sampleStep = idleSampleSize;
		}
		return false;
	}

}
