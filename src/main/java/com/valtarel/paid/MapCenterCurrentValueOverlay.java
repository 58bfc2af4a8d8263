/*
 * Draws a rounded, translucent box near the top-left of the map that shows the tidal current at
 * the map centre as a speed in knots and a direction in degrees. The MapView calls draw for each
 * frame. draw re-reads the colour and atlas preferences, checks the enable flags, and passes the
 * centre coordinates and a time to computeCurrent. computeCurrent finds the atlas that holds the
 * point in the CurrentsOverlay database, gets the reference tide time and coefficient through
 * static Tide calls, and returns the atlas value. Setters let the owner hide the box, suppress it
 * while the currentGrib flag is set, fix the time shown and move the box vertically.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.current_atlas.CurrentPoint;
import com.valtarel.current_atlas.CurrentsOverlay;
import com.valtarel.tide.Tide;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Overlay to draw a box near the top left of the screen with the current
 * at the map center: speed and direction
 */
public class MapCenterCurrentValueOverlay extends Overlay {

	private static final String logTag = MapCenterCurrentValueOverlay.class
			.getSimpleName();
	private Context context;
	private SharedPreferences prefs;
	private Paint boxFillPaint, boxBorderPaint, strokePaint, textPaint;
	private boolean satelliteView;
	
	private GeoPoint mapCenter;
	private double centerLat, centerLon;
	private Point centerPixel;
	private int centerX, centerY;
	private int textSize;
	/**
	 * marginX is in raw pixels, while verticalOffset is in dp and is multiplied by density in
	 * draw. For example, 120 at density 2 puts the text baseline 240 px below the top of the view.
	 */
	private int marginX = 10; // left margin
	private int verticalOffset = 120; // top margin
	private int lineCount;
	private int boxX = 0;
	private int boxY = 0;

	private float textWidth;
	private float density;
	private boolean debug = false;
	

	private boolean showCurrentsOverlay;
	private boolean drawingEnabled;
	private boolean hasHarbors;
	private boolean currentAtlasLoaded;
	private boolean currentGrib;
	
	private CurrentsOverlay currentsOverlay;
	private Path boxPath;
	/**
	 * When this is null, each frame uses the current UTC time. Once setCurrentTimeMilli has been
	 * called, that fixed instant is used instead.
	 */
	private Long currentTimeMilli;
		
	public MapCenterCurrentValueOverlay(final Context context, final MainActivity mainActivity, final CurrentsOverlay currentsOverlay) {
		super(context);
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.satelliteView = prefs.getBoolean("satellite_view", false);
		this.currentAtlasLoaded = prefs.getBoolean("current_atlas_loaded", false);
		this.currentsOverlay = currentsOverlay;
		this.currentGrib = false;
		this.showCurrentsOverlay = prefs.getBoolean("show_current_atlases", true);
		this.drawingEnabled = true;

		density = context.getResources().getDisplayMetrics().density;
		// At density 3 this gives 51 px. The same value sets both the font size and the height of
		// the box drawn behind the text.
		textSize = (int) (density * 17);

		this.strokePaint = new Paint();
		this.strokePaint.getStyle();
		this.strokePaint.setStyle(Paint.Style.STROKE);
		
		this.strokePaint.setStrokeWidth(2);
		this.strokePaint.setAntiAlias(true);
		if (satelliteView) {
			this.strokePaint.setColor(Color.rgb(255, 255, 255));
		} else {
			this.strokePaint.setColor(Color.rgb(26, 26, 26));
		}

		this.textPaint = new Paint();
		textPaint.getStyle();
		textPaint.setStyle(Paint.Style.FILL);
		
		textPaint.setStrokeWidth(2);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		
		if (satelliteView) {
			textPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			textPaint.setColor(Color.rgb(26, 26, 26));
		}

		this.boxFillPaint = new Paint();
		this.boxFillPaint.getStyle();
		this.boxFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.boxFillPaint.setStrokeWidth(2);
		this.boxFillPaint.setAntiAlias(true);
		this.boxFillPaint.setStrokeJoin(Paint.Join.ROUND);
		this.boxFillPaint.setStrokeCap(Paint.Cap.ROUND);
		// The corner effect gives the box path rounded corners of radius 8. The border paint below
		// uses the same radius so its outline follows the fill.
		this.boxFillPaint.setPathEffect(new CornerPathEffect(8));
		if (!satelliteView) {
			this.boxFillPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			this.boxFillPaint.setColor(Color.rgb(0, 0, 0));
		}
		// An alpha of 200 out of 255 leaves the map faintly visible behind the box.
		this.boxFillPaint.setAlpha(200);
		this.boxBorderPaint = new Paint();
		this.boxBorderPaint.getStyle();
		this.boxBorderPaint.setStyle(Paint.Style.STROKE);
		this.boxBorderPaint.setStrokeWidth(1);
		this.boxBorderPaint.setAntiAlias(true);
		this.boxBorderPaint.setStrokeJoin(Paint.Join.ROUND);
		this.boxBorderPaint.setStrokeCap(Paint.Cap.ROUND);
		this.boxBorderPaint.setPathEffect(new CornerPathEffect(8));

		if (satelliteView) {
			this.boxBorderPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			this.boxBorderPaint.setColor(Color.rgb(0, 0, 0));
		}

		this.boxPath = new Path();
		
	}

	public void enableDrawing() {
		this.drawingEnabled = true;
	}

	public void disableDrawing() {
		this.drawingEnabled = false;
	}

	/**
	 * Compute current for a position and a time
	 * 
	 * @param lat
	 * @param lon
	 * @param currentTimeMillis
	 * @return
	 */
	private double[] computeCurrent(double lat, double lon, long currentTimeMillis) {
		// This zero pair is returned unchanged when the point lies in no atlas or is not an atlas
		// current point.
		double[] current = new double[] { 0.0, 0.0 };
		int atlasId = 0;

		// An id of 0 or less means that no atlas covers this position, and the lookup stops there.
		atlasId = currentsOverlay.getDB_Current_atlas().getAtlasIdForCurrentPoint(lat, lon);
		if (atlasId > 0) {

			if (currentsOverlay.getDB_Current_atlas().isCurrentPoint(lat, lon, atlasId)) {
				
				String atlasTideRef = currentsOverlay.getDB_Current_atlas().getAtlasTideRef(atlasId);
				// The atlas names which tide (high or low) its current tables are referenced to,
				// and which harbor provides that tide.
				int atlasHarborId = currentsOverlay.getDB_Current_atlas().getAtlasRefHarborId(atlasId);

				// Compute height offset for this harbor
				Tide.init_calHeight(currentsOverlay.getDB_Tide(), atlasHarborId);
				// Compute closest reference tide for the current date
				long nextTideTimeMillis = 0;
				// Any value other than "high_tide", in any letter case, takes the low-tide branch.
				// Both searches start 43,200,000 ms (12 hours) before the requested time.
				if (atlasTideRef.equalsIgnoreCase("high_tide")) {
					// Get the closest high tide for the current time
					nextTideTimeMillis = (long) Tide.calClosestHighTide(currentTimeMillis - 43200000, true);
				} else {
					// Get the closest low tide for the current time
					nextTideTimeMillis = Tide.calClosestLowTide(currentTimeMillis- 43200000, true);
				}
				// Reset height computation to harbor 0
				Tide.init_calHeight(currentsOverlay.getDB_Tide(), 0);

				// Find closest high tide coeff
				int highTideCoeff = Tide.calClosestHighTideCoeff(currentTimeMillis);

				// The atlas value is looked up from the position, the atlas, the tide coefficient
				// and the reference tide time found above.
				current = currentsOverlay.getDB_Current_atlas().getCurrentPoint(lat, lon,
						atlasId, highTideCoeff, nextTideTimeMillis);
			}
		}
		return current;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		// The shadow pass draws nothing. Only the normal pass renders the box.
		if (shadow) {
			return;
		}
		
		// The satellite preference is re-read on every frame, so switching the map style recolours
		// the box without recreating the overlay.
		boolean satViewEnabled = prefs.getBoolean("satellite_view", false);
		if (satViewEnabled) {
			this.strokePaint.setColor(Color.rgb(255, 255, 255));
			this.textPaint.setColor(Color.rgb(255, 255, 255));
			this.boxBorderPaint.setColor(Color.rgb(255, 255, 255));
			this.boxFillPaint.setColor(Color.rgb(0, 0, 0));
		} else {
			this.strokePaint.setColor(Color.rgb(0, 0, 0));
			this.textPaint.setColor(Color.rgb(26, 26, 26));
			this.boxBorderPaint.setColor(Color.rgb(0, 0, 0));
			this.boxFillPaint.setColor(Color.rgb(255, 255, 255));
			
		}
		// Color.rgb returns an opaque colour and setColor replaces the alpha, so the translucency
		// has to be set again after each colour change.
		this.boxFillPaint.setAlpha(200);
		this.currentAtlasLoaded = prefs.getBoolean("current_atlas_loaded", false);
		// The current can only be computed when the tide database holds at least one harbor. This
		// check runs on every frame.
		this.hasHarbors = currentsOverlay.getDB_Tide().getHarborCount() > 0 ? true : false;
		
		if (debug) {
			Log.v(logTag, "------ MapCenter Current --------");
			Log.v(logTag, "bDraw:" + drawingEnabled);
			Log.v(logTag, "currentGrib:" + currentGrib);
		}	

		if (!showCurrentsOverlay) {
			return;
		}
		
		// While the currentGrib flag is set, this box is hidden, except in debug mode.
		if (currentGrib == true && debug == false) {
			// Do not draw map center current in that case
			return;
		}
		
		if (!shadow && drawingEnabled && currentAtlasLoaded && hasHarbors) {
			
			// Get centerpoint of the map		
			this.mapCenter = (GeoPoint) mapView.getMapCenter();
			// E6 values are integer micro-degrees. For example, 48123456 becomes 48.123456.
			centerLat = mapCenter.getLatitudeE6() / 1000000d; 			
			centerLon = mapCenter.getLongitudeE6() / 1000000d; 		
			this.centerPixel = mapView.getProjection().toPixels(this.mapCenter,
					null);
			this.centerX = centerPixel.x;
			this.centerY = centerPixel.y;
			
			double lat = centerLat;
			double lon = centerLon;
			
			// The time defaults to now in UTC, but a time set through setCurrentTimeMilli takes
			// precedence.
			long currentTmpMilli = (new DateTime(DateTimeZone.UTC)).getMillis();
			if (currentTimeMilli != null) {
				currentTmpMilli = currentTimeMilli;
			}
			
			// TEST DATE: 2015-01-22T16:00
			if (debug == true) {
				// In debug mode, a fixed instant replaces any other time so the logged values can
				// be reproduced.
				currentTmpMilli = (new MutableDateTime(2015,1,22,16,0,0,0,DateTimeZone.UTC)).getMillis(); 
			}

			double[] current = computeCurrent(lat, lon, currentTmpMilli);

			// The two computed components are wrapped in a CurrentPoint, which supplies the speed
			// in knots and the direction in degrees used below.
			CurrentPoint currentPoint = new CurrentPoint(lat, lon, current[0], current[1]);

			if (debug) {
				Log.v(logTag, " MapCenter Current Lat /lon: " + String.format("%,.5f", lat) + " / " + String.format("%,.5f", lon));
				Log.v(logTag, "uCurr / vCurr: " + String.format("%,.5f", currentPoint.getUCurr()) + " / " + currentPoint.getVCurr());
				Log.v(logTag, "mCurrent: " + String.format("%,.5f", currentPoint.getKnotsCurr()) + " kt / " +currentPoint.getDegCurr() + "°");
				Log.v(logTag, "------ End MapCenter Current --------");
			}
			
			// Draw only when current >= 0.05 kt
			if (currentPoint.getKnotsCurr() < 0.05) {
				return;
			}
			

			// create label text to display current data
			String displayString = context.getString(R.string.menu_current_atlases);
			
			if (debug) {
				displayString += String.format("%,.2f", currentPoint.getUCurr()) + " / ";
				displayString += String.format("%,.2f", currentPoint.getVCurr()) + " / ";
			}
			// For example, 1.234 kt toward 275.6 degrees is appended as " 1.2 kt / 276°" after the
			// localized atlas label. The "," flag adds locale grouping separators.
			displayString += String.format(" %,.1f", currentPoint.getKnotsCurr()) + " kt / ";
			displayString += String.format("%,.0f", currentPoint.getDegCurr()) +"°";

			// The measured width of the text sets the box width, so a longer label gives a wider
			// box.
			textWidth = textPaint.measureText(displayString);

			// This difference between the projected pixel of the map centre and half the view size
			// is the canvas coordinate of the view's top-left corner. Adding the margins to it
			// keeps the box at a fixed screen position while the map pans.
			int screenXCenter = centerX - (mapView.getWidth() / 2);
			int screenYCenter = centerY - (mapView.getHeight() / 2);
			
			boxX = (screenXCenter + marginX); // left for component
			boxY = (int) (verticalOffset * density); // top for component
			boxY += screenYCenter;
			if (debug) {
				Log.v(logTag, " mx: " + boxX);
				Log.v(logTag, " my0: " + verticalOffset);
				Log.v(logTag, " my: " + boxY);
			}
						
			// Draw the box
			lineCount = 1;
			
			// rewind clears the reused path so that each frame draws only one rectangle.
			this.boxPath.rewind();
			this.boxPath.setFillType(Path.FillType.EVEN_ODD);
			this.boxPath.moveTo(boxX - 1, boxY - this.textSize - 2);
			this.boxPath.lineTo(boxX + textWidth + 1, boxY - this.textSize - 2);
			// The box spans one text line. For example, with textSize 51 the box runs from 53 px
			// above the baseline to 2 px below it.
			this.boxPath.lineTo(boxX + textWidth + 1, boxY - this.textSize + (lineCount * (this.textSize + 2)));
			this.boxPath.lineTo(boxX - 1, boxY - this.textSize + (lineCount * (this.textSize + 2)));
			this.boxPath.close();
			canvas.drawPath(this.boxPath, this.boxFillPaint);
			canvas.drawPath(this.boxPath, this.boxBorderPaint);

			// drawText places the text baseline at boxY, which is why the box top is set textSize
			// + 2 above it.
			canvas.drawText(displayString, boxX, boxY, textPaint);

		}
	}


	public boolean getShowCurrentsOverlay() {
		return this.showCurrentsOverlay;
	}
	
	/**
	 * While this is true, draw returns before drawing anything, unless debug mode is on.
	 */
	public void setCurrentGrib(boolean bGrib) {
		this.currentGrib = bGrib;
	}
	
	public void setShowCurrentsOverlay(boolean b) {
		this.showCurrentsOverlay = b;
	}
	
	/**
	 * The value is boxed into the Long field, so after this call the time no longer follows the
	 * clock.
	 */
	public void setCurrentTimeMilli(long m) {
		this.currentTimeMilli = m;
	}
	
	/**
	 * The value is in dp and is scaled by density on the next draw.
	 */
	public void setVerticalOffest(int v) {
		this.verticalOffset = v;
	}
	
}
