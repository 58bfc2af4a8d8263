/*
 * Draws a computed sailing route over an osmdroid map: each leg between consecutive waypoints of
 * the Routing object becomes a line, colored by sail when enabled and dashed while motoring.
 * Display options are read once from the default shared preferences in the constructor, so later
 * setting changes only show in a new overlay. After the legs, draw optionally adds wind barbs and
 * current arrows at waypoints and course-over-ground labels along legs. Each of these goes through
 * private helpers that project a GeoPoint to screen pixels and build shapes with sine and cosine.
 * Speeds are multiplied by 1852/3600 (knots to metres per second) before reaching the helpers,
 * which convert back where their thresholds are in knots.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class RoutingOverlay  extends Overlay {
	/** Tag used for logging. */
	private static final String logTag = RoutingOverlay.class.getSimpleName();

	private ArrayList<Point> points;
	private Path path;
	protected Routing routing;
	protected int mColor;
	protected Context ctx;
	protected boolean debug = false;
	private Projection projection;
	private int originY, halfMapSize;
	private WindowManager windowManager; 
	private Display display; 
	private Point screenSize;
	private int display_width;
	private SharedPreferences prefs;
	private boolean drawCurrentArrows, showGribCurrent, drawWindBarbs, drawCogs, colorBySpeed, colorBySail, monochromeWindBarbs;
		
	/**
	 * Pixel scale for wind barbs: the shaft is 0.8*100/2 = 40 px long and the calm dot has radius
	 * 0.8*100/10 = 8 px.
	 */
	private double barbScale = 100;

	
	public RoutingOverlay(Context ctx, Routing routing, int color) {
		super(ctx);
		this.ctx = ctx;
		this.routing = routing;
		this.mColor = color;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		this.showGribCurrent = prefs.getBoolean("grib_current", false);
		this.drawCurrentArrows = prefs.getBoolean("draw_best_route_current_arrows", true);
		this.monochromeWindBarbs = prefs.getBoolean("monochrome_windbarbs", false);
		this.drawWindBarbs = prefs.getBoolean("draw_best_route_windbarbs", false);
		this.drawCogs =  prefs.getBoolean("draw_best_route_cogs", true);
		// Speed coloring of barbs is the inverse of the monochrome preference, so barbs are
		// colored by speed unless monochrome is chosen.
		this.colorBySpeed =  !prefs.getBoolean("monochrome_windbarbs", false);
		this.colorBySail = prefs.getBoolean("best_route_sail_color", true);

	}

	@Override
	public void draw(Canvas c, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing, so each element is drawn once per frame.
		if (shadow) {
			return;
		}
		this.projection = mapView.getProjection();
		// MapSize gives the world width in pixels at the current zoom level.
		this.halfMapSize = TileSystem.MapSize(projection.getZoomLevel()) / 2;
		this.originY = this.projection.toPixelsFromMercator(0, halfMapSize*2, null).y; 

		this.windowManager = (WindowManager) SailGribApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		this.display = windowManager.getDefaultDisplay(); 
		this.screenSize = new Point();
		this.display.getSize(this.screenSize);
		this.display_width = screenSize.x;

		Point p1 = new Point();
		Point p2 = new Point();
		Path path = new Path();
		this.points = new ArrayList(21);


		this.path = new Path();
		Paint pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(3);

		Paint mPaint = new Paint();
		mPaint.setStrokeWidth(5);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(this.mColor);
		mPaint.setAntiAlias(true);

		Paint mPaintText = new Paint();
		mPaintText.setStrokeWidth(1);
		mPaintText.setStyle(Paint.Style.FILL);
		mPaintText.setTextAlign(Paint.Align.CENTER);
		mPaintText.setColor(this.mColor);
		mPaintText.setAntiAlias(true);
		// Text size is 15.5 density-independent units, scaled to pixels by the screen density.
		mPaintText.setTextSize(15.5f * ctx.getResources().getDisplayMetrics().density);

		// These two GeoPoints are reused through setCoords for every leg, rather than allocating
		// new points per leg.
		GeoPoint gpMousePosZero = new GeoPoint(0, 0);
		GeoPoint gpMousePosOne = new GeoPoint(0, 0);


		int coordinate_1_latitude, coordinate_1_longitude, coordinate_2_latitude, coordinate_2_longitude;
		p1 = mapView.getProjection().toPixels(gpMousePosZero, null);
		p2 = mapView.getProjection().toPixels(gpMousePosOne, null);

		Path p_to_draw = new Path();


		// One pass per leg; with fewer than two waypoints the bound is zero or less and no leg is
		// drawn.
		for (int j=0; j < routing.getWaypointsCount() - 1; j++) {
			// Coordinates become integer microdegrees, truncated toward zero, e.g. 12.3456789°
			// becomes 12345678.
			coordinate_1_latitude = (int) (routing.getWaypoint(j).getLatitude() * 1E6);
			coordinate_1_longitude = (int) (routing.getWaypoint(j).getLongitude() * 1E6);
			coordinate_2_latitude = (int) (routing.getWaypoint(j+1).getLatitude() * 1E6);
			coordinate_2_longitude = (int) (routing.getWaypoint(j + 1).getLongitude() * 1E6);	

			// A longitude below -180° is shifted by a full turn, e.g. -190° becomes 170°; values
			// above 180° are left as they are.
			if (coordinate_1_longitude < -180 * 1E6) {
				coordinate_1_longitude += 360 * 1E6;
			}

			if (coordinate_2_longitude < -180 * 1E6) {
				coordinate_2_longitude += 360 * 1E6;
			}

			// If getSail_name returns null, equalsIgnoreCase throws, the exception is logged, and
			// the leg keeps whatever color mPaint had from the previous leg (the base color for
			// the first leg).
			try {
				// With sail coloring off, mPaint keeps the base color for every leg.
				if (this.colorBySail) {
					if (routing.getWaypoint(j).getSail_name().equalsIgnoreCase("jib")) {
						mPaint.setColor(Color.rgb(251, 240, 0));
					} else if (routing.getWaypoint(j).getSail_name().equalsIgnoreCase("spinnaker")) {
						mPaint.setColor(Color.rgb(0, 234, 152));
					} else if (routing.getWaypoint(j).getSail_name().equalsIgnoreCase("genoa")) {
						mPaint.setColor(Color.rgb(199, 153, 247));
					} else if (routing.getWaypoint(j).getSail_name().equalsIgnoreCase("solent")) {
						mPaint.setColor(Color.rgb(247, 81, 78));
					} else if (routing.getWaypoint(j).getSail_name().equalsIgnoreCase("code_0")) {
						mPaint.setColor(Color.rgb(251, 166, 0));
					} else if (routing.getWaypoint(j).getSail_name().equalsIgnoreCase("heavy_gennaker")) {
						mPaint.setColor(Color.rgb(248, 144, 233));
					} else if (routing.getWaypoint(j).getSail_name().equalsIgnoreCase("light_gennaker")) {
						mPaint.setColor(Color.rgb(89, 177, 214));
					} else {
						mPaint.setColor(this.mColor);
					}					
				}
			} catch (Exception e) {
				Log.e(logTag,"" + e.getMessage());
			}


			gpMousePosZero.setCoords(coordinate_1_latitude/1E6, coordinate_1_longitude/1E6);
			gpMousePosOne.setCoords(coordinate_2_latitude/1E6, coordinate_2_longitude/1E6);

			p1 = mapView.getProjection().toPixels(gpMousePosZero, null);
			p2 = mapView.getProjection().toPixels(gpMousePosOne, null);


			// The motoring flag is compared exactly to 1.0f; the dash pattern is 10 px on, 5 off,
			// 5 on, 5 off, starting 3 px into the pattern.
			if (this.routing.getWaypoint(j).getIsMotoring() == 1.0f) {
				float[] intervals = {10.0f, 5.0f, 5.0f, 5.0f};
				DashPathEffect dashPath = new DashPathEffect(intervals, 3);
				mPaint.setPathEffect(dashPath);
			} else {
				mPaint.setPathEffect(null);
			}

			// One Path is cleared and reused for every leg, holding a single straight segment.
			p_to_draw.rewind();
			p_to_draw.moveTo(p1.x, p1.y);
			p_to_draw.lineTo(p2.x, p2.y);

			c.drawPath(p_to_draw, mPaint);
		}

		GeoPoint gp = null;

		// Barbs go on every waypoint, including the last, unlike legs, which stop one short.
		if (this.drawWindBarbs) {
			// Draw wind barbs

			if (this.monochromeWindBarbs) {
				if (mapView.getTileProvider().getTileSource().name().equals("MapquestAerial")) {
					pathPaint.setColor(Color.rgb(255, 255, 255));					
				} else {
					pathPaint.setColor(Color.rgb(0, 0, 0));
				}

			}

			for (int j=0; j < routing.getWaypointsCount(); j++) {
				coordinate_1_latitude = (int) (routing.getWaypoint(j).getLatitude() * 1E6);
				coordinate_1_longitude = (int) (routing.getWaypoint(j).getLongitude() * 1E6);
				if (coordinate_1_longitude < -180 * 1E6) {
					coordinate_1_longitude += 360 * 1E6;
				}
				gp = new GeoPoint(coordinate_1_latitude/1E6, coordinate_1_longitude/1E6);
				// Waypoints with zero or negative wind speed get no barb.
				if (routing.getWaypoint(j).getTrueWindSpeed() > 0) {
					drawWindBarb(gp, GeoMath.toRadians(routing.getWaypoint(j).getTrueWindDirection()), routing.getWaypoint(j).getTrueWindSpeed()*1852/3600, c, pathPaint, mapView, shadow, ctx);
				}
			}		
		}

		if (this.drawCurrentArrows) {
			// Draw current arrows

			if (this.monochromeWindBarbs) {
				if (mapView.getTileProvider().getTileSource().name().equals("MapquestAerial")) {
					pathPaint.setColor(Color.rgb(255, 255, 255));					
				} else {
					pathPaint.setColor(Color.rgb(0, 0, 0));
				}
			}

			path.setFillType(Path.FillType.EVEN_ODD);

			for (int j=0; j < routing.getWaypointsCount(); j++) {
				coordinate_1_latitude = (int) (routing.getWaypoint(j).getLatitude() * 1E6);
				coordinate_1_longitude = (int) (routing.getWaypoint(j).getLongitude() * 1E6);
				if (coordinate_1_longitude < -180 * 1E6) {
					coordinate_1_longitude += 360 * 1E6;
				}
				gp = new GeoPoint(coordinate_1_latitude/1E6, coordinate_1_longitude/1E6);
				// Current speed is converted to metres per second; the direction stays in degrees
				// and is converted inside drawCurrentArrow.
				double curspeed = routing.getWaypoint(j).getCurrentSpeed()*1852/3600;
				double curdir = routing.getWaypoint(j).getCurrentDirection();

				if (curspeed > 0) {
					drawCurrentArrow(gp, curspeed, curdir, c, pathPaint, path, mapView, shadow, ctx);
				}
			}
		}

		// Labels follow the legs, so the loop stops one waypoint short, as the leg loop does.
		if (this.drawCogs) {
			path.setFillType(Path.FillType.EVEN_ODD);

			for (int j=0; j < routing.getWaypointsCount() - 1; j++) {
				coordinate_1_latitude = (int) (routing.getWaypoint(j).getLatitude() * 1E6);
				coordinate_1_longitude = (int) (routing.getWaypoint(j).getLongitude() * 1E6);
				coordinate_2_latitude = (int) (routing.getWaypoint(j+1).getLatitude() * 1E6);
				coordinate_2_longitude = (int) (routing.getWaypoint(j + 1).getLongitude() * 1E6);	

				if (coordinate_1_longitude < -180 * 1E6) {
					coordinate_1_longitude += 360 * 1E6;
				}

				if (coordinate_2_longitude < -180 * 1E6) {
					coordinate_2_longitude += 360 * 1E6;
				}

				String cogstring = "";
				if (routing.getWaypoint(j).getDistanceOverGround() < 100.0f) {
					// The format rounds to whole degrees with a grouping separator, e.g. 87.6
					// becomes "88°".
					cogstring = String.format("%1$,.0f", routing.getWaypoint(j).getCourseOverGround()) + "°";
				} else {
					cogstring = String.format("%1$,.0f", routing.getWaypoint(j).getCourseOverGround()) + "°";				
				}

				gpMousePosZero.setCoords(coordinate_1_latitude/1E6, coordinate_1_longitude/1E6);
				gpMousePosOne.setCoords(coordinate_2_latitude/1E6, coordinate_2_longitude/1E6);

				// If the track is from right to left, draw text the other way
				if (coordinate_1_longitude <= coordinate_2_longitude) {
					p_to_draw.rewind();

					p1 = mapView.getProjection().toPixels(gpMousePosZero, null);
					p2 = mapView.getProjection().toPixels(gpMousePosOne, null);

					// Pixel length of the leg on screen; a label is drawn only above 50 px, e.g.
					// points (0,0) and (30,40) give exactly 50 and get no label.
					double d = Math.sqrt((p2.y - p1.y) * (p2.y - p1.y) + (p2.x - p1.x) * (p2.x - p1.x));
					if (d > 50.0) {
						// Text runs along the path direction, so for eastward or due north-south
						// legs the path goes first to second point.
						p_to_draw.moveTo(p1.x, p1.y);
						p_to_draw.lineTo(p2.x, p2.y);

						// Negative offsets nudge the label 2 px back along the path and 2 px above
						// the line.
						c.drawTextOnPath(cogstring, p_to_draw, -2f, -2f, mPaintText);	
					}



				} else {
					p_to_draw.rewind();
					p1 = mapView.getProjection().toPixels(gpMousePosZero, null);
					p2 = mapView.getProjection().toPixels(gpMousePosOne, null);

					double d = Math.sqrt((p2.y - p1.y) * (p2.y - p1.y) + (p2.x - p1.x) * (p2.x - p1.x));
					if (d > 50.0) {
						// For westward legs the path is reversed, second point to first, so the
						// label reads left to right instead of upside down.
						p_to_draw.moveTo(p2.x, p2.y);
						p_to_draw.lineTo(p1.x, p1.y);

						c.drawTextOnPath(cogstring, p_to_draw, 0.1f, 0.1f, mPaintText);
					}
				}
			}
		}
	}
	
	/**
	 * Draws one barb with the shaft leaving the point toward wind_direction (radians, 0 points up
	 * the screen, angles growing clockwise, since x adds the sine and y subtracts the cosine);
	 * wind_speed is in metres per second.
	 */
	private void drawWindBarb(GeoPoint gp, double wind_direction, double wind_speed, Canvas c, Paint mPaint, MapView mapView, boolean shadow, Context ctx) {
		double arrow_scale = this.barbScale;

		Point activeP = new Point();
		activeP = mapView.getProjection().toPixels(gp, null);
		
		if (this.colorBySpeed) {
			// Color of the shaft depends on the wind speed
			int mycolor = (int) Math.min(2*510, Math.floor((wind_speed*1*3600/1852)*2*510/35));
			int red = 0;
			int green = 0;
			int blue = 0;

			
			// Four 255-wide bands ramp blue to cyan to green to yellow to red; 0 kt is blue, 17.5
			// kt pure green, 35 kt or more pure red.
			if (mycolor >= 0 && mycolor < 255) {
				red = 0;
				green = mycolor;
				blue = 255;
			}

			if (mycolor >= 255 && mycolor < 510) {
				red = 0;
				green = 255;
				blue = 510 - mycolor;
			} 			

			if (mycolor >= 510 && mycolor < 765) {
				red = mycolor - 510;
				green = 255;
				blue = 0;
			}

			// The inclusive upper bound lets the clamped value 1020 land here as pure red.
			if (mycolor >= 765 && mycolor <= 2*510) {
				red = 255;
				green = 2*510 - mycolor;
				blue = 0;
			}
			mPaint.setColor(Color.rgb(red, green, blue));
		} else {
			if (mapView.getTileProvider().getTileSource().name().equals("MapquestAerial")) {
				mPaint.setColor(Color.rgb(255, 255, 255));					
			} else {
				mPaint.setColor(Color.rgb(0, 0, 0));
			}		 
		}


		double headlength = 0.8*arrow_scale/2; // Length of the shaft

		double windspeedkt = wind_speed*3600/1852;


		// At 1 kt or less only the calm dot is drawn, with no shaft.
		if (windspeedkt  > 1) {
			// First, draw the arrow shaft
			double xArrow = headlength * Math.sin(wind_direction);
			double yArrow = headlength * Math.cos(wind_direction);

			c.drawLine(activeP.x, activeP.y, (float) (activeP.x + xArrow), (float) (activeP.y - yArrow), mPaint);

			// Now determine which barbs to draw for wind speed, knowing that they "stack" if the speed is too high
			double barbSpeedKt = wind_speed*1.94384449;
			double displayedWindSpeed = barbSpeedKt + 2.5;


			// For 53 kt the displayed 55.5 gives one pennant, floor(5.55) - 5 = 0 full barbs, and
			// rest 3 adds a half barb, showing 55 kt.
			int nbPennants =  (int) Math.floor(Math.max(0,displayedWindSpeed/50)); // A pennant stands for 50 knots, i.e. 5 barbs
			int nbBarbs = (int) Math.floor(displayedWindSpeed/10) - 5*nbPennants; // Remaining number of barbs, plus rounding up
			double rest = barbSpeedKt % 10.0;
			boolean halfBarb = false;
			if (rest > 2.5 && rest < 7.5) { // This is effectively a half barb
				halfBarb = true;
			} 


			// Start by drawing all the pennants
			int currentPennant = 0;
			int i;
			// The index steps by two, so each pennant takes two slots of headlength/5 = 8 px,
			// starting at the shaft tip, and i ends at 2*nbPennants.
			for (i=0; i < 2*nbPennants; i=i+2) {
				this.drawArrowHead(activeP.x, activeP.y, headlength - i*headlength/5, 0.5*headlength, wind_direction, c, mPaint);
			}

			// Continue with the number of remaining full barbs (10 knots per barb) 
			currentPennant = i;
			for (int j=0; j < nbBarbs; j++) {
				this.drawTick(activeP.x, activeP.y, headlength - (j + currentPennant)*headlength/5, 0.5*headlength, wind_direction, c, mPaint);
			}

			if (halfBarb == true && windspeedkt > 2.5) {
				// A lone half barb is moved one slot (8 px) in from the tip, e.g. 5 kt puts it at
				// 32 px along the 40 px shaft.
				if (currentPennant + nbBarbs == 0) {
					currentPennant = 1;
				}
				// The half barb is half as long as a full barb: 0.25*headlength = 10 px against 20
				// px.
				this.drawTick(activeP.x, activeP.y, headlength - (currentPennant + nbBarbs)*headlength/5, 0.25*headlength, wind_direction, c, mPaint);
			}

		} else {

			this.drawDot(activeP.x, activeP.y, headlength, 1.0*headlength, wind_direction, c, mPaint);
		}


	}

	/**
	 * Fills a triangle: the tip sits L along the shaft, the feather point l away at 72° (PI/2.5)
	 * clockwise from the shaft, and the inner point at 0.6*L on the shaft, e.g. 24 px for L = 40.
	 */
	private void drawArrowHead(int startx, int starty, double L, double l, double direction, Canvas c, Paint mPaint) {
		// Set the main point on the head
		double xMainHead = L * Math.sin(direction);
		double yMainHead = L * Math.cos(direction);
		double scaleIn = 2.5;
		// Set the "inside" point on the head, which defines a kind of "arrow head"
		double xIn = (L - L/scaleIn) * Math.sin(direction);
		double yIn = (L - L/scaleIn) * Math.cos(direction);

		// Set the coordinates
		float headX = (float) (startx + xMainHead);
		float headY = (float) (starty - yMainHead);
		// Set the two "feather" points of the arrow head
		double direction2 = direction + Math.PI/2.5;
		double xSideHead = l * Math.sin(direction2);
		double ySideHead = l * Math.cos(direction2);
		float footX = (float) (headX + xSideHead);
		float footY = (float) (headY - ySideHead);

		// Set the "inside" point coordinates
		float insideX = (float) (startx + xIn);
		float insideY = (float) (starty - yIn);

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(headX, headY);
		path.lineTo(footX, footY);
		path.lineTo(insideX, insideY);
		path.lineTo(headX, headY);
		path.close();

		// The fill style is switched back to stroke afterwards, because the same paint draws the
		// following ticks and shaft lines.
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		c.drawPath(path, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);

	}


	/**
	 * Draws one barb line of length l starting L along the shaft, angled 72° clockwise from the
	 * shaft direction, the same angle as the pennant feather.
	 */
	private void drawTick(int startx, int starty, double L, double l, double direction, Canvas c, Paint mPaint) {
		// Set the starting point of the "tick"
		double xMainHead = L * Math.sin(direction);
		double yMainHead = L * Math.cos(direction);

		// Set the coordinates
		float headX = (float) (startx + xMainHead);
		float headY = (float) (starty - yMainHead);
		// Set the "feather" point of the arrow head
		double direction2 = direction + Math.PI/2.5;
		double xSideHead = l * Math.sin(direction2);
		double ySideHead = l * Math.cos(direction2);
		float footX = (float) (headX + xSideHead);
		float footY = (float) (headY - ySideHead);

		c.drawLine(headX, headY, footX, footY, mPaint);
	}

	private void drawDot(int startx, int starty, double r, double diameter, double direction, Canvas c, Paint mPaint) {		
		// The radius comes from barbScale alone, 8 px, and the circle is centered on the point
		// with the paint's current style.
		float radius = (float) (this.barbScale*0.8/10);
		float fromX = (float) startx + radius;
		float fromY = (float) starty + radius;
		float toX = (float) startx - radius;
		float toY = (float) starty - radius;

		c.drawOval(new RectF(fromX, fromY, toX, toY), mPaint);
	}

	/**
	 * Draws a filled current arrow at the waypoint: a rectangular body along curdir (degrees)
	 * followed by a triangular head; curspeed is in metres per second.
	 */
	private void drawCurrentArrow(GeoPoint gp, double curspeed, double curdir, Canvas c, Paint mPaint, Path path, MapView mapView, boolean shadow, Context ctx) {
		Point activeP = new Point();
		activeP = mapView.getProjection().toPixels(gp, null);
		
		if (debug) {
			Log.v(logTag, "curdir: " + curdir + "/ curspeed: " + curspeed*1.94384449);
		}
		
		// The color uses the speed ramp, so the monochrome color set by the caller is replaced
		// here.
		this.setColorForSpeed(curspeed, mPaint);

		
		double curscale = 160;
		// Body length grows with speed up to 1 m/s and is capped there: 0.5 m/s gives about 26.7
		// px, and 1 m/s or more gives 160/3 ≈ 53.3 px.
		double mind = Math.min(curspeed, 1);

		float cur_x = (float) (mind*curscale/3*Math.sin(Math.toRadians(curdir)));
		float cur_y = (float) (mind*curscale/3*Math.cos(Math.toRadians(curdir)));
		
		// The head half-width and head length are 16 px; the body half-width is about 5.3 px.
		double pallength = curscale/10;
		double palwidth = pallength/3;
		double curfullspeedX = pallength*Math.sin(Math.toRadians(curdir));
		double curfullspeedY = pallength*Math.cos(Math.toRadians(curdir));

		// The two body corners lie palwidth either side of the point, perpendicular to the current
		// direction.
		float x_pal_1 = (float) (activeP.x + palwidth*Math.sin(Math.toRadians(curdir + 90)));
		float y_pal_1 = (float) (activeP.y -  palwidth*Math.cos(Math.toRadians(curdir + 90)));
		float x_pal_2 = (float) (activeP.x + palwidth*Math.sin(Math.toRadians(curdir - 90)));
		float y_pal_2 = (float) (activeP.y -  palwidth*Math.cos(Math.toRadians(curdir - 90)));

		path.rewind();
		path.moveTo(x_pal_1, y_pal_1);
		path.lineTo(x_pal_2, y_pal_2);
		path.lineTo(x_pal_2 + cur_x, y_pal_2 - cur_y);
		path.lineTo(x_pal_1 + cur_x, y_pal_1 - cur_y);
		path.close();
		// The paint is left in fill style after this method returns, so anything drawn later with
		// it is filled.
		mPaint.setStyle(Paint.Style.FILL);
		
		c.drawPath(path, mPaint);
		
		// With a divisor of 1, the head base spans 16 px each side of the body end and the tip
		// lies 16 px beyond it.
		double fullcurspeeddivisor = 1;
		x_pal_1 = (float) (activeP.x + (pallength/fullcurspeeddivisor)*Math.sin(Math.toRadians(curdir + 90)) + cur_x);
		y_pal_1 = (float) (activeP.y -  (pallength/fullcurspeeddivisor)*Math.cos(Math.toRadians(curdir + 90)) - cur_y);
		x_pal_2 = (float) (activeP.x + (pallength/fullcurspeeddivisor)*Math.sin(Math.toRadians(curdir - 90)) + cur_x);
		y_pal_2 = (float) (activeP.y -  (pallength/fullcurspeeddivisor)*Math.cos(Math.toRadians(curdir - 90)) - cur_y);
		
		path.rewind();
		path.moveTo(x_pal_1, y_pal_1);
		path.lineTo(x_pal_2, y_pal_2);
		path.lineTo((float) (activeP.x + fullcurspeeddivisor*curfullspeedX + cur_x), (float) (activeP.y - fullcurspeeddivisor*curfullspeedY - cur_y));
		path.close();
		c.drawPath(path, mPaint);

	}

	/**
	 * Same five-color ramp as the wind barbs, but full scale is 5 kt: 0 kt is blue, 2.5 kt green,
	 * 5 kt or more red, e.g. 1 kt gives 204, so rgb(0, 204, 255).
	 */
	private void setColorForSpeed(double speed, Paint mPaint) {
		int mycolor = (int) Math.min(2*510, Math.floor(speed*3600/1852*2*510/5));
		int red = 0;
		int green = 0;
		int blue = 0;


		if (mycolor >= 0 && mycolor < 255) {
			red = 0;
			green = mycolor;
			blue = 255;
		}

		if (mycolor >= 255 && mycolor < 510) {
			red = 0;
			green = 255;
			blue = 510 - mycolor;
		} 			

		if (mycolor >= 510 && mycolor < 765) {
			red = mycolor - 510;
			green = 255;
			blue = 0;
		}

		if (mycolor >= 765 && mycolor <= 2*510) {
			red = 255;
			green = 2*510 - mycolor;
			blue = 0;
		}

		mPaint.setColor(Color.rgb(red, green, blue));		
	}

}
