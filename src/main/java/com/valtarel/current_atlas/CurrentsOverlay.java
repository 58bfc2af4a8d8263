package com.valtarel.current_atlas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.MainActivity;
import com.valtarel.tide.DB_Tides;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import unnamed.UpdateOverlayAsync;

public class CurrentsOverlay extends Overlay
{
	/**
	 * Shared by every instance; the most recently constructed overlay decides which MapView
	 * getMapView() returns.
	 */
	private static final String	TAG				= CurrentsOverlay.class.getSimpleName();

	private Activity				activity;

	private boolean				doDraw;
	private ArrayList<CurrentPoint> currentPoints	= new ArrayList<CurrentPoint>();
	private ArrayList<CurrentPoint> visiblePoints;
	private Projection			projection;
	private GeoPoint			topLeft;
	private GeoPoint			bottomRight;
	private static MapView				mapView;
	private boolean				monochrome;
	private int					minZoom			= 4;

	private DB_Current_atlas	currentAtlasDb;
	private DB_Tides			tidesDb;

	// The number of the current point to process in the wpList
	private int					i;

	private double				speed, angle;

	// Used for draw function
	private Point				screenPoint;
	private final Point			tmpPoint		= new Point();
	private GeoPoint				scratchGeoPoint;

	private Paint				windArrowPaint;
	private Path				windArrowPath;
	private Paint				textPaint;
	private int					currentIndex;
	private double				vector_length;
	private long				cachedTime;
	private long				lastDrawTime;
	private Context				context;
	private ArrayList<Integer>	harborIds;
	private int					harborRef;
	private String				tideRef;
	private long				tideTime;
	private int					coefficientIndex;
	private int					wpcnt;
	private double				base_speed;
	private double				curSpeed, curAngle;
	private boolean				debug			= false;
	private boolean				verbose			= false;
	private SharedPreferences	prefs;
	private long				lastTimestamp	= 0;
	private boolean				satelliteView;
	private GeoPoint			pMapCenter;
	private boolean				gribMode;
	private boolean				showCurrents;
	private boolean showSpeedAtHighZoom;

	public CurrentsOverlay(Context _context, Activity _activity, MapView _mapView)
	{
		super(_context);
		this.context = _context;
		this.activity = _activity;
		mapView = _mapView;
		doDraw = false;
		if (debug)
		{
			Log.d(TAG, "doDraw initialized to false");
		}
		currentAtlasDb = new DB_Current_atlas(context, activity, mapView);
		tidesDb = new DB_Tides(activity);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		monochrome = prefs.getBoolean("monochrome_windbarbs", false);
		satelliteView = prefs.getBoolean("satellite_view", false);
		gribMode = false;
		showCurrents = true;
		showSpeedAtHighZoom=prefs.getBoolean("show_current_speed_at_high_zoom", false);

		scratchGeoPoint = new GeoPoint(0, 0);
		windArrowPath = new Path();
		// The arrow is built from two subpaths, a shaft quad and a head triangle, filled in one
		// drawPath call.
		windArrowPath.setFillType(Path.FillType.EVEN_ODD);
		// Setup draw tools
		windArrowPaint = new Paint();
		windArrowPaint.setAntiAlias(true);
		windArrowPaint.setStyle(Paint.Style.FILL);
		windArrowPaint.setStrokeWidth(1);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(4);
		textPaint.setTextAlign(Paint.Align.CENTER);

		// if monochrome windbarbs is selected, draw all text in white on satellite view, black otherwise
		if (monochrome)
		{
			if (satelliteView)
			{
				textPaint.setColor(Color.rgb(255, 255, 255));
			} else
			{
				textPaint.setColor(Color.rgb(0, 0, 0));
			}
		}

		// 20 density-independent pixels, e.g. 40 px at density 2.0.
		textPaint.setTextSize((int) (20 * context.getResources().getDisplayMetrics().density));

	}

	public void updateOverlay(DateTime curTime, MainActivity activity)
	{

		// Work is handed to UpdateOverlayAsync so the atlas and tide lookups run off the draw
		// path; nothing is started while no harbor is defined.
		if (tidesDb.getHarborCount() > 0 // we have harbors defined
				&& (curTime.getMillis() != lastTimestamp || currentPoints.size() == 0)) // the time has changed or no points are loaded
		{
			if (debug)
			{
				Log.d(TAG, "UpdateOverlayAsync called for: " + curTime.getMillis());
			}
			UpdateOverlayAsync currentCalc = new UpdateOverlayAsync(this, curTime);
			currentCalc.execute();
		}

	}

	public void clearCurrentsOverlay()
	{
		currentPoints.clear();
		if (debug)
			Log.d(TAG, "clearCurrentsOverlay - currentPoints cleared;");

		mapView.invalidate();
	}

	private void drawPoint(CurrentPoint currentPoint, Canvas canvas, MapView osmv, boolean shadow, Context context)
	{
		double u_curr;
		double v_curr;

		// The stored Point is overwritten with projected pixels, so the flag keeps a point from
		// being projected twice.
		if (!currentPoint.getPrecomputed())
		{

			Point p1 = currentPoint.getPoint();
			projection.toProjectedPixels(p1.x, p1.y, p1);
			currentPoint.setPoint(p1);
			currentPoint.setPrecomputed(true);
		}

		screenPoint = projection.toPixelsFromProjected(currentPoint.getPoint(), tmpPoint);

		// Calculate angle and speed of current
		u_curr = currentPoint.getUCurr();
		v_curr = currentPoint.getVCurr();

		curSpeed = Math.sqrt(u_curr * u_curr + v_curr * v_curr);

		curAngle = 0;

		// Bearing clockwise from north, with u east and v north. E.g. u=1, v=-1 gives -45+180 =
		// 135. For u=0, v=0 the quotient is NaN and (int) NaN is 0.
		if (u_curr >= 0 && v_curr >= 0)
		{
			curAngle = (int) (Math.atan(u_curr / v_curr) * 180. / Math.PI);
		} else if (u_curr >= 0 && v_curr < 0)
		{
			curAngle = (int) (Math.atan(u_curr / v_curr) * 180. / Math.PI + 180.);
		} else if (u_curr <= 0 && v_curr < 0)
		{
			curAngle = (int) (Math.atan(u_curr / v_curr) * 180. / Math.PI + 180.);
		} else if (u_curr <= 0 && v_curr >= 0)
		{
			curAngle = (int) (Math.atan(u_curr / v_curr) * 180. / Math.PI + 360.);
		}

		// Set speed color

		setColorForSpeed(curSpeed, windArrowPaint); 

		// Arrow size grows with the zoom level, capped at 160
		arrowScale = Math.min(20*8, 7*(osmv.getZoomLevel()));

		Log.d(TAG,"delta= "+arrowScale);

		//////////////////////////// Arrow shaft ////////////////////////////
		// Arrow shaft length depends on the current speed, capped at a third of the arrow scale
		arrowLength = Math.min(curSpeed, 1) * arrowScale / 3.0;
		shaftDx = (float) (arrowLength * Math.sin(Math.toRadians(curAngle)));
		shaftDy = (float) (arrowLength * Math.cos(Math.toRadians(curAngle)));

		//////////////////////////// Arrow head cap ////////////////////////////
		headLength = (double)arrowScale / (double)10;
		headWidth = headLength / (double)3;

		// First side of the arrow head cap's end
		headDx = (headWidth * Math.sin(Math.toRadians(curAngle + 90.)));
		headDy = (headWidth * Math.cos(Math.toRadians(curAngle + 90.)));
		vertex1x = (float) (screenPoint.x + headDx);
		// Screen y grows downward, so the north component is subtracted.
		vertex1y = (float) (screenPoint.y - headDy);

		// Second side of the arrow head cap's end
		headSideDx = (headWidth * Math.sin(Math.toRadians(curAngle - 90.)));
		headSideDy = (headWidth * Math.cos(Math.toRadians(curAngle - 90.)));
		vertex2x = (float) (screenPoint.x + headSideDx);
		vertex2y = (float) (screenPoint.y - headSideDy);

		// Drawing the head cap
		windArrowPath.rewind();
		windArrowPath.moveTo(vertex1x, vertex1y); // Vertex 1
		windArrowPath.lineTo(vertex2x, vertex2y); // Vertex 2
		windArrowPath.lineTo((float) (vertex2x + shaftDx), (float) (vertex2y - shaftDy)); // Vertex 3
		windArrowPath.lineTo((float) (vertex1x + shaftDx), (float) (vertex1y - shaftDy)); // Vertex 4
		windArrowPath.close(); // Vertex 1

		//////////////////////////// Arrow head pike ////////////////////////////

		// First side of the arrow head pike's end
		headDx = (headLength * Math.sin(Math.toRadians(curAngle + 90.)));
		headDy = (headLength * Math.cos(Math.toRadians(curAngle + 90.)));
		vertex1x = (float) (screenPoint.x + headDx + shaftDx);
		vertex1y = (float) (screenPoint.y - headDy - shaftDy);

		// Second side of the arrow head pike's end
		headSideDx = (headLength * Math.sin(Math.toRadians(curAngle - 90.)));
		headSideDy = (headLength * Math.cos(Math.toRadians(curAngle - 90.)));
		vertex2x = (float) (screenPoint.x + headSideDx + shaftDx);
		vertex2y = (float) (screenPoint.y - headSideDy - shaftDy);

		// The pike of the arrow head
		tipDx = (headLength * Math.sin(Math.toRadians(curAngle)));
		tipDy = (headLength * Math.cos(Math.toRadians(curAngle)));
		vertex3x = (float) (screenPoint.x + tipDx + shaftDx);
		vertex3y = (float) (screenPoint.y - tipDy - shaftDy);

		windArrowPath.moveTo(vertex1x, vertex1y); // Vertex 5
		windArrowPath.lineTo(vertex2x, vertex2y); // Vertex 6
		windArrowPath.lineTo(vertex3x, vertex3y); // Vertex 7
		windArrowPath.close(); // Vertex 5

		canvas.drawPath(windArrowPath, windArrowPaint);

		// Speed label in knots
		if (osmv.getZoomLevel() > 12 && showSpeedAtHighZoom)
		{
			if (curAngle >90 && curAngle <270)
				canvas.drawText(String.format("%,.1f", curSpeed * 1.94384449), screenPoint.x-22, screenPoint.y,this.textPaint);
			else
				canvas.drawText(String.format("%,.1f", curSpeed * 1.94384449), screenPoint.x-22, screenPoint.y+22,this.textPaint);

		}
	}

	private void setColorForSpeed(double speed, Paint paint)
	{
		// Indication du courant selon la vitesse (entre 0 et 1020)
		int speedConv;
		int rouge, vert, bleu;
		// Maps 0 to 5 knots onto 0 to 1020, blue → cyan → green → yellow → red. E.g. 1 m/s = 1.944
		// kn → 396 → rgb(0,255,114). Anything from 5 knots up stays at 1020, pure red.
		speedConv = (int) Math.min(1020, Math.floor(speed * 3600.0 / 1852.0 * 1020 / 5));
		rouge = 0;
		bleu = 0;
		vert = 0;
		// Conversion en RGB
		if (speedConv >= 0 && speedConv < 255)
		{
			bleu = 255;
			vert = speedConv;
		}
		if (speedConv >= 255 && speedConv < 510)
		{
			vert = 255;
			bleu = 255 - (speedConv - 255);

		}
		if (speedConv >= 510 && speedConv < 765)
		{
			vert = 255;
			rouge = speedConv - 510;
		}
		if (speedConv >= 765 && speedConv <= 1020)
		{
			rouge = 255;
			vert = 255 - (speedConv - 765);

		}
		paint.setColor(Color.rgb(rouge, vert, bleu));

	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		double nw_lat;
		double nw_lon;
		double se_lat;
		double se_lon;

		// Display currents only if needed
		if (!showCurrents) 
		{
			return;
		}
			
		// Is data processed ?
		if (!doDraw)
		{
			if (debug)
				Log.d(TAG, "No draw as doDraw is false");
			return;
		}

		// Is gribMode active? Then don't show currents
		if (gribMode  && !debug)
		{
			return;
		}

		// Is rendered on Shadow layer ?
		if (shadow) // Draw shadow layers without arrows
		{
			return;
		}
		if (debug)
			Log.d(TAG, "doDraw id true - Drawing");

		// Do not show currents if zoom level is below the limit
		if (mapView.getZoomLevel() < minZoom)
			return;
		if (currentPoints == null)
		{
			if (debug)
				Log.v(TAG, "Draw -  currentPoints == null");

			return;
		}

		if (currentPoints.size() == 0)
		{
			if (debug)
				Log.v(TAG, "Draw -  currentPoints.size() == 0");
			return;
		}

		// The screen corners give the visible lat/lon box used to cull points below.
		projection = mapView.getProjection();
		topLeft = (GeoPoint) projection.fromPixels(0, 0);
		bottomRight = (GeoPoint) projection.fromPixels(mapView.getWidth() - 1, mapView.getHeight() - 1);

		// if we are crossing the IDL, modify the left coordinate
		pMapCenter = (GeoPoint) mapView.getMapCenter();
		// When the left edge sits within 1 degree of -180 and the center is west, the left
		// longitude is mirrored around the center. E.g. center -179, right -170 gives left 172.
		if (pMapCenter.getLongitudeE6() < 0 && Math.abs(topLeft.getLongitudeE6() + 180000000) < 1000000)
		{
			topLeft.setLongitude(360. + pMapCenter.getLongitude() * 2 - bottomRight.getLongitude());
		}

		// Also modify right side spacing ?
		if (pMapCenter.getLongitudeE6() > 0 && Math.abs(bottomRight.getLongitudeE6() - 180000000) < 1000000)
		{
			bottomRight.setLongitude(-360. + pMapCenter.getLongitude() * 2 - topLeft.getLongitude());
		}

		// Get drawing area in latitude and longitude in degrees
		nw_lat = topLeft.getLatitude();
		nw_lon = topLeft.getLongitude();
		se_lat = bottomRight.getLatitude();
		se_lon = bottomRight.getLongitude();
		if (nw_lon > 0 && se_lon < 0)
			se_lon += 360;

		int skippingFactor = 1;

		// Select zoom level

		int zoomLevel = mapView.getZoomLevel();

		// don't skip points at zoom levels over 10!
		if (zoomLevel < 11 && zoomLevel >= 8)
			skippingFactor = 2;
		if (zoomLevel < 8 && zoomLevel >= 4)
			skippingFactor = 3;
		if (zoomLevel < 4)
			skippingFactor = 4;

		CurrentPoint currentPointSelected = new CurrentPoint();
		// Plot current point data
		try
		{
			double lat_buf = 0;
			int x_index = 0, y_index = 0;
			wpcnt = currentPoints.size();

			// Draw current arrows at the current points
			i = 0;
			while (i < wpcnt)
			{
				// Get Data for this Point
				currentPointSelected = currentPoints.get(i);

				// Points with a higher minimum zoom are left out before indexing, so they don't
				// count toward the skip pattern.
				if (currentPointSelected.getMinZoomLevel() <= zoomLevel)// check if point is required at this zoom level
				{
					scratchGeoPoint.setLatitude(currentPointSelected.getLatitude());
					scratchGeoPoint.setLongitude(currentPointSelected.getLongitude());

					// A row ends when latitude changes, so currentPoints must be grouped by
					// latitude row for the skip pattern to form a grid.
					if (scratchGeoPoint.getLatitude() != lat_buf)
					{
						x_index = 0;
						y_index = y_index + 1;
						lat_buf = scratchGeoPoint.getLatitude();
					}
					// The 1.94 factor turns this into approximate knots. Currents not above
					// minSpeed (0.05) draw no arrow. drawPoint later overwrites curSpeed with the
					// raw magnitude.
					curSpeed = Math.sqrt(currentPointSelected.getUCurr() * currentPointSelected.getUCurr() + currentPointSelected.getVCurr()
							* currentPointSelected.getVCurr())*1.94;

					// Skip grid points according to the zoom level
					if (x_index % skippingFactor == 0 && y_index % skippingFactor == 0)
					{
						// Test if we are displaying the current point
						if (curSpeed > minSpeed &&
								currentPointSelected.getLatitude() >= se_lat && 
								currentPointSelected.getLatitude() <= nw_lat 
								&&
								currentPointSelected.getLongitude() >= nw_lon && 
								currentPointSelected.getLongitude() <= se_lon)
						{
							drawPoint(currentPointSelected, canvas, mapView, shadow, context);

						}

					}
					x_index = x_index + 1;
				}
				i++;
			}

		} catch (Exception e)
		{
			Log.e(TAG, "Exception: " + e.getMessage(), e);

		}
		
	}
	
	private float	vertex1x, vertex1y, vertex2x, vertex2y, vertex3x, vertex3y;
	/**
	 * Only a starting value; drawPoint sets it from the zoom level before use.
	 */
	private int		arrowScale	= 1000;
	private double	headLength, headWidth, shaftDx, shaftDy, headDx, headDy, headSideDx, headSideDy, tipDx, tipDy, arrowLength;
	private double minSpeed = 0.05;
	
	public static MapView getMapView()
	{
		return mapView;
	}

	public DB_Current_atlas getDB_Current_atlas()
	{
		return currentAtlasDb;
	}

	public DB_Tides getDB_Tide()
	{
		return tidesDb;
	}

	/**
	 * @param lat
	 * @param lon
	 * @param time
	 * @return the current from the current atlas at the given position and time
	 */
	public double[] getCurrent(double lat, double lon, long time)
	{
		double[] current = new double[] { 0, 0 };
		int harborId;

		// Find the current atlas for this point
		harborId = getDB_Current_atlas().getAtlasIdForCurrentPoint(lat, lon);

		// From this atlas, get the reference harbor and the atlas tide reference
		tideRef = currentAtlasDb.getAtlasTideRef(harborId);
		int refHarborId = getDB_Current_atlas().getAtlasRefHarborId(harborId);

		

		// Get the tide at the reference harbor
		Tide.init_calHeight(getDB_Tide(), refHarborId);

		// Get the closest Low or High Tide timestamp depending on the tideRef for the atlas
		long closestTideTime;
		if (tideRef.equalsIgnoreCase("high_tide"))
			// Search starts 12H earlier
			closestTideTime = Tide.calClosestHighTide(time - 12 * 3600 * 1000, true);
		else
			// current is only based on low tide
			closestTideTime = Tide.calClosestLowTide(time - 12 * 3600 * 1000, true);

		// Get the coefficient
		Tide.init_calHeight(getDB_Tide(), 0);
		int coefficient = Tide.calClosestHighTideCoeff(time);

		// Return the current point
		return getDB_Current_atlas().getCurrentPoint(lat, lon, harborId, coefficient, closestTideTime);
	}

	/**
	 * @param lat
	 * @param lon
	 * @param time
	 * @return double[] current[0] = UCurr, [1] = VCurr, [2] = speed in knots, [3] = angle in degrees
	 */
	public double[] getCurrentFull(double lat, double lon, long time)
	{
		double[] current = new double[] { 0, 0 };
		double[] out = new double[] { 0, 0, 0, 0 };
		double angle= 0.;
		int harborId;

		// Find the current atlas for this point
		harborId = getDB_Current_atlas().getAtlasIdForCurrentPoint(lat, lon);

		// Returns all zeros when no atlas covers the position or the atlas has no current point
		// there.
		if (harborId > 0)
		{
			if (!currentAtlasDb.isCurrentPoint(lat, lon, harborId))
				return out;

			// From this atlas, get the reference harbor and the atlas tide reference
			tideRef = currentAtlasDb.getAtlasTideRef(harborId);
			int refHarborId = getDB_Current_atlas().getAtlasRefHarborId(harborId);

			// Get the tide at the reference harbor
			Tide.init_calHeight(getDB_Tide(), refHarborId);

			// Get the closest Low or High Tide timestamp depending on the tideRef for the atlas
			tideTime = 0;
			if (tideRef.equalsIgnoreCase("high_tide"))
				// Search starts 12H earlier
				tideTime = Tide.calClosestHighTide(time - 12 * 3600 * 1000, true);
			else
				// current is only based on low tide
				tideTime = Tide.calClosestLowTide(time - 12 * 3600 * 1000, true);

			// Get the coefficient
			Tide.init_calHeight(getDB_Tide(), 0);
			int coefficient = Tide.calClosestHighTideCoeff(time);

			// Get current
			current = getDB_Current_atlas().getCurrentPoint(lat, lon, harborId, coefficient, tideTime);
			double u_curr=current[0];
			double v_curr=current[1];
			// Converts m/s to knots, e.g. 1 m/s → 1.94 kn.
			double curSpeed= Math.sqrt(u_curr * u_curr + v_curr * v_curr)*3600/1852; 
			
			// Calculate angle of current
			double ux = current[0];
			double uy = current[1];
			
			// Same bearing as drawPoint, truncated to whole degrees.
			if (ux >= 0 && uy >= 0)
			{
				angle = (int) (Math.atan(ux / uy) * 180. / Math.PI);
			} else if (ux >= 0 && uy < 0)
			{
				angle = (int) (Math.atan(ux / uy) * 180. / Math.PI + 180.);
			} else if (ux <= 0 && uy < 0)
			{
				angle = (int) (Math.atan(ux / uy) * 180. / Math.PI + 180.);
			} else if (ux <= 0 && uy >= 0)
			{
				angle = (int) (Math.atan(ux / uy) * 180. / Math.PI + 360.);
			}

			out[0] = ux;
			out[1] = uy;
			out[2] = curSpeed;
			out[3] = angle;

		}

		// Return the current point
		return out;
	}

	public boolean getShowCurrentsOverlay()
	{
		return showCurrents;
	}

	public void setShowCurrentsOverlay(boolean show)
	{
		this.showCurrents = show;
		// Hiding also drops the loaded points, so showing again needs updateOverlay to reload
		// them.
		if (!showCurrents)
			clearCurrentsOverlay();
	}

	public void setCurrentGrib(boolean grib)
	{
		gribMode = grib;
		if (gribMode)
			clearCurrentsOverlay();

	}

	public void setShow_current_speed_at_high_zoom(boolean show)
	{
		showSpeedAtHighZoom = show;
		
	}

	// Accessors for UpdateOverlayAsync
	public static SharedPreferences getPrefs(CurrentsOverlay o)
	{
		return o.prefs;
	}

	public static void setPrefs(CurrentsOverlay o, SharedPreferences value)
	{
		o.prefs = value;
	}

	public static boolean isDoDraw(CurrentsOverlay o)
	{
		return o.doDraw;
	}

	public static void setDoDraw(CurrentsOverlay o, boolean value)
	{
		o.doDraw = value;
	}

	public static double getBaseSpeed(CurrentsOverlay o)
	{
		return o.base_speed;
	}

	public static void setBaseSpeed(CurrentsOverlay o, double value)
	{
		o.base_speed = value;
	}

	public static double getScaleFactor(CurrentsOverlay o)
	{
		return o.vector_length;
	}

	public static void setScaleFactor(CurrentsOverlay o, double value)
	{
		o.vector_length = value;
	}

	public static double getLastSpeed(CurrentsOverlay o)
	{
		return o.speed;
	}

	public static void setLastSpeed(CurrentsOverlay o, double value)
	{
		o.speed = value;
	}

	public static double getLastAngle(CurrentsOverlay o)
	{
		return o.angle;
	}

	public static void setLastAngle(CurrentsOverlay o, double value)
	{
		o.angle = value;
	}

	public static ArrayList<CurrentPoint> getCurrentPoints(CurrentsOverlay o)
	{
		return o.currentPoints;
	}

	public static ArrayList<CurrentPoint> getVisiblePoints(CurrentsOverlay o)
	{
		return o.visiblePoints;
	}

	public static void setVisiblePoints(CurrentsOverlay o, ArrayList<CurrentPoint> value)
	{
		o.visiblePoints = value;
	}

	public static int getPointCount(CurrentsOverlay o)
	{
		return o.wpcnt;
	}

	public static void setPointCount(CurrentsOverlay o, int value)
	{
		o.wpcnt = value;
	}

	public static ArrayList<Integer> getHarborIds(CurrentsOverlay o)
	{
		return o.harborIds;
	}

	public static void setHarborIds(CurrentsOverlay o, ArrayList<Integer> value)
	{
		o.harborIds = value;
	}

	public static int getHarborRef(CurrentsOverlay o)
	{
		return o.harborRef;
	}

	public static void setHarborRef(CurrentsOverlay o, int value)
	{
		o.harborRef = value;
	}

	public static String getTideRef(CurrentsOverlay o)
	{
		return o.tideRef;
	}

	public static void setTideRef(CurrentsOverlay o, String value)
	{
		o.tideRef = value;
	}

	public static int getCoefficientIndex(CurrentsOverlay o)
	{
		return o.coefficientIndex;
	}

	public static void setCoefficientIndex(CurrentsOverlay o, int value)
	{
		o.coefficientIndex = value;
	}

	public static long getTideTime(CurrentsOverlay o)
	{
		return o.tideTime;
	}

	public static void setTideTime(CurrentsOverlay o, long value)
	{
		o.tideTime = value;
	}

	public static long getCachedTime(CurrentsOverlay o)
	{
		return o.cachedTime;
	}

	public static void setCachedTime(CurrentsOverlay o, long value)
	{
		o.cachedTime = value;
	}

	public static long getLastDrawTime(CurrentsOverlay o)
	{
		return o.lastDrawTime;
	}

	public static void setLastDrawTime(CurrentsOverlay o, long value)
	{
		o.lastDrawTime = value;
	}

	public static void setLastTimestamp(CurrentsOverlay o, long value)
	{
		o.lastTimestamp = value;
	}

	public static DB_Tides getTidesDb(CurrentsOverlay o)
	{
		return o.tidesDb;
	}

	public static DB_Current_atlas getCurrentAtlasDb(CurrentsOverlay o)
	{
		return o.currentAtlasDb;
	}

	public static Context getContext(CurrentsOverlay o)
	{
		return o.context;
	}

	/**
	 * The tide coefficient of the atlas being loaded, kept in currentIndex; getMarkerSize reads it
	 * back for the current point query.
	 */
	public static void setTideCoeff(CurrentsOverlay o, int coefficient)
	{
		o.currentIndex = coefficient;
	}

	public static int getMarkerSize(CurrentsOverlay o)
	{
		return o.currentIndex;
	}

	public static boolean isDebug(CurrentsOverlay o)
	{
		return o.debug;
	}

	public static boolean isVerbose(CurrentsOverlay o)
	{
		return o.verbose;
	}

	public static String getTag()
	{
		return TAG;
	}

}
