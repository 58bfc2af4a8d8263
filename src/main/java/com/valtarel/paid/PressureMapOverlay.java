/*
 * Builds isobar segments from a gridded pressure field once, in the constructor, and draws them as
 * an osmdroid map overlay. The constructor finds the lowest and highest samples, picks levels
 * aligned on 1013, and calls traceContour for each level. traceContour runs a marching-squares
 * pass that appends two-point PressureMapPolyline segments to isoLines, each tagged with its
 * unshifted level. draw checks the preferences and refreshes the map metrics that the static
 * getters expose. It then strokes the shared path once per run of equal level, styled by
 * applyPressureStyle, and labels the minimum and maximum.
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
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import unnamed.PressureMapPolyline;

/**
 * Isobars are only computed at construction and only redrawn afterwards, so new data needs a new
 * overlay.
 */
public class PressureMapOverlay extends Overlay {
	/**
	 * Stroke paint for the isolines; applyPressureStyle resets its width and color before every
	 * drawPath.
	 */
	protected Paint 	mFillPaint;
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String TAG = PressureMapOverlay.class.getSimpleName();

	// ===========================================================
	// Fields
	// ===========================================================
	protected Paint 	mTextPaint;
	/**
	 * Screen density factor that scales the min/max label text size in draw.
	 */
	private float density;
	/**
	 * Single path exposed through getPath; draw rewinds it at the start and again after stroking
	 * each level's run.
	 */
	private final Path path;	
	/**
	 * Segments in the order traceContour added them, so levels ascend and the segments of one
	 * level sit next to each other.
	 */
	private ArrayList<PressureMapPolyline> isoLines;
	/**
	 * Raw lowest and highest values; they are divided by 100 for the labels and for styling.
	 */
	private double minPressure;
	private double maxPressure;
	/**
	 * Reused by traceContour for every cell: their coordinates are overwritten and handed to
	 * setPoints again.
	 */
	private GeoPoint pointA, pointB, pointC, pointD;
	private PressureMapPolyline currentLine;
	private SharedPreferences prefs;
	private Point displaySize;
	private int screenWidth;
	private WindowManager windowManager;
	private Display display;
	/**
	 * Recomputed on every draw and read through the static getters; they stay 0 until draw has run
	 * once.
	 */
	private int mapOffsetY, mapHalfSize;
	/**
	 * Output point for projections: draw writes each label position into scratchPixel. Both points
	 * are also exposed by getters.
	 */
	private final Point scratchPixel = new Point();
	private final Point scratchPixel2 = new Point();
	/**
	 * Coordinates, in millionths of a degree, of the lowest and highest samples; they stay 0 if
	 * the coordinate lookup fails.
	 */
	private int minLatE6, minLonE6, maxLatE6, maxLonE6;
	private int sampleCount;
	/**
	 * Divisor in traceContour's sampling step: fewer than 3600 samples give step 1, so every grid
	 * cell is visited.
	 */
	private int gridStep = 3600;
	
	/**
	 * Divides raw values into the same units as the levels built around 1013.
	 */
	private double pressureScale = 100.0;
	
	private boolean debugLogging = false;
	/**
	 * Read only here; applyPressureStyle reads the preference again on each call, so a changed
	 * setting applies at the next draw.
	 */
	private boolean satelliteView;

	// ===========================================================
	// Constructors
	// ===========================================================

	public PressureMapOverlay(Context context, int sizeX, int sizeY, float[] zData, double[] zCoords, int zSize) {
		super(context);
		// Kept for traceContour, which derives its grid step from it.
		this.sampleCount = zSize;

		this.density = context.getResources().getDisplayMetrics().density;
		
		this.currentLine = new PressureMapPolyline(this);
		this.isoLines = new ArrayList<PressureMapPolyline>();
		
		mFillPaint = new Paint();
		mFillPaint.setAntiAlias(true);
		mFillPaint.setStyle(Paint.Style.STROKE);
		mFillPaint.setStrokeWidth(1);
		mFillPaint.setStrokeJoin(Paint.Join.ROUND);
		mFillPaint.setStrokeCap(Paint.Cap.ROUND);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setStrokeWidth(4);
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		this.path = new Path();
		this.pointA = new GeoPoint(0,0);
		this.pointB = new GeoPoint(0,0);
		this.pointC = new GeoPoint(0,0);
		this.pointD = new GeoPoint(0,0);

		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.satelliteView = this.prefs.getBoolean("satellite_view",false);

		// find the min and max pressure in the data array and where they are
		minPressure = zData[0];
		maxPressure = zData[0];
		int iMinPressure = 0;
		int iMaxPressure = 0;
		// Strict comparisons keep the first index that reaches each extreme when values tie.
		for (int i = 0; i < zData.length; i++) {
			if (zData[i] < minPressure) {
				minPressure = zData[i];
				iMinPressure = i;
			}
			// values of 200000 and above are not taken as the max
			if (zData[i] > maxPressure && zData[i] < 200000) {
				maxPressure = zData[i];
				iMaxPressure = i;
			}
		}

		// zCoords is interleaved per sample: longitude at even index 2i, latitude at 2i+1.
		try {
			minLatE6 = (int)(zCoords[2*iMinPressure + 1]*1E6);
			minLonE6 = (int)(zCoords[2*iMinPressure + 0]*1E6);
			maxLatE6 = (int)(zCoords[2*iMaxPressure + 1]*1E6);
			maxLonE6 = (int)(zCoords[2*iMaxPressure + 0]*1E6);
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG, ""+e.getMessage());
		}


		// With two or fewer samples no contour is traced, and draw only shows the min/max labels.
		if (zSize > 2) {
			// Levels are 4 apart unless the whole range spans less than one step. Example: 1010.0
			// to 1012.5 gives floor(2.5/4) = 0, so the step becomes 1.
			int stepP = 4; 
			if (Math.floor(( (maxPressure/100.0) - (minPressure/100.0) )/stepP) == 0) {
				// pressure range smaller than one step, we force step to 1
				stepP = 1; 
			}
			// find how many levels to display
			// levels are aligned on 1013
			int lowPressureLevels = (int) Math.max(0, Math.floor((1013-(minPressure/100.0))/stepP) + 1);
			// Example: min 1000 and max 1025 keep step 4; low = floor(13/4)+1 = 4 and high = 4 +
			// (floor(12/4)+1) = 8. At least one level above 1013 is always counted.
			int highPressureLevels = lowPressureLevels + (int) Math.max(1, Math.floor(((maxPressure/100.0)-1013)/stepP) + 1);

			// calculate start data
			double p = 1013 - lowPressureLevels * stepP;
			// Continuing the example, p starts at 1013 - 16 = 997 and the inclusive loop traces
			// 997, 1001, ..., 1029: nine levels, 1013 among them.
			for (int i = 0; i <= highPressureLevels; i++, p+=stepP) {
				traceContour(sizeX, sizeY, p, zCoords, zData);
			}
		}

	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public static Point getScratchPixel(PressureMapOverlay overlay) {
		return overlay.scratchPixel;
	}

	public static Path getPath(PressureMapOverlay overlay) {
		return overlay.path;
	}

	public static Point getScratchPixel2(PressureMapOverlay overlay) {
		return overlay.scratchPixel2;
	}

	/**
	 * Half the world map width in pixels at the current zoom, as set by draw.
	 */
	public static int getMapHalfSize(PressureMapOverlay overlay) {
		return overlay.mapHalfSize;
	}

	public static int getMapOffsetY(PressureMapOverlay overlay) {
		return overlay.mapOffsetY;
	}

	public static int getScreenWidth(PressureMapOverlay overlay) {
		return overlay.screenWidth;
	}


	/**
	 * Strokes all traced segments grouped by level, then writes the integer min and max values at
	 * their sample positions.
	 */
	@Override
	public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {

		// do we have data to be displayed
		if (shadow||isoLines==null) {
			return;
		}

		// Is grib visible ?
		if (!this.prefs.getBoolean("display_grib",true)) 
			return;

		// Is pressure display enabled ?  
		if (!this.prefs.getBoolean("display_pressure",true)) 
			return;

		final Projection pj = mapView.getProjection(); 
		// Clears what the previous frame left before segments are collected again.
		path.rewind(); 

		mapHalfSize = TileSystem.MapSize(pj.getZoomLevel())/2;
		// Screen y of the Mercator bottom edge at the current zoom, computed alongside mapHalfSize
		// for the getters.
		mapOffsetY = pj.toPixelsFromMercator(  0,mapHalfSize*2, null).y;

		// The screen width is refreshed each frame, so a rotation or display change is picked up.
		windowManager = (WindowManager) SailGribApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		displaySize = new Point();
		display.getSize(displaySize);
		screenWidth = displaySize.x;
		
		try {
		if (isoLines.size() > 0) {
			// Runs of equal scale are flushed as one drawPath. When a segment of a new level
			// arrives, the path gathered so far is stroked with the previous level's style and
			// cleared.
			double mIsoVal0 = isoLines.get(0).scale;
			applyPressureStyle(mIsoVal0, mFillPaint);
			for (final PressureMapPolyline s: isoLines) {
				if (s.scale != mIsoVal0) {
					if (debugLogging) Log.v(TAG, "canvas.drawPath mIsoVal0 :" + mIsoVal0);
					applyPressureStyle(mIsoVal0, mFillPaint);
					
					canvas.drawPath(path, mFillPaint);
					path.rewind();
					mIsoVal0 = s.scale;
				}
				// Each segment is drawn after the flush check, so it joins its own level's run.
				s.drawPath(canvas, mapView, shadow, pj);
			}
			// Strokes the last run, which has no following level to trigger a flush.
			applyPressureStyle(mIsoVal0, mFillPaint);
			canvas.drawPath(path, mFillPaint);
		}
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "IndexOutOfBoundsException: " + e.getMessage());
		}
		final Point pt1 = new Point();

		// Labels grow at zooms above 13.
		if (mapView.getZoomLevel() <= 13) {
			mTextPaint.setTextSize(density * 30.5f);            
		} else {
			mTextPaint.setTextSize(density * 40.5f);            
		}
		
		GeoPoint pA = null;
		pA = new GeoPoint(minLatE6, minLonE6);
		applyPressureStyle(minPressure/100.0, mTextPaint);
		// pt1 carries latitude then longitude in E6 through the two projection steps; scratchPixel
		// receives the screen position.
		pt1.set(pA.getLatitudeE6(), pA.getLongitudeE6() );
		pj.toProjectedPixels(pt1.x, pt1.y, pt1);
		pj.toPixelsFromProjected(pt1, scratchPixel);
		
		// The cast truncates: a minimum of 99850 prints 998.
		canvas.drawText(String.valueOf((int) (minPressure/100.0)), scratchPixel.x, scratchPixel.y, mTextPaint);
		
		pA = new GeoPoint(maxLatE6, maxLonE6);
		applyPressureStyle(maxPressure/100.0, mTextPaint);
		pt1.set(pA.getLatitudeE6(), pA.getLongitudeE6() );
		pj.toProjectedPixels(pt1.x, pt1.y, pt1);
		pj.toPixelsFromProjected(pt1, scratchPixel);
		canvas.drawText(String.valueOf((int) (maxPressure/100.0)), scratchPixel.x, scratchPixel.y, mTextPaint);
	}


	/**
	 * One marching-squares pass over the sX by sY grid for a single level, adding one two-point
	 * polyline per pair of crossings. Before comparing, the level is lowered by pi times 1e-6, so
	 * 1013 becomes about 1012.99999686; the segments keep the unshifted level. Cells span step
	 * nodes: step = 1 + sqrt(sampleCount/gridStep), with integer division first. For example,
	 * 10000 samples give 10000/3600 = 2, sqrt 1.41, step 2.
	 */
	private void traceContour(int sX, int sY, double isoVal, double[] xy, float[] z){

		// the unshifted level is stored with each segment
		final double isoLevel = isoVal;

		// let make a shift in isoValues before drawing isobars
		// to ensure that any isoline will not be located on a node point
		isoVal -=Math.PI*1E-6;

		// grid sampling step, grows with the number of data points
		final int step = ((int) (1+Math.sqrt(sampleCount/gridStep)));

		double c00, c10, c01, c11;          //the z-values of the four node neigbours

		currentLine = new PressureMapPolyline(this);

		// Points where the isoline cuts the square boundaries (x = latitude E6, y = longitude E6)
		int x1=0, y1=0, x2=0, y2=0;
		int x3=0, y3=0, x4=0, y4=0;

		// Both loops stop step short of the edge so that (x+step, y+step) stays inside the grid.
		for (int y = 0; y < sY-step; y+= step){
			for (int x = 0; x < sX-step; x+= step){
				try {
					// longitudes are read on the first row, latitudes on the first column
					int Xi = (int) (xy[2 * x] * 1E6);
					int Xstepi = (int) (xy[2 * (x + step)] * 1E6);
					int Yi = (int) (xy[2 * y * sX + 1] * 1E6);
					int Ystepi = (int) (xy[2 * (y + step) * sX + 1] * 1E6);
					int SIZ10E6 = 180000000;

					// The pair is shifted by 360 degrees only when both longitudes are at or past
					// 180. For example, 181.0 and 182.0 become -179.0 and -178.0, while a pair
					// straddling 180 stays as it is.
					if (Xi >= SIZ10E6 && Xstepi >= SIZ10E6) {
						// both points are equal to or greater than 180.0E00
						Xi = Xi - 2 * SIZ10E6;
						Xstepi = Xstepi - 2 * SIZ10E6;
					}

					// c00 and c01 lie on row y at columns x and x+step; c10 and c11 lie on row
					// y+step.
					c00 = z[y * sX +x]/pressureScale;
					c01 = z[y * sX +x + step]/pressureScale;
					c10 = z[(y+step) * sX + x]/pressureScale;
					c11 = z[(y+step) * sX + x + step]/pressureScale;

					int nIsoLines=0;
					// which boundaries are cut by the isoline
					int cut1=0, cut2=0, cut3=0, cut4=0;

					//First check for very special cases:
					if ((c00 - isoVal > 0 && c10 - isoVal > 0 && c01 - isoVal > 0 && c11 - isoVal > 0)
							|| (c00 - isoVal < 0 && c10 - isoVal < 0 && c01 - isoVal < 0 && c11 - isoVal < 0)) {
						//The isoline doesn't exist here
						continue;
					}

					// Edge 1 runs along row y+step between c10 and c11. Its crossing keeps
					// latitude Ystepi and interpolates longitude from Xstepi at c11 to Xi at c10.
					if ((c10 - isoVal) * (c11 - isoVal) > 0) { //No zero crossing
						cut1 = 0;
					} else {
						//Contour cuts boundary: compute intersection point:
						x1 = Ystepi;
						y1 = (int) ((Xi - Xstepi) / (c10 - c11) * (isoVal - c11) + Xstepi);
						cut1 = 1;
					}

					// Edge 2 works the same way on row y, between c00 and c01, with latitude Yi.
					if ((c00 - isoVal) * (c01 - isoVal) > 0) { //No zero crossing
						cut2 = 0;
					} else {
						//Contour cuts boundary: compute intersection point:
						x2 = Yi;
						y2 = (int) (Xstepi + (Xi - Xstepi) / (c00 - c01) * (isoVal - c01));
						cut2 = 1;
					}

					// Edges 3 and 4 run along columns x and x+step and interpolate latitude.
					// Unlike edges 1 and 2, a corner exactly on the shifted level does not count
					// as a crossing here.
					if ((c00 - isoVal) * (c10 - isoVal) > 0 || c00 == isoVal || c10 == isoVal) { //No zero crossing
						cut3 = 0;
					} else {
						//Contour cuts boundary: compute intersection point:
						x3 = (int) ((Yi - Ystepi) / (c00 - c10) * (isoVal - c10) + Ystepi);
						y3 = Xi;
						cut3 = 1;
					}

					if ((c01 - isoVal) * (c11 - isoVal) > 0 || c01 == isoVal || c11 == isoVal) { //No zero crossing
						cut4 = 0;
					} else {
						//Contour cuts boundary: compute intersection point:
						x4 = (int) (Ystepi + (Yi - Ystepi) / (c01 - c11) * (isoVal - c11));
						y4 = Xstepi;
						cut4 = 1;
					}

					// Crossings are joined only in pairs: 4 crossings form a saddle, 2 form one
					// segment, and 1 or 3 add nothing.
					nIsoLines = cut1 + cut2 + cut3 + cut4;

					if (nIsoLines == 4) { //Check values at centre of square
						final double cent =(c00+c01+c10+c11) / 4;

						// The centre average settles the saddle. For example, if c00 >= c01 and
						// the centre is at or below the level, edge 3 joins edge 2 and edge 1
						// joins edge 4.
						if ((cent <= isoVal) == (c00 >= c01)) {
							// segments 3-2 and 1-4
							this.pointA.setLatitude(x3/1E6);
							this.pointA.setLongitude(y3/1E6);

							this.pointB.setLatitude(x2/1E6);
							this.pointB.setLongitude(y2/1E6);

							List<GeoPoint> iL = Arrays.asList(this.pointA, this.pointB);

							this.currentLine = new PressureMapPolyline(this);
							this.currentLine.setPoints(iL, isoLevel);
							this.isoLines.add(this.currentLine);

							this.pointC.setLatitude(x1/1E6);
							this.pointC.setLongitude(y1/1E6);

							this.pointD.setLatitude(x4/1E6);
							this.pointD.setLongitude(y4/1E6);

							iL = Arrays.asList(this.pointC, this.pointD);

							this.currentLine = new PressureMapPolyline(this);
							this.currentLine.setPoints(iL, isoLevel);
							this.isoLines.add(this.currentLine);
						} else {
							// segments 2-4 and 3-1
							this.pointA.setLatitude(x2/1E6);
							this.pointA.setLongitude(y2/1E6);

							this.pointB.setLatitude(x4/1E6);
							this.pointB.setLongitude(y4/1E6);

							List<GeoPoint> iL = Arrays.asList(this.pointA, this.pointB);

							this.currentLine = new PressureMapPolyline(this);
							this.currentLine.setPoints(iL, isoLevel);
							this.isoLines.add(this.currentLine);

							this.pointC.setLatitude(x3/1E6);
							this.pointC.setLongitude(y3/1E6);

							this.pointD.setLatitude(x1/1E6);
							this.pointD.setLongitude(y1/1E6);

							iL = Arrays.asList(this.pointC, this.pointD);

							this.currentLine = new PressureMapPolyline(this);
							this.currentLine.setPoints(iL, isoLevel);
							this.isoLines.add(this.currentLine);
						}
					} else if (nIsoLines == 1 || nIsoLines == 3) {
						
					} else if (nIsoLines == 2) {
						// Each crossing pair becomes one segment with its two cut points as ends.
						if (cut1 + cut2 == 2) {
							this.pointA.setLatitude(x1/1E6);
							this.pointA.setLongitude(y1/1E6);

							this.pointB.setLatitude(x2/1E6);
							this.pointB.setLongitude(y2/1E6);

							List<GeoPoint> iL = Arrays.asList(this.pointA, this.pointB);

							this.currentLine = new PressureMapPolyline(this);
							this.currentLine.setPoints(iL, isoLevel);
							this.isoLines.add(this.currentLine);

						} else if (cut1 + cut4 == 2) {
							this.pointA.setLatitude(x1/1E6);
							this.pointA.setLongitude(y1/1E6);

							this.pointB.setLatitude(x4/1E6);
							this.pointB.setLongitude(y4/1E6);

							List<GeoPoint> iL = Arrays.asList(this.pointA, this.pointB);

							this.currentLine = new PressureMapPolyline(this);
							this.currentLine.setPoints(iL, isoLevel);
							this.isoLines.add(this.currentLine);

						} else if (cut1 + cut3 == 2) {
							this.pointA.setLatitude(x3/1E6);
							this.pointA.setLongitude(y3/1E6);

							this.pointB.setLatitude(x1/1E6);
							this.pointB.setLongitude(y1/1E6);

							List<GeoPoint> iL = Arrays.asList(this.pointA, this.pointB);

							this.currentLine = new PressureMapPolyline(this);
							this.currentLine.setPoints(iL, isoLevel);
							this.isoLines.add(this.currentLine);

						} else if (cut3 + cut4 == 2) {
							this.pointA.setLatitude(x3/1E6);
							this.pointA.setLongitude(y3/1E6);

							this.pointB.setLatitude(x4/1E6);
							this.pointB.setLongitude(y4/1E6);

							List<GeoPoint> iL = Arrays.asList(this.pointA, this.pointB);

							this.currentLine = new PressureMapPolyline(this);
							this.currentLine.setPoints(iL, isoLevel);
							this.isoLines.add(this.currentLine);

						} else if (cut3 + cut2 == 2) {
							this.pointA.setLatitude(x3/1E6);
							this.pointA.setLongitude(y3/1E6);

							this.pointB.setLatitude(x2/1E6);
							this.pointB.setLongitude(y2/1E6);

							List<GeoPoint> iL = Arrays.asList(this.pointA, this.pointB);

							this.currentLine = new PressureMapPolyline(this);
							this.currentLine.setPoints(iL, isoLevel);
							this.isoLines.add(this.currentLine);

						} else if (cut4 + cut2 == 2) {
							// This pair uses new GeoPoint objects instead of the shared fields;
							// the setters below replace the constructor arguments.
							GeoPoint pointE = new GeoPoint(x2, y2);
							GeoPoint pointF = new GeoPoint(x4, y4);
							pointE.setLatitude(x2/1E6);
							pointE.setLongitude(y2/1E6);

							pointF.setLatitude(x4/1E6);
							pointF.setLongitude(y4/1E6);

							List<GeoPoint> iL = Arrays.asList(pointE, pointF);

							this.currentLine = new PressureMapPolyline(this);
							this.currentLine.setPoints(iL, isoLevel);
							this.isoLines.add(this.currentLine);
						}
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					// A missing coordinate or value ends the current row, and tracing resumes with
					// the next row.
					Log.e(TAG, ""+e.getMessage());
					// stop tracing this row
					break;
				}
			}
		}
	}

	
	/**
	 * Sets width and color by comparing the level with 1013. Below it: width 2, blue (cyan on
	 * satellite). Exactly 1013: width 4, black (white on satellite). Above: width 2, red. Levels
	 * built from 1013 in whole steps hit it exactly, so that line is drawn thicker. A NaN leaves
	 * the paint unchanged.
	 */
	private void applyPressureStyle(double iso, Paint p) {

		if (prefs.getBoolean("satellite_view", false)) {
			if (iso < 1013) {
				p.setStrokeWidth(2);
				p.setColor(Color.rgb(0x33, 0xff, 0xff));   //bluish
			} else if (iso == 1013) {
				p.setStrokeWidth(4);
				p.setColor(Color.rgb(0xff,0xff,0xff)); //white
			} else if (iso > 1013) {
				p.setStrokeWidth(2);
				p.setColor(Color.rgb(0xff,0x0,0x0));   //red
			} 
		} else {
			if (iso < 1013) {
				p.setStrokeWidth(2);
				p.setColor(Color.rgb(0x0,0x0,0xff));     //bluish
			} else if (iso == 1013) {
				p.setStrokeWidth(4);
				p.setColor(Color.rgb(0x0,0x0,0x0)); //black
			} else if (iso > 1013) {
				p.setStrokeWidth(2);
				p.setColor(Color.rgb(0xff,0x0,0x0));     //red
			} 
		}
	}

}
