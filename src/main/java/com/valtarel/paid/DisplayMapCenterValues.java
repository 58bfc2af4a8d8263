/*
 * Draws a map overlay that reads the map centre and shows weather values interpolated at that
 * point, plus an optional nautical-mile scale bar. The constructor stores one value array per
 * field, copies the three coordinate arrays (A for atmosphere fields, B for waves, C for
 * currents), reads preferences and builds the paints. Each coordinate array holds interleaved
 * longitude/latitude pairs, so coordinate index k maps to value index k/2 in the field arrays.
 * Each non-shadow draw brackets the centre in each non-empty grid, interpolates the fields and
 * collects text lines. When no grid current applies, computeCurrentAt queries the atlas and tide
 * databases of a CurrentsOverlay taken from the map. The lines go either to infoTextView or into a
 * rounded box on the canvas.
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
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarel.current_atlas.CurrentPoint;
import com.valtarel.current_atlas.CurrentsOverlay;
import com.valtarel.tide.Tide;
import com.valtarel.vr.Interpol;

import org.apache.log4j.Logger;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

@SuppressLint("SimpleDateFormat")
public class DisplayMapCenterValues  extends Overlay {

	/**
	 * Taken from the map's overlay list inside draw before computeCurrentAt runs, because
	 * computeCurrentAt reads its databases through this field.
	 */
	CurrentsOverlay currentsOverlay;
	private Context context;
	/**
	 * Fetched from the map's overlay list at the end of each central-value pass, so that its
	 * drawing can be switched off.
	 */
	MapCenterCurrentValueOverlay mapCenterOverlay;
	// Logs
	private Logger logger = Logger.getLogger(DisplayMapCenterValues.class);
	/**
	 * Interleaved pairs: even index is a longitude and odd index is a latitude. Index 0 is the
	 * first point and the last pair is the opposite corner.
	 */
	private  double[] gridCoordsA;
	private  double[] gridCoordsB;
	private  double[] gridCoordsC;
	/**
	 * Wind speed in m/s, one value per grid-A point. The multiplier 3600/1852 turns it into knots.
	 */
	private  double[] windSpeedGrid;
	/**
	 * Wind direction in radians: draw passes it to sin/cos, and the VR path multiplies it by
	 * 180/PI.
	 */
	private  double[] windDirectionGrid;
	private  float[] windGustGrid;
	/**
	 * Stored in pascals; dividing by 100 gives hPa, so 101325 becomes 1013.25 and is shown as
	 * 1013.
	 */
	private  float[] pressureGrid;
	private  float[] rainGrid;
	private  float[] humidityGrid;
	/**
	 * Values are stored in kelvin, because draw subtracts 273.15 before display.
	 */
	private  float[] temperatureGrid;
	private  float[] capeGrid;
	private  float[] freezingLevelGrid;
	/**
	 * Wave fields are indexed against grid B's coordinates. Corner values of 100 or more (1000 for
	 * period) leave the result at 0.
	 */
	private  float[] waveHeightGrid;
	private  float[] wavePeriodGrid;
	private  float[] waveDirectionGrid;
	/**
	 * Current fields are indexed against grid C's coordinates. A value within 0.01 of 1000 is
	 * replaced by 0 before interpolation.
	 */
	private  float[] currentSpeedGrid;
	private  float[] currentDirectionGrid;
	/**
	 * The constructor fills these copies. The bracketing loops in draw read longitudes from the
	 * copies and latitudes from the original arrays.
	 */
	private  double[] gridCopyA;
	private  double[] gridCopyB;
	private  double[] gridCopyC;

	/**
	 * draw does nothing unless this exceeds 2.
	 */
	private int gridCount;
	/**
	 * Columns times rows gives the point count of a grid. A product of 0 marks that grid as empty,
	 * and every grid branch in draw is skipped for it.
	 */
	private int gridColsA;
	private int gridRowsA;
	private int gridColsB;
	private int gridRowsB;
	private int gridColsC;
	private int gridRowsC;

	/**
	 * A value of 1 selects bottomLineOffsetDp and any other value selects topLineOffsetDp. Both
	 * are 45, so the text box starts at the same height either way.
	 */
	private  int layoutMode=1;

	private GeoPoint mapCenter;
	private GeoPoint topLeftPoint;
	private GeoPoint bottomRightPoint;

	private Projection projection;

	private SharedPreferences prefs;
	private boolean showCentralValues = false;
	private boolean showScale = false;
	private boolean showBottomInfo = false;
	/**
	 * When true, the current-atlas fallback is skipped in both the in-grid and out-of-grid paths.
	 */
	private boolean currentGrib ;
	/**
	 * When true, wind is interpolated by Interpol.interpolWind in knots and degrees instead of by
	 * component averaging.
	 */
	private boolean isVr;
	/**
	 * When true, the collected lines are written into infoTextView and no text box is drawn on the
	 * canvas.
	 */
	private boolean isBrinotor;

	private FloatingActionButton floatingButton;

	/**
	 * Reset from the map centre on every draw. The longitude may then be shifted into the 0–360
	 * range to match a grid that crosses 180.
	 */
	private float centerLatitude;
	private float centerLongitude;

	/**
	 * Pixel offsets from the visible left edge for the text box (marginX) and the scale box
	 * (scaleOffsetX).
	 */
	private int marginX=10;
	private int scaleOffsetX=45;
	/**
	 * These two are in dp and are multiplied by density in draw, e.g. 45 dp at density 2 gives 90
	 * px.
	 */
	private int bottomLineOffsetDp=45;
	private int topLineOffsetDp=45;

	/**
	 * Pixels kept between the bottom edge of the view and the scale box baseline.
	 */
	private int scaleBottomMargin=88;
	/**
	 * Recomputed as 10 dp on each draw; it sets the height of the scale end ticks.
	 */
	private float scaleBarHeight;

	private Point centerPixel;
	private int centerPixelX;
	private int centerPixelY;

	/**
	 * These text-building fields are overwritten at the start of every central-value pass, so no
	 * text carries over between frames.
	 */
	private String lineText;			// Temp line buffer
	private String textBuffer;			// String with all text lines
	/**
	 * Starts at 2 for the latitude and longitude lines and grows by one for each appended value
	 * line. It sets the height of the text box or text view.
	 */
	private int lineCount;				// Number lines of current text
	private int textOffsetY=bottomLineOffsetDp;		// X & Y text drawing offsets
	private int textX=0;
	private int textY=0;
	/**
	 * Widest measured line in textLinePaint pixels; it sets the box width.
	 */
	private float maxTextWidth;

	/**
	 * Set by computeCurrentAt from the atlas. Only the value "high_tide" (in any case) selects a
	 * high-tide reference; anything else selects low tide.
	 */
	private String atlasTideRef;

	/**
	 * "dd" and "dms" pick other formats; any other value falls back to degrees-decimal-minutes.
	 */
	private String coordFormat;
	private boolean showCurrentAtlases;

	private String routeName = "";

	private boolean satelliteView  = false;

	/**
	 * Every interpolation is gated on this together with the grid bounds test.
	 */
	private boolean boundsCheckEnabled = true;

	/**
	 * Time in milliseconds handed to computeCurrentAt as the forecast time for the tide lookup.
	 */
	private long currentTime;

	/**
	 * Draw timing statistics; they are logged only when debugLog is true.
	 */
	private long lastDrawTime=0;
	private int  drawCount=0;
	private long firstDrawTime=0;
	private boolean debugLog=false;
	private boolean debugWind=false;

	// Text colors & styles
	private Paint strokePaint;
	private Paint textPaint;
	private Paint valuePaint;
	private Paint textLinePaint;

	private TextView coordTextView;
	private TextView infoTextView;
	private TextView label0;

	/**
	 * Number of small-text rows reserved above the scale box baseline.
	 */
	private  int rowCount=2;

	/**
	 * One Path is reused for both the scale box and the text box; it is rewound before each use.
	 */
	private  Path 	boxPath;
	private  Paint	pathFillPaint;
	private  Paint	pathStrokePaint;

	private float 	density;
	private int 	smallTextSize;
	private int			largeTextSize;
	/**
	 * Preference index: 0 selects smaller text, 2 selects larger text, and any other value keeps
	 * the middle sizes.
	 */
	private int			fontSizeIndex;

	private ImageView iconView;
	private String filePath0;
	/**
	 * Gates the whole body of draw; see enableDrawing and disableDrawing.
	 */
	private boolean drawingEnabled;
	
	// ----------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------
	public DisplayMapCenterValues(Context c, long oneTime, int columnsA, int rowsA, int columnsB, int rowsB, int columnsC, int rowsC, double[] directionGrib, double[]speedGrib, float[] windGustGribDouble, float[]pressureGribFloat,  float[]rainGribFloat, float[]relHumidGribFloat, float[]temperature2mGribFloat, float[]capeGribFloat, float[]freezingLevelGribFloat, float[]waveHeightGrib, float[]wavePeriodGrib, float[]waveDirectionGrib,  float[]currentSpeedGrib, float[]currentDirectionGrib, double[]gridCoordinatesA, double[]gridCoordinatesB, double[]gridCoordinatesC, int gribLength, int windLength, int layoutMode, String routeName, String myfilePath, FloatingActionButton myfloatingButton, Activity activityText) {
		// The field arrays are kept by reference and are not copied, so changes the caller makes
		// later show up in what draw reads.
		super(c);
		context = c;
		
		currentTime = oneTime;

		gridCoordsA = gridCoordinatesA;
		gridCoordsB = gridCoordinatesB;
		gridCoordsC = gridCoordinatesC;
		windSpeedGrid = speedGrib;
		windDirectionGrid = directionGrib;
		windGustGrid = windGustGribDouble;
		pressureGrid = pressureGribFloat;
		rainGrid = rainGribFloat;
		humidityGrid = relHumidGribFloat;
		temperatureGrid = temperature2mGribFloat;
		capeGrid = capeGribFloat;
		freezingLevelGrid = freezingLevelGribFloat;
		waveHeightGrid = waveHeightGrib;
		wavePeriodGrid = wavePeriodGrib;
		waveDirectionGrid = waveDirectionGrib;
		currentSpeedGrid = currentSpeedGrib;
		currentDirectionGrid = currentDirectionGrib;

		gridCount = gribLength;
		gridColsA = columnsA;
		gridRowsA = rowsA;
		gridColsB = columnsB;
		gridRowsB = rowsB;
		gridColsC = columnsC;
		gridRowsC = rowsC;
		this.layoutMode = layoutMode;
		this.routeName = routeName;
		this.filePath0= myfilePath;		
		this.floatingButton =myfloatingButton;

		// Get settings
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// These preferences are read once here. setUnitCoordinates and setShowCurrentAtlases
		// re-read two of them, and draw re-reads satellite_view on every frame.
		showCentralValues = prefs.getBoolean("display_central_values", true);
		showScale = prefs.getBoolean("map_scale", false);
		showBottomInfo = prefs.getBoolean("display_bottom_info", true);
		satelliteView = prefs.getBoolean("satellite_view", false);
		coordFormat = prefs.getString("unit_coordinates", "ddm");
		showCurrentAtlases = prefs.getBoolean("show_current_atlases", true);
       currentGrib = prefs.getBoolean("currentGrib", false);
       isVr = prefs.getBoolean("is_vr", false);
       isBrinotor = prefs.getBoolean("is_brinotor", false);

drawingEnabled =true;

		// Getters for passed views
		label0 = (TextView)activityText.findViewById(R.id.label0);
		// These ids are looked up in the passed activity's layout; draw calls setText on them
		// without a null check.
		coordTextView = (TextView)activityText.findViewById(R.id.coordTextView);
		infoTextView = (TextView)activityText.findViewById(R.id.infoTextView);

		// Pixel sizes below scale with screen density.
		density = context.getResources().getDisplayMetrics().density;
		// Integer.parseInt throws NumberFormatException if the stored preference is not numeric.
		fontSizeIndex = Integer.parseInt(prefs.getString("font_size_int", "1"));

		// At density 2.0 the defaults give 28 px small text and 34 px large text; index 0 gives
		// 20/24 and index 2 gives 36/42.
		smallTextSize = (int) (14 * density);
		largeTextSize = (int) (17 * density);
		if(fontSizeIndex == 0){
			smallTextSize = (int) (10 * density);
			largeTextSize = (int) (12 * density);			
		} else if(fontSizeIndex == 2){
			smallTextSize = (int) (18 * density);
			largeTextSize = (int) (21 * density);			
		}

		strokePaint = new Paint();
		strokePaint.getStyle();
		strokePaint.setStyle(Paint.Style.STROKE );
		strokePaint.setStrokeWidth(2);
		strokePaint.setAntiAlias(true);
		if(satelliteView){
			strokePaint.setColor(Color.rgb(255, 255, 255));
		} else {
			strokePaint.setColor(Color.rgb(26, 26, 26));
		}

		iconView  = (ImageView) activityText.findViewById(R.id.iconView);

		// set Text paint properties
		textPaint = new Paint();
		textPaint.getStyle();
		textPaint.setStyle(Paint.Style.FILL );
		textPaint.setStrokeWidth(1);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(smallTextSize);
		if(satelliteView){
			textPaint.setColor(Color.rgb(255, 255, 255));
		} else {
			textPaint.setColor(Color.rgb(0, 0, 0));
		}

		// set numeric value paint properties
		valuePaint = new Paint();
		valuePaint.getStyle();
		valuePaint.setStyle(Paint.Style.FILL );
		valuePaint.setStrokeWidth(2);
		valuePaint.setAntiAlias(true);
		valuePaint.setTextSize(smallTextSize);
		if(satelliteView){
			valuePaint.setColor(Color.rgb(255, 255, 255));
		} else {
			valuePaint.setColor(Color.rgb(0, 0, 0));
		}

		// set data line text paint properties
		textLinePaint = new Paint();
		textLinePaint.getStyle();
		textLinePaint.setStyle(Paint.Style.FILL );
		textLinePaint.setStrokeWidth(2);
		textLinePaint.setAntiAlias(true);
		textLinePaint.setTextSize(largeTextSize);
		if(satelliteView){
			textLinePaint.setColor(Color.rgb(255, 255, 255));
		} else {
			textLinePaint.setColor(Color.rgb(26, 26, 26));
		}

		// set box paint parameters
		pathFillPaint = new Paint();
		// Filled, translucent background for both boxes; its colour is the inverse of the text
		// colour so the text stays readable over satellite imagery.
		pathFillPaint.getStyle();
		pathFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		pathFillPaint.setStrokeWidth(2);
		pathFillPaint.setAntiAlias(true);
		pathFillPaint.setStrokeJoin(Paint.Join.ROUND);
		pathFillPaint.setStrokeCap(Paint.Cap.ROUND);
		// CornerPathEffect with radius 8 rounds the box corners; the stroke paint below uses the
		// same radius so the outline follows the fill.
		pathFillPaint.setPathEffect(new CornerPathEffect(8f));
		if(!satelliteView){
			pathFillPaint.setColor(Color.rgb(255, 255, 255));	
		} else {
			pathFillPaint.setColor(Color.rgb(0, 0, 0));
		}
		// 200 of 255 keeps the map faintly visible through the box. draw has to reapply it after
		// setColor, because setColor also resets alpha.
		pathFillPaint.setAlpha(200);

		// Set box outline
		pathStrokePaint = new Paint();
		pathStrokePaint.getStyle();
		pathStrokePaint.setStyle(Paint.Style.STROKE);
		pathStrokePaint.setStrokeWidth(1);
		pathStrokePaint.setAntiAlias(true);
		pathStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		pathStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		pathStrokePaint.setPathEffect(new CornerPathEffect(8f));
		if(satelliteView){
			pathStrokePaint.setColor(Color.rgb(255, 255, 255));	
		} else {
			pathStrokePaint.setColor(Color.rgb(0, 0, 0));
		}

		boxPath = new Path();

		// Point count of grid A; the coordinate copy holds two doubles per point.
		int gridValues = gridColsA * gridRowsA;

		try{

			// Example: 4 columns by 3 rows gives 12 points and 24 copied doubles,
			// longitude/latitude alternating.
			if (gridValues  > 0){ // test if grid array is not empty
				gridCopyA = new double[(gridColsA * 2 * gridRowsA)];
				for (int j0 = 0; j0 <= gridCopyA.length-1; j0++)
				{
					gridCopyA[j0] = gridCoordinatesA[j0];
				}
			}

			// Each grid is copied only when both its dimensions yield a non-zero product, so
			// gridCopyB and gridCopyC can stay null for empty grids.
			if ( (gridColsB * gridRowsB) > 0){ // test if grid array is not empty
				gridCopyB = new double[(gridColsB * 2 * gridRowsB)];
				for (int j0 = 0; j0 <= gridCopyB.length-1; j0++)
				{
					gridCopyB[j0] = gridCoordinatesB[j0];
				}
			}

			if (gridColsC >0 && gridRowsC >0){ // test if grid array is not empty
				gridCopyC = new double[(gridColsC * 2 * gridRowsC)];
				for (int j0 = 0; j0 <= gridCopyC.length-1; j0++)
				{
					gridCopyC[j0] = gridCoordinatesC[j0];
				}
			}

		} catch (ArrayIndexOutOfBoundsException ex)
		{Log.e(logTag, "" + ex.getMessage());
			// A source array shorter than columns*2*rows stops the copying here. The exception is
			// logged and construction still completes.
			logger.error("" + ex.getMessage());
		}

	}

	// ----------------------------------------------------------
	// -- Get Current values
	// ----------------------------------------------------------		
	//
	private double[] computeCurrentAt(double currentLatitude, double currentLongitude, long gribTime){

		// Returns {0,0} unless the point belongs to an atlas (id > 0) and the atlas reports it as
		// a current point. Otherwise the two values come from getCurrentPoint and are later fed to
		// a CurrentPoint.
		double[] vMaxGrib = {0,0};

		// Verify that point is inside current atlas grid
		int currentAtlasId = currentsOverlay.getDB_Current_atlas().getAtlasIdForCurrentPoint(currentLatitude, currentLongitude);

		// Atlas ids are positive; zero or a negative id means no atlas covers the point and the
		// default pair is returned.
		if (currentAtlasId>0)
		{
			if (currentsOverlay.getDB_Current_atlas().isCurrentPoint(currentLatitude, currentLongitude, currentAtlasId))
			{

				// The atlas decides whether its currents are referenced to high or low water, and
				// which harbour's tides define that reference.
				atlasTideRef = currentsOverlay.getDB_Current_atlas().getAtlasTideRef(currentAtlasId);
				int atlasRefHarborId = currentsOverlay.getDB_Current_atlas().getAtlasRefHarborId(currentAtlasId);

				// Find closest tide relative to the  grib time.
				Tide.init_calHeight(currentsOverlay.getDB_Tide(), atlasRefHarborId);

				long tideRefTimeMilli = 0;
				// The search starts 12 h (43,200,000 ms) before gribTime so that the reference
				// tide just before the forecast time can be found. atlasTideRef must not be null
				// here.
				if (atlasTideRef.equalsIgnoreCase("high_tide"))
				{
					// search high tide from 12h before the grib time
					tideRefTimeMilli = (long) Tide.calClosestHighTide(gribTime - (12 * 3600 * 1000), true) ;		
				} else 
				{ 	// search low tide from 12h before the grib time
					// The high-tide branch above casts its result to long; this one assigns it
					// directly.
					tideRefTimeMilli = Tide.calClosestLowTide(gribTime - (12 * 3600 * 1000), true);
				}

				// The tide calculator is reinitialised with harbour id 0 after the reference time
				// is found and before the coefficient lookup at gribTime.
				Tide.init_calHeight(currentsOverlay.getDB_Tide(), 0);

				// The coefficient of the high tide nearest gribTime is passed with the reference
				// time so the atlas can look up the current at the centre.
				int gribHightideCoeff = Tide.calClosestHighTideCoeff(gribTime);			

				vMaxGrib = currentsOverlay.getDB_Current_atlas().getCurrentPoint(currentLatitude, currentLongitude, currentAtlasId, gribHightideCoeff, tideRefTimeMilli);

			}

		} 

		// Callers read index 0 and 1 of this pair, so it always has two elements.
		return vMaxGrib;
	}

	// ----------------------------------------------------------
	// -- Get Unit Coordinates Preferences
	// ----------------------------------------------------------
	public void setUnitCoordinates()
	{
		// Needed because the format is cached in the constructor; call this after the preference
		// changes for the next draw to use it.
		coordFormat = prefs.getString("unit_coordinates", "ddm");

	}

	// ----------------------------------------------------------
	// -- Get Current Atlas Preferences
	// ----------------------------------------------------------   
	public void setShowCurrentAtlases()
	{
		// Same caching reason: the atlas fallback in draw reads only this field.
		showCurrentAtlases = prefs.getBoolean("show_current_atlases", true);
	}
	

	// ----------------------------------------------------------
    // -- Drawing value enabled
    // ----------------------------------------------------------
	public void enableDrawing()
	{
		// Re-enables the body of draw; the shadow check and colour refresh run regardless.
		drawingEnabled = true;
	}
	
	/**
	 * While disabled, draw still refreshes paint colours but computes and draws nothing.
	 */
	public void disableDrawing()
	{
		drawingEnabled = false;
	}
	
	// ----------------------------------------------------------
	// -- Map Draw Overlay
	// ----------------------------------------------------------
	@Override
	public void draw(Canvas canvas, MapView mapview, boolean shadow) {
		// osmdroid calls draw twice per frame; only the non-shadow pass does any work.
		if (shadow) {
			return;
		}

		// Re-reading the preference each frame lets a satellite toggle recolour text and boxes
		// without recreating the overlay.
		if(prefs.getBoolean("satellite_view", false)){
			strokePaint.setColor(Color.rgb(255, 255, 255));
			textPaint.setColor(Color.rgb(255, 255, 255));
			valuePaint.setColor(Color.rgb(255, 255, 255));
			textLinePaint.setColor(Color.rgb(255, 255, 255));
			pathStrokePaint.setColor(Color.rgb(255, 255, 255));
			pathFillPaint.setColor(Color.rgb(0, 0, 0));
			iconView.setColorFilter(0xFFFFFFFF);
		} else {
			strokePaint.setColor(Color.rgb(26, 26, 26));
			textPaint.setColor(Color.rgb(0, 0, 0));
			valuePaint.setColor(Color.rgb(0, 0, 0));
			textLinePaint.setColor(Color.rgb(26, 26, 26));
			pathStrokePaint.setColor(Color.rgb(0, 0, 0));
			pathFillPaint.setColor(Color.rgb(255, 255, 255));	
			iconView.setColorFilter(0xFF000000);
		}
		// setColor above reset alpha to opaque, so the translucency has to be restored on every
		// frame.
		pathFillPaint.setAlpha(200);

		if (debugLog == true)
		{
			Log.v(logTag, "DisplayMapCenterValues drawing" );
		}

		projection = mapview.getProjection();

		// Draw only if there is grid data
		if (gridCount>2 && drawingEnabled)
		{
			// Only ArrayIndexOutOfBoundsException is caught; other exceptions leave draw.
			try
			{
				scaleBarHeight= 10*density;
				// Get Map Center Geopoint
				mapCenter = (GeoPoint) mapview.getMapCenter();
				// E6 coordinates are integers in millionths of a degree, e.g. 48500000 becomes
				// 48.5.
				centerLatitude = (float) mapCenter.getLatitudeE6() / 1E6f;
				centerLongitude = (float) mapCenter.getLongitudeE6() / 1E6f;

				centerPixel = projection.toPixels(mapCenter, null);
				centerPixelX = centerPixel.x;
				centerPixelY = centerPixel.y;

				// The canvas uses projected pixel coordinates, so the visible left/top edge is the
				// centre pixel minus half the view size. Example: centre x 5000 on a 1080-wide
				// view gives posX 4460.
				int posX = centerPixelX - (mapview.getWidth()/2);
				int posY = centerPixelY - (mapview.getHeight()/2);

				int xScale = centerPixelX - (mapview.getWidth()/2);
				// Projected y of the visible bottom edge, used to anchor the scale box.
				int yScale = centerPixelY + (mapview.getHeight()/2);

				// Bottom Info
				if(showBottomInfo){
					String textTemp = context.getString(R.string.text0) + routeName;
					label0.setText(textTemp);
					textTemp = context.getString(R.string.map_name) + filePath0.replaceAll(".*/", "");
					coordTextView.setText(textTemp);
				}


				// The step is in degrees of latitude. One minute of latitude is one nautical mile,
				// so the label in NM is 60 times the step.
				float scaleStep=0.00001f;
				if (showScale)
				{
					// Get coordinates of the top left & bottom right of the screen
					topLeftPoint = (GeoPoint) mapview.getProjection().fromPixels(0,0);
					// The corners of the view give the visible latitude span that chooses the step
					// size.
					bottomRightPoint = (GeoPoint) mapview.getProjection().fromPixels(mapview.getWidth() -1,mapview.getHeight() -1);

					// Compute Dynamic Scalebar Size
					int diffLatitude = topLeftPoint.getLatitudeE6() - bottomRightPoint.getLatitudeE6();

					// The thresholds correspond to visible spans of 0.2, 1, 2, 10, 25, 250 and
					// 2500 NM. For example, a 0.3° span (18 NM) falls under 0.41666 and picks a
					// 1/60° step, a 1 NM bar.
					if (Math.abs(diffLatitude) / 1E6f < 0.0033333333333333335) {
						scaleStep = 0.00016666666f; // 0.01 NM
					}else if (Math.abs(diffLatitude) / 1E6f < 0.016666668f) {
						scaleStep = 0.00083333335f; // 0.05 NM
					}else if (Math.abs(diffLatitude) / 1E6f < 0.033333335f) {
						scaleStep = 0.0016666667f; // 0.1 NM
					}else if (Math.abs(diffLatitude) / 1E6f < 0.16666667f) {
						scaleStep = 0.008333334f; // 0.5 NM
					}else if (Math.abs(diffLatitude) / 1E6f < 0.41666666f) {
						scaleStep = 0.016666668f; // 1 NM
					}else if (Math.abs(diffLatitude) / 1E6f  < 4.1666665f) {
						scaleStep = 0.16666667f;	// 10 NM
					}else if (Math.abs(diffLatitude) / 1E6f  < 41.666668f) {
						scaleStep = 1.6666666f; // 100 NM
					}else 	{
						scaleStep =	16.666666f; // 1000 NM
					}

					// A point one step north of the centre is projected. Its vertical pixel
					// distance from the centre is the bar length for that many nautical miles at
					// this zoom.
					float diffLatitudeShort = centerLatitude + scaleStep;
					GeoPoint scalemapCenter2 = new GeoPoint(diffLatitudeShort, centerLongitude);	
					Point centerPixel2 = mapview.getProjection().toPixels(scalemapCenter2, null);

					// The bar is drawn only when more than 0.0833° (5 NM) of latitude is visible.
					if (Math.abs(diffLatitude) / 1E6f > 0.083333336f)
					{
						String scaleText; 
						// Example: a step of 0.016666668° gives 1.00000008 NM, which is printed
						// with "%,.0f" as "1 NM". A 0.5 NM step is below 1 and prints as "0.5 NM".
						float scaleNM = 60 * (scaleStep) ; //scalestep in arcminutes

						// Create scale text
						scaleText =  String.format("%,.0f", scaleNM)+ " NM";

						// Labels under 0.1 NM keep two decimals and labels under 1 NM keep one, so
						// short bars don't round to "0 NM".
						if (scaleNM < 0.1)
							scaleText =  String.format("%,.2f", scaleNM)+ " NM";

						else if (scaleNM < 1)
							scaleText =  String.format("%,.1f", scaleNM)+ " NM";

						// define size of box to draw
						float xSource = posX + scaleOffsetX;
						// Baseline sits above the bottom edge by rowCount small-text rows, 5 px
						// and the bottom margin. Example: bottom 2000, small text 28, rowCount 2
						// gives 2000−60−5−88 = 1847.
						float ySource = (yScale -(rowCount*(smallTextSize+2))) -5 - scaleBottomMargin;					
						// Despite the name this is the box width: bar length plus 5 px gap, label
						// width and 4 px padding.
						float ySource2 = Math.abs(centerPixelY - centerPixel2.y) + 5 + valuePaint.measureText(scaleText) + 4; 

						// Rewinding clears the shared path but keeps its storage; without it the
						// text-box outline from a previous frame would be redrawn here.
						this.boxPath.rewind();
						this.boxPath.setFillType(Path.FillType.EVEN_ODD);
						this.boxPath.moveTo(xSource-1, ySource-smallTextSize-2);
						this.boxPath.lineTo(xSource + ySource2 +1, ySource-smallTextSize -2);
						this.boxPath.lineTo(xSource + ySource2 +1, ySource+3);
						this.boxPath.lineTo(xSource -1, ySource+3);
						this.boxPath.close();

						// Fill first, then outline, so the outline stays visible on top of the
						// translucent background.
						canvas.drawPath(boxPath, pathFillPaint);
						canvas.drawPath(boxPath, pathStrokePaint);

						// Draw Scale
						valuePaint.setStrokeWidth(2);
						// The horizontal bar runs at half the tick height between the two
						// full-height end ticks.
						canvas.drawLine(xSource+2, ySource-(scaleBarHeight/2), xSource  + 2 + Math.abs(centerPixelY - centerPixel2.y) , ySource-(scaleBarHeight/2), valuePaint); //horizontal line
						canvas.drawLine(xSource+2, ySource, xSource + 2, ySource-scaleBarHeight, valuePaint); // left vertical line
						canvas.drawLine(xSource + 2 + Math.abs(centerPixelY - centerPixel2.y), ySource, xSource + 2 +  Math.abs(centerPixelY - centerPixel2.y), ySource-scaleBarHeight, valuePaint); //right vertical line
						// The middle tick spans from one quarter to three quarters of the tick
						// height, marking half the scale distance.
						canvas.drawLine(xSource + 2 + (Math.abs(centerPixelY - centerPixel2.y)/2) ,ySource-(scaleBarHeight/4), xSource + 2 +  Math.abs(centerPixelY - centerPixel2.y)/2 , ySource-(scaleBarHeight * 0.75f), valuePaint); //middle vertical line

						// Draw Scale Text
						valuePaint.setStrokeWidth(1);								
						// The label starts 5 px right of the bar end, matching the 5 px included
						// in the box width.
						canvas.drawText(scaleText, xSource + 2 +  Math.abs(centerPixelY - centerPixel2.y) + 5, ySource, valuePaint);
					}

				}

				// #################
				// Draw central values
				// #################

				if (showCentralValues){

					// Draw layout parameters
					if (layoutMode == 1 )
					{
						// Converts the dp margin to pixels each pass, e.g. 45 dp at density 2 is
						// 90 px below the visible top.
						textOffsetY = (int) (bottomLineOffsetDp * density); // margin size
					} else {
						textOffsetY = (int) (topLineOffsetDp * density); // margin size
					}

					// First text baseline in projected canvas coordinates.
					textX = marginX + posX;
					textY = textOffsetY + posY;
					// Latitude and longitude always produce a line each, so counting starts at 2.
					lineCount = 2;
					// Reset so that the box width reflects only this frame's lines.
					maxTextWidth = 0;

					// Wind values
					int winddirectionDegree = 0;
					int winddirectionDegree2 = 0;
					double windSpeed = 0;
					double windKnots = 0;

					// Create text lines to display and their length
					// Compute Latitude text
					lineText = "Lat :  " + GeoMath.convertLatitudeDectoDegMin(centerLatitude);
					// Degrees-minutes is built first and replaced only for "dd" or "dms".
					if (coordFormat.equals("dd"))
					{     
						lineText = "Lat :  " + GeoMath.convertLatitudeDectoDec(centerLatitude);     
					} else if (coordFormat.equals("dms")){
						lineText = "Lat :  " + GeoMath.convertLatitudeDectoDegMinSec(centerLatitude);   
					}
			
					// Every appended line is measured with the paint used to draw it, so the box
					// fits the widest line.
					maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
					// Assigning rather than appending starts this frame's text afresh.
					textBuffer = lineText + "\n";


					// Compute Longitude text
					lineText = "Lon: " +  GeoMath.convertLongitudeDectoDegMin(centerLongitude);
					if (coordFormat.equals("dd"))
					{
						lineText = "Lon :  " + GeoMath.convertLongitudeDectoDec(centerLongitude);
					} else if (coordFormat.equals("dms")) {
						lineText = "Lon :  " + GeoMath.convertLongitudeDectoDegMinSec(centerLongitude);
					}
					
					maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
					// Every line ends with "\n"; the text-view path later strips the final one and
					// the canvas path splits on it.
					textBuffer = textBuffer + lineText + "\n";

					// Compute Limits for Interpolation Grid
					double gridTopLatitude=0;
					// Bounds come from the first non-empty grid, in the order A, B, C. Only that
					// grid decides whether the centre is inside.
					double gridTopLongitude=0;
					double gridBottomLatitude=0;
					double gridBottomLongitude=0;
					// True when the first latitude is not greater than the last, i.e. latitudes
					// ascend through the array.
					boolean northernGrid;

					// For 3 columns by 2 rows the array has 12 entries: the first corner is at 0/1
					// and the last longitude/latitude at 10/11.
					if (gridColsA * gridRowsA  > 0){ // test if grid array is not empty
						gridTopLatitude = gridCoordsA[1];
						gridBottomLatitude = gridCoordsA[(gridColsA * 2 * gridRowsA) - 1];
						gridTopLongitude = gridCoordsA[0];
						gridBottomLongitude = gridCoordsA[(gridColsA * 2 * gridRowsA) -2];
						// After the min/max swap below, gridTopLatitude holds the smaller latitude
						// and gridBottomLatitude the larger. The bounds test therefore works for
						// either row order.
						northernGrid = gridTopLatitude > gridBottomLatitude ? false : true;
						// Longitudes are not swapped, so the grid's first longitude must be its
						// western edge for the bounds test to pass.
						double minLatitude =  Math.min(gridTopLatitude, gridBottomLatitude);
						gridBottomLatitude =  Math.max(gridTopLatitude, gridBottomLatitude);
						gridTopLatitude = minLatitude;

						// Convert longitude to the 0-360 range if needed
						if (gridTopLongitude >= 0 && gridBottomLongitude >= 180 && centerLongitude < 0)
							centerLongitude = (360 + centerLongitude);

					} else if (gridColsB * gridRowsB  > 0){ // test if grid array is not empty
						// Same corner extraction as grid A, used when A is empty.
						gridTopLatitude = gridCoordsB[1];
						gridBottomLatitude = gridCoordsB[(gridColsB * 2 * gridRowsB) - 1];
						gridTopLongitude = gridCoordsB[0];
						gridBottomLongitude = gridCoordsB[(gridColsB * 2 * gridRowsB) -2];
						northernGrid = gridTopLatitude > gridBottomLatitude ? false : true;
						double minLatitude =  Math.min(gridTopLatitude, gridBottomLatitude);
						gridBottomLatitude =  Math.max(gridTopLatitude, gridBottomLatitude);
						gridTopLatitude = minLatitude;

						// Convert longitude to the 0-360 range if needed
						if (gridTopLongitude >= 0 && gridBottomLongitude >= 180 && centerLongitude < 0)
							centerLongitude = (360 + centerLongitude);

					} else if (gridColsC * gridRowsC  > 0){ // test if grid array is not empty
						// Same corner extraction, used when A and B are both empty.
						gridTopLatitude = gridCoordsC[1];
						gridBottomLatitude = gridCoordsC[(gridColsC * 2 * gridRowsC) - 1];
						gridTopLongitude = gridCoordsC[0];
						gridBottomLongitude = gridCoordsC[(gridColsC * 2 * gridRowsC) -2];
						northernGrid = gridTopLatitude > gridBottomLatitude ? false : true;
						double minLatitude =  Math.min(gridTopLatitude, gridBottomLatitude);
						gridBottomLatitude =  Math.max(gridTopLatitude, gridBottomLatitude);
						gridTopLatitude = minLatitude;

						// Convert longitude to the 0-360 range if needed
						if (gridTopLongitude >= 0 && gridBottomLongitude >= 180 && centerLongitude < 0)
							centerLongitude = (360 + centerLongitude);

					} else
					{
						// With all bounds at 0 the strict bounds test fails, so only the
						// out-of-grid path below runs.
						northernGrid = true;
						gridTopLatitude =  0;
						gridBottomLatitude =0;
						gridTopLongitude =0;
						gridBottomLongitude =0;
					}

					//
					// Compute values based on Lat, Lon Grid
					//

					// Proceed to interpolate only if within Grid boundaries
					if (centerLatitude > gridTopLatitude && centerLatitude < gridBottomLatitude && centerLongitude > gridTopLongitude && centerLongitude < gridBottomLongitude && boundsCheckEnabled ){

						// Reached only when the centre lies strictly inside the bounds; a centre
						// exactly on an edge takes the out-of-grid path, which also hides the
						// floating button.
						int rowTopLeftA=0, rowBottomLeftA=0, rowTopRightA=0, rowBottomRightA = 0;
						double longTopLeftA=0, longBottomLeftA=0, longTopRightA=0, longBottomRightA=0;
						double zLeftA;// Value of Left x at the row of y
						double zRightA;// Value of Right x at the row of y
						double tLeftA; // Holds left tween fraction between top left and bottom left points
						double tRightA; // Holds right tween fraction between top right and bottom right points
						double  zA; // Holds Y value at exact Y location
						int rowTopLeftB=0, rowBottomLeftB=0, rowTopRightB=0, rowBottomRightB = 0;
						double longTopLeftB=0, longBottomLeftB=0, longTopRightB=0, longBottomRightB=0;
						double tLeftB; // Holds left tween fraction between top left and bottom left points
						double tRightB; // Holds right tween fraction between top right and bottom right points
						int rowTopLeftC=0, rowBottomLeftC=0, rowTopRightC=0, rowBottomRightC = 0;
						double longTopLeftC=0, longBottomLeftC=0, longTopRightC=0, longBottomRightC=0;
						double tLeftC; // Holds left tween fraction between top left and bottom left points
						double tRightC; // Holds right tween fraction between top right and bottom right points

						// Find appropriate array values

						// Grid A
						if (gridColsA*gridRowsA  > 0){

							// Ascending-latitude layout: the scan stops at the first stored point
							// that is not west of and not south of the centre.
							if (northernGrid) // latitudes in ascending order
							{
								// Starts at −2 so the first increment lands on index 0. If the
								// first point already satisfies the test, k stays −2 and every
								// corner clamps to 0.
								int k = -2;
								// Longitudes come from the copy and latitudes from the original
								// array; both hold the same values after construction.
								double testLongitude  = gridCopyA[0];
								double testLatitude = gridCoordsA[1];

								// Scans pairs in storage order, advancing by 2 so k always points
								// at a longitude.
								while (testLongitude < centerLongitude || testLatitude < centerLatitude )
								{
									k = k + 2; 

									// Stops at the last pair so the reads below never pass the end
									// of the array.
									if (k >= ((gridRowsA* 2 * gridColsA) -2))
										break;

									testLongitude  = gridCopyA[k];
									testLatitude = gridCoordsA[k + 1];
								}

								// The four corners are k, the pair before it (k−2), and the same
								// two shifted back by gridColsA pairs. Example: 4 columns, k=14
								// gives 14, 12, 6 and 4, i.e. value indices 7, 6, 3 and 2.
								rowTopRightA = Math.min((gridColsA * gridRowsA * 2)-1, Math.max(0,k-((gridColsA+1)*2)));
								// Each index is clamped to [0, length−1] so a scan that stops near
								// the start or end stays inside the array.
								rowBottomRightA = Math.min((gridColsA * gridRowsA * 2)-1, Math.max(0,k - (gridColsA * 2)));
								rowTopLeftA = Math.min((gridColsA * gridRowsA * 2)-1, Math.max(0,k -2));
								rowBottomLeftA = Math.min((gridColsA * gridRowsA * 2)-1, Math.max(0,k ));

							} else { // latitudes in descending order
								int k = -2;
								double testLongitude  = gridCopyA[0];
								double testLatitude = gridCoordsA[1];

								// Descending layout: the scan stops at the first point not west of
								// and not north of the centre.
								while (testLongitude < centerLongitude || testLatitude >  centerLatitude)
								{
									k = k + 2; 

									if (k >= ((gridRowsA* 2 * gridColsA) -2))
										break;

									testLongitude  = gridCopyA[k];
									testLatitude = gridCoordsA[k + 1];
								}

								rowTopRightA = Math.min((gridColsA * gridRowsA * 2)-1, Math.max(0,k-(gridColsA+1)*2));
								rowBottomRightA = Math.min((gridColsA * gridRowsA * 2)-1, Math.max(0,k - (gridColsA * 2)));
								rowTopLeftA = Math.min((gridColsA * gridRowsA * 2)-1, Math.max(0,k -2));
								rowBottomLeftA = Math.min((gridColsA * gridRowsA * 2)-1, Math.max(0,k));
							}

							// The k/k−2 pair and the shifted pair each bracket the centre in
							// longitude; their latitudes are used later for the second
							// interpolation step.
							longTopLeftA = gridCopyA[rowTopLeftA];
							longBottomLeftA = gridCopyA[rowBottomLeftA];
							longTopRightA = gridCopyA[rowTopRightA];
							longBottomRightA = gridCopyA[rowBottomRightA];

							// Tween fraction on x
							tLeftA = (centerLongitude - longTopLeftA) / (longBottomLeftA - longTopLeftA);
							tRightA = (centerLongitude - longTopRightA) / (longBottomRightA - longTopRightA);
						}else{
							// Zero fractions keep the variables assigned; no grid-A field is read
							// when A is empty.
							tLeftA = 0;
							tRightA = 0;
						}

						// Grid B is bracketed separately because wave data can use a different
						// resolution from grid A.
						if (gridColsB > 0 && gridRowsB > 0)
						{
							// The row order is tested on B's own first and last latitudes, because
							// northernGrid describes only the grid that set the bounds.
							if (gridCoordsB[1] <= gridCoordsB[(gridColsB * 2 * gridRowsB) - 1]) // latitudes in ascending order
							{

								// Same scan as grid A but over B's arrays. The centre was not
								// checked against B's extent, so the clamps are all that keeps
								// these indices in range.
								int j = -2;
								double testLongitude  = gridCopyB[0];
								double testLatitude = gridCoordsB[1];

								while (testLongitude < centerLongitude || testLatitude < centerLatitude )
								{
									j = j + 2; 

									if (j >= ((gridRowsB* 2 * gridColsB) -2))
										break;

									testLongitude  = gridCopyB[j];
									testLatitude = gridCoordsB[j + 1];
								}

								// Same corner layout as grid A, shifted by gridColsB pairs.
								rowTopRightB = Math.min((gridColsB * gridRowsB * 2)-1, Math.max(0,j-((gridColsB+1)*2)));
								rowBottomRightB = Math.min((gridColsB * gridRowsB * 2)-1, Math.max(0,j - (gridColsB * 2)));
								rowTopLeftB = Math.min((gridColsB * gridRowsB * 2)-1, Math.max(0,j -2));
								rowBottomLeftB = Math.min((gridColsB * gridRowsB * 2)-1, Math.max(0,j ));

							} else { // latitudes in descending order

								int j = -2;
								double testLongitude  = gridCopyB[0];
								double testLatitude = gridCoordsB[1];

								while (testLongitude < centerLongitude || testLatitude >  centerLatitude)
								{
									j = j + 2; 

									if (j >= ((gridRowsB* 2 * gridColsB) -2))
										break;

									testLongitude  = gridCopyB[j];
									testLatitude = gridCoordsB[j + 1];
								}

								// Same corner layout for descending grid B.
								rowTopRightB = Math.min((gridColsB * gridRowsB * 2)-1, Math.max(0,j-(gridColsB+1)*2));
								rowBottomRightB = Math.min((gridColsB * gridRowsB * 2)-1, Math.max(0,j - (gridColsB * 2)));
								rowTopLeftB = Math.min((gridColsB * gridRowsB * 2)-1, Math.max(0,j -2));
								rowBottomLeftB = Math.min((gridColsB * gridRowsB * 2)-1, Math.max(0,j));
							}

							// Get Longitude values

							longTopLeftB = gridCopyB[rowTopLeftB];
							// Values at these indices divided by 2 address the wave arrays.
							longBottomLeftB = gridCopyB[rowBottomLeftB];
							longTopRightB = gridCopyB[rowTopRightB];
							longBottomRightB = gridCopyB[rowBottomRightB];

							// Assess Tween fraction on x
							tLeftB = (centerLongitude - longTopLeftB) / (longBottomLeftB - longTopLeftB);
							// Fractions for grid B, computed exactly like tLeftA and tRightA.
							tRightB = (centerLongitude - longTopRightB) / (longBottomRightB - longTopRightB);

						}else{
							tLeftB = 0;
							tRightB = 0;
						}

						// Grid C is bracketed the same way and feeds only the current
						// interpolation.
						if (gridColsC > 0 && gridRowsC > 0)
						{
							// Row order again comes from C's own first and last latitudes.
							if (gridCoordsC[1] <= gridCoordsC[(gridColsC * 2 * gridRowsC) - 1]) // latitudes in ascending order
							{

								int i = -2;
								double testLongitude  = gridCopyC[0];
								double testLatitude = gridCoordsC[1];

								while (testLongitude < centerLongitude || testLatitude < centerLatitude )
								{
									i = i + 2; 

									if (i >= ((gridRowsC* 2 * gridColsC) -2))
										break;

									testLongitude  = gridCopyC[i];
									testLatitude = gridCoordsC[i + 1];
								}

								rowTopRightC = Math.min((gridColsC * gridRowsC * 2)-1, Math.max(0,i-((gridColsC+1)*2)));
								rowBottomRightC = Math.min((gridColsC * gridRowsC * 2)-1, Math.max(0,i - (gridColsC * 2)));
								rowTopLeftC = Math.min((gridColsC * gridRowsC * 2)-1, Math.max(0,i -2));
								rowBottomLeftC = Math.min((gridColsC * gridRowsC * 2)-1, Math.max(0,i ));

							} else { // latitudes in descending order

								int i = -2;
								double testLongitude  = gridCopyC[0];
								double testLatitude = gridCoordsC[1];

								while (testLongitude < centerLongitude || testLatitude >  centerLatitude)
								{
									i = i + 2; 

									if (i >= ((gridRowsC* 2 * gridColsC) -2))
										break;

									testLongitude  = gridCopyC[i];
									testLatitude = gridCoordsC[i + 1];
								}

								rowTopRightC = Math.min((gridColsC * gridRowsC * 2)-1, Math.max(0,i-(gridColsC+1)*2));
								rowBottomRightC = Math.min((gridColsC * gridRowsC * 2)-1, Math.max(0,i - (gridColsC * 2)));
								rowTopLeftC = Math.min((gridColsC * gridRowsC * 2)-1, Math.max(0,i -2));
								rowBottomLeftC = Math.min((gridColsC * gridRowsC * 2)-1, Math.max(0,i ));

							}

							// Get Longitude values

							longTopLeftC = gridCopyC[rowTopLeftC];
							longBottomLeftC = gridCopyC[rowBottomLeftC];
							longTopRightC = gridCopyC[rowTopRightC];
							longBottomRightC = gridCopyC[rowBottomRightC];

							// Assess Tween fraction on x
							tLeftC = (centerLongitude - longTopLeftC) / (longBottomLeftC - longTopLeftC);
							// Fractions for grid C, used by the current interpolation.
							tRightC = (centerLongitude - longTopRightC) / (longBottomRightC - longTopRightC);

						}else{
							tLeftC = 0;
							tRightC = 0;
						}


						//#################
						// Proceed to interpolations
						//#################

						//Temperature
						if (gridColsA*gridRowsA > 0)
						{
							// Every grid-A field is null-checked separately, so missing fields
							// just produce no line.
							if (temperatureGrid != null){

								// Each corner's coordinate index is halved to get its value index,
								// and kelvin are converted to Celsius.
								double tmpTopLeft = temperatureGrid[rowTopLeftA/2]-273.15;
								double tmpBottomLeft = temperatureGrid[rowBottomLeftA/2]-273.15;
								double tmpTopRight = temperatureGrid[rowTopRightA/2]-273.15;
								double tmpBottomRight = temperatureGrid[rowBottomRightA/2]-273.15;

								// Interpolate along longitude on both rows
								zLeftA = tmpTopLeft + (tmpBottomLeft - tmpTopLeft) * tLeftA;
								// Interpolates along longitude on each bracketing pair; zRightA
								// uses the shifted pair.
								zRightA = tmpTopRight + (tmpBottomRight - tmpTopRight) * tRightA;

								// Assess exact Y value at center
								zA = zRightA + (zLeftA - zRightA) * (centerLatitude -  gridCoordsA[rowTopRightA + 1]) / (gridCoordsA[rowTopLeftA + 1] - gridCoordsA[rowTopRightA + 1]);

								// Second step: linear in latitude between the two pairs. Example:
								// zRight 12, zLeft 14, latitudes 45.0 and 45.5, centre 45.25 gives
								// 13.
								double temperatureValue= zA;

								// Figure out value unit preferences
								String unitTmp =prefs.getString(
										"unit_tmp", context.getString(R.string.Celsius));

								// Example: 20 °C becomes 68 °F.
								if (unitTmp.equals("Fahrenheit")){ //conversion to Fahrenheit
									temperatureValue = (9.0/5.0) * (temperatureValue) + (32);  //return temp in F
								}

								// The range is checked in the chosen unit; out-of-range results
								// produce no line and lineCount stays unchanged.
								if (temperatureValue > -271 && temperatureValue < 100 )
								{

									// Create temperature string
									if (unitTmp.equals("Fahrenheit")){
										// %3d right-aligns to three characters so short values
										// line up.
										lineText = String.format("Tmp: %3d", (int) Math.round(temperatureValue)) + " \u00B0F";
									} else
									{
										lineText = String.format("Tmp: %3d", (int) Math.round(temperatureValue))+ " \u00B0C";
									}

									maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
									textBuffer = textBuffer + lineText + "\n";
									lineCount = lineCount + 1;
								}

							}

							// Wind
							if (!isVr) {

								// Averaging x/y components rather than angles keeps directions
								// near north correct: 350° and 10° average to 0° rather than 180°.
								if (windSpeedGrid !=null && windDirectionGrid !=null)
								{


									//cartesian coordinates
									double wS1 = windSpeedGrid[rowTopLeftA / 2] * Math.sin(windDirectionGrid[rowTopLeftA / 2]);
									// Sine components of each corner, interpolated into u with the
									// same two steps as temperature.
									double wS2 = windSpeedGrid[rowBottomLeftA / 2] * Math.sin(windDirectionGrid[rowBottomLeftA / 2]);
									double wS3 = windSpeedGrid[rowTopRightA / 2] * Math.sin(windDirectionGrid[rowTopRightA / 2]);
									double wS4 = windSpeedGrid[rowBottomRightA / 2] * Math.sin(windDirectionGrid[rowBottomRightA / 2]);

									// Bilinear u: longitude fractions on each pair, then the
									// latitude fraction between them.
									double u =
											wS3 + (wS4 - wS3) * tRightA
													+ ((wS1 + (wS2 - wS1) * tLeftA) - (wS3 + (wS4 - wS3) * tRightA))
													* (centerLatitude - gridCoordsA[rowTopRightA + 1]) / (gridCoordsA[rowTopLeftA + 1] - gridCoordsA[rowTopRightA + 1])
											;


									// The cosine components, reused through the same variables,
									// give v.
									wS1 = windSpeedGrid[rowTopLeftA / 2] * Math.cos(windDirectionGrid[rowTopLeftA / 2]);
									wS2 = windSpeedGrid[rowBottomLeftA / 2] * Math.cos(windDirectionGrid[rowBottomLeftA / 2]);
									wS3 = windSpeedGrid[rowTopRightA / 2] * Math.cos(windDirectionGrid[rowTopRightA / 2]);
									wS4 = windSpeedGrid[rowBottomRightA / 2] * Math.cos(windDirectionGrid[rowBottomRightA / 2]);

									double v =
											wS3 + (wS4 - wS3) * tRightA
													+ ((wS1 + (wS2 - wS1) * tLeftA) - (wS3 + (wS4 - wS3) * tRightA))
													* (centerLatitude - gridCoordsA[rowTopRightA + 1]) / (gridCoordsA[rowTopLeftA + 1] - gridCoordsA[rowTopRightA + 1])
											;

									//back to polar speed
									windSpeed = Math.sqrt(u * u + v * v);
									// m/s to knots, truncated to an integer: 10 m/s gives 19.44
									// and then 19.
									windKnots = (int) (windSpeed * 3600 / 1852); // change windSpeed to knots


									// Display winds at certain coordinates
									if(debugWind)
									{
										// Prints the centre position and unrounded knots on every
										// frame while debugWind is on.
										Log.v("&&&", "Lat/Lon: " + centerLatitude + " /" + centerLongitude + " / wpowc: " + windSpeed * 3600 / 1852);

									}

									// atan(u/v) is shifted into 0–360 by quadrant. Example: u=1,
									// v=−1 gives −45+180 = 135°.
									if (u >= 0 && v>= 0) {  // quarter 1, right bottom
										// With u and v both 0, atan(0/0) is NaN and the int cast
										// gives 0, so calm air yields 0° and the check below hides
										// the line.
										winddirectionDegree = (int) (Math.atan(u/v) * 180 / Math.PI);

									} else if (u >= 0 && v < 0 ) {  // quarter 2, right top
										// With v below 0 the arctangent falls in −90..90 and needs
										// +180 to reach the southern half-circle.
										winddirectionDegree = (int) (Math.atan(u/v) * 180 / Math.PI + 180);

									} else if ( u <= 0 && v < 0 ) {   // quarter 3, left top
										winddirectionDegree = (int) ( Math.atan(u/v) * 180 / Math.PI + 180 );

									} else if ( u <= 0 && v >= 0 ) {   // quarter 4, left bottom
										// For u ≤ 0 and v ≥ 0 the arctangent is negative, so +360
										// keeps the direction positive.
										winddirectionDegree = (int) ( Math.atan(u/v) * 180 / Math.PI + 360 );

									} 

									// Make sure correct values to display
									if ((winddirectionDegree != 0 || windKnots != 0) &&  windKnots < 1000) {
										// Figure out value unit preferences
										int unitwindspeed = Integer.valueOf(prefs.getString(
												"unit_wind_speed", "1"));

										// Integer.valueOf throws NumberFormatException for a
										// non-numeric stored value.
										int unitwinddirection = Integer.valueOf(prefs.getString(
												"unit_wind_direction", "1"));

										// Speed is passed in whole knots and converted to the
										// chosen unit by WindUnitConverter.
										String windspeedunit = WindUnitConverter.ConvertWindSpeedUnitInt(unitwindspeed);
										int windspeedvalue = WindUnitConverter.ConvertWindSpeedInt((int) windKnots,unitwindspeed);
										winddirectionDegree2 = winddirectionDegree;
										String winddirectionunit = WindUnitConverter.ConvertWindDirectionInt(winddirectionDegree2,unitwinddirection);

										// Unit 0 appends the converter's direction text; unit 1
										// appends numeric degrees. Only these two values build a
										// new line.
										if (unitwinddirection==0)
											lineText =  context.getString(R.string.WindHourly) + String.format("%3d", windspeedvalue) +windspeedunit +" "+ winddirectionunit;
										else if (unitwinddirection==1)
											lineText =  context.getString(R.string.WindHourly) + String.format("%3d", windspeedvalue) +windspeedunit+ String.format("%3d",winddirectionDegree) + "\u00B0";

										// The wind line is counted only inside the display check,
										// so a calm or implausible result adds no line.
										maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
										textBuffer = textBuffer + lineText + "\n";
										lineCount = lineCount + 1;

									}


								}

							} else {   // VR: interpolate wind speed and direction with Interpol

								// The VR path passes latitudes (odd indices), longitudes (even
								// indices), speeds in knots and directions in degrees to Interpol.
								double[] result;
								// Corner order for every group is top-left, bottom-left,
								// top-right, bottom-right, using the same four indices as the
								// other grid-A fields.
								result = Interpol.interpolWind(centerLatitude, centerLongitude, gridCopyA[rowTopLeftA + 1],gridCopyA[rowBottomLeftA + 1],gridCopyA[rowTopRightA + 1],gridCopyA[rowBottomRightA + 1], gridCopyA[rowTopLeftA], gridCopyA[rowBottomLeftA], gridCopyA[rowTopRightA], gridCopyA[rowBottomRightA], windSpeedGrid[rowTopLeftA / 2]*3600/1852, windSpeedGrid[rowBottomLeftA / 2]*3600/1852, windSpeedGrid[rowTopRightA / 2]*3600/1852, windSpeedGrid[rowBottomRightA / 2]*3600/1852,  windDirectionGrid[rowTopLeftA / 2]*180/Math.PI, windDirectionGrid[rowBottomLeftA / 2]*180/Math.PI, windDirectionGrid[rowTopRightA / 2]*180/Math.PI, windDirectionGrid[rowBottomRightA / 2]*180/Math.PI);

								// Index 0 is used as knots and index 1 as degrees.
								double windDirection = result[1];
								// Stored in the shared windKnots so the same display check as the
								// non-VR path applies.
								windKnots=result[0];

								// Make sure correct values to display
								if ((windDirection != 0 || windKnots != 0) &&  windKnots < 1000) {

									// Figure out value unit preferences
									int unitwindspeed = Integer.valueOf(prefs.getString(
											"unit_wind_speed", "1"));

									int unitwinddirection = Integer.valueOf(prefs.getString(
											"unit_wind_direction", "1"));

									String windspeedunit = WindUnitConverter.ConvertWindSpeedUnitInt(unitwindspeed);
									// Speed stays a double here and is shown with one decimal,
									// unlike the whole-number non-VR path.
									double windspeedvalue = WindUnitConverter.ConvertWindSpeedInt(windKnots,unitwindspeed);
									String winddirectionunit = WindUnitConverter.ConvertWindDirectionInt((int) windDirection,unitwinddirection);

									// Direction in degrees is formatted without decimals for unit
									// 1.
									if (unitwinddirection==0)
										lineText =  context.getString(R.string.WindHourly) + String.format("%1$,.1f", windspeedvalue) +windspeedunit +" "+ winddirectionunit;
									else if (unitwinddirection==1)
										lineText =  context.getString(R.string.WindHourly)  + String.format("%1$,.1f", windspeedvalue)  +windspeedunit+ String.format("%1$,.0f", windDirection) + "\u00B0";

									maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
									textBuffer = textBuffer + lineText + "\n";
									lineCount = lineCount + 1;
								

					}
							}

							// Wind Gusts
							if (windGustGrid !=null)
							{
								// Converts each corner from m/s to knots before interpolating, so
								// the result is already in knots.
								double wS1 = windGustGrid[rowTopLeftA / 2]*3600.0/1852.0;
								double wS2 = windGustGrid[rowBottomLeftA / 2]*3600.0/1852.0;
								double wS3 = windGustGrid[rowTopRightA / 2]*3600.0/1852.0;
								double wS4 = windGustGrid[rowBottomRightA / 2]*3600.0/1852.0;

								// Same bilinear form as the other grid-A fields, rounded to whole
								// knots; results of 0 or less add no line.
								int windGustKts = (int) (Math.round(
										wS3 + (wS4 - wS3) * tRightA
												+ ((wS1 + (wS2 - wS1) * tLeftA) - (wS3 + (wS4 - wS3) * tRightA))
												* (centerLatitude - gridCoordsA[rowTopRightA + 1]) / (gridCoordsA[rowTopLeftA + 1] - gridCoordsA[rowTopRightA + 1])
								));



								// Make sure correct values to display
								if (windGustKts > 0 ) {

									// Figure out value unit preferences
									int unitwindspeed = Integer.valueOf(prefs.getString(
											"unit_wind_speed", "1"));

									// Converted into the user's wind unit so the gust line matches
									// the wind line.
									String windspeedunit = WindUnitConverter.ConvertWindSpeedUnitInt(unitwindspeed);
									int windspeedvalue = WindUnitConverter.ConvertWindSpeedInt(windGustKts,unitwindspeed);

									// The resource string plus the formatted value is itself used
									// as a format string.
									lineText = String.format(context.getString(R.string.gustHourly) + String.format("%3d",windspeedvalue) +windspeedunit );

									maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
									textBuffer = textBuffer + lineText + "\n";
									lineCount = lineCount + 1;
								}
							}

							// Pressure
							if (pressureGrid !=null)
							{
								// Float division by 100 converts Pa to hPa, e.g. 101325 becomes
								// 1013.25.
								double wS1 = pressureGrid[rowTopLeftA / 2]/100;
								double wS2 = pressureGrid[rowBottomLeftA / 2]/100;
								double wS3 = pressureGrid[rowTopRightA / 2]/100;
								double wS4 = pressureGrid[rowBottomRightA / 2]/100;

								// Rounded to whole hPa; %4d pads three-digit values to line up
								// with four-digit ones.
								int pressureHpa = (int) (Math.round(
										wS3 + (wS4 - wS3) * tRightA
												+ ((wS1 + (wS2 - wS1) * tLeftA) - (wS3 + (wS4 - wS3) * tRightA))
												* (centerLatitude - gridCoordsA[rowTopRightA + 1]) / (gridCoordsA[rowTopLeftA + 1] - gridCoordsA[rowTopRightA + 1])
								));


								// Make sure correct values to display

								if (pressureHpa > 0 ) {
									// The resource label is prefixed to the "%4d" pattern before
									// formatting.
									lineText =
											String.format(context.getString(R.string.PressureHourly) + "%4d",pressureHpa)
													+ " hPa";

									maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
									textBuffer = textBuffer + lineText + "\n";
									lineCount = lineCount + 1;
								}
							}


							// Humidity
							if (humidityGrid !=null)
							{
								// Humidity values are interpolated as stored and printed with a
								// percent sign.
								double wS1 = humidityGrid[rowTopLeftA / 2];
								double wS2 = humidityGrid[rowBottomLeftA / 2];
								double wS3 = humidityGrid[rowTopRightA / 2];
								double wS4 = humidityGrid[rowBottomRightA / 2];

								// No rounding here; "%.0f" rounds only for display, e.g. 67.6
								// shows as 68.
								double relhHumidityPCT = wS3 + (wS4 - wS3) * tRightA
										+ ((wS1 + (wS2 - wS1) * tLeftA) - (wS3 + (wS4 - wS3) * tRightA))
										* (centerLatitude - gridCoordsA[rowTopRightA + 1]) / (gridCoordsA[rowTopLeftA + 1] - gridCoordsA[rowTopRightA + 1]);


								// Make sure correct values to display

								if (relhHumidityPCT > 0 ) {
									lineText =
											context.getString(R.string.HumidityHourly) + String.format("%.0f",relhHumidityPCT)
													+ "%" ;

									maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
									textBuffer = textBuffer + lineText + "\n";
									lineCount = lineCount + 1;
								}
							}


							// Rain
							if (rainGrid !=null)
							{
								// Rain values are interpolated as stored and labelled mm/h.
								double wS1 = rainGrid[rowTopLeftA / 2];
								double wS2 = rainGrid[rowBottomLeftA / 2];
								double wS3 = rainGrid[rowTopRightA / 2];
								double wS4 = rainGrid[rowBottomRightA / 2];

								// Rounded before the check, so anything below 0.5 becomes 0 and is
								// hidden.
								int rainValueMMH = (int) (Math.round(
										wS3 + (wS4 - wS3) * tRightA
												+ ((wS1 + (wS2 - wS1) * tLeftA) - (wS3 + (wS4 - wS3) * tRightA))
												* (centerLatitude - gridCoordsA[rowTopRightA + 1]) / (gridCoordsA[rowTopLeftA + 1] - gridCoordsA[rowTopRightA + 1])
								));


								// Make sure correct values to display
								if (rainValueMMH > 0 ) {

									lineText = context.getString(R.string.RainHouly) + String.format ("%2d",rainValueMMH)
											+ " mm/h";

									maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
									textBuffer = textBuffer + lineText + "\n";
									lineCount = lineCount + 1;
								}
							}


							// Cape
							if (capeGrid !=null)
							{
								// CAPE values are interpolated as stored; only positive results
								// add a line.
								double wS1 = capeGrid[rowTopLeftA / 2];
								double wS2 = capeGrid[rowBottomLeftA / 2];
								double wS3 = capeGrid[rowTopRightA / 2];
								double wS4 = capeGrid[rowBottomRightA / 2];

								double capeValue =  wS3 + (wS4 - wS3) * tRightA
										+ ((wS1 + (wS2 - wS1) * tLeftA) - (wS3 + (wS4 - wS3) * tRightA))
										* (centerLatitude - gridCoordsA[rowTopRightA + 1]) / (gridCoordsA[rowTopLeftA + 1] - gridCoordsA[rowTopRightA + 1]);


								// Make sure correct values to display
								if (capeValue > 0 ) {

									lineText = context.getString(R.string.CapeHourly) + String.format ("%.0f",capeValue)
											+ "j/Kg";

									maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
									textBuffer = textBuffer  +  lineText + "\n";
									lineCount = lineCount + 1;
								}
							}


							// Freezing Level
							if (freezingLevelGrid !=null)
							{
								// Freezing-level values are interpolated as stored and labelled in
								// metres.
								double wS1 = freezingLevelGrid[rowTopLeftA / 2];
								double wS2 = freezingLevelGrid[rowBottomLeftA / 2];
								double wS3 = freezingLevelGrid[rowTopRightA / 2];
								double wS4 = freezingLevelGrid[rowBottomRightA / 2];

								double freezingLevel =  wS3 + (wS4 - wS3) * tRightA
										+ ((wS1 + (wS2 - wS1) * tLeftA) - (wS3 + (wS4 - wS3) * tRightA))
										* (centerLatitude - gridCoordsA[rowTopRightA + 1]) / (gridCoordsA[rowTopLeftA + 1] - gridCoordsA[rowTopRightA + 1]);


								// Make sure correct values to display
								if (freezingLevel > 0 ) {

									lineText = context.getString(R.string.FreezingLevelHourly) + String.format ("%.0f",freezingLevel)
											+ "m";

									maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
									textBuffer = textBuffer  +  lineText + "\n";
									lineCount = lineCount + 1;
								}
							}

						}


						// Wave height
						double waveHeight=0;
						// Wave fields use grid B's corners and fractions, and B's own latitudes
						// for the second step.
						if (waveHeightGrid != null && gridColsB > 0 && gridRowsB > 0 )
						{
							// Values are read from the wave array at half of B's coordinate
							// indices.
							double wS1 = waveHeightGrid[rowTopLeftB / 2];
							double wS2 = waveHeightGrid[rowBottomLeftB / 2];
							double wS3 = waveHeightGrid[rowTopRightB / 2];
							double wS4 = waveHeightGrid[rowBottomRightB / 2];

							// Longitude step on each bracketing pair, done before the validity
							// check and used only if it passes.
							double leftInterpolated =  wS1 + (wS2 - wS1) * tLeftB;
							double rightInterpolated = wS3+ (wS4 - wS3) * tRightB;

							// If any corner is 100 or more, the height stays 0 and no wave line is
							// added.
							if (wS1 < 100 && wS2 < 100 && wS3 < 100 && wS4 < 100)

							{

								// Latitude step between the two pairs, using grid B's latitudes.
								waveHeight = rightInterpolated + (leftInterpolated - rightInterpolated) * (centerLatitude -  gridCoordsB[rowTopRightB + 1]) / (gridCoordsB[rowTopLeftB + 1] - gridCoordsB[rowTopRightB + 1]);

							}

						}




						// Wave Period
						double wavePeriod =0;
						// The period accepts corner values up to 999; at or above 1000 it stays 0.
						if (wavePeriodGrid != null && gridColsB > 0 && gridRowsB > 0 )
						{
							double wS1 = wavePeriodGrid[rowTopLeftB / 2];
							double wS2 = wavePeriodGrid[rowBottomLeftB / 2];
							double wS3 = wavePeriodGrid[rowTopRightB / 2];
							double wS4 = wavePeriodGrid[rowBottomRightB / 2];

							double leftInterpolated =  wS1 + (wS2 - wS1) * tLeftB;
							double rightInterpolated = wS3+ (wS4 - wS3) * tRightB;

							// Period stays 0 when any corner is 1000 or more.
							if (wS1 < 1000 && wS2 < 1000 && wS3 < 1000 && wS4 < 1000)

							{

								wavePeriod = rightInterpolated + (leftInterpolated - rightInterpolated) * (centerLatitude -  gridCoordsB[rowTopRightB + 1]) / (gridCoordsB[rowTopLeftB + 1] - gridCoordsB[rowTopRightB + 1]);

							}



						}


						// Wave Direction
						double waveDirection=0;
						// Direction uses the same 100 cut-off as height.
						if (waveDirectionGrid != null && gridColsB > 0 && gridRowsB > 0   )
						{
							double wS1 = waveDirectionGrid[rowTopLeftB / 2];
							double wS2 = waveDirectionGrid[rowBottomLeftB / 2];
							double wS3 = waveDirectionGrid[rowTopRightB / 2];
							double wS4 = waveDirectionGrid[rowBottomRightB / 2];

							double leftInterpolated =  wS1 + (wS2 - wS1) * tLeftB;
							double rightInterpolated = wS3+ (wS4 - wS3) * tRightB;

							// Direction stays 0 when any corner is 100 or more.
							if (wS1 < 100 && wS2 < 100 && wS3 < 100 && wS4 < 100)

							{

								waveDirection = rightInterpolated + (leftInterpolated - rightInterpolated) * (centerLatitude -  gridCoordsB[rowTopRightB + 1]) / (gridCoordsB[rowTopLeftB + 1] - gridCoordsB[rowTopRightB + 1]);

							}
						}

						// A wave line needs a positive height; the period and direction parts are
						// added according to which of them are positive.
						if (gridColsB > 0 && gridRowsB > 0)

						{


							// Height only: shown with one decimal in metres.
							if (waveHeight > 0 && wavePeriod == 0 && waveDirection == 0){
								lineText = context.getString(R.string.WaveHeightHourly)+String.format("%.1f",waveHeight)
										+ "m";
							}
							else if (waveHeight > 0 && wavePeriod > 0 && waveDirection > 0){
								// All three positive: height, period and direction joined in a
								// single line.
								lineText = context.getString(R.string.WaveHourly) + String.format ("%.1f",waveHeight)
										+ "m/ " + String.format ("%.0f",wavePeriod)+ "\u00B0/ "+ String.format ("%.0f",waveDirection)
										+ "s";
							} else if (waveHeight > 0 && wavePeriod > 0 && waveDirection == 0){
								lineText = context.getString(R.string.WaveHourly) + String.format ("%.1f",waveHeight)
										+ "m/ " + String.format ("%.0f",wavePeriod)+ "\u00B0/ ";
							}
							else if (waveHeight > 0 && wavePeriod == 0 && waveDirection > 0){
								lineText = context.getString(R.string.WaveHourly) + String.format ("%.1f",waveHeight)
										+ "m/ "  + String.format ("%.0f",waveDirection)
										+ "s";
							}
							// Lines are counted only for a positive height, which every branch
							// above requires.
							if (waveHeight > 0  ) {	 		
								maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
								textBuffer = textBuffer + lineText + "\n";
								lineCount = lineCount + 1;
							}

						}


						// Currents
						int currentDirectionDegree = 0;

						// When both current arrays exist, only grid C supplies a current. If C is
						// empty, no current line is added and the atlas is not consulted.
						if (currentSpeedGrid != null
								&& currentDirectionGrid != null) {

							// Grid C must have points for its bracket indices to be valid.
							if (gridColsC * gridRowsC > 0) { // test if grid array is not empty

								// Corner values are read at half of C's coordinate indices.
								double wS1 = currentSpeedGrid[rowTopLeftC / 2];
								double wS2 = currentSpeedGrid[rowBottomLeftC / 2];
								double wS3 = currentSpeedGrid[rowTopRightC / 2];
								double wS4 = currentSpeedGrid[rowBottomRightC / 2];

								// A value within 0.01 of 1000 becomes 0, so a single such corner
								// pulls the result toward zero instead of toward 1000.
								if (Math.abs(wS1 - 1000) < 0.01)
									wS1 = 0;

								if (Math.abs(wS2 - 1000) < 0.01)
									wS2 = 0;

								if (Math.abs(wS3 - 1000) < 0.01)
									wS3 = 0;

								if (Math.abs(wS4 - 1000) < 0.01)
									wS4 = 0;

								// Longitude step on each bracketing pair of grid C.
								double leftInterpolated = wS1 + (wS2 - wS1)
										* tLeftC;
								double rightInterpolated = wS3
										+ (wS4 - wS3) * tRightC;

								// The first interpolated field becomes u for the combination
								// below.
								double u = rightInterpolated
										+ (leftInterpolated - rightInterpolated)
										* (centerLatitude - gridCoordsC[rowTopRightC + 1]) / (gridCoordsC[rowTopLeftC + 1] - gridCoordsC[rowTopRightC + 1]);

								// The second field goes through the same cleanup and interpolation
								// to give v.
								wS1 = currentDirectionGrid[rowTopLeftC / 2];
								wS2 = currentDirectionGrid[rowBottomLeftC / 2];
								wS3 = currentDirectionGrid[rowTopRightC / 2];
								wS4 = currentDirectionGrid[rowBottomRightC / 2];

								if (Math.abs(wS1 - 1000) < 0.01)
									wS1 = 0;

								if (Math.abs(wS2 - 1000) < 0.01)
									wS2 = 0;

								if (Math.abs(wS3 - 1000) < 0.01)
									wS3 = 0;

								if (Math.abs(wS4 - 1000) < 0.01)
									wS4 = 0;

								leftInterpolated = wS1 + (wS2 - wS1) * tLeftC;
								rightInterpolated = wS3 + (wS4 - wS3) * tRightC;

								// Latitude step for the second field, using grid C's latitudes.
								double v = rightInterpolated
										+ (leftInterpolated - rightInterpolated)
										* (centerLatitude - gridCoordsC[rowTopRightC + 1]) / (gridCoordsC[rowTopLeftC + 1] - gridCoordsC[rowTopRightC + 1]);

								//back to polar speed
								double currentSpeedMeterSecond = Math.sqrt(u * u + v * v);
								// u and v are combined as components: the length is the speed in
								// m/s and the quadrant logic matches the wind direction code.
								if (u >= 0 && v >= 0) { // quarter 1, right
									// bottom
									currentDirectionDegree = (int) (Math
											.atan(u / v) * 180 / Math.PI);

								} else if (u >= 0 && v < 0) { // quarter 2,
									// right top
									currentDirectionDegree = (int) (Math
											.atan(u / v) * 180 / Math.PI + 180);

								} else if (u <= 0 && v < 0) { // quarter 3, left
									// top
									currentDirectionDegree = (int) (Math
											.atan(u / v) * 180 / Math.PI + 180);

								} else if (u <= 0 && v >= 0) { // quarter 4, left
									// bottom
									currentDirectionDegree = (int) (Math
											.atan(u / v) * 180 / Math.PI + 360);

								}

								// Make sure correct values to display
								if (currentSpeedMeterSecond > 0.01 ) {

									// 1.94384449 converts m/s to knots, e.g. 1 m/s shows as
									// "1.9kt". Speeds of 0.01 m/s or less are hidden.
									lineText = context.getString(R.string.CurrentHourly) +String.format("%,.1f",currentSpeedMeterSecond *1.94384449)
											+ "kt " + String.format("%,.0f",(double) currentDirectionDegree) + "\u00B0";

									maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
									textBuffer = textBuffer + lineText + "\n";
									lineCount = lineCount + 1;
								}
							}

						} else if (showCurrentAtlases && !currentGrib)
						{

							// Here we implement current grid from Atlas
							currentsOverlay = (CurrentsOverlay) mapview.getOverlays().get(SailGribApp.getStaticOverlayCurrentatlas());
							// The atlas is consulted only when the preference marks it loaded and
							// the tide database has at least one harbour.
							boolean currentAtlasLoaded = prefs.getBoolean("current_atlas_loaded", false);

							// Tides
							int TideHarborCount = currentsOverlay.getDB_Tide().getHarborCount();
							// A positive harbour count means tides are available to reference the
							// atlas.
							boolean tideLoaded = TideHarborCount>0 ? true : false;

							// If either condition fails, no current line is added on this path.
							if (currentAtlasLoaded && tideLoaded ){
								// The overlay's currentTime is the forecast time for the tide
								// lookup.
								double[] vMaxGrib = computeCurrentAt(centerLatitude,  centerLongitude,  currentTime);

								// CurrentPoint turns the returned pair into knots and degrees; a
								// returned {0,0} never shows, because of the 0.05 kt threshold
								// below.
								CurrentPoint vmaxPoint = new CurrentPoint(centerLatitude,  centerLongitude,vMaxGrib[0], vMaxGrib[1]);

								// Check if point is valid
								if (vmaxPoint.getKnotsCurr() > 0.05)
								{
									// Add text line
									lineText = context.getString(R.string.mapcenter_currents);
									// Speed with one decimal, then direction in whole degrees.
									lineText+=String.format(" %,.1f", vmaxPoint.getKnotsCurr()) + " kt / ";
									lineText+=String.format("%,.0f", vmaxPoint.getDegCurr()) + "\u00B0";

									maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
									textBuffer = textBuffer + lineText + "\n";
									lineCount = lineCount + 1;

								}

							}

						}

						// Show Floating Button
						floatingButton.setVisibility(View.VISIBLE);


						prefs.getBoolean("show_grib_download_button", false);


					} else
					{
						// Hide Floating Button
						floatingButton.setVisibility(View.GONE);

						// Current values outside of Grib grid, here we implement current grid from Atlas
						if (showCurrentAtlases && !currentGrib)
						{
							// Runs outside grid coverage, where the floating button is hidden; the
							// atlas can still supply a current line.
							currentsOverlay = (CurrentsOverlay) mapview.getOverlays().get(SailGribApp.getStaticOverlayCurrentatlas());
							// && short-circuits, so the tide database is queried only after the
							// loaded flag is true.
							boolean atlasReady = prefs.getBoolean("current_atlas_loaded", false) && currentsOverlay.getDB_Tide().getHarborCount() > 0;
							// When the atlas is not ready, a zero pair stands in and fails the
							// 0.05 kt threshold.
							double[] vMaxGrib = atlasReady ? computeCurrentAt(centerLatitude,  centerLongitude,  currentTime) : new double[]{0,0};

							// The point is built even for a zero pair; only the threshold decides
							// whether a line is added.
							CurrentPoint vmaxPoint = new CurrentPoint(centerLatitude,  centerLongitude,vMaxGrib[0], vMaxGrib[1]);

							// Check if point is valid
							if (vmaxPoint.getKnotsCurr() > 0.05)
							{
								// Add text line
								lineText = context.getString(R.string.mapcenter_currents);
								lineText+=String.format(" %,.1f", vmaxPoint.getKnotsCurr()) + " kt / ";
								lineText+=String.format("%,.0f", vmaxPoint.getDegCurr()) + "\u00B0";

								maxTextWidth = Math.max(textLinePaint.measureText(lineText), maxTextWidth);
								textBuffer = textBuffer + lineText + "\n";
								lineCount = lineCount + 1;

							}
						}
					}

					// IS Brinotor?

					if(isBrinotor){
						// The text view's height is resized to fit the number of collected lines.
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoTextView.getLayoutParams();
						// 20 dp per line; at density 2 with 6 lines the height becomes 240 px.
						float dip = 20f;
						float px = context.getResources().getDisplayMetrics().density * dip;
						params.height = (int) (px* lineCount);
						// The new params take effect only when passed back through
						// setLayoutParams.
						infoTextView.setLayoutParams(params);
						// drop the trailing line break
						infoTextView.setText(textBuffer.substring(0, textBuffer.length() -1));


					} else {  // Canvas Text box

						// Draw text box
						boxPath.rewind();
						// The path is rewound because the scale box may have used it earlier in
						// the same frame.
						boxPath.setFillType(Path.FillType.EVEN_ODD);
						// The top edge sits one large-text height plus 2 px above the first
						// baseline, so ascenders stay inside the box.
						boxPath.moveTo(textX-1, textY-largeTextSize-2);
						boxPath.lineTo(textX + maxTextWidth + 1, textY -largeTextSize -2);
						// The bottom edge adds lineCount*(largeTextSize+3). With 34 px text and 4
						// lines the box is 150 px tall, slightly more than the 36 px line advance
						// needs.
						boxPath.lineTo(textX + maxTextWidth + 1, textY - largeTextSize + (lineCount * (largeTextSize+3)));
						boxPath.lineTo(textX-1, textY - largeTextSize + (lineCount * (largeTextSize+3)));
						boxPath.close();
						// Fill first, then outline, as for the scale box.
						canvas.drawPath(boxPath, pathFillPaint);
						canvas.drawPath(boxPath, pathStrokePaint);

						// Draw all lines in textBuffer
						String lineList[] = textBuffer.split("\n");

						// split drops the trailing empty entry, so each drawn line is a real line
						// of text.
						for (String line : lineList) {
							// Draw text
							canvas.drawText(line, textX, textY, textLinePaint);
							// increment position for next line
							textY = textY + largeTextSize + 2;
						}
					}

					// On the first draw lastDrawTime is still 0, so this interval is the full
					// epoch time.
					long timeFromDraw = (System.currentTimeMillis() - lastDrawTime);
					// Timing is updated on every central-value pass, logged or not.
					lastDrawTime=System.currentTimeMillis();
					drawCount = drawCount + 1;


					// The first pass fixes the start time for the elapsed figure below.
					if (drawCount == 1)
						firstDrawTime = lastDrawTime;

					// Milliseconds since the first central-value pass.
					long timefromInitialDraw = lastDrawTime - firstDrawTime;	

					// Timing output is written only while debugLog is on.
					if(debugLog == true)
						Log.v("CentralValues", "countDraw :" + drawCount + " / timefromInitialDraw : " + timefromInitialDraw + " / timefromlastDraw = " + timeFromDraw);



					// This runs only inside the central-values branch; with central values hidden,
					// the other overlay's drawing flag is left as it was.
					mapCenterOverlay =  (MapCenterCurrentValueOverlay) mapview.getOverlays().get(SailGribApp.getStaticOverlayMapcentervalues());
					// Called on every central-value pass, so re-enabling the other overlay
					// elsewhere lasts only until the next frame.
					mapCenterOverlay.disableDrawing();
				}

			} catch (ArrayIndexOutOfBoundsException ex)
			{Log.e("DisplayMapCenterValues", "ArrayIndexOutOfBoundsException: " + ex.getMessage());
			// Logged through both Android Log and the log4j logger, and the frame ends without the
			// remaining text or box.
			logger.error("DisplayMapCenterValues , ParseException: " + ex.getMessage());
			}

		}


	}

	/**
	 * Tag for Android Log calls in the constructor and in the debug draw message.
	 */
	private static final String logTag = DisplayMapCenterValues.class.getSimpleName();
}
