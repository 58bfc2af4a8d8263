/*
 * An osmdroid map overlay that draws one moment of a routing: a text box of the boat's position,
 * wind and speed values, an optional nautical-mile scale bar, a bottom label, and a red course
 * line from the boat. The constructor reads the preferences once, sizes the fonts by screen
 * density, builds the paints and fetches the boat data array for the given time; every later draw
 * reuses these, re-reading only the satellite_view preference. Inside draw, several blocks add
 * lines to shared fields (infoText, maxTextWidth, infoLineCount) in turn, and the box is painted
 * only in the SOG block, so the order of these blocks matters. A static helper formats a duration
 * as days, hours and minutes.
 */
package com.valtarel.paid;

import android.annotation.SuppressLint;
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
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

@SuppressLint("SimpleDateFormat")
public class DisplayBoatPointRoutingValues extends Overlay {
	private Activity activity; 
	// Other activity variables
	private Context context;

	// Routing variables
	private Routing routing;
	/**
	 * Filled once by Routing.getBoatData; draw reads indexes 0 to 11 as lat, lon, boat course,
	 * SOG, COG, TWS, TWD, SWA, gybe flag, CS, CD and DTF, so the array must hold at least 12
	 * values.
	 */
	private double[] boatData;
	private double boatLat, boatLon;
	/**
	 * Allocated once in the constructor; boatGeo is then updated in place with setCoords on each
	 * draw.
	 */
	private GeoPoint boatGeo;
	private GeoPoint topLeftGeo;
	private GeoPoint bottomRightGeo;

	// Map center position
	private float latCenter, lonCenter;
	/**
	 * Map centre in the projection's pixel space; the screen edges lX, lY, iX and iY are all
	 * worked out from it.
	 */
	private Point centerPoint;
	private int centerX;
	private int centerY;

	private Point boatPoint;

	// Map objects and variables
	private Projection projection;
	private GeoPoint mapCenter;
	private GeoPoint scalePoint;
	private Point scalePixel;
	private float scaleLength;

	// Margins
	private int textMargin = 10;
	/**
	 * Both sizes are in dp and are multiplied by density in draw; the start value of infoOffsetPx
	 * is overwritten there before use.
	 */
	private int infoWidthDp = 45;
	private int infoHeightDp = 45;
	private int infoOffsetPx = infoWidthDp;
	/**
	 * Raw pixels, not scaled by density, that lift the scale bar above the bottom label.
	 */
	private int scaleOffsetPx = 88;

	// Info box variables
	private int infoX = 0;
	private int infoY = 0;
	private String latLonText;
	private float maxTextWidth;
	private int infoLineCount;
	private String infoText;
	/**
	 * Value 1 picks infoWidthDp and any other value picks infoHeightDp; since both are 45, either
	 * gives the same offset.
	 */
	private int infoSizeMode = 1;
	/**
	 * Multiplies (fontSizeSmall + 2) to raise the scale bar's baseline by that many text rows.
	 */
	private int scaleRowCount = 2;
	private String bottomInfoSuffix = "";
	// Shared preferences variables
	private SharedPreferences prefs;
	private boolean showCentralValues;
	private boolean showMapScale;
	private boolean showBottomInfo;
	private boolean satelliteView;
	private int windSpeedUnit;
	private int windDirectionUnit;
	private String coordinateUnit;

	/**
	 * fontSizeInt is the preference index (0 small, 1 default, 2 large); the two sizes derived
	 * from it are in pixels.
	 */
	private int fontSizeInt;
	private int fontSizeSmall;
	private int fontSizeLarge;

	// Map objects and variables
	private float density;

	// Drawing tools
	private Paint textPaint;
	private Paint scalePaint;
	private Paint infoPaint;
	private Paint fillPaint;
	private Paint strokePaint;
	private Paint boatLinePaint;
	private Path scalePath;

	/**
	 * timeMilli picks the data snapshot; boatLat and boatLon are set only here, so the drawn
	 * position stays fixed for the life of the overlay.
	 */
	public DisplayBoatPointRoutingValues(Routing routing2, Context context, long timeMilli,
                                         Activity activity) {
		super(context);
		
		
		this.context = context;
		this.routing = routing2;
		this.activity = activity;
		// get shared preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.showCentralValues = prefs.getBoolean("display_central_values",
				true);
		this.showMapScale = prefs.getBoolean("map_scale", false);
		this.showBottomInfo = prefs.getBoolean("display_bottom_info", true);
		this.satelliteView = prefs.getBoolean("satellite_view", false);
		// The preferences hold numbers as strings; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		this.windSpeedUnit = Integer.valueOf(prefs.getString("unit_wind_speed",
				"1"));
		this.windDirectionUnit = Integer.valueOf(prefs.getString(
				"unit_wind_direction", "1"));
		this.coordinateUnit = prefs.getString("unit_coordinates", "ddm");
		this.fontSizeInt = Integer.parseInt(prefs.getString("font_size_int",
				"1"));

		// screen density
		this.density = context.getResources().getDisplayMetrics().density;
		// Example with density 2.0: the default gives 28 and 34 px, setting 0 gives 20 and 24 px,
		// setting 2 gives 36 and 42 px.
		fontSizeSmall = (int) (this.density * 14);
		fontSizeLarge = (int) (this.density * 17);
		if (fontSizeInt == 0) {
			fontSizeSmall = (int) (this.density * 10);
			fontSizeLarge = (int) (this.density * 12);
		} else if (fontSizeInt == 2) {
			fontSizeSmall = (int) (this.density * 18);
			fontSizeLarge = (int) (this.density * 21);
		}
		// Drawing tools
		// define color paint
		this.textPaint = new Paint();
		this.textPaint.getStyle();
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setStrokeWidth(1);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextSize(fontSizeSmall);
		// White text on satellite imagery and black on the plain map, so the text stays readable
		// on either background.
		if (satelliteView) {
			this.textPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			this.textPaint.setColor(Color.rgb(0, 0, 0));
		}
		// Drawing tools
		// define color paint
		this.scalePaint = new Paint();
		this.scalePaint.getStyle();
		this.scalePaint.setStyle(Paint.Style.FILL);
		this.scalePaint.setStrokeWidth(2);
		this.scalePaint.setAntiAlias(true);
		this.scalePaint.setTextSize(fontSizeSmall);
		if (satelliteView) {
			this.scalePaint.setColor(Color.rgb(255, 255, 255));
		} else {
			this.scalePaint.setColor(Color.rgb(0, 0, 0));
		}
		// define color paint
		this.infoPaint = new Paint();
		this.infoPaint.getStyle();
		this.infoPaint.setStyle(Paint.Style.FILL);
		this.infoPaint.setStrokeWidth(2);
		this.infoPaint.setAntiAlias(true);
		this.infoPaint.setTextSize(fontSizeLarge);
		if (satelliteView) {
			this.infoPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			this.infoPaint.setColor(Color.rgb(26, 26, 26));
		}

		// The fill colour is the opposite of the stroke colour, giving a backdrop box with a
		// contrasting outline; CornerPathEffect(8) rounds its corners.
		this.fillPaint = new Paint();
		this.fillPaint.getStyle();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setStrokeWidth(2);
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeJoin(Paint.Join.ROUND);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		fillPaint.setPathEffect(new CornerPathEffect(8));
		if (!satelliteView) {
			fillPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			fillPaint.setColor(Color.rgb(0, 0, 0));
		}
		// Must follow setColor, because Color.rgb yields an opaque colour and setColor replaces
		// the alpha; 200 of 255 leaves the map slightly visible.
		fillPaint.setAlpha(200);
		this.strokePaint = new Paint();
		this.strokePaint.getStyle();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setPathEffect(new CornerPathEffect(8));
		if (satelliteView) {
			strokePaint.setColor(Color.rgb(255, 255, 255));
		} else {
			strokePaint.setColor(Color.rgb(0, 0, 0));
		}
		// Drawing tools
		// define color paint
		this.boatLinePaint = new Paint();
		this.boatLinePaint.getStyle();
		this.boatLinePaint.setStrokeWidth(2);
		this.boatLinePaint.setAntiAlias(true);
		this.boatLinePaint.setTextSize(fontSizeLarge);
		// The later call wins, so the course label is 20 px whatever the font preference.
		this.boatLinePaint.setTextSize(20);
		this.boatLinePaint.setColor(Color.RED);
		this.scalePath = new Path();
		
		// Fetched once here; only the lat and lon values are copied into fields, and draw reads
		// the rest from this array.
		this.boatData = this.routing.getBoatData(timeMilli);
		this.boatLat = boatData[0];
		this.boatLon = boatData[1];
		
		// Placeholder points; draw sets the boat point and replaces the corner points.
		this.boatGeo = new GeoPoint(0, 0);
		this.topLeftGeo = new GeoPoint(0, 0);
		this.bottomRightGeo = new GeoPoint(0, 0);
	
	}

	/**
	 * Re-reads only the coordinate format; every other preference keeps the value read by the
	 * constructor.
	 */
	public void setUnitCoordinates() {
		this.coordinateUnit = prefs.getString("unit_coordinates", "ddm");
	}

	/**
	 * The shadow pass draws nothing; all drawing happens in the non-shadow pass.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {

		} else {
			// read shared preferences
			boolean satelliteView = prefs
					.getBoolean("satellite_view", false);
			// define text colors
			if (satelliteView) {
				this.textPaint.setColor(Color.rgb(255, 255, 255));
				this.scalePaint.setColor(Color.rgb(255, 255, 255));
				this.infoPaint.setColor(Color.rgb(255, 255, 255));
				this.strokePaint.setColor(Color.rgb(255, 255, 255));
				this.fillPaint.setColor(Color.rgb(0, 0, 0));
			} else {
				this.scalePaint.setColor(Color.rgb(0, 0, 0));
				this.textPaint.setColor(Color.rgb(0, 0, 0));
				this.infoPaint.setColor(Color.rgb(26, 26, 26));
				this.strokePaint.setColor(Color.rgb(0, 0, 0));
				fillPaint.setColor(Color.rgb(255, 255, 255));
			}
			// get the projection to Map Pixels
			this.projection = mapView.getProjection();
			// define scale length
			this.scaleLength = this.density * 10;
			// get center point
			this.mapCenter = (GeoPoint) mapView.getMapCenter();
			// E6 values are integer microdegrees, so dividing by 1e6 gives degrees.
			this.latCenter = this.mapCenter.getLatitudeE6() / 1E6f;
			this.lonCenter = this.mapCenter.getLongitudeE6() / 1E6f;
			// current center
			this.centerPoint = this.projection.toPixels(this.mapCenter, null);
			this.centerX = this.centerPoint.x;
			this.centerY = this.centerPoint.y;

			
			// Set routing point to Draw
			this.boatGeo.setCoords(this.boatLat, this.boatLon);
			// boat position in pixels
			this.boatPoint = this.projection.toPixels(this.boatGeo, null);

			// Left and bottom screen edges in the same pixel space: centre minus half the width,
			// centre plus half the height.
			int lX = this.centerX - mapView.getWidth() / 2;
			int lY = this.centerY + mapView.getHeight() / 2;

			// Baseline 5 px above the bottom edge.
			if (this.showBottomInfo != false) {
				canvas.drawText(this.context.getString(R.string.info_bottom_right_margin)+bottomInfoSuffix,
						lX + this.textMargin, lY - 5, this.textPaint);
			}

			if (this.showMapScale == true) {
				// The opposite screen corners give the visible latitude span, in microdegrees, as
				// latDiff.
				this.topLeftGeo = (GeoPoint) this.projection
						.fromPixels(0, 0);
				this.bottomRightGeo = (GeoPoint) this.projection
						.fromPixels(mapView.getWidth() - 1,
								mapView.getHeight() - 1);

				int latDiff = 0;
				float scaleLat = 0;

				latDiff = topLeftGeo.getLatitudeE6()
						- bottomRightGeo.getLatitudeE6();

				// One arcminute of latitude is one nautical mile, so the bar shows 1000, 100, 10
				// or 1 NM. Example: a 2° span is at least 5/12 but under 50/12, giving 10/60° and
				// the label "10 NM".
				scaleLat = 16 + 2 / 3f;

				if (Math.abs(latDiff) / 1E6f < 5 / 12f) {
					scaleLat = 1 / 60f;
				} else if (Math.abs(latDiff) / 1E6f < 50 / 12f) {
					scaleLat = 10 / 60f;
				} else if (Math.abs(latDiff) / 1E6f < 500 / 12f) {
					scaleLat = 100 / 60f;
				}

				// The bar's length is the on-screen vertical distance from the centre to a point
				// scaleLat further north.
				float scaleLatCenter = this.latCenter + scaleLat;
				this.scalePoint = new GeoPoint(scaleLatCenter, this.lonCenter);
				// scale end point in pixels
				this.scalePixel = this.projection.toPixels(
						this.scalePoint, null);

				// Hidden when the visible span is 5 arcminutes or less.
				if (Math.abs(latDiff) / 1E6f > 5 / 60f) {
					// For example 60 × 10/60 gives "10 NM"; the grouping flag writes 1000 with a
					// separator in the default locale.
					String scaleNM = String.format("%,.0f", 60 * scaleLat)
							+ " NM";

					// Draw background rectangle for MapScale NM element
					float scaleLeft = lX + this.textMargin;
					// Example with fontSizeSmall 28: the baseline sits at lY − 2×30 − 5 − 88 = lY
					// − 153.
					float scaleBottom = lY - this.scaleRowCount
							* (this.fontSizeSmall + 2) - 5 - this.scaleOffsetPx;
					// Bar length plus a 5 px gap, the label width and 4 px of padding.
					float scaleWidth = Math.abs(this.centerY - this.scalePixel.y)
							+ 5 + this.scalePaint.measureText(scaleNM) + 4;
					// rewind clears the reused path without freeing its memory.
					this.scalePath.rewind();
					this.scalePath.setFillType(Path.FillType.EVEN_ODD);
					// The rectangle reaches fontSizeSmall + 2 above the baseline and 3 below, with
					// 1 px of side padding.
					this.scalePath.moveTo(scaleLeft - 1,
							scaleBottom - this.fontSizeSmall - 2);
					this.scalePath.lineTo(scaleLeft + scaleWidth + 1,
							scaleBottom - this.fontSizeSmall - 2);
					this.scalePath.lineTo(scaleLeft + scaleWidth + 1,
							scaleBottom + 3);
					this.scalePath.lineTo(scaleLeft - 1, scaleBottom + 3);
					this.scalePath.close();
					// Fill first, then stroke, so the outline stays on top.
					canvas.drawPath(this.scalePath, this.fillPaint);
					canvas.drawPath(this.scalePath, this.strokePaint);

					// The bar lines use width 2, and the width goes back to 1 afterwards for the
					// label.
					this.scalePaint.setStrokeWidth(2);
					// The horizontal bar sits half of scaleLength (10 dp) above the baseline; both
					// end ticks span the full scaleLength, and the middle tick spans its middle
					// half.
					canvas.drawLine(lX + this.textMargin, lY
							- this.scaleRowCount * (this.fontSizeSmall + 2) - 5
							- this.scaleOffsetPx - this.scaleLength / 2,
							lX + this.textMargin
									+ Math.abs(this.centerY - this.scalePixel.y),
							lY - this.scaleRowCount * (this.fontSizeSmall + 2) - 5
									- this.scaleOffsetPx - this.scaleLength / 2,
							this.scalePaint);
					canvas.drawLine(
							lX + this.textMargin,
							lY - this.scaleRowCount * (this.fontSizeSmall + 2) - 5
									- this.scaleOffsetPx,
							lX + this.textMargin,
							lY - this.scaleRowCount * (this.fontSizeSmall + 2) - 5
									- this.scaleOffsetPx - this.scaleLength,
							this.scalePaint);
					canvas.drawLine(lX + this.textMargin
							+ Math.abs(this.centerY - this.scalePixel.y),
							lY - this.scaleRowCount * (this.fontSizeSmall + 2) - 5
									- this.scaleOffsetPx, lX + this.textMargin
									+ Math.abs(this.centerY - this.scalePixel.y),
							lY - this.scaleRowCount * (this.fontSizeSmall + 2) - 5
									- this.scaleOffsetPx - this.scaleLength,
							this.scalePaint);
					canvas.drawLine(
							lX
									+ this.textMargin
									+ Math.abs(this.centerY - this.scalePixel.y)
									/ 2,
							lY
									- this.scaleRowCount
									* (this.fontSizeSmall + 2)
									- 5
									- this.scaleOffsetPx
									- this.scaleLength / 4,
							lX
									+ this.textMargin
									+ Math.abs(this.centerY - this.scalePixel.y)
									/ 2,
							lY
									- this.scaleRowCount
									* (this.fontSizeSmall + 2)
									- 5
									- this.scaleOffsetPx
									- this.scaleLength * 0.75f,
							this.scalePaint);
					this.scalePaint.setStrokeWidth(1);

					// The label starts 5 px past the bar's right end, on the same baseline.
					canvas.drawText(
							scaleNM,
							lX
									+ this.textMargin
									+ Math.abs(this.centerY - this.scalePixel.y)
									+ 5,
							lY
									- this.scaleRowCount
									* (this.fontSizeSmall + 2)
									- 5 - this.scaleOffsetPx, this.scalePaint);
				}
			}
			
			
			// Example with density 2: the box's first baseline is 90 px below the top edge.
			if (this.showCentralValues != false) {
				if (this.infoSizeMode == 1) {
					infoOffsetPx = (int) (infoWidthDp * this.density);
				} else {
					infoOffsetPx = (int) (infoHeightDp * this.density);
				}
				int iX = this.centerX - mapView.getWidth() / 2;
				int iY = this.centerY - mapView.getHeight() / 2;
				this.infoX = iX + this.textMargin;
				this.infoY = iY + infoOffsetPx;

				// The two lat/lon lines are counted here; each later block adds one per line it
				// appends. maxTextWidth is reset so the box fits this frame's widest line.
				this.infoLineCount = 2;
				this.maxTextWidth = 0;
				// Degrees-minutes is the default; "dd" and "dms" replace it, and any other value
				// keeps it.
				this.latLonText = "Lat :  "+GeoMath
						.convertLatitudeDectoDegMin(this.boatLat);

				if (this.coordinateUnit.equals("dd")) {
					this.latLonText = "Lat :  "+GeoMath
							.convertLatitudeDectoDec(this.boatLat);
				} else if (this.coordinateUnit.equals("dms")) {
					this.latLonText ="Lat :  "+GeoMath
							.convertLatitudeDectoDegMinSec(this.boatLat);
				}
				this.maxTextWidth = Math.max(
						this.infoPaint.measureText(this.latLonText),
						this.maxTextWidth);
				// The lines are joined with "\n" and split again when drawn.
				this.infoText = this.latLonText + "\n";

				this.latLonText = "Lon: "+GeoMath
						.convertLongitudeDectoDegMin(this.boatLon);

				if (this.coordinateUnit.equals("dd")) {
					this.latLonText ="Lon :  "+ GeoMath
							.convertLongitudeDectoDec(this.boatLon);
				} else if (this.coordinateUnit.equals("dms")) {
					this.latLonText ="Lon :  "+ GeoMath
							.convertLongitudeDectoDegMinSec(this.boatLon);
				}
				this.maxTextWidth = Math.max(
						this.infoPaint.measureText(this.latLonText),
						this.maxTextWidth);
				this.infoText = this.infoText + this.latLonText + "\n";

			}
			

			//if data exists at timeMilli for specified routing 
			double SOG =boatData[3];

			double COG = boatData[4];
			double TWS;
			double TWD;
			double SWA;
			
			double[] boatData_ = this.boatData;
			
			double boatCourse = boatData_[2];
			TWS = boatData_[5];
			TWD = boatData_[6];
			SWA = boatData_[7];
			int  gybe = (int)boatData_[8];
			double CS = boatData_[9];
			double CD = boatData_[10];
			double DTF = boatData_[11];
			   
			Path boatPath= new Path();
			//to draw route summary
			{
				// Skipped when TWD is exactly 0 or TWS is 1000 or more.
				if (TWD != 0 && TWS < 1000 && this.showCentralValues != false) {
					// speed unit
					String windUnitSpeedString = WindUnitConverter
							.ConvertWindSpeedUnitInt(this.windSpeedUnit);
					// Truncated to whole units before the unit conversion.
					int windSpeed = (int) TWS;
					windSpeed = WindUnitConverter.ConvertWindSpeedInt(
							windSpeed, this.windSpeedUnit);
					int windDirection = (int) TWD;
					String infoWindText = "";
					String infoWindText2 = WindUnitConverter
							.ConvertWindDirectionInt(windDirection,
									this.windDirectionUnit);
					// Unit 0 uses the converter's direction text and unit 1 a padded number, e.g.
					// 45 becomes " 45°"; for any other unit the line stays empty but is still
					// appended and counted.
					if (this.windDirectionUnit == 0) {
						infoWindText = this.context.getString(R.string.info_wind)
								+ String.format("%3d", windSpeed)
								+ windUnitSpeedString + " " + infoWindText2;
					} else if (this.windDirectionUnit == 1) {
						infoWindText = this.context.getString(R.string.info_wind)
								+ String.format("%3d", windSpeed)
								+ windUnitSpeedString
								+ String.format("%3d", windDirection) + "°";
					}
					this.maxTextWidth = Math.max(
							this.infoPaint.measureText(infoWindText),
							this.maxTextWidth);
					this.infoText = this.infoText + infoWindText + "\n";
					this.infoLineCount++;
				}

				// A tack of 1 gives the port label and any other value gives starboard; a gybe
				// flag of 1 adds the wing suffix.
				int tack = Wind.calcTack(COG, TWD);
				String strTack = this.context.getString(R.string.starboard);
				String wingOnWing = "";
				if (tack == 1) {
					strTack = this.context.getString(R.string.port);
				}
				int gybe_ =gybe;
				if (gybe_ == 1) {
					wingOnWing = ", " + this.context.getString(R.string.wing);
				}
				
				// Draw top rectangle for INFO SOG COG and SWA values
				if (SOG > 0 && this.showCentralValues != false)
				{
					String infoSOGCOG = "SOG/COG : "
							+ String.format("%.1f kts %.0f°", SOG,
									COG);
					this.maxTextWidth = Math.max(
							this.infoPaint.measureText(infoSOGCOG),
							this.maxTextWidth);
					this.infoText = this.infoText + infoSOGCOG + "\n";
					this.infoLineCount++;
					
					// Example: SWA 135, port, gybe 1 gives "SWA: 135°", then the "from" text, the
					// port text, ", " and the wing text.
					String infoSWA = "SWA: "
							+ String.format("%.0f°"
									+ this.context.getString(R.string.from)
									+ "%s%s", SWA, strTack, wingOnWing);
					this.maxTextWidth = Math.max(
							this.infoPaint.measureText(infoSWA),
							this.maxTextWidth);
					this.infoText = this.infoText + infoSWA + "\n";
					this.infoLineCount++;
					// The current line is added only when CS is positive.
					if (CS > 0)
					{
						String infoCSCD = "CS/CD: "
								+ String.format("%.1f kts %.0f°", CS, CD);
						this.maxTextWidth = Math.max(
								this.infoPaint.measureText(infoCSCD),
								this.maxTextWidth);
						this.infoText = this.infoText + infoCSCD + "\n";
						this.infoLineCount++;
					}
					
					String infoDTF = "DTF: "
							+ String.format("%.1f nm", DTF);
					this.maxTextWidth = Math.max(
							this.infoPaint.measureText(infoDTF),
							this.maxTextWidth);
					this.infoText = this.infoText + infoDTF + "\n";
					this.infoLineCount++;
					
					// Example with 6 lines and fontSizeLarge 34: the box runs from infoY − 36 down
					// to infoY − 34 + 6×37, a row pitch of 37 against a text step of 36, which
					// leaves a small bottom margin.
					boatPath = new Path();
					boatPath.setFillType(Path.FillType.EVEN_ODD);
					boatPath.moveTo(this.infoX - 1, this.infoY - this.fontSizeLarge - 2);
					boatPath
							.lineTo(this.infoX + this.maxTextWidth + 1,
									this.infoY - this.fontSizeLarge - 2);
					boatPath
							.lineTo(this.infoX + this.maxTextWidth + 1,
									this.infoY - this.fontSizeLarge + this.infoLineCount
											* (this.fontSizeLarge + 3));
					boatPath
							.lineTo(this.infoX - 1,
									this.infoY - this.fontSizeLarge + this.infoLineCount
											* (this.fontSizeLarge + 3));
					boatPath.close();
					canvas.drawPath(boatPath, this.fillPaint);
					canvas.drawPath(boatPath, this.strokePaint);

					// Draw text Array
					String[] lines = this.infoText.split("\n");
					for (String line : lines) {
						canvas.drawText(line, this.infoX, this.infoY, this.infoPaint);
						// This moves the infoY field itself; it is set again from the screen edge
						// on the next frame.
						this.infoY += this.fontSizeLarge + 2;
					}
				}
				// Draw the boat course line with its value
				if (CS > 0 && SOG > 0) {
					// boatPath is either the box path or the empty one made above; rewind clears
					// it for the course line.
					boatPath.rewind();
					boatPath.setFillType(Path.FillType.EVEN_ODD);
					// For example 237.6 becomes "238°".
					String courseText = String.format("%1$,.0f", boatCourse)
							+ "°";
					// The end point is 75 px from the boat: x + 75·sin and y − 75·cos, because
					// screen y grows downward; course 90 gives (x + 75, y). Below 180 the text
					// path runs from the boat outward, with a 20 px start offset.
					if (boatCourse < 180) {
						boatPath.rewind();
						boatPath.moveTo(this.boatPoint.x, this.boatPoint.y);
						boatPath
								.lineTo(this.boatPoint.x + Math.round(75* Math.sin(boatCourse * (Math.PI / 180))), 
										Math.round(this.boatPoint.y- (75* Math.cos(boatCourse * (Math.PI / 180)))));
						canvas.drawLine(this.boatPoint.x,
								this.boatPoint.y,
								this.boatPoint.x + Math.round(75* Math.sin(boatCourse * (Math.PI / 180))), 
										Math.round(this.boatPoint.y- (75* Math.cos(boatCourse * (Math.PI / 180)))),
								this.boatLinePaint);
						canvas.drawTextOnPath(courseText, boatPath, 20,
								-(float) 0.025, this.boatLinePaint);
					} else if (boatCourse >= 180 && boatCourse < 270) {
						boatPath.rewind();
						boatPath
								.moveTo(
										this.boatPoint.x+ Math.round(75*Math.sin(boatCourse * (Math.PI / 180))), 
										Math.round(this.boatPoint.y
										- (75* Math.cos(boatCourse * (Math.PI / 180)))));
								boatPath.lineTo(this.boatPoint.x, this.boatPoint.y);
						canvas.drawLine(this.boatPoint.x,
								this.boatPoint.y,
								this.boatPoint.x+ Math.round(75*Math.sin(boatCourse * (Math.PI / 180))), 
								Math.round(this.boatPoint.y
										- (75* Math.cos(boatCourse * (Math.PI / 180)))),
								this.boatLinePaint);
						canvas.drawTextOnPath(courseText, boatPath, 0,
								-(float) 0.025, this.boatLinePaint);
					} else if (boatCourse >= 270) {
						boatPath.rewind();
						boatPath	.moveTo(
										this.boatPoint.x+ Math.round(75*Math.sin(boatCourse * (Math.PI / 180))), 
										Math.round(this.boatPoint.y
										- (75* Math.cos(boatCourse * (Math.PI / 180)))));
								boatPath.lineTo(this.boatPoint.x, this.boatPoint.y);
						canvas.drawLine(this.boatPoint.x,
								this.boatPoint.y,
								this.boatPoint.x+ Math.round(75*Math.sin(boatCourse * (Math.PI / 180))), 
								Math.round(this.boatPoint.y
										- (75* Math.cos(boatCourse * (Math.PI / 180)))),
								this.boatLinePaint);
						canvas.drawTextOnPath(courseText, boatPath, 0,
								-(float) 0.025, this.boatLinePaint);
					}
				}
			}

		}

	}

	/**
	 * @param timeDiffInMilli
	 *            Time difference in milli seconds
	 * @return display value from time difference
	 */
	public static String getTimeStringDDHHMM(long timeDiffInMilli) {
		String returnString = "";
		// The static method takes its Context from SailGribApp, so callers don't pass one.
		Context context = SailGribApp.getAppContext();
		long days;
		long hours;
		long minutes;

		days = timeDiffInMilli / 24 / 3600 / 1000;
		hours = timeDiffInMilli / 3600 / 1000 - days * 24;
		minutes = (timeDiffInMilli + 29999) / 60 / 1000 - hours * 60
				- days * 1440;

		//convert overflow days or hours if overflow in lower values
		if (minutes == 60)
		{
			hours +=1;
			minutes -=60;
		}
		if (hours==24)
		{
			days+=1;
			hours -=24;
		}
		
		// define days value
		if (days > 0 && days < 2) {
			returnString = days + context.getString(R.string.day);
		} else if (days > 0 && days > 1) {
			returnString = days + context.getString(R.string.days);
		}
		// define hours value
		if (hours > 0 && hours < 2) {
			returnString = returnString + hours + context.getString(R.string.hour);
		} else if (hours > 0 && hours > 1) {
			returnString = returnString + hours + context.getString(R.string.hours);
		}
		// define minutes value
		if (minutes > 0 && minutes < 2) {
			returnString = returnString + minutes
					+ context.getString(R.string.minute);
		} else if (minutes > 0 && minutes > 1) {
			returnString = returnString + minutes
					+ context.getString(R.string.minutes);
		}

		return returnString;
	}

	/**
	 * Returning false leaves every touch to the map and the other overlays.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {

		return false;
	}

}
