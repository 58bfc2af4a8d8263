/*
 * Draws an osmdroid map overlay for one boat position taken from a routing result at a fixed time.
 * The constructor keeps references to the GRIB grid arrays, reads most display preferences once
 * and builds the paints. Each non-shadow draw does four things. It places the scale bar at the
 * view's bottom left from the map projection. For gribType 2 or higher it bilinearly interpolates
 * the grid values at the boat position. It stacks those lines and the boat's navigation figures
 * into one translucent text box at the top left. It draws a short course line from the boat's
 * pixel. Coordinate arrays interleave longitude (even index) and latitude (odd index) per grid
 * point, while each value grid holds one entry per point, read at coordinate index divided by 2.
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
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import net.sourceforge.jgrib.GribFile;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Overlay that displays the boat position data, the weather values at the boat position and the scale bar.
 */
@SuppressLint("SimpleDateFormat")
public class DisplayBoatPointValues extends Overlay {

	private static final String logTag = "DisplayBoatPointValues";
	
	// ==========================================================
	// Fields
	// ==========================================================

	private int marginX=10; //left margin of the text (pixel)
	/**
	 * Both offsets are in dp and are multiplied by density in draw; rowOffsetPx keeps the unscaled
	 * 45 until draw shows center values.
	 */
	private int rowOffsetSmall = 45;//offset of the first line (dp) in display mode 1
	private int rowOffsetLarge = 45;//offset of the first line (dp) in the other display modes
	private int rowOffsetPx=rowOffsetSmall; //offset of the first line (pixel)

	//offset from the left bottom corner
	private int bottomOffset = 45; //model name + file name

	//offset y from the left bottom corner
	private int scaleBarOffset = 88; //scale bar

	
	//text x, y
	private int textX=0;
	/**
	 * textY is moved down one row for each line drawn, so draw sets it again before the text loop
	 * every frame.
	 */
	private int textY=0;

	/**
	 * Used for string resources, preferences and the screen orientation in debug logs.
	 */
	private Context context;

	private SharedPreferences prefs;
	/**
	 * Interleaved coordinates of the main grid: entry 2p is the longitude and entry 2p+1 the
	 * latitude of point p, so gridWidth*gridHeight points fill twice that many entries.
	 */
	private double[] gridLatitudes;
	/**
	 * Same interleaved layout for the gridCols2 by gridRows2 grid that draw uses only for the wave
	 * values.
	 */
	private double[] gridLatitudes2;
	/**
	 * One speed per grid point; the matching direction values go straight into Math.sin and
	 * Math.cos, so they are taken in radians.
	 */
	private double[] windSpeedGrid;
	private double[] windDirectionGrid;
	/**
	 * The float grids share the per-point layout of the wind grids; a null grid simply leaves its
	 * line out of the box.
	 */
	private float[] windGustGrid;
	private float[] pressureGrid;
	private float[] precipitationGrid;
	private float[] cloudCoverGrid;
	private float[] temperatureGrid;
	private float[] capeGrid;
	private float[] heightGrid;
	private float[] waveHeightGrid;
	private float[] waveDirectionGrid;
	private float[]  wavePeriodGrid;
	/**
	 * A value of 0 adds a wind line built from the boat data; 2 or more turns on interpolation of
	 * the grid values.
	 */
	private int gribType;
	private int gridWidth;
	private int gridHeight;
	/**
	 * A zero in either second-grid dimension skips the second search and every wave value.
	 */
	private int gridCols2;
	private int gridRows2;
	/**
	 * A value of 1 picks rowOffsetSmall and any other value picks rowOffsetLarge.
	 */
	private int displayMode = 1;
	private boolean showCenterValues;
	private Routing routing;
	/**
	 * Handed once to getBoatData2 in the constructor; the overlay always shows the boat data for
	 * this one time.
	 */
	private long boatDataTime;
	/**
	 * Codes passed to WindUnitConverter; a direction unit of 0 gives a text direction and 1 gives
	 * degrees.
	 */
	private int windSpeedUnit;
	private int windDirectionUnit;
	/**
	 * Only the exact value "Fahrenheit" converts; any other value shows Celsius.
	 */
	private String tempUnit;
	/**
	 * Expected values are "ddm", "dd" and "dms"; any other string falls back to the ddm text set
	 * before the checks.
	 */
	private String coordinateFormat;
	private TextView filePathTextView;
	private TextView modelTextView;
	private String modelName = "";
	private String gribFilePath;
	/**
	 * Pixels per dp, used to scale text sizes, row offsets and tick height.
	 */
	private float density; //display density scale factor
	/**
	 * Part of the bounds test in draw; while false, no grid value is interpolated.
	 */
	private boolean enabled = true;
	private boolean showScale;
	private boolean showBottomInfo;
	private boolean satelliteView;
	private GeoPoint topLeftGeo;
	private GeoPoint bottomRightGeo;
	private GeoPoint mapCenter;
	private GeoPoint boatGeoPoint;
	private float arrowLength;

	/**
	 * Debug timing: lastDrawTime is the previous counted draw and firstDrawTime the first one,
	 * both in milliseconds.
	 */
	private long lastDrawTime = 0;
	private int drawCount=0;
	private long firstDrawTime = 0;
	/**
	 * The map center in projection pixels; screen corners are found from it by adding or
	 * subtracting half the view size.
	 */
	private Point centerPixel;
	/**
	 * Measures the bottom info texts; its color follows satellite_view.
	 */
	private Paint textPaint;
	private Paint scalePaint;
	/**
	 * Draws the lines of the top-left box, using the larger textSizeSmall.
	 */
	private Paint infoPaint;
	/**
	 * Translucent background shared by the scale bar and the text box.
	 */
	private Paint fillPaint;
	private Paint strokePaint;
	/**
	 * Rebuilt as a new Path for the scale bar and again for the text box in the same draw.
	 */
	private Path scalePath;
	private int textSize;
	private int textSizeSmall;
	/**
	 * Taken from the map center on each draw and possibly shifted by 360 for a 0–360 grid.
	 */
	private float centerLat;
	private float centerLon;
	private int fontSizeIndex;
	/**
	 * Red paint for the course line and its degree label.
	 */
	private Paint boatPaint;
	private Point boatPixel;
	/**
	 * Set once from the boat data; draw reads the longitude again each frame but never changes the
	 * latitude.
	 */
	private double boatLat;
	private double boatLon;
	private Routing.BoatData boatData;
	Activity activity;

	// debug
	private boolean debugLog = false;
	/**
	 * Rows kept free above the view's bottom edge for the model and file lines, used to lift the
	 * scale bar.
	 */
	private int bottomRows = 2;
	/**
	 * Number of lines in the top-left box; it starts at 2 for latitude and longitude and sets the
	 * box height.
	 */
	private int lineCount;
	private int centerX;
	private int centerY;
	/**
	 * Lines are joined with "\n" in infoText and split again when drawn, so a line must not hold
	 * its own line break.
	 */
	private String lineText;
	private String infoText;
	/**
	 * Widest measured line, which sets the box width; it starts at 0 on each draw.
	 */
	private float maxTextWidth;



	// ==========================================================
	// Constructors
	// ==========================================================

	public DisplayBoatPointValues(Routing routing, Context context, int gridWidth, int gridHeight, int gridCols2, int gridRows2,
			double[] windDirectionGrid, double[] windSpeedGrid, float[] windGustGrid, float[] pressureGrid, float[] cloudCoverGrid,
			float[] precipitationGrid, float[] temperatureGrid, float[] capeGrid, float[] heightGrid, float[] waveHeightGrid,
			float[] waveDirectionGrid, float[] wavePeriodGrid, double[] gridLatitudes, double[] gridLatitudes2, int gribType, int spare, int displayMode, Long boatDataTime,
			String modelName, String gribFilePath, GribFile gribFile, Activity activity) {
		super(context);

		// The arrays are kept by reference, so draw reads whatever the caller's arrays hold at
		// draw time.
		this.routing = routing;
		this.context = context;

		this.gridLatitudes = gridLatitudes;
		this.gridLatitudes2 = gridLatitudes2;
		this.windSpeedGrid = windSpeedGrid;
		this.windDirectionGrid=windDirectionGrid;
		this.windGustGrid = windGustGrid;
		this.pressureGrid = pressureGrid;
		this.precipitationGrid = precipitationGrid;
		this.cloudCoverGrid = cloudCoverGrid;
		this.temperatureGrid = temperatureGrid;
		this.capeGrid = capeGrid;
		this.heightGrid = heightGrid;
		this.waveHeightGrid = waveHeightGrid;
		this.waveDirectionGrid  = waveDirectionGrid;
		this.wavePeriodGrid = wavePeriodGrid;
		this.gribType = gribType;
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
		this.gridCols2 = gridCols2;
		this.gridRows2 = gridRows2;
		this.displayMode = displayMode;
		// The Long is unboxed here, so a null boatDataTime throws a NullPointerException.
		this.boatDataTime = boatDataTime;
		this.modelName = modelName;
		this.gribFilePath = gribFilePath;
		this.activity = activity;

		// Later preference changes only reach a new overlay, except satellite_view, which draw
		// reads again each frame.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		showCenterValues = prefs.getBoolean("display_central_values", true);
		showScale = prefs.getBoolean("map_scale", false);

		showBottomInfo = prefs.getBoolean("display_bottom_info", true);
		satelliteView  = prefs.getBoolean("satellite_view", false);


		// The stored strings are parsed as integers; a non-numeric value throws
		// NumberFormatException.
		windSpeedUnit = Integer.valueOf(prefs.getString("unit_wind_speed", "1"));
		windDirectionUnit = Integer.valueOf(prefs.getString("unit_wind_direction", "1"));
		tempUnit = prefs.getString("unit_tmp", "Fahrenheit");
		coordinateFormat = prefs.getString("unit_coordinates", "ddm");


		// Index 0 selects the small sizes and 2 the large ones; any other value keeps the defaults
		// below.
		fontSizeIndex = Integer.parseInt(prefs.getString("font_size_int", "1"));

		filePathTextView = (TextView)activity.findViewById(R.id.grib_path_infos);
		modelTextView = (TextView)activity.findViewById(R.id.model_infos);


		density = context.getResources().getDisplayMetrics().density;

		//set font and text size
		textSize = (int) (14 * density);
		// textSizeSmall is 2 to 3 dp larger than textSize for each index; for example, density 2
		// and index 1 give 28 and 34 pixels.
		textSizeSmall = (int) (17 * density);
		if(fontSizeIndex == 0){ //small font
			textSize  = (int) (10 * density);
			textSizeSmall = (int) (12 * density);


		} else if(fontSizeIndex == 2){ //large font

			textSize = (int) (18 * density);
			textSizeSmall = (int) (21 * density);
		}

		//paint for the bottom info text
		textPaint = new Paint(); // new instance
		textPaint.getStyle();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(1);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		if(satelliteView)
			textPaint.setColor(Color.rgb(255, 255, 255));
		else
			textPaint.setColor(Color.rgb(0, 0, 0));


		//paint for the scale bar
		scalePaint = new Paint(); // new instance
		scalePaint.getStyle();
		scalePaint.setStyle(Paint.Style.FILL);
		scalePaint.setStrokeWidth(2);
		scalePaint.setAntiAlias(true);
		scalePaint.setTextSize(textSize);
		if(satelliteView)
			scalePaint.setColor(Color.rgb(255, 255, 255));
		else
			scalePaint.setColor(Color.rgb(0, 0, 0));



		//font for center values
		infoPaint = new Paint(); // new instance
		infoPaint.getStyle();
		infoPaint.setStyle(Paint.Style.FILL);
		infoPaint.setStrokeWidth(2);
		infoPaint.setAntiAlias(true);
		infoPaint.setTextSize(textSizeSmall);

		if(satelliteView)
			infoPaint.setColor(Color.rgb(255, 255, 255));
		else
			infoPaint.setColor(Color.rgb(26, 26, 26)); //almost black


		//text background
		fillPaint = new Paint(); // new instance
		fillPaint.getStyle();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setStrokeWidth(2);
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeJoin(Paint.Join.ROUND);   // round corners
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		// The corner effect rounds the rectangle corners of the scale bar and box paths with an 8
		// pixel radius.
		fillPaint.setPathEffect(new CornerPathEffect(8));
		if(!satelliteView)
			fillPaint.setColor(Color.rgb(255, 255, 255));
		else
			fillPaint.setColor(Color.rgb(0, 0, 0));
			
		// Alpha 200 of 255 lets the map show partly through the background.
		fillPaint.setAlpha(200);

		//strokePaint
		strokePaint = new Paint(); // new instance
		strokePaint.getStyle();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);   // round corners
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setPathEffect(new CornerPathEffect(8));

		if(satelliteView)
			strokePaint.setColor(Color.rgb(255, 255, 255));
		else
			strokePaint.setColor(Color.rgb(0, 0, 0));



		boatPaint = new Paint();
		boatPaint.getStyle();
		boatPaint.setStrokeWidth(2);
		boatPaint.setAntiAlias(true);
		boatPaint.setTextSize(textSizeSmall);
		// The second call replaces the first, so the course label is 20 pixels whatever the
		// density.
		boatPaint.setTextSize(20);
		boatPaint.setColor(Color.RED);


		scalePath = new Path();

		// The boat data is looked up once for the stored time; the latitude and longitude are
		// copied out for use in draw.
		boatData = this.routing.getBoatData2(boatDataTime);
		boatLat = boatData.getLat();
		boatLon = boatData.getLon();

	}



	// ==========================================================
	// Methods
	// ==========================================================

	@Override
	public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {



		if (shadow) {
			// Don't draw on the shadow layer
			return;
		}
		
		// Reading the longitude again drops any 360 shift made by the previous draw. A boat at
		// exactly 0,0 counts as having no position and draws nothing.
		boatLon = boatData.getLon();
		//nothing to draw without a boat position
		if(boatLat == 0  && boatLon== 0) return;


		// Checked on every draw so that switching to satellite view turns the overlay to white on
		// black without building a new overlay.
		if(prefs.getBoolean("satellite_view", false)) {

			textPaint.setColor(Color.rgb(255, 255, 255));
			scalePaint.setColor(Color.rgb(255, 255, 255));
			infoPaint.setColor(Color.rgb(255, 255, 255));
			strokePaint.setColor(Color.rgb(255, 255, 255));
			fillPaint.setColor(Color.rgb(0, 0, 0));



		} else {

			scalePaint.setColor(Color.rgb(0, 0, 0));
			textPaint.setColor(Color.rgb(0, 0, 0));
			infoPaint.setColor(Color.rgb(26, 26, 26));
			strokePaint.setColor(Color.rgb(0, 0, 0));
			fillPaint.setColor(Color.rgb(255, 255, 255));
		}


		// Tick height of the scale bar in pixels, 10 dp.
		arrowLength = 10 * density;

		mapCenter = (GeoPoint) mapView.getMapCenter();
		// Microdegree integers divided by 1E6, e.g. 43500000 gives 43.5.
		centerLat = mapCenter.getLatitudeE6() / 1E6f;
		centerLon = mapCenter.getLongitudeE6() / 1E6f;
		// toPixels gives projection pixel coordinates, not view coordinates, so all later screen
		// positions are worked out from this center.
		centerPixel = mapView.getProjection().toPixels(mapCenter, null);


		int cx = centerPixel.x;
		int cy = centerPixel.y;

		centerX = cx;
		centerY = cy;



		if(debugLog)Log.v(logTag, "orientation"+context.getResources().getConfiguration().orientation);
		if(debugLog) Log.v(logTag,"center of the map cx: "+centerX);
		if(debugLog)Log.v(logTag,"center of the map cy: "+centerY);


		//Boat position in pixel
		boatGeoPoint = new GeoPoint((int)(boatLat *1E6), (int)(boatLon *1E6));
		boatPixel = mapView.getProjection().toPixels(boatGeoPoint, null);



		int blx, bly;
		// Bottom-left corner of the view in the same pixel space; for example, center (1000, 800)
		// with a 1080 by 1920 view gives (460, 1760).
		blx = centerX - mapView.getWidth()/2;

		bly = centerY + mapView.getHeight()/2;

		if(debugLog)Log.v(logTag, "orientation"+context.getResources().getConfiguration().orientation);
		if(debugLog)Log.v(logTag, "bottom left (bl) of the map blx: "+blx);
		if(debugLog)Log.v(logTag, "bottom left (bl) of the map bly: "+bly);



		//Grib Info (model name + file path)
				if(showBottomInfo){
				int bx, by;
				// Fills the model and file text views; the paint only measures these texts here.
				String infoText1=context.getString(R.string.Forecast_model)+modelName;
				float maxTextWidth = Math.max(textPaint.measureText(infoText1), 0);
				modelTextView.setText(infoText1);
				String infoText2xx = infoText1+"\n";


				// The greedy pattern removes everything up to the last slash, so
				// "/sdcard/grib/a.grb" becomes "a.grb".
				String filePath =context.getString(R.string.Forecast_model_filepath)+ gribFilePath.replaceAll(".*/", "") ;

				infoText1 = filePath;

				maxTextWidth = Math.max(textPaint.measureText(infoText1), maxTextWidth);
				filePathTextView.setText(infoText1);
				infoText2xx =infoText2xx +infoText1+"\n";


				by= bly - (bottomRows-1)*(textSize+2) - bottomOffset;

				bx= blx+marginX ; //left bottom corner
				if(debugLog)Log.v(logTag, "orientation"+context.getResources().getConfiguration().orientation);
				if(debugLog)Log.v(logTag, "bx: "+bx);
				if(debugLog)Log.v(logTag, "by: "+by);



			}








		//draw the scale bar
		if(showScale){

			// The corner pixels are turned into coordinates so that the visible latitude span can
			// pick the bar length.
			topLeftGeo = (GeoPoint) mapView.getProjection().fromPixels(0,0);
			bottomRightGeo = (GeoPoint)mapView.getProjection()
					.fromPixels(
							mapView.getWidth()-1,
							mapView.getHeight()-1);

			// The visible latitude span in microdegrees, from the top edge to the bottom edge.
			int distance = topLeftGeo.getLatitudeE6() - bottomRightGeo.getLatitudeE6();

			//scale length in degrees of latitude: 1000, 1, 10 or 100 NM
			float arcDist = 16.666666f;
			// A degree of latitude is 60 NM, so the thresholds are view spans of 25, 250 and 2500
			// NM. The bar is always more than 1/25 of the span: a 3 degree (180 NM) view picks
			// 0.1667 degrees, a 10 NM bar.
			if(Math.abs(distance)/1E6f < 0.41666666f ) {
				arcDist = 0.016666668f;
			}
			else if (Math.abs(distance)/1E6f < 4.1666665f) {
				arcDist = 0.16666667f;
			}
			else if (Math.abs(distance)/1E6f < 41.666668f) {
				arcDist = 1.6666666f;
			}


			// A point arcDist north of the center; its pixel distance from centerY is the bar
			// length on screen.
			float toLatitude = centerLat+arcDist;
			float toLongitude = centerLon+0f;
			GeoPoint gp2 = new GeoPoint(toLatitude, toLongitude);
			// Convert GeoPoint to screen pixels.
			Point pixels2 = mapView.getProjection().toPixels(gp2, null);

			// Views spanning 5 NM of latitude or less draw no bar.
			if(Math.abs(distance)/1E6f > 0.083333336f) {
				// The bar length in NM with grouping, e.g. 16.666666 * 60 gives "1,000 NM" in an
				// English locale.
				String s_distance = String.format("%,.0f",arcDist*60f)+" NM";

				float sx = blx + marginX+0;
				// The baseline sits above the bottom info rows, the 5 pixel gap and
				// scaleBarOffset.
				float sy = bly - (bottomRows)*(textSize+2) - 5 -scaleBarOffset;
				// The background width is the bar length plus a 5 pixel gap, the label width and 4
				// pixels of padding.
				float sw= Math.abs(centerY - pixels2.y) + 5 + scalePaint.measureText(s_distance) + 4;




				scalePath = new Path();

				//background rectangle of the scale bar
				scalePath.setFillType(Path.FillType.EVEN_ODD);
				// The background runs from textSize+2 above the baseline to 3 below it, with 1
				// pixel spare on each side.
				scalePath.moveTo(sx-1, sy-textSize-2);					//topleft
				scalePath.lineTo(sx+sw+1, sy-textSize-2);				//topright
				scalePath.lineTo(sx+sw+1, sy+3);				//bottomright
				scalePath.lineTo(sx-1, sy+3);					//bottomleft
				scalePath.close();


				// The fill is drawn before the outline so that the outline stays visible.
				canvas.drawPath(scalePath, fillPaint);
				canvas.drawPath(scalePath, strokePaint);

				scalePaint.setStrokeWidth(2);
				// The bar sits at half tick height so that the end ticks rise above and fall below
				// it.
				canvas.drawLine(sx+2, sy-arrowLength/2, sx+2+Math.abs(centerY - pixels2.y), sy-arrowLength/2, scalePaint );
				canvas.drawLine(sx+2, sy, 		sx+2, sy-arrowLength, scalePaint ); //left tick
				canvas.drawLine(sx+2+Math.abs(centerY - pixels2.y), sy,  sx+2+Math.abs(centerY - pixels2.y), sy - arrowLength  , scalePaint );//right tick
				// The middle tick spans only the central half of the tick height, from a quarter
				// to three quarters.
				canvas.drawLine(sx+2+Math.abs(centerY - pixels2.y)/2, sy-arrowLength/4, sx+2+Math.abs(centerY - pixels2.y)/2, sy-arrowLength*0.75f, scalePaint ); //middle tick
				scalePaint.setStrokeWidth(1);
				// The label starts 5 pixels right of the bar's end, on the same baseline.
				canvas.drawText(s_distance , sx+2+Math.abs(centerY - pixels2.y)+5, sy , scalePaint);


			}
		}



		//Show center values when option is enabled
		lineCount=0;
		// Reset on every draw. textX and textY are set even when center values are hidden, because
		// the boat-data box below uses them too.
		maxTextWidth=0;
		infoText="";
		textX = centerX - mapView.getWidth()/2 + marginX;
		textY = centerY - mapView.getHeight()/2 + (int) ((displayMode==1 ? rowOffsetSmall : rowOffsetLarge) * density);
		if(showCenterValues){


			if(displayMode==1)
				rowOffsetPx = (int) (rowOffsetSmall *density);
			else
				rowOffsetPx = (int) (rowOffsetLarge*density);


			int tx, ty;
			tx= centerX -  mapView.getWidth()/2;
			ty= centerY -  mapView.getHeight()/2;


			textX = tx+marginX;
			textY = ty+rowOffsetPx;

			String s_speed="";
			String s_direction = "";

			// Counts the latitude and longitude lines added just below.
			lineCount=2;
			maxTextWidth=0;

			// Set before the format checks so that an unknown format still shows degrees and
			// decimal minutes.
			lineText = "Lat :  "+GeoMath.convertLatitudeDectoDegMin(boatLat); //default format
			if (coordinateFormat.equals("ddm")) {//default format
				lineText="Lat :  "+GeoMath.convertLatitudeDectoDegMin(boatLat);
			} else if (coordinateFormat.equals("dd")) {
				lineText="Lat :  "+GeoMath.convertLatitudeDectoDec(boatLat);

			} else if (coordinateFormat.equals("dms")) {
				lineText="Lat :  "+GeoMath.convertLatitudeDectoDegMinSec(boatLat);
			}
			maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
			infoText = lineText+"\n";



			lineText = "Lon: "+GeoMath.convertLongitudeDectoDegMin(boatLon); //default format
			if (coordinateFormat.equals("ddm")) {//default format
				lineText="Lon: "+GeoMath.convertLongitudeDectoDegMin(boatLon);
			} else if (coordinateFormat.equals("dd")) {
				lineText="Lon :  "+GeoMath.convertLongitudeDectoDec(boatLon);

			} else if (coordinateFormat.equals("dms")) {
				lineText="Lon :  "+GeoMath.convertLongitudeDectoDegMinSec(boatLon);
			}
			maxTextWidth =  Math.max(infoPaint.measureText(lineText), maxTextWidth);
			infoText =infoText + lineText+"\n";
			
			
			// Grid values are interpolated only for gribType 2 or higher.
			if(Integer.valueOf(gribType) != null && gribType >= 2) {

				// Any exception here, such as an index past an array end, is logged and ends the
				// grid lines for this draw; the boat-data box below is still drawn.
				try {

				// With n = gridWidth*gridHeight points, the last pair sits at 2n-2 and 2n-1; e.g.
				// 3 by 2 points give 12 entries, the last longitude at 10 and the last latitude at
				// 11.
				double gribLat1 = this.gridLatitudes[1]; //first point latitude
				double gribLat2 =this.gridLatitudes[gridWidth*2*gridHeight-1]; //last point latitude
				double gribLon1 = this.gridLatitudes[0]; //first point longitude
				double gribLon2 =this.gridLatitudes[gridWidth*2*gridHeight-2]; //last point longitude



				// gribLatTop holds the smaller and gribLatBottom the larger corner latitude, so
				// the bounds test works in either row order.
				double gribLatTop = Math.min(gribLat1, gribLat2);
				double gribLatBottom = Math.max(gribLat1, gribLat2);


				//looking for the indices of the corner lat/lon
				int indice1=0;
				int indice2=0;
				int indice3=0;
				int indice4=0;

				// Set to 1 when the first latitude is not above the last one, so rows run south to
				// north, and 0 otherwise.
				int gribLatCorner=1; //S to N


				if(gribLat1>gribLat2)
					gribLatCorner = 0; //N to S


				// A copy of the coordinates; only its even entries, the longitudes, are read from
				// it.
				double[] arrayGribLat = new double[gridWidth*2*gridHeight];


				for(int i=0;i<=gridWidth*2*gridHeight-1; i++) {
					arrayGribLat[i] = this.gridLatitudes[i];
				}



				//lon >180 

				if(gribLon1>=0 && gribLon2>=180 && centerLon < 0){
					// A grid from a non-negative longitude to 180 or more is in 0–360 degrees, so
					// a western value such as -10 becomes 350.
					centerLon +=360;
				}
				
				// boatLon is read again from the boat data at the start of each draw, so this
				// shift lasts for the current draw only.
				if(gribLon1>=0 && gribLon2>=180 && boatLon< 0){
					// For example, -5.5 becomes 354.5, which can then be compared with the grid
					// longitudes.
					boatLon +=360;
				}


				// get lon/lat point top and bottom

				if(boatLat > gribLatTop  && boatLat < gribLatBottom && boatLon >gribLon1 && boatLon <gribLon2 && enabled){



					//first grid point past the boat position
					int j =-2;
					// j steps two entries at a time until a point lies at or east of the boat and
					// at or past it in row order (north for south-to-north rows). It stays -2 if
					// point 0 already qualifies and stops at 2n-2 without reading further.
					if(gribLatCorner!=0) {
						double pointLon = arrayGribLat[0];
						double pointLat = this.gridLatitudes[1];
						while (pointLon<boatLon || pointLat <boatLat ) {

							j +=2;
							if(j>=gridHeight*2*gridWidth-2) break;
							pointLon = arrayGribLat[j];
							pointLat = this.gridLatitudes[1+j];
						}
					}else {
						double pointLon = arrayGribLat[0];
						double pointLat = this.gridLatitudes[1];
						while (pointLon<boatLon || pointLat > boatLat ) {

							j +=2;
							if(j>=gridHeight*2*gridWidth-2) break;
							pointLon = arrayGribLat[j];
							pointLat = this.gridLatitudes[1+j];
						}
					}


					double weatherdata;

					if(gribLatCorner!=0) {
						// The arithmetic treats points as rows of gridWidth, so the indices are
						// the two points of the row before j's, then the two of j's row, each one
						// column left of and at j. With gridWidth 4 and j = 22 (point 11), this
						// gives 12, 14, 20 and 22, that is points 6, 7, 10 and 11. Every index is
						// clamped to the array range.
						indice1 = Math.min(gridWidth*gridHeight* 2 -1 , Math.max(0, j - (gridWidth+1)* 2));
						indice2 = Math.min(gridWidth*gridHeight* 2 -1 , Math.max(0, j - gridWidth* 2));
						indice3 = Math.min(gridWidth*gridHeight* 2 -1 , Math.max(0, j - 2));
						indice4 = Math.min(gridWidth*gridHeight* 2 -1 , Math.max(0, j ));
					}else {
						indice1 = Math.min(gridWidth*gridHeight* 2 -1 , Math.max(0, j - (gridWidth+1)* 2));
						indice2 = Math.min(gridWidth*gridHeight* 2 -1 , Math.max(0, j - gridWidth* 2));
						indice3 = Math.min(gridWidth*gridHeight* 2 -1 , Math.max(0, j - 2));
						indice4 = Math.min(gridWidth*gridHeight* 2 -1 , Math.max(0, j));
					}



					//gribLon top left/right, bottom left/right
					double gribLon_1=0,  gribLon_21=0, gribLon_3=0, gribLon_4=0;
					double delta_X1=0, delta_X2=0;

					// Even indices read longitudes; the same indices divided by 2 later give the
					// point numbers for the value grids.
					gribLon_1 = arrayGribLat[indice1]; //top left
					gribLon_21 = arrayGribLat[indice3]; //bottom left
					gribLon_3 = arrayGribLat[indice2];  //top //right
					gribLon_4 = arrayGribLat[indice4];  //bottom //right


					// The fraction of the way from the first to the second longitude; for example,
					// boatLon 5.3 between 5.0 and 5.5 gives 0.6. Equal longitudes give an infinite
					// or NaN double rather than an exception.
					delta_X1 = (boatLon -  gribLon_1)/(gribLon_3-gribLon_1);


					delta_X2 =  (boatLon-  gribLon_21)/(gribLon_4- gribLon_21);


					double delta_X1J=0, delta_X2J=0;
					double gribLon_1J=0,  gribLon_21J=0, gribLon_31J=0, gribLon_4J=0;
					int indice1J=0, indice3J=0;
					int indice2J=0, indice4J=0;


					// The wave grid gets its own search, since its points need not match the main
					// grid.
					if(gridCols2>0 && gridRows2>0) {
						//second grid, used for the waves

						int gribLonJCorner=1; //S to N
						// The first and last latitudes are compared to find the row order, as for
						// the main grid.
						if(this.gridLatitudes2[1] > this.gridLatitudes2[gridCols2*2*gridRows2-1])
							gribLonJCorner = 0; //N to S



						double [] arrayGribLonJ = new double[gridCols2*2*gridRows2];

						for(int i=0;i<=gridCols2*2*gridRows2-1; i++) {
							arrayGribLonJ[i] = this.gridLatitudes2[i];
						}

						// k walks the second grid the same way j walks the main one, clamped at
						// its last pair.
						int k=-2;

						if(gribLonJCorner!=0) {
							double pointLon = arrayGribLonJ[0];
							double pointLat = this.gridLatitudes2[1];
							while (pointLon<boatLon || pointLat <boatLat ) {

								k +=2;
								if(k>=gridRows2*2* gridCols2 -2) break;
								pointLon = arrayGribLonJ[k];
								pointLat = this.gridLatitudes2[1+k];
							}
						}else {

							double pointLon = arrayGribLonJ[0];
							double pointLat = this.gridLatitudes2[1];
							while (pointLon<boatLon || pointLat >boatLat) {

								k +=2;
								if(k>=gridRows2*2* gridCols2 -2) break;
								pointLon = arrayGribLonJ[k];
								pointLat = this.gridLatitudes2[1+k];
							}

						}

						//find the four neighbor values for interpolation
						if(gribLonJCorner!=0) {
							// Same neighbour layout as the main grid, with gridCols2 as the row
							// length.
							indice1J = Math.min(gridCols2*gridRows2*2 -1, Math.max(0, k - (gridCols2+1)*2));//top left
							indice2J = Math.min(gridCols2*gridRows2*2 -1, Math.max(0, k - gridCols2*2));  //top right
							indice3J = Math.min(gridCols2*gridRows2*2 -1, Math.max(0, k - 2));   //bottom left
							indice4J = Math.min(gridCols2*gridRows2*2 -1, Math.max(0, k  )); 	   //bottom right
						}else {

							indice1J = Math.min(gridCols2*gridRows2*2 -1, Math.max(0, k - (gridCols2+1)*2));//top left
							indice2J = Math.min(gridCols2*gridRows2*2 -1, Math.max(0, k - gridCols2*2));   //top right
							indice3J = Math.min(gridCols2*gridRows2*2 -1, Math.max(0, k - 2));   //bottom left
							indice4J = Math.min(gridCols2*gridRows2*2 -1, Math.max(0, k  ));    	  //bottom right

						}


						gribLon_1J = arrayGribLonJ[indice1J]; //top left
						gribLon_21J = arrayGribLonJ[indice3J]; //bottom left
						gribLon_31J = arrayGribLonJ[indice2J]; //top right
						gribLon_4J = arrayGribLonJ[indice4J];  //bottom  right

						//interpolation on Lon
						delta_X1J = (boatLon-  gribLon_1J)/(gribLon_31J-gribLon_1J);
						delta_X2J =  (boatLon - gribLon_21J)/(gribLon_4J-gribLon_21J);



					}



					//Temperature	K --> C° -->F°

					if(temperatureGrid != null) {
						//top left
						double value1 =  temperatureGrid[indice1/2] - 273.15;
						// value1 and value3 are converted from kelvin here and value2 and value4
						// inside the r1 and r2 formulas, so all four corners end up in Celsius.
						double value2 = temperatureGrid[indice2/2];   //top//right
						double value3 =  temperatureGrid[indice3/2] - 273.15;  //bottom left
						double value4 = temperatureGrid[indice4/2];  //bottom/right

						//temperature interpolation on Lon -->Lat
						double r1 = value1 + ((value2-273.15)-value1)*delta_X1; //top left to top right;
						double r2 = value3 + ((value4-273.15)-value3)*delta_X2;    //bottom left to bottom right
						// Interpolates along latitude between indice1's row and indice3's row;
						// corner latitudes 44 and 45 with boatLat 44.25 take a quarter of the step
						// from r1 to r2.
						double r3 = r1 +(r2-r1)*(boatLat-this.gridLatitudes[1+indice1])/(this.gridLatitudes[1+indice3]-this.gridLatitudes[1+indice1]);
						weatherdata = r3;
						s_direction = "";


						if(tempUnit.equals("Fahrenheit")) {
							// Celsius to Fahrenheit, e.g. 20 °C gives 68 °F.
							double  value=  weatherdata*1.8+32;
							// The bounds are checked on the Celsius value, so readings of
							// 100 °C or more are not shown.
							if(weatherdata >-271 && weatherdata <100) {
								if(tempUnit.equals("Fahrenheit"))
									lineText=String.format("Tmp: %3d",(int) Math.round(value))+" °F";
								else
									lineText=String.format("Tmp: %3d",(int) Math.round(value))+" °C";
								maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
								infoText = infoText + lineText+"\n";
								lineCount++;


							}
						} else {

							double value =  weatherdata ;
							// Only Celsius values strictly between -271 and 100 give a line.
							if(value >-271 && value <100) {
								lineText=String.format("Tmp: %3d",(int) Math.round(value))+" °C";
								maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
								infoText = infoText + lineText+"\n";
								lineCount++;
							}
						}

					}






					//wind speed /wind direction // convert m/s --> knots
					if(windSpeedGrid != null && windDirectionGrid != null) {
						int increment = 0;

						//value1 = u component of the wind m/s
						double value1 = windSpeedGrid[indice1/2]*Math.sin(windDirectionGrid[indice1/2])
								+increment;   //top left
						// Each corner is split into sine and cosine components so that directions
						// are averaged as vectors; averaging raw angles would fail across north,
						// for example between 350 and 10.
						double value2 =windSpeedGrid[indice2/2]*Math.sin(windDirectionGrid[indice2/2])
								+increment;  //top/right
						double value3 =windSpeedGrid[indice3/2]*Math.sin(windDirectionGrid[indice3/2])
								+increment;  //bottom left
						double value4 =windSpeedGrid[indice4/2]*Math.sin(windDirectionGrid[indice4/2])
								+increment;  //bottom/right

						//wind interpolation on Lon -->Lat
						double r1 = value1 + (value2-value1)*delta_X1; //top left to top right;
						double r2 = value3 + (value4-value3)*delta_X2;    //bottom left to bottom right
						double r3 = r1 +  (r2-r1)*(boatLat-this.gridLatitudes[1+indice1])/(this.gridLatitudes[1+indice3]-this.gridLatitudes[1+indice1]);

						double u = r3;

						value1 = windSpeedGrid[indice1/2]*Math.cos(windDirectionGrid[indice1/2])+increment;   //top left
						value2 =windSpeedGrid[indice2/2]*Math.cos(windDirectionGrid[indice2/2])+increment;  //top/right
						value3 =windSpeedGrid[indice3/2]*Math.cos(windDirectionGrid[indice3/2])+increment;  //bottom left
						value4 =windSpeedGrid[indice4/2]*Math.cos(windDirectionGrid[indice4/2])+increment;  //bottom/right

						//wind interpolation on Lon -->Lat
						r1 = value1 + (value2-value1)*delta_X1; //top left to top right;
						r2 = value3 + (value4-value3)*delta_X2;    //bottom left to bottom right
						r3 = r1 +  (r2-r1)*(boatLat-this.gridLatitudes[1+indice1])/(this.gridLatitudes[1+indice3]-this.gridLatitudes[1+indice1]);
						double v = r3;

						// Metres per second to knots, truncated, e.g. 10 m/s gives 19. This speed
						// only decides whether the line appears; the number shown comes from the
						// boat data's true wind speed.
						int speed  = (int) (Math.sqrt(u*u+v*v)*3600/1852); //m/s --> knots

						int angle = 0;

						// atan gives -90 to 90 degrees, and each quadrant is shifted into 0–360.
						// For example, u = 1, v = -1 gives -45 + 180 = 135, and u = -1, v = 1
						// gives -45 + 360 = 315. When both are 0, atan(NaN) casts to 0.
						if(u>=0 && v>=0)
							angle = (int) (Math.atan(u/v)*180/Math.PI);
						else if (u>=0 && v<0)
							angle = (int) (Math.atan(u/v)*180/Math.PI + 180);
						else if (u<=0 && v<0)
							angle = (int) (Math.atan(u/v)*180/Math.PI + 180);
						else if (u<=0 && v>=0)
							angle = (int) (Math.atan(u/v)*180/Math.PI + 360);

						// A calm reading of 0 degrees and 0 knots shows no wind line, and neither
						// does a speed of 1000 or more.
						if(angle ==0 && speed ==0 )
							angle=0;
						else if (speed <1000) {

							String s_unit2   = WindUnitConverter.ConvertWindSpeedUnitInt(windSpeedUnit);
							s_speed = ""+WindUnitConverter.ConvertWindSpeedInt((int) boatData.getTws(), windSpeedUnit);

							s_direction = WindUnitConverter.ConvertWindDirectionInt(angle, windDirectionUnit);


							// The speed string is parsed back to an int so that it can be padded
							// to three characters.
							if(windDirectionUnit==0)
								lineText =  context.getString(R.string.Forecast_Wind) + String.format("%3d", (int) (Integer.valueOf(s_speed)))+s_unit2+" "+s_direction;
							else if(windDirectionUnit==1)
								lineText = context.getString(R.string.Forecast_Wind) + String.format("%3d", (int) (Integer.valueOf(s_speed)))+s_unit2+
										String.format("%3d",angle)+(char) 0x00B0;
							maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
							infoText = infoText + lineText+"\n";
							lineCount++;

						}
					}


					if(windGustGrid != null) {
						int increment = 0;

						//gust m/s --> knots
						double value1 = windGustGrid[indice1/2]*3600.0/1852.0+increment;   //top left
						// Gusts are converted to knots before interpolation and rounded
						// afterwards; only a positive result is passed on for unit conversion and
						// shown.
						double value2 = windGustGrid[indice2/2]*3600.0/1852.0+increment;   //top/right
						double value3 = windGustGrid[indice3/2]*3600.0/1852.0+increment;   //bottom left
						double value4 = windGustGrid[indice4/2]*3600.0/1852.0+increment;   //bottom/right

						//interpolation on Lon -->Lat
						double r1 = value1 + (value2-value1)*delta_X1; //top left to top right;
						double r2 = value3 + (value4-value3)*delta_X2;    //bottom left to bottom right
						double r3 = r1 +  (r2-r1)*(boatLat-this.gridLatitudes[1+indice1])/(this.gridLatitudes[1+indice3]-this.gridLatitudes[1+indice1]);
						int weatherdataw  = (int) Math.round(r3);
						String s_unit2="";

						if(weatherdataw>0){
							s_unit2 = WindUnitConverter.ConvertWindSpeedUnitInt(windSpeedUnit);
							s_speed = ""+WindUnitConverter.ConvertWindSpeedInt(weatherdataw, windSpeedUnit);
							lineText=String.format(context.getString(R.string.Forecast_wind_Gusts)+ String.format("%3d",Integer.valueOf(s_speed))+s_unit2);
							maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
							infoText = infoText + lineText+"\n";
							lineCount++;

						}
					}

					// pressure
					if(pressureGrid != null) {
						int increment = 0;


						// Dividing by 100 matches the hPa label, e.g. 101325 rounds to 1013.
						double value1 =  pressureGrid[indice1/2]/100+increment;   //top left
						double value2 =pressureGrid[indice2/2]/100+increment;   //top/right
						double value3 =pressureGrid[indice3/2]/100+increment;  //bottom left
						double value4 =pressureGrid[indice4/2]/100+increment;  //bottom/right

						//interpolation on Lon -->Lat
						double r1 = value1 + (value2-value1)*delta_X1; //top left to top right;
						double r2 = value3 + (value4-value3)*delta_X2;    //bottom left to bottom right
						double r3 = r1 +  (r2-r1)*(boatLat-this.gridLatitudes[1+indice1])/(this.gridLatitudes[1+indice3]-this.gridLatitudes[1+indice1]);
						int weatherdataw  = (int) Math.round(r3);


						if(weatherdataw>0) {
							lineText=String.format(context.getString(R.string.Forecast_pressure)+"%4d",weatherdataw)+" hPa";
							maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
							infoText = infoText + lineText+"\n";
							lineCount++;

						}
					}

					//precipitation

					if(precipitationGrid != null) {

						double value1 =  precipitationGrid[indice1/2] ;   //top left
						double value2 =precipitationGrid[indice2/2];   //top/right
						double value3 =precipitationGrid[indice3/2];  //bottom left
						double value4 =precipitationGrid[indice4/2];  //bottom/right

						//interpolation on Lon -->Lat
						double r1 = value1 + (value2-value1)*delta_X1; //top left to top right;
						double r2 = value3 + (value4-value3)*delta_X2;    //bottom left to bottom right
						double r3 = r1 +  (r2-r1)*(boatLat-this.gridLatitudes[1+indice1])/(this.gridLatitudes[1+indice3]-this.gridLatitudes[1+indice1]);
						// Any positive interpolated rate is shown, rounded to whole millimetres
						// per hour.
						double weatherdataPRE=  r3;

						if(weatherdataPRE>0) {

							lineText = context.getString(R.string.Forecast_Rain_Rate)+String.format("%.0f",weatherdataPRE)+" mm/h";
							maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
							infoText = infoText + lineText+"\n";
							lineCount++;

						}
					}


					if(cloudCoverGrid != null) {

						double value1 =  cloudCoverGrid[indice1/2] ;   //top left
						double value2 =cloudCoverGrid[indice2/2];   //top/right
						double value3 =cloudCoverGrid[indice3/2];  //bottom left
						double value4 =cloudCoverGrid[indice4/2];  //bottom/right

						//interpolation on Lon -->Lat
						double r1 = value1 + (value2-value1)*delta_X1; //top left to top right;
						double r2 = value3 + (value4-value3)*delta_X2;    //bottom left to bottom right
						double r3 = r1 +  (r2-r1)*(boatLat-this.gridLatitudes[1+indice1])/(this.gridLatitudes[1+indice3]-this.gridLatitudes[1+indice1]);
						// Rounded before the test, so a cover under 0.5 leaves no line.
						int weatherdataCLOUD  = (int) Math.round(r3);




						if(weatherdataCLOUD>0) {

							lineText=context.getString(R.string.Forecast_cloud_cover)+ String.format("%2d",weatherdataCLOUD)+"%";
							maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
							infoText = infoText + lineText+"\n";
							lineCount++;

						}
					}

					// CAPE

					if(capeGrid != null) {


						double value1 =  capeGrid[indice1/2] ;   //top left
						double value2 =capeGrid[indice2/2];   //top/right
						double value3 =capeGrid[indice3/2];  //bottom left
						double value4 =capeGrid[indice4/2];  //bottom/right

						//interpolation on Lon -->Lat
						double r1 = value1 + (value2-value1)*delta_X1; //top left to top right;
						double r2 = value3 + (value4-value3)*delta_X2;    //bottom left to bottom right
						double r3 = r1 +  (r2-r1)*(boatLat-this.gridLatitudes[1+indice1])/(this.gridLatitudes[1+indice3]-this.gridLatitudes[1+indice1]);
						// A positive CAPE is shown without decimals.
						double weatherdataCAPE=  r3;

						if(weatherdataCAPE>0) {

							lineText = context.getString(R.string.Forecast_CAPE)+String.format("%.0f",weatherdataCAPE)+"j/Kg";
							maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
							infoText = infoText + lineText+"\n";
							lineCount++;

						}
					}

					// Height
					if(heightGrid != null) {
						double value1 =  heightGrid[indice1/2] ;   //top left
						double value2 =heightGrid[indice2/2];   //top/right
						double value3 =heightGrid[indice3/2];  //bottom left
						double value4 =heightGrid[indice4/2];  //bottom/right

						//interpolation on Lon -->Lat
						double r1 = value1 + (value2-value1)*delta_X1; //top left to top right;
						double r2 = value3 + (value4-value3)*delta_X2;    //bottom left to bottom right
						double r3 = r1 +  (r2-r1)*(boatLat-this.gridLatitudes[1+indice1])/(this.gridLatitudes[1+indice3]-this.gridLatitudes[1+indice1]);
						// A positive height is shown in whole metres.
						double weatherdataHEIGHT=  r3;

						if(weatherdataHEIGHT>0) {

							lineText=context.getString(R.string.Forecast_height)+String.format("%.0f",weatherdataHEIGHT)+"m";
							maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
							infoText = infoText + lineText+"\n";
							lineCount++;


						}
					}



					//waves
					//wave Height
					double weatherdataWH= 0;
					// Wave values use the second-grid indices and fractions. If any corner is 100
					// or more, the height stays 0 and produces no line.
					if(waveHeightGrid != null && gridCols2>0 && gridRows2>0) {

						double v_waveheight_1 =  waveHeightGrid[indice1J/2] ;
						double v_waveheight_21 =waveHeightGrid[indice3J/2] ;
						double v_waveheight_31 =waveHeightGrid[indice2J/2] ;
						double v_waveheight_4 =waveHeightGrid[indice4J/2] ;



						double value1 =  v_waveheight_1 ;   //top left
						double value2 =v_waveheight_31;   //top/right
						double value3 =v_waveheight_21;  //bottom left
						double value4 =v_waveheight_4;  //bottom/right

						//wave Height interpolation on Lon
						double r1 = value1 + (value2-value1)*delta_X1J; //top left to top right;
						double r2 = value3 + (value4-value3)*delta_X2J;    //bottom left to bottom right

						//wave Height interpolation on Lat
						if(value1<100 && value3 <100 && value2<100 && value4<100)
							weatherdataWH = r1 +  (r2-r1)*(boatLat-this.gridLatitudes2[1+indice1J])/(this.gridLatitudes2[1+indice3J]-this.gridLatitudes2[1+indice1J]);
					}


					//wave Direction
					double weatherdataWD= 0;
					// Any corner of 1000 or more leaves the direction at 0, which the line below
					// treats as no direction.
					if(waveDirectionGrid != null && gridCols2>0 && gridRows2>0) {
						double v_waveheight_1 =  waveDirectionGrid[indice1J/2] ;
						double v_waveheight_21 = waveDirectionGrid[indice3J/2] ;
						double v_waveheight_31 = waveDirectionGrid[indice2J/2] ;
						double v_waveheight_4 = waveDirectionGrid[indice4J/2] ;
						
						

						double value1 =  v_waveheight_1 ;   //top left
						double value2 =v_waveheight_31;   //top/right
						double value3 =v_waveheight_21;  //bottom left
						double value4 =v_waveheight_4;  //bottom/right

						//wave Direction interpolation on Lon
						double r1 = value1 + (value2-value1)*delta_X1J; //top left to top right;
						double r2 = value3 + (value4-value3)*delta_X2J;    //bottom left to bottom right

						//wave Direction interpolation on Lat
						if(value1<1000 && value3 <1000 && value2<1000 && value4<1000)
							weatherdataWD = r1 +  (r2-r1)*(boatLat-this.gridLatitudes2[1+indice1J])/(this.gridLatitudes2[1+indice3J]-this.gridLatitudes2[1+indice1J]);
					}


					//wave period
					double weatherdataWP= 0;
					// Any corner of 100 or more leaves the period at 0, which the line below
					// treats as no period.
					if(wavePeriodGrid != null && gridCols2>0 && gridRows2>0) {
						double v_waveheight_1 =  wavePeriodGrid[indice1J/2] ;
						double v_waveheight_21 = wavePeriodGrid[indice3J/2] ;
						double v_waveheight_31 = wavePeriodGrid[indice2J/2] ;
						double v_waveheight_4 = wavePeriodGrid[indice4J/2] ;

						double value1 =  v_waveheight_1 ;   //top left
						double value2 =v_waveheight_31;   //top/right
						double value3 =v_waveheight_21;  //bottom left
						double value4 =v_waveheight_4;  //bottom/right

						//wave period interpolation on Lon
						double r1 = value1 + (value2-value1)*delta_X1J; //top left to top right;
						double r2 = value3 + (value4-value3)*delta_X2J;    //bottom left to bottom right

						//wave period interpolation on Lat
						if(value1<100 && value3 <100 && value2<100 && value4<100)
							weatherdataWP = r1 +  (r2-r1)*(boatLat-this.gridLatitudes2[1+indice1J])/(this.gridLatitudes2[1+indice3J]-this.gridLatitudes2[1+indice1J]);
					}


					// A zero direction or period means no value, so the cases pick what follows
					// the height; for example, 1.5, 270 and 8 give "1.5m/ 270°/ 8s" after the
					// label.
					if(gridCols2>0 && gridRows2>0) {
						if(weatherdataWH>0 &&weatherdataWD==0&& weatherdataWP==0 ) //Wave height
							lineText=context.getString(R.string.Forecast_wave_height)+String.format("%.1f",weatherdataWH)+"m";
						else if(weatherdataWH>0&&weatherdataWD>0&& weatherdataWP>0 ) //Wave height + direction + period
							lineText=context.getString(R.string.Forecast_wave_height_dir_period)+String.format("%.1f",weatherdataWH)+"m/ "+
									String.format("%.0f",weatherdataWD) +(char) 0x00B0+"/ "+
									String.format("%.0f",weatherdataWP) +"s";
						else if(weatherdataWH>0 &&weatherdataWD>0&& weatherdataWP==0)  //Wave height + direction
							lineText=context.getString(R.string.Forecast_wave_height_dir_period)+String.format("%.1f",weatherdataWH)+"m/ "+
									String.format("%.0f",weatherdataWD) +(char) 0x00B0+"/ ";
						else if(weatherdataWH>0 &&weatherdataWD==0 && weatherdataWP>0)  //Wave height + period
							lineText=context.getString(R.string.Forecast_wave_height_dir_period)+String.format("%.1f",weatherdataWH)+"m/ "+
									String.format("%.0f",weatherdataWP) +"s";


						// A wave line is added only when the interpolated height is positive.
						if(weatherdataWH >0) {

							maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
							infoText =infoText + lineText+"\n";
							lineCount++;


						}
					}




				}


				//Debug - Count Draw & calculate Framerate



				long frameRate =0;
				long tDraw =0;


				// The time since the previous counted draw; counting happens only on draws that
				// reach this grid block.
				tDraw = System.currentTimeMillis() - lastDrawTime;
				lastDrawTime = System.currentTimeMillis();
				drawCount++;
				if(drawCount == 1)
					firstDrawTime = lastDrawTime;

				// The elapsed milliseconds since the first counted draw.
				frameRate = lastDrawTime - firstDrawTime;

				if(debugLog)Log.v("CentralValues","countDraw :"+drawCount
						+" / timefromInitialDraw : " +frameRate
						+" / timefromlastDraw = "+tDraw);




			}catch(java.lang.IndexOutOfBoundsException e) {
				// Only the message is logged; the lines gathered before the failure stay in the
				// box.
				Log.e(logTag, ""+e.getMessage());
			}
			catch(Exception e) {
				Log.e(logTag, ""+e.getMessage());
			}
			}
		}




		//boat data



		//show  wind direction, speed
		double cog =boatData.getCog();
		double sog =boatData.getSog();
		double tws =boatData.getTws();
		double twd =boatData.getTwd();
		double swa =boatData.getSwa();
		// tack comes from getIsMotoring and code from getTack; a 1 in code switches the sail
		// label, and a 1 in tack adds the motoring note.
		int tack = (int) boatData.getIsMotoring();
		double hdg =boatData.getCs();
		double twa =boatData.getCd();
		double dtf =boatData.getDtf();
		String sailName =  boatData.getSail_name();
		int code = boatData.getTack();

		String tack_int	= "";

		String s_unit2 = "";
		String windLine = "";
		Path direction = new Path();



		// For gribType 0 the wind line comes from the boat data's true wind instead of the grids;
		// a direction of exactly 0 leaves it out.
		if(gribType == 0){

			if (twd != 0 && tws <1000) {


				s_unit2   = WindUnitConverter.ConvertWindSpeedUnitInt(windSpeedUnit);
				String s_speed = ""+WindUnitConverter.ConvertWindSpeedInt((int) tws, windSpeedUnit);
				int theta = (int) twd;
				String s_direction= WindUnitConverter.ConvertWindDirectionInt(theta, windDirectionUnit);


				if(windDirectionUnit==0)
					windLine =  context.getString(R.string.Forecast_Wind) + String.format("%3d", (int) (Integer.valueOf(s_speed)))+s_unit2+" "+s_direction;
				else if(windDirectionUnit==1)
					windLine =  context.getString(R.string.Forecast_Wind) + String.format("%3d", (int) (Integer.valueOf(s_speed)))+s_unit2
							+ String.format("%3d",(int) twd)+(char) 0x00B0;


				maxTextWidth = Math.max(infoPaint.measureText(windLine), maxTextWidth);
				infoText = infoText + windLine+"\n";
				lineCount++;


			}

		}


		// The automatic label is the default and is replaced only when code is 1.
		tack_int = context.getString(R.string.Sail_Tack_Auto);
		String motor ="";
		if (code==1)
			tack_int = context.getString(R.string.Sail_Tack_Tank);
		if (tack==1)
			motor = ", "+context.getString(R.string.Sail_Tack_Motoring);



		// The whole top-left box, coordinates and weather lines included, is drawn only while the
		// speed over ground is positive.
		if(sog>0) {
			lineText="SOG/COG"+" : "+String.format("%.1f kts %.0f°", sog, cog);
			maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
			infoText = infoText + lineText+"\n";
			lineCount++;


			// Prints the sail angle, the localized word, the tack label and the optional motoring
			// note, e.g. "SWA: 45°…Auto".
			lineText="SWA"+": "+String.format("%.0f°"+context.getString(R.string.sail_from)+"%s%s",swa,tack_int,motor);
			maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
			infoText = infoText + lineText+"\n";
			lineCount++;


			// The CS/CD line shows getCs and getCd and appears only when getCs is positive.
			if(hdg>0) {

				lineText="CS/CD"+": "+String.format("%.1f kts %.0f°",hdg,twa);
				maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
				infoText = infoText + lineText+"\n";
				lineCount++;



			}

			lineText="DTF: "+String.format("%.1f nm",dtf);
			maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
			infoText = infoText + lineText+"\n";
			lineCount++;



			// The sail name line is added only when the boat data has one.
			if(sailName!=null) {

				lineText=sailName;
				maxTextWidth = Math.max(infoPaint.measureText(lineText), maxTextWidth);
				infoText = infoText + lineText+"\n";
				lineCount++;


			}


			scalePath = new Path(); //reuse the Path
			scalePath.setFillType(Path.FillType.EVEN_ODD);
			scalePath.moveTo(textX-1, 			textY-textSizeSmall - 2);	//topleft
			scalePath.lineTo(textX + maxTextWidth +1, 	textY-textSizeSmall - 2);  		//topright
			// The height reduces to lineCount*(textSizeSmall+3), starting textSizeSmall+2 above
			// the first baseline; for example, 6 lines at 34 pixels give 222 pixels.
			scalePath.lineTo(textX + maxTextWidth +1,  	textY-textSizeSmall + ((lineCount-bottomRows)+bottomRows)*(textSizeSmall+3)); //bottomright
			scalePath.lineTo(textX-1, textY-textSizeSmall  + ((lineCount-bottomRows)+bottomRows)*(textSizeSmall+3)); //bottom left
			scalePath.close();



			canvas.drawPath(scalePath, fillPaint);
			canvas.drawPath(scalePath, strokePaint);


			// split drops the trailing empty string, so each collected line is drawn once,
			// textSizeSmall+2 pixels below the previous one.
			String[] words = infoText.split("\n");
			for(String word:words ) {
				canvas.drawText(word, textX , textY, infoPaint);
				textY+=textSizeSmall+2;
			}



		}
		
		// The course line is 75 pixels whatever the zoom and is drawn only when both getCs and the
		// speed over ground are positive.
		if(hdg>0 &&sog>0 ) {
			final double hdgLength = 75; //length of the course line (pixel)
			double ctw = boatData.getCtw();
			String ctwString = "";
			direction.rewind();
			direction.setFillType(Path.FillType.EVEN_ODD);
			ctwString = String.format("%1$,.0f",ctw)+"°";
			// Angles run clockwise from north on a screen whose y grows downward, so 90 degrees
			// ends 75 pixels right of the boat. Text on a path follows the path's direction, so
			// for 180 degrees or more the path runs back toward the boat to keep the label from
			// being drawn reversed.
			if(ctw<180) {   
				direction.rewind();
				direction.moveTo(boatPixel.x, boatPixel.y);										
				direction.lineTo(boatPixel.x + Math.round(hdgLength*Math.sin(ctw*(Math.PI/180))), (Math.round(boatPixel.y - hdgLength*Math.cos(ctw*(Math.PI/180))))); 									
				canvas.drawLine(boatPixel.x, boatPixel.y, boatPixel.x + Math.round(hdgLength*Math.sin(ctw*(Math.PI/180))), (Math.round(boatPixel.y - hdgLength*Math.cos(ctw*(Math.PI/180)))), boatPaint);   
				// The label starts 20 pixels along the path and sits just above the line.
				canvas.drawTextOnPath(ctwString, direction, 20, -0.025f, boatPaint);  
			}else if(ctw>=180 && ctw<270) {   

				direction.rewind();
				direction.moveTo(boatPixel.x + Math.round(hdgLength*Math.sin(ctw*(Math.PI/180))), Math.round(boatPixel.y - hdgLength*Math.cos(ctw*(Math.PI/180))));																		
				direction.lineTo(boatPixel.x, boatPixel.y); 										
				canvas.drawLine(boatPixel.x, boatPixel.y, boatPixel.x + Math.round(hdgLength*Math.sin(ctw*(Math.PI/180))), (Math.round(boatPixel.y - hdgLength*Math.cos(ctw*(Math.PI/180)))), boatPaint);   
				canvas.drawTextOnPath(ctwString, direction, 0, -0.025f, boatPaint);  
			}else if(ctw>=270) {   
				direction.rewind();
				direction.moveTo(boatPixel.x + Math.round(hdgLength*Math.sin(ctw*(Math.PI/180))), Math.round(boatPixel.y - hdgLength*Math.cos(ctw*(Math.PI/180))));																		
				direction.lineTo(boatPixel.x , boatPixel.y); 										
				canvas.drawLine(boatPixel.x, boatPixel.y, boatPixel.x + Math.round(hdgLength*Math.sin(ctw*(Math.PI/180))), (Math.round(boatPixel.y - hdgLength*Math.cos(ctw*(Math.PI/180)))), boatPaint);   
				canvas.drawTextOnPath(ctwString, direction, 0, -0.025f, boatPaint);  
			}


		}




	}

	/**
	 * The argument is divided as milliseconds. For example, 90,061,000 gives 1 day, 1 hour and 1
	 * minute, and each unit takes the singular resource for 1 and the plural one for more.
	 */
	public static String getTimeStringDDHHMM(long diffInMinutes) {
		
		// Static method, so it uses the application context for string resources.
		Context context = SailGribApp.getAppContext();
		String s_dday= "";
		String s_dhour = "";
		String s_dminute = "";
		long dday = diffInMinutes/24/3600/1000;
		long dhour = (diffInMinutes/3600/1000) - dday*24;
		// Adding 29999 before dividing rounds to the nearest minute, with an exact 30 seconds
		// rounding down.
		long dminute = ((diffInMinutes+29999)/60/1000)-dhour*60 -dday*60*24;
		// Rounding can reach a full unit: 3,599,990 ms gives 0 hours and 60 minutes, which becomes
		// 1 hour and 0 minutes.
		if(dminute == 60) {
			dhour +=1;
			dminute=0;
		}
		if(dhour == 24) {
			dday +=1;
			dhour=0;
		}

		//units with a value of 0 are left out
		if(dday>0 && dday< 2)
			s_dday = dday+ context.getString(R.string.day);
		else if(dday>0 && dday> 1)
			s_dday = dday+context.getString(R.string.days);

		if(dhour>0 && dhour< 2)
			s_dhour = dhour+context.getString(R.string.hour);
		else if(dhour>0 && dhour> 1)
			s_dhour = dhour+context.getString(R.string.hours);

		if(dminute>0 && dminute< 2)
			s_dminute = dminute+context.getString(R.string.minute);
		else if(dminute>0 && dminute> 1)
			s_dminute = dminute+context.getString(R.string.minutes);


		// Units of zero or less add nothing, so a zero or negative duration returns an empty
		// string.
		return s_dday+s_dhour+s_dminute;
	}

	/**
	 * Returns false, so touches are never consumed here and pass on to the map and other overlays.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
		return false;
	}


}
