/*
 * Draws a translucent box near the top-left of the map that lists the latitude and longitude of
 * the map centre, optionally followed by the tidal current there. When enabled, it also draws a
 * nautical-mile scale bar near the bottom-left. On each non-shadow frame, draw re-tints the paints
 * and the centre-target ImageView from the satellite preference. It then builds the label lines
 * into labelText while tracking the widest line and the line count, draws the box and the lines,
 * and picks a scale length from the visible latitude span. The current line comes from
 * computeCurrent, which reads the atlas and tide databases of the CurrentsOverlay fetched from the
 * map's overlay list. Setters re-read preferences or fix the time used for the current.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.valtarel.current_atlas.CurrentPoint;
import com.valtarel.current_atlas.CurrentsOverlay;
import com.valtarel.tide.Tide;

import org.joda.time.DateTime;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * 
 * Overlay showing the map center coordinates, the current at the map center
 * and an optional map scale
 * 
 */
public class MapCenterTargetOverlay extends Overlay {

	private Context context;
	private SharedPreferences prefs;
	private Paint scaleTextPaint;
	private Paint scaleLinePaint;
	private Paint boxFillPaint, boxBorderPaint, borderPaint, textPaint;

	private boolean satelliteView;
	private boolean showCurrentAtlases;
	private boolean showMapScale;
	/**
	 * "dd" selects decimal degrees and "dms" selects degrees, minutes and seconds. Any other
	 * value, including the default "ddm", produces degrees and decimal minutes.
	 */
	private String unitCoordinates;

	private GeoPoint bottomRight;
	private GeoPoint mapCenter;
	private GeoPoint topLeft;
	private Point centerPixel;

	private float centerLat, centerLon;
	private int centerX, centerY;

	/**
	 * Both margins are raw pixels. verticalOffset is in dp and is scaled by density in draw.
	 */
	private int marginX = 10; // left margin
	private int textMarginX = 10; // left margin of the scale box
	private int verticalOffset = 45; // top margin
	private int smallTextSize;
	private int textSize;
	private float density;
	private int boxX = 0;
	private int boxY = 0;
	private int lineCount = 0;

	// Scale position
	private int scaleMultiplier = 2; // number of small text lines above the bottom
	/**
	 * These are extra raw pixels, not scaled by density, that lift the scale bar further above the
	 * bottom of the view.
	 */
	private int scaleOffset = 88;

	private float labelWidth;
	/**
	 * Holds the label lines joined with "\n". draw splits them again because Canvas.drawText
	 * renders only a single line.
	 */
	private String labelText;
	private String line;

	private boolean drawingEnabled;
	private CurrentsOverlay currentsOverlay;
	private ImageView iconView;
	private Path boxPath;
	/**
	 * Zero means no time has been set. The first frame that computes a current stores the current
	 * clock time here, and later frames reuse it until setCurrentTimemilli replaces it.
	 */
	private long currentTimeMilli;

	public MapCenterTargetOverlay(Context context, Activity activity) {
		super(context);
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.satelliteView = prefs.getBoolean("satellite_view", false);
		this.showCurrentAtlases = prefs.getBoolean("show_current_atlases",
				true);
		this.unitCoordinates = prefs.getString("unit_coordinates", "ddm");
		this.showMapScale = prefs.getBoolean("map_scale", false);
		this.drawingEnabled = true;

		density = context.getResources().getDisplayMetrics().density;
		// Get font size choosen by user in settings
		int fontSize = Integer.parseInt(prefs.getString("font_size_int", "1"));
		smallTextSize = (int) (14 * density);
		textSize = (int) (17 * density);
		if (fontSize == 0) {
			// smallest font is selected
			smallTextSize = (int) (10 * density);
			textSize = (int) (12 * density);
		} else if (fontSize == 2) {
			// large font is selected
			smallTextSize = (int) (18 * density);
			textSize = (int) (21 * density);
		}

		// The target icon comes from the activity layout. draw tints it to match the satellite or
		// plain map colours.
		iconView = (ImageView) activity.findViewById(R.id.map_center_target);

		this.borderPaint = new Paint();
		this.borderPaint.getStyle();
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.borderPaint.setStrokeWidth(2);
		// On screens with density 3 or more, a thicker border stays visible.
		if (density >= 3) {
			this.borderPaint.setStrokeWidth(3);
		}
		this.borderPaint.setAntiAlias(true);
		if (satelliteView) {
			this.borderPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			this.borderPaint.setColor(Color.rgb(26, 26, 26));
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
		this.boxFillPaint.setPathEffect(new CornerPathEffect(8));
		if (!satelliteView) {
			this.boxFillPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			this.boxFillPaint.setColor(Color.rgb(0, 0, 0));
		}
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

		this.scaleLinePaint = new Paint();
		this.scaleLinePaint.getStyle();
		this.scaleLinePaint.setStyle(Paint.Style.FILL);
		this.scaleLinePaint.setStrokeWidth(1);
		this.scaleLinePaint.setAntiAlias(true);
		this.scaleLinePaint.setTextSize(smallTextSize);
		if (satelliteView) {
			this.scaleLinePaint.setColor(Color.rgb(255, 255, 255));
		} else {
			this.scaleLinePaint.setColor(Color.rgb(0, 0, 0));
		}

		this.scaleTextPaint = new Paint();
		this.scaleTextPaint.getStyle();
		this.scaleTextPaint.setStyle(Paint.Style.FILL);
		this.scaleTextPaint.setStrokeWidth(2);
		this.scaleTextPaint.setAntiAlias(true);
		this.scaleTextPaint.setTextSize(smallTextSize);
		if (satelliteView) {
			this.scaleTextPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			this.scaleTextPaint.setColor(Color.rgb(0, 0, 0));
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
	 * Like the two methods below, this one re-reads a single preference. draw does not read these
	 * keys itself, so the owner must call it after the setting changes.
	 */
	public void setUnitCoordinates() {
		this.unitCoordinates = prefs.getString("unit_coordinates", "ddm");
	}

	public void setShowCurrentAtlases() {
		this.showCurrentAtlases = prefs.getBoolean("show_current_atlases",
				true);
	}

	public void setShowMapScale() {
		this.showMapScale = prefs.getBoolean("map_scale", false);
	}

	/**
	 * Any non-zero value pins the time used for the current line, and zero lets the next frame
	 * take the clock time again.
	 */
	public void setCurrentTimemilli(long m) {
		this.currentTimeMilli = m;
	}

	/**
	 * Compute current for a position and a time
	 * 
	 * @param lat
	 * @param lon
	 * @param currentTimeMillis
	 * @return
	 */
	private double[] computeCurrent(double lat, double lon,
			long currentTimeMillis) {
		double[] current = new double[] { 0.0, 0.0 };
		int atlasId = 0;

		atlasId = currentsOverlay.getDB_Current_atlas()
				.getAtlasIdForCurrentPoint(lat, lon);
		// The lookup returns an id of 0 or less when no atlas covers the position, and the zero
		// pair is then returned.
		if (atlasId > 0) {

			if (currentsOverlay.getDB_Current_atlas().isCurrentPoint(lat, lon,
					atlasId)) {

				String atlasTideRef = currentsOverlay.getDB_Current_atlas()
						.getAtlasTideRef(atlasId);
				int atlasHarborId = currentsOverlay.getDB_Current_atlas()
						.getAtlasRefHarborId(atlasId);

				// Compute height offset for this harbor
				Tide.init_calHeight(currentsOverlay.getDB_Tide(),
						atlasHarborId);
				// Compute closest reference tide for the current date
				long nextTideTimeMillis = 0;
				// Any other reference name falls back to low tide. Both searches begin 43,200,000
				// ms (12 hours) before the requested time.
				if (atlasTideRef.equalsIgnoreCase("high_tide")) {
					// Get the closest high tide for the current time
					nextTideTimeMillis = (long) Tide.calClosestHighTide(
							currentTimeMillis - 43200000, true);
				} else {
					// Get the closest low tide for the current time
					nextTideTimeMillis = Tide.calClosestLowTide(
							currentTimeMillis - 43200000, true);
				}
				// Reset height computation to harbor 0
				Tide.init_calHeight(currentsOverlay.getDB_Tide(), 0);

				// Find closest high tide coeff
				int highTideCoeff = Tide
						.calClosestHighTideCoeff(currentTimeMillis);

				// The atlas value is looked up from the position, the atlas, the coefficient and
				// the chosen reference tide time.
				current = currentsOverlay.getDB_Current_atlas().getCurrentPoint(
						lat, lon, atlasId, highTideCoeff, nextTideTimeMillis);
			}
		}
		return current;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		// Shadow passes and a disabled overlay draw nothing at all, including the scale.
		if (!shadow && drawingEnabled) {

			// Colours are refreshed on every frame, so a satellite toggle takes effect
			// immediately. Setting the alpha again below is needed because Color.rgb is opaque.
			boolean satViewEnabled = prefs.getBoolean("satellite_view", false);
			if (satViewEnabled) {
				this.borderPaint.setColor(Color.rgb(255, 255, 255));
				this.textPaint.setColor(Color.rgb(255, 255, 255));
				this.boxBorderPaint.setColor(Color.rgb(255, 255, 255));
				this.boxFillPaint.setColor(Color.rgb(0, 0, 0));
				this.scaleTextPaint.setColor(Color.rgb(255, 255, 255));
				// The colour filter recolours the centre-target icon so it stays visible on the
				// current map style.
				this.iconView.setColorFilter(Color.WHITE);

			} else {
				this.borderPaint.setColor(Color.rgb(26, 26, 26));
				this.textPaint.setColor(Color.rgb(26, 26, 26));
				this.boxBorderPaint.setColor(Color.rgb(0, 0, 0));
				this.boxFillPaint.setColor(Color.rgb(255, 255, 255));
				this.scaleTextPaint.setColor(Color.rgb(0, 0, 0));
				this.iconView.setColorFilter(Color.BLACK);
			}
			this.boxFillPaint.setAlpha(200);

			// This is the full tick height of the scale, for example 20 px at density 2. The bar
			// and the middle tick are placed at fractions of it.
			float centerOffset = (10 * density); // height of the scale ticks

			// Get centerpoint of the map
			this.mapCenter = (GeoPoint) mapView.getMapCenter();
			// Integer micro-degrees are converted to float degrees, for example 48123456 becomes
			// 48.123456.
			centerLat = mapCenter.getLatitudeE6() / 1000000f;
			centerLon = mapCenter.getLongitudeE6() / 1000000f;

			this.centerPixel = mapView.getProjection().toPixels(this.mapCenter,
					null);
			this.centerX = centerPixel.x;
			this.centerY = centerPixel.y;

			// This offset between the centre's projected pixel and half the view size is the
			// canvas position of the view's top-left corner. Anchoring to it keeps the box fixed
			// on screen.
			int screenXCenter = centerX - (mapView.getWidth() / 2);
			int screenYCenter = centerY - (mapView.getHeight() / 2);

			boxX = (screenXCenter + marginX); // left for component
			boxY = (int) (verticalOffset * density); // top for component
			boxY += screenYCenter;

			// Draw the box
			// first line: latitude
			line = "Lat :  " + GeoMath.convertLatitudeDectoDegMin(centerLat);
			// The degrees and decimal minutes text built just above is the default. It is only
			// replaced when the unit is "dd" or "dms".
			if (unitCoordinates.equals("dd")) {
				line = "Lat :  " + GeoMath.convertLatitudeDectoDec(centerLat);
			} else if (unitCoordinates.equals("dms")) {
				line = "Lat :  "
						+ GeoMath.convertLatitudeDectoDegMinSec(centerLat);
			}
			labelWidth = textPaint.measureText(line);
			// Each line is stored with a "\n" terminator and counted, so the box height can grow
			// with the number of lines.
			labelText = line + "\n";
			lineCount = 1;

			// Second line: longitude
			line = "Lon: " + GeoMath.convertLongitudeDectoDegMin(centerLon);
			if (unitCoordinates.equals("dd")) {
				line = "Lon :  " + GeoMath.convertLongitudeDectoDec(centerLon);
			} else if (unitCoordinates.equals("dms")) {
				line = "Lon :  "
						+ GeoMath.convertLongitudeDectoDegMinSec(centerLon);
			}
			// The box width is the widest line measured so far.
			labelWidth = Math.max(textPaint.measureText(line), labelWidth);
			labelText += line + "\n";
			lineCount++;

			// Display current information if available
			// Only if current atlas exists
			if (showCurrentAtlases) {

				// Find current atlas overlay and call its methods
				currentsOverlay = (CurrentsOverlay) mapView.getOverlays().get(
						SailGribApp.getStaticOverlayCurrentatlas());

				// The overlay is read from the map's overlay list by the index that SailGribApp
				// provides, so that index must hold a CurrentsOverlay. A current line is only
				// attempted when the atlas is flagged as loaded and at least one harbor exists.
				boolean currentAtlasLoaded = prefs.getBoolean(
						"current_atlas_loaded", false);
				boolean hasHarbors = (currentsOverlay.getDB_Tide()
						.getHarborCount() > 0) ? true : false;
				if (currentAtlasLoaded && hasHarbors) {

					// Here the clock time is stored in the field, not just used, so it stays fixed
					// for later frames.
					if (currentTimeMilli == 0) {
						// no time is currently defined
						currentTimeMilli = (new DateTime()).getMillis();
					}

					double lat = centerLat;
					double lon = centerLon;
					double[] current = computeCurrent(lat, lon,
							currentTimeMilli);
					CurrentPoint currentPoint = new CurrentPoint(lat, lon,
							current[0], current[1]);

					// Draw only when current > 0.05 kt
					if (currentPoint.getKnotsCurr() > 0.05) {
						// create label text to display current data
						line = context.getString(R.string.menu_current_atlases);
						// For example, 0.84 kt toward 92.4 degrees adds " 0.8 kt / 92°" after the
						// localized atlas label.
						line += String.format(" %,.1f",
								currentPoint.getKnotsCurr()) + " kt / ";
						line += String.format("%,.0f", currentPoint.getDegCurr())
								+ "°";
						// Update width to display
						labelWidth = Math
								.max(textPaint.measureText(line), labelWidth);
						labelText += line + "\n";
						// With a current line present, lineCount is 3 and the box grows by one
						// row.
						lineCount++;
					}
				}
			}

			// draw a box behind the text
			this.boxPath.rewind();
			this.boxPath.setFillType(Path.FillType.EVEN_ODD);
			this.boxPath.moveTo(boxX - 1, this.boxY - this.textSize - 2);
			this.boxPath.lineTo(boxX + labelWidth + 1, this.boxY
					- this.textSize - 2);
			// Each line adds textSize + 3 to the box height, one pixel more than the text advance
			// below. For example, with textSize 34 and two lines, the box runs from 36 px above
			// the first baseline to 40 px below it.
			this.boxPath.lineTo(boxX + labelWidth + 1, this.boxY
					- this.textSize + (lineCount * (this.textSize + 3)));
			this.boxPath.lineTo(boxX - 1, this.boxY - this.textSize
					+ (lineCount * (this.textSize + 3)));
			this.boxPath.close();
			canvas.drawPath(this.boxPath, this.boxFillPaint);
			canvas.drawPath(this.boxPath, this.boxBorderPaint);

			// boxY advances by textSize + 2 for each line. It is recomputed at the start of every
			// frame, so this change does not accumulate.
			for (String lineText : this.labelText.split("\n")) {
				canvas.drawText(lineText, boxX, boxY, textPaint);
				boxY += (this.textSize + 2);
			}

			// Draw the scale if needed
			if (this.showMapScale) {
				// Set map scale

				// Get top left and bottom right coordinates of the map
				topLeft = (GeoPoint) mapView.getProjection().fromPixels(0, 0);
				// The top-left and bottom-right corners of the view give the visible latitude span
				// that is used to choose the scale length.
				bottomRight = (GeoPoint) mapView.getProjection()
						.fromPixels(mapView.getWidth() - 1,
								mapView.getHeight() - 1);

				// Select a latitude line length based on the displayed
				// latitude span
				float latOffset = 16.666666f;

				// The span is in micro-degrees. Only its absolute value is used below.
				int latDiff = topLeft.getLatitudeE6()
						- bottomRight.getLatitudeE6();

				// The first threshold the span falls under picks the scale length in degrees. For
				// example, a span of 0.01 degrees is not under 1/300 but is under 1/60, so
				// latOffset is 1/1200. Spans of 41.67 degrees or more keep 16.67 degrees.
				if (Math.abs(latDiff) / 1000000f < 1 / 300d) {
					latOffset = 1 / 6000f;
				} else if (Math.abs(latDiff) / 1000000f < 1 / 60f) {
					latOffset = 1 / 1200f;
				} else if (Math.abs(latDiff) / 1000000f < 1 / 30f) {
					latOffset = 1 / 600f;
				} else if (Math.abs(latDiff) / 1000000f < 1 / 6f) {
					latOffset = 1 / 120f;
				} else if (Math.abs(latDiff) / 1000000f < 0.41666666f) {
					latOffset = 1 / 60f;
				} else if (Math.abs(latDiff) / 1000000f < 4.1666665f) {
					latOffset = 1 / 6f;
				} else if (Math.abs(latDiff) / 1000000f < 41.666668f) {
					latOffset = 1.66666666f;
				}

				// Compute new coordinates
				GeoPoint latEndScale = new GeoPoint(centerLat + latOffset,
						centerLon);

				// Convert geoPoint to map pixels
				Point pixelsLatEndScale = mapView.getProjection().toPixels(
						latEndScale, null);

				// Bottom of the screen
				int baseLineY = centerY + (mapView.getHeight() / 2);
				// The scale is drawn only when the span exceeds 1/1200 degree. Narrower views skip
				// it entirely.
				if (Math.abs(latDiff) / 1000000f > 1 / 1200d) {

					// By default use NM (NauticalMile)
					float nm = latOffset * 60;
					// One minute of latitude counts as one nautical mile, so degrees times 60
					// gives miles. For example, 1/6000 gives 0.01 and is shown as "0.01 NM", 1/120
					// gives "0.5 NM", and 1/6 gives "10 NM".
					String text = String.format("%,.0f", nm) + " NM";
					if (nm < 0.1) {
						text = String.format("%,.2f", nm) + " NM";
					} else if (nm < 1) {
						text = String.format("%,.1f", nm) + " NM";
					}

					// box Rectangle
					float mx = screenXCenter + textMarginX;
					// The scale baseline sits two small-text lines plus 93 px above the bottom of
					// the view. For example, with smallTextSize 28 it sits 153 px above the
					// bottom.
					float my = baseLineY - scaleMultiplier * (smallTextSize + 2) - 5
							- this.scaleOffset;
					// The box width is the bar length, which is the pixel distance from the centre
					// to a point latOffset degrees north, plus a 5 px gap, the label width and 4
					// px of padding.
					float mw = Math.abs(centerY - pixelsLatEndScale.y)
							+ 5 + scaleTextPaint.measureText(text)
							+ 4;

					// The path already used for the label box is cleared and reused for the scale
					// box.
					this.boxPath.rewind();
					this.boxPath.setFillType(Path.FillType.EVEN_ODD);
					this.boxPath.moveTo(mx - 1, my - smallTextSize - 2);
					this.boxPath.lineTo(mx + mw + 1, my - smallTextSize - 2);
					this.boxPath.lineTo(mx + mw + 1, my + 3);
					this.boxPath.lineTo(mx - 1, my + 3);
					this.boxPath.close();
					canvas.drawPath(this.boxPath, this.boxFillPaint);
					canvas.drawPath(this.boxPath, this.boxBorderPaint);

					// Draw scale
					this.scaleTextPaint.setStrokeWidth(2);

					// Draw horizontal line
					canvas.drawLine(
							mx + 2,
							my - centerOffset / 2,
							mx + 2 + Math.abs(centerY - pixelsLatEndScale.y),
							my - centerOffset / 2,
							this.scaleTextPaint);

					// Draw left tick from bottom line to top
					canvas.drawLine(mx + 2, my,
							mx + 2, my - centerOffset,
							this.scaleTextPaint);

					// Draw right tick from bottom line to top
					canvas.drawLine(mx + 2 + Math.abs(centerY - pixelsLatEndScale.y),
							my,
							mx + 2 + Math.abs(centerY - pixelsLatEndScale.y),
							my - centerOffset,
							this.scaleTextPaint);

					// Draw middle tick
					canvas.drawLine(mx + 2 + Math.abs(centerY - pixelsLatEndScale.y) / 2,
							my - centerOffset / 4,
							mx + 2 + Math.abs(centerY - pixelsLatEndScale.y) / 2,
							my - centerOffset * 0.75f,
							this.scaleTextPaint);

					// Draw the text
					this.scaleTextPaint.setStrokeWidth(1);
					// The distance label is drawn 5 px to the right of the bar's right tick, on
					// the same baseline as the bottom of the ticks.
					canvas.drawText(text,
							mx + 2 + Math.abs(centerY - pixelsLatEndScale.y) + 5,
							my,
							this.scaleTextPaint);

				}
			}
		}

	}
}
