/*
 * Draws AIS targets on an osmdroid map: ships, aids to navigation and base stations, each with its
 * own icon and optional name, speed, course-predictor, track and CPA graphics. It also raises a
 * CPA alarm dialog for flagged ships and binds to ExternalDataService through a ServiceManager.
 * The three target lists, the own-ship position, speed and course, and the reference time logTime
 * are written through the static accessors at the end of the class; draw reads them on every
 * frame. Preference values are cached in fields, loaded in the constructor and refreshed by
 * onSharedPreferenceChanged. Construct the overlay on a thread with a Looper, call
 * startListeningToNmea to create and bind the service, and let onDetach cancel the timers,
 * unregister the listener and unbind.
 */
package com.valtarel.nmea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brinotor.android.nms.NMSMapView;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.Waypoint;
import com.valtarel.util.ServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.OverlayItem.HotspotPlace;

import unnamed.ClearOldPositionsTask;
import unnamed.ExternalDataServiceConnection;
import unnamed.RebindTask;
import unnamed.AlarmDialogListener;
import unnamed.InfoMarkerHideTask;

/**
 * Keeps two separate stores. Tappable markers live in overlayItemList and go through
 * ItemizedOverlay's createItem, size and onTap. The AIS targets themselves are painted directly by
 * the overridden draw from list, listNavAid and listBaseStation.
 */
public class AISItemizedOverlay extends ItemizedOverlay<OverlayItem> implements OnSharedPreferenceChangeListener {
    /**
     * draw returns before painting anything when the map zoom is below this value, so at zoom 9.5
     * no AIS graphics appear, while at zoom 10 and above they do.
     */
    public static final float MIN_ZOOM_LEVEL_TO_DISPLAY_TARGETS = 10.0f;
    private static final String TAG = "AISItemizedOverlay";
    /**
     * Receives the same debug lines that go to Log.d, so they also reach any log4j appender.
     */
    private static Logger itemizedOverlayLogger = Logger.getLogger(AISItemizedOverlay.class);
    
    /**
     * Backing store for ItemizedOverlay. createItem and size index into it, and onTap indexes into
     * it too, so after it changes populate() must run; addItem does this.
     */
    private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();
    
    /**
     * draw checks this first and paints nothing while it is false. It is set by setEnabled or
     * setEnabled2.
     */
    private boolean enabled=false;
    /**
     * Stops startListeningToNmea from building a second ServiceManager while one is active.
     * stopListeningToNmea clears it, so the next start creates a fresh manager.
     */
    private boolean listeningToNmea=false;
    /**
     * Set by onTap when the info window opens and cleared by hideInfoMarker.
     */
    private boolean displayingInfoMarker=false;
    
	// Allow us to do matrix transforms on the bitmaps
	private final float[] matrixValues = new float[9];  
    private GeoPoint startPoint = new GeoPoint(0,0);
    private Waypoint wpt = new Waypoint();
    /**
     * Scratch points reused on every frame so draw allocates no GeoPoint per target. The track
     * loop overwrites target with track positions, so its value holds only right after a
     * setCoords.
     */
    private GeoPoint center = new GeoPoint(0,0), target = new GeoPoint(0,0), tempTarget = new GeoPoint(0,0), cpa = new GeoPoint(0,0);
	/**
	 * Receives a copy of the canvas matrix in draw; its scale entries undo canvas scaling for the
	 * icons.
	 */
	private final Matrix bitmapOWMatrix = new Matrix();
	/**
	 * Rebuilt for each icon. setRotate resets it before the translate, scale and translate steps
	 * are applied on top.
	 */
	private final Matrix bitmapBoatMatrix = new Matrix();
    private Point startPixel = new Point();
    /**
     * Holds the current target's screen position. The track section overwrites it with track
     * points, so anything that needs the ship's own pixel position must be drawn before that
     * section.
     */
    private Point targetPixel = new Point();
    private Point tempPixel = new Point();
    private Point predictedPixel = new Point();
    private Point cpaPixel = new Point();

    /**
     * Application context, used for resources, strings and preferences.
     */
    private Context context;
    private SharedPreferences sharedPref;
	
	//Bitmaps
	protected final Bitmap DIRECTION_BOAT_BITMAP,NAVAID_BITMAP,AIS_CLASS_A_GREEN_BITMAP,AIS_CLASS_A_RED_BITMAP, AIS_CLASS_A_ANCHORED_BITMAP, AIS_CLASS_A_FISHING_BITMAP, AIS_CLASS_A_RESTRICTED_BITMAP,
	AIS_CLASS_B_GREEN_BITMAP,AIS_CLASS_B_RED_BITMAP,AIS_ATON_BITMAP, AIS_ATON_OFF_BITMAP,AIS_ATON_VIRTUAL_BITMAP, AIS_ATON_VIRTUAL_OFF_BITMAP, AIS_SART_DISTRESS_BITMAP, AIS_SART_TESTING_BITMAP, 
	AIS_SART_AIRCRAFT_BITMAP, AIS_BASE_STATION_BITMAP, AIS_BASE_STATION_BLUE_BITMAP, AIS_CLASS_A_BLUE_BITMAP, AIS_CLASS_A_PURPLE_BITMAP, AIS_CLASS_A_ANCHORED_BLUE_BITMAP, AIS_CLASS_A_FISHING_BLUE_BITMAP, AIS_CLASS_A_RESTRICTED_BLUE_BITMAP,
	AIS_CLASS_B_BLUE_BITMAP, AIS_CLASS_B_PURPLE_BITMAP, AIS_CLASS_B_LIGHT_BLUE_BITMAP;
	/**
	 * Icon chosen for the target being drawn; it is replaced for each ship, aid and base station.
	 */
	protected Bitmap ais_target_bitmap;
	/**
	 * Its alpha is set for every target, to 255 or to a fade value, before each icon is drawn.
	 */
	protected final Paint bitmapPaint = new Paint();
	/**
	 * White fill at alpha 30.
	 */
	protected final Paint circlePaint = new Paint();
	
    /**
     * Wall-clock stamps around draw, used only for the debug log of drawing time.
     */
    private long time_drawing_start = 0;
	private long time_drawing_end = 0;
	/**
	 * Chooses between the database's log lookup and live lookup in checkAlarm, and between logTime
	 * and the wall clock for the age text. It is recomputed in startListeningToNmea and when the
	 * server_ip_address preference changes.
	 */
	private boolean readingFromLog = false;
	
	//timers
	private Runnable runnableClearOldPositionsReports;
    private Handler handlerClearOldPositionsReports;
    /**
     * Replaced each time startListeningToNmea finds reports older than 20 s. It is cancelled by
     * unbindExternalDataService and removeCallBacks.
     */
    private Runnable runnableRebind;
    private Handler handlerRebind;
    
	/**
	 * These names act as keys. getIconFileName returns one of them and getTargetBitmap maps it
	 * back to a decoded bitmap. Adding an icon therefore needs a name here, a bitmap field, a
	 * decode line in the constructor and a branch in getTargetBitmap.
	 */
	protected final String AIS_CLASS_A_GREEN_ICON = "ais_class_a_green.png";
	protected final String AIS_CLASS_A_RED_ICON = "ais_class_a_red.png";
	protected final String AIS_CLASS_A_ANCHORED_ICON = "ais_class_a_anchored.png";
	protected final String AIS_CLASS_A_FISHING_ICON = "ais_class_a_fishing.png";
	protected final String AIS_CLASS_A_RESTRICTED_ICON = "ais_class_a_restricted.png";
	protected final String AIS_CLASS_B_GREEN_ICON = "ais_class_b_green.png";
	protected final String AIS_CLASS_B_RED_ICON = "ais_class_b_red.png";
	protected final String AIS_ATON_ICON = "ais_aton.png";
	protected final String AIS_ATON_VIRTUAL_ICON = "ais_aton_virtual.png";
	protected final String AIS_ATON_OFF_ICON = "ais_aton_off.png";
	protected final String AIS_ATON_VIRTUAL_OFF_ICON = "ais_aton_virtual_off.png";
	protected final String AIS_SART_DISTRESS_ICON = "ais_sart_distress.png";
	protected final String AIS_SART_TESTING_ICON = "ais_sart_testing.png";
	protected final String AIS_SART_AIRCRAFT_ICON = "ais_sart_aircraft.png";
	public final String AIS_BASE_STATION_ICON = "ais_base_station.png";
	public final String AIS_BASE_STATION_BLUE_ICON = "ais_base_station_blue.png";
	protected final String AIS_CLASS_A_BLUE_ICON = "ais_class_a_blue.png";
	protected final String AIS_CLASS_A_PURPLE_ICON = "ais_class_a_purple.png";
	protected final String AIS_CLASS_A_ANCHORED_BLUE_ICON = "ais_class_a_anchored_blue.png";
	protected final String AIS_CLASS_A_FISHING_BLUE_ICON = "ais_class_a_fishing_blue.png";
	protected final String AIS_CLASS_A_RESTRICTED_BLUE_ICON = "ais_class_a_restricted_blue.png";
	protected final String AIS_CLASS_B_BLUE_ICON = "ais_class_b_blue.png";
	protected final String AIS_CLASS_B_PURPLE_ICON = "ais_class_b_purple.png";
	protected final String AIS_CLASS_B_LIGHT_BLUE_ICON = "ais_class_b_light_blue.png";

	//offsets to get the icons displayed centered on their position
	private final float owOffsetX, owOffsetY, navaidOffsetX, navaidOffsetY;
	
    // preferences (some set in constructor others are read from preferences when used)
	private int ownMmsi;
    /**
     * Two limits come from this value. Targets start fading once older than half of it (integer
     * minutes), and draw skips them entirely once older than all of it.
     */
    private int lostTargetRemoveMinutes;
	/**
	 * Only passed out through getMaxCpaCalcDistance.
	 */
	private int maxDistanceCpaCalculation;
	/**
	 * Sets the length of the course-predictor line as a time span. It is also the largest time to
	 * CPA, in minutes, for which the CPA segment is drawn.
	 */
	private int minutesCogPredictor;
	private int minutesTrackDisplay;
	private boolean displayCpa;
	private boolean displayTargetName;
	private boolean displayTargetSpeed;
	/**
	 * Stored as the preference value divided by 10, so a stored 5 becomes 0.5.
	 */
	private double maxDistanceCpaAlarm;
	/**
	 * Compared with the ship's time to CPA after dividing by 60, because that value is kept in
	 * hours.
	 */
	private int maxMinutesCpaAlarm;
	/**
	 * After a ship's alarm is acknowledged, checkAlarm shows no dialog for that ship until this
	 * many minutes have passed.
	 */
	private int ackMinutesCpaAlarm;
	private boolean ais_alarm_center;
	private boolean ais_show_stopped_boats;
	private boolean ais_show_class_b;
	/**
	 * Either this or alarmSound being true enables the alarm check for ships whose alarm status is
	 * 1.
	 */
	private boolean alarm;
	private boolean alarmSound;

	/**
	 * Written by the setW4d setters and read through the static accessors.
	 */
	private double enc_center_latitude, enc_center_longitude;
	private int enc_subs_radius;
	
	// own boat position, course and speed
	private double owLat, owLon, owSOG, owCOG;
	
	/**
	 * Used in checkAlarm to fetch a ship by MMSI when none is passed, and to tell testing SART
	 * emitters from distress ones.
	 */
	private DB_AIS_Target db;
    private Drawable defaultMarker;
	/**
	 * Volatile, so a reader always sees the latest list reference. The list's contents get no
	 * extra protection from this.
	 */
	private volatile ArrayList<ActiveShip> list;
	private ArrayList<NavAid> listNavAid;
	private ArrayList<BaseStation> listBaseStation;

	/**
	 * These paints are shared by all targets. draw sets their alpha again for every target so a
	 * faded target does not dim the next one.
	 */
	private Paint cogPredictors, alarmCogPredictors, cpaPaint, cpaLinePaint, trackPaint, lblPaint, lblBgPaint;
	/**
	 * Label text height in pixels: 12 scaled by the display density.
	 */
	private int labelSize;
	/**
	 * A single path reused for every label background; rewind clears it before each rectangle is
	 * built.
	 */
	private Path lblPath;

    /**
     * One marker shared by all taps. It is moved to the tapped item, and its transparent icon
     * means only the info window shows.
     */
    private Marker infoMarker;
	private MapView mapView = null;
	private NMSMapView nmsMapView = null;
	private volatile boolean shouldDrawAISTargets=false;
	private boolean serviceConnected=false;
	private Activity activity;

	private ServiceManager serviceManager;

	/**
	 * startListeningToNmea compares this with logTime to decide whether the rebind timer should be
	 * restarted.
	 */
	private long lastReportTime;
	private long lastPollTime;
	/**
	 * When true, draw and checkForAlerts write their progress to Log and log4j.
	 */
	private boolean debug=true;

	private boolean paused = false;

    private boolean cpaAlarmDisplayedOnce=false;
	/**
	 * Cleared right after an alarm dialog is shown, so no second dialog opens until
	 * setShowCpaAlarmDialog(true) is called.
	 */
	private boolean cpaAlarmDialogEnabled=true;

	/**
	 * Formats a period as minutes and seconds with min and s suffixes separated by a space, for
	 * example 2min 5s.
	 */
	public PeriodFormatter ageFormatter = new PeriodFormatterBuilder()
    .appendMinutes()
    .appendSuffix("min", "min")
    .appendSeparator(" ")
    .printZeroAlways()
    .appendSeconds()
    .appendSuffix("s", "s")
    .toFormatter();
	
	/**
	 * Prints the time a target was received. getShipDescription uses it, with the chosen locale
	 * and zone, when the own position is unknown.
	 */
	DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm:ss zz");
	/**
	 * Prints the time meteohydro data was received, in the chosen locale and zone.
	 */
	public DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd-MMM HH:mm");


	//LOG MODE VARIABLES
	private long logTime = 0;
	/**
	 * When true, draw logs each dimmed ship with its age and alpha.
	 */
	private boolean logDimmedTargets=false;

	/**
	 * UTC if use_gmt is set, otherwise the device zone. It is fixed in the constructor, because
	 * onSharedPreferenceChanged does not handle use_gmt.
	 */
	private DateTimeZone timeZone; 
	private Locale locale;
	private boolean useGmt;
    
	//CONSTRUCTOR
    //---------------------------------------------------------
    public AISItemizedOverlay(Activity activity, MapView mapView, NMSMapView nmsMapView, Drawable defaultMarker) {
    	// The marker argument goes only to ItemizedOverlay. The defaultMarker field below is
    	// filled separately.
    	super(defaultMarker);
    	this.mapView = mapView;
    	this.nmsMapView = nmsMapView;

        this.activity = activity;
		context = SailGribApp.getAppContext();

        // get preferences 
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Paired with the unregister call in onDetach. Without it the preferences would keep a
        // reference to this overlay.
        sharedPref.registerOnSharedPreferenceChangeListener(this);

        //load bitmaps
	    DIRECTION_BOAT_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.boat_green);
		NAVAID_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_aton);
		AIS_CLASS_A_GREEN_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_a_green);
		AIS_CLASS_A_RED_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_a_red);
		AIS_CLASS_A_ANCHORED_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_a_anchored);
		AIS_CLASS_A_FISHING_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_a_fishing);
		AIS_CLASS_A_RESTRICTED_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_a_restricted);
		AIS_CLASS_B_GREEN_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_b_green);
		AIS_CLASS_B_RED_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_b_red);
		AIS_ATON_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_aton);
		AIS_ATON_OFF_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_aton_off);
		AIS_ATON_VIRTUAL_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_aton_virtual);
		AIS_ATON_VIRTUAL_OFF_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_aton_virtual_off);
		AIS_SART_DISTRESS_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_sart_distress);
		AIS_SART_TESTING_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_sart_testing);
		AIS_SART_AIRCRAFT_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_sart_aircraft);
		AIS_BASE_STATION_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_base_station);
		AIS_BASE_STATION_BLUE_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_base_station_blue);
		AIS_CLASS_A_BLUE_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_a_blue);
		AIS_CLASS_A_PURPLE_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_a_purple);
		AIS_CLASS_A_ANCHORED_BLUE_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_a_anchored_blue);
		AIS_CLASS_A_FISHING_BLUE_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_a_fishing_blue);
		AIS_CLASS_A_RESTRICTED_BLUE_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_a_restricted_blue);
		AIS_CLASS_B_BLUE_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_b_blue);
		AIS_CLASS_B_PURPLE_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_b_purple);
		AIS_CLASS_B_LIGHT_BLUE_BITMAP = BitmapFactory.decodeResource(context.getResources(), R.drawable.ais_class_b_light_blue);
	    
		// Half the bitmap size, minus half a pixel, marks the icon's centre. The width is divided
		// as an integer first, so a 31-px width gives 15 - 0.5 = 14.5 and a 32-px width gives
		// 15.5.
		this.owOffsetX = DIRECTION_BOAT_BITMAP.getWidth() / 2 - 0.5f;
		this.owOffsetY = DIRECTION_BOAT_BITMAP.getHeight() / 2 - 0.5f;
		this.navaidOffsetX = NAVAID_BITMAP.getWidth() / 2 - 0.5f;
		this.navaidOffsetY = NAVAID_BITMAP.getHeight() / 2 - 0.5f;
		  
		context = SailGribApp.getAppContext();
		
		// load preferences
		ownMmsi = 0;
		try {
			// The default string parses to 0, and an unparsable value also leaves 0. That value
			// then makes isOwnShip match a ship whose MMSI is 0.
			ownMmsi = Integer.parseInt(sharedPref.getString("own_ship_mmsi", "000000000"));
		} catch (NumberFormatException err) {
			Log.e(TAG, err.getMessage());
		}
		// Each numeric default is read from a string resource and parsed, so those resources must
		// hold plain integer text.
		lostTargetRemoveMinutes = sharedPref.getInt("ais_remove_minutes_lost_target", Integer.parseInt(activity.getString(R.string.pref_ais_remove_minutes_lost_target_default)));
		maxDistanceCpaCalculation = sharedPref.getInt("ais_max_dist_cpa_calculation",  Integer.parseInt(activity.getString(R.string.pref_ais_max_dist_cpa_calculation_default)));
		minutesCogPredictor = sharedPref.getInt("ais_minutes_cog_predictor",  Integer.parseInt(activity.getString(R.string.pref_ais_minutes_cog_predictor_default)));
		minutesTrackDisplay = sharedPref.getInt("ais_minutes_track",  Integer.parseInt(activity.getString(R.string.pref_ais_minutes_track_default)));
		displayCpa = sharedPref.getBoolean("ais_cpa_segment", false);
		displayTargetName = sharedPref.getBoolean("ais_show_target_name", false);
		displayTargetSpeed = sharedPref.getBoolean("ais_show_target_speed", false);
		// Example: a stored 5 becomes 0.5, the CPA distance limit used by isDangerousCpa.
		maxDistanceCpaAlarm = (double)sharedPref.getInt("ais_max_dist_cpa_alarm", Integer.parseInt(activity.getString(R.string.pref_ais_max_dist_cpa_alarm_default)))/ 10.0;
		maxMinutesCpaAlarm = sharedPref.getInt("ais_max_minutes_cpa_alarm", Integer.parseInt(activity.getString(R.string.pref_ais_max_minutes_cpa_alarm_default)));
		ackMinutesCpaAlarm = sharedPref.getInt("ais_ack_minutes_cpa_alarm", Integer.parseInt(activity.getString(R.string.pref_ais_ack_minutes_cpa_alarm_default)));
		ais_alarm_center = sharedPref.getBoolean("ais_alarm_center", true);
		ais_show_stopped_boats = sharedPref.getBoolean("show_stopped_boats", true);
		ais_show_class_b = sharedPref.getBoolean("show_class_b_ais", true);
		alarm = sharedPref.getBoolean("ais_alarm", false);
		alarmSound = sharedPref.getBoolean("ais_alarm_sound", false);
		this.db = new DB_AIS_Target();
		
		// The field has not been assigned at this point, so it is null and the grey boat drawable
		// is always loaded here.
		if(this.defaultMarker == null){
			this.defaultMarker = this.context.getResources().getDrawable(R.drawable.boat_grey);
		}
		
		// Lists start empty rather than null, so draw's size checks work before any data arrives.
		this.list = new ArrayList<ActiveShip>();
		this.listNavAid = new ArrayList<NavAid>();
		this.listBaseStation = new ArrayList<BaseStation>();
		
		// draw stuff
		cogPredictors = new Paint();
		cogPredictors.getStyle();
		cogPredictors.setStyle(Style.STROKE);
		cogPredictors.setStrokeWidth(2);
		cogPredictors.setAntiAlias(true);
		cogPredictors.setColor(Color.rgb(0, 0x8e, 0x10));
		// Dashes run 10 px on, 5 off, 5 on, 5 off, starting 3 px into that pattern.
		cogPredictors.setPathEffect(new DashPathEffect(new float[] { 10, 5, 5, 5 }, 3));

		// Same dash pattern as cogPredictors but red and twice as thick; used when isDangerousCpa
		// holds.
		alarmCogPredictors = new Paint();
		alarmCogPredictors.getStyle();
		alarmCogPredictors.setStyle(Style.STROKE);
		alarmCogPredictors.setStrokeWidth(4);
		alarmCogPredictors.setAntiAlias(true);
		alarmCogPredictors.setColor(Color.RED);
		alarmCogPredictors.setPathEffect(new DashPathEffect(new float[] { 10, 5, 5, 5 }, 3));
		
		// Blue fill for the two CPA end circles and the thin CPA line drawn over the yellow one.
		cpaPaint = new Paint();
		cpaPaint.getStyle();
		cpaPaint.setStyle(Style.FILL);
		cpaPaint.setStrokeWidth(2);
		cpaPaint.setAntiAlias(true);
		cpaPaint.setColor(Color.BLUE);
		
		// Wide yellow CPA line, drawn first so the thin blue line sits on top of it.
		cpaLinePaint = new Paint();
		cpaLinePaint.getStyle();
		cpaLinePaint.setStyle(Style.FILL);
		cpaLinePaint.setStrokeWidth(5);
		cpaLinePaint.setAntiAlias(true);
		cpaLinePaint.setColor(Color.YELLOW);
		

		// Dashes run 5 on, 5 off, 10 on, 5 off, in dark grey, for past track segments.
		trackPaint = new Paint();
		trackPaint.getStyle();
		trackPaint.setStyle(Style.STROKE);
		trackPaint.setStrokeWidth(2);
		trackPaint.setAntiAlias(true);
		trackPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 10, 5 }, 0));
		trackPaint.setColor(Color.DKGRAY);
		
		final float defaultLabelSize = 12;
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: at density 2.0 the label size is 24 px.
		labelSize = (int) (defaultLabelSize * scale);
		lblPaint = new Paint();
		lblPaint.setTypeface(Typeface.DEFAULT);
		lblPaint.setStyle(Style.FILL);
		lblPaint.setStrokeWidth(2);
		lblPaint.setAntiAlias(true);
		lblPaint.setTextSize(labelSize);
		lblPaint.setColor(Color.DKGRAY);
		
		lblBgPaint = new Paint();
		lblBgPaint.getStyle();
		lblBgPaint.setStyle(Style.FILL_AND_STROKE);
		lblBgPaint.setStrokeWidth(2);
		lblBgPaint.setAntiAlias(true);
		lblBgPaint.setStrokeJoin(Join.ROUND);
		lblBgPaint.setStrokeCap(Cap.ROUND);
		PathEffect effect = new CornerPathEffect( 8 );
		lblBgPaint.setPathEffect(effect);
		// White background at alpha 200. draw sets this alpha to 255 or a fade value for each
		// target, so 200 holds only until the first draw.
		lblBgPaint.setColor(Color.rgb(0xff, 0xff, 0xff));
		lblBgPaint.setAlpha(200);
		
		circlePaint.getStyle();
		circlePaint.setStyle(Style.FILL);
		circlePaint.setStrokeWidth(1);
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setAlpha(30);
		
		lblPath = new Path();
		
		// The marker is added to the map's overlays at 0,0 with an empty title, ready for onTap to
		// move it and fill it.
		infoMarker = new Marker(mapView);
		infoMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
		infoMarker.setIcon(context.getResources().getDrawable(R.drawable.ais_transparent));
		infoMarker.setPosition(new GeoPoint(0,0,0));
		infoMarker.setTitle("");
		mapView.getOverlays().add(infoMarker);
		// delete old positions periodically
		if(handlerClearOldPositionsReports !=null){
			handlerClearOldPositionsReports.removeCallbacks(runnableClearOldPositionsReports);
    	}

    	// A Handler created without a Looper argument binds to the calling thread's Looper, so the
    	// constructor must run on such a thread, normally the UI thread. The task is posted once,
    	// 600000 ms later.
    	handlerClearOldPositionsReports = new Handler();
    	runnableClearOldPositionsReports = new ClearOldPositionsTask(this);
    	handlerClearOldPositionsReports.postDelayed(runnableClearOldPositionsReports, 10 * 60 * 1000);//every 10 minutes

    	lastReportTime = 0;
		lastPollTime = 0;
		
		//read from log if preferences want it
		if(sharedPref.getString("nmea_source",context.getString(R.string.pref_nmea_source_default)).equalsIgnoreCase("Log")){
			readingFromLog = true;
		}
		
		//DateTime zones
		String sysLocale = Locale.getDefault().getISO3Language();
		List<String> lang_usual_numeric_separator = Arrays.asList("fre","fra","eng","spa","ger","deu");
		DateTimeZone localTimeZone = DateTimeZone.getDefault();

		useGmt = sharedPref.getBoolean("use_gmt", false);
				
		if (lang_usual_numeric_separator.contains(sysLocale)==true)
		{
			locale = Locale.getDefault();
    	}
    	else
    	{
    		locale = Locale.US;
    	}
    	
    	// UTC when the user asks for GMT, otherwise the device's default zone.
    	if (useGmt == true){
			timeZone = DateTimeZone.UTC; 
    	}
		else {
			timeZone = localTimeZone;
		}
    }
    
    
    public boolean getEnabled(){return enabled;}
    public boolean isListeningToNmea() {return listeningToNmea;}
    public boolean isDisplayingInfoMarker(){return displayingInfoMarker;}
    
    @Override
    public void setEnabled(boolean enabled){
    	this.enabled = enabled;
	}
    
    /**
     * Re-arms the alarm dialog that checkAlarm disables after showing one.
     */
    public void setShowCpaAlarmDialog(boolean onoff_cpaAlarmDialog){this.cpaAlarmDialogEnabled= onoff_cpaAlarmDialog;}
    
    
    /**
     * Re-reads the NMEA source. The first time, or after a stop, it creates a ServiceManager for
     * ExternalDataService and binds it. Then it may restart the rebind timer based on how old the
     * last report is.
     */
    public void startListeningToNmea(){
    	
    	if(sharedPref.getString("nmea_source",context.getString(R.string.pref_nmea_source_default)).equalsIgnoreCase("Log")){
    	   
    	readingFromLog = true;} 
    	else{readingFromLog = false;}
    	
    		if (isListeningToNmea()==false)
    		{
    		      listeningToNmea = true;
    		      // The connection object receives this overlay. The manager has to exist before
    		      // bindExternalDataService, which does nothing while serviceManager is null.
    		      serviceManager = new ServiceManager(SailGribApp.getAppContext(),ExternalDataService.class,
    		 	             new ExternalDataServiceConnection(this));
    		      bindExternalDataService();
    		
            }
    		
    	    // Measured against logTime, not the wall clock. With both times still 0 the gap is 0,
    	    // so no rebind timer is posted; with logTime 30000 and lastReportTime 5000 the gap of
    	    // 25000 ms does post one.
    	    long currentTime = logTime;
    		long timeSinceLastReport = currentTime - this.lastReportTime;
    		
    		//restart the rebind timer if no boat state has been received for more than 20s
    		if(timeSinceLastReport > 20000 ){
        		  // The previous RebindTask is removed first so at most one rebind stays pending
        		  // from this path.
        		  if(handlerRebind !=null){
        			handlerRebind.removeCallbacks(runnableRebind);
        	  	  }
        	  	  handlerRebind = new Handler();
        	  	  runnableRebind = new RebindTask(this);
            	handlerRebind.postDelayed(runnableRebind, 20 * 1000);//every 20s
    		}
    }
    
    
    

	/**
	 * Unbinds only if bound, and cancels a pending rebind. Before the first startListeningToNmea,
	 * serviceManager is null and nothing happens.
	 */
	public void unbindExternalDataService(){
        if (serviceManager !=null){
		  if (serviceManager.isBound()) {
			  serviceManager.unbind();
			  Log.d(TAG, "Unbinding from ExternalDataService");
		  } 
		  if(handlerRebind !=null && runnableRebind != null){
   		  	handlerRebind.removeCallbacks(runnableRebind);
   		  }
        }	
	}

	
	/**
	 * An existing binding is dropped before binding again, so repeated calls never stack two
	 * bindings.
	 */
	public void bindExternalDataService(){
        if (serviceManager !=null){
		   if (serviceManager.isBound()) {
			  serviceManager.unbind();
		 	  Log.d(TAG, "Unbinding from ExternalDataService");
		   } 
		  serviceManager.bind();
		  Log.d(TAG, "Binding to ExternalDataService");
        }
	}


	
    
    /**
     * Clears the flag and stops the service through the manager. The rebind timer is cancelled
     * only by unbindExternalDataService and removeCallBacks.
     */
    public void stopListeningToNmea() {
    	listeningToNmea = false;
		if(serviceManager != null){
           serviceManager.stop();
		}
    }
    


	//returns the icon file name according to the boat MMSI, SOG, status
	public String getIconFileName(ActiveShip p){
		String imageFile=AIS_CLASS_A_GREEN_ICON;
		// This source-based default survives only for a type 1 ship that matches none of the
		// special cases; every other branch sets its own name.
		if (p.getSource()==0)
		{
			imageFile=AIS_CLASS_A_GREEN_ICON;
		} else 
		{
			imageFile=AIS_CLASS_A_BLUE_ICON;
		}
		
		switch (p.getMsg_type()){
		// Checks run in order: dangerous CPA, then anchored or moored, restricted manoeuvrability,
		// fishing, and finally the MOB prefixes. The first match wins, so a MOB emitter reporting
		// At anchor gets the anchored icon.
		case 1: //class A
			// The three MOB prefixes are excluded here, so an emitter with those MMSIs never gets
			// the red or purple icon, even with a dangerous CPA.
			if ( this.isDangerousCpa(p) && !Integer.toString(p.getMmsi()).startsWith("970") && !Integer.toString(p.getMmsi()).startsWith("972") && !Integer.toString(p.getMmsi()).startsWith("974"))
			{
				//class A dangerous cpa
				if (p.getSource()==0)
				{
					imageFile=AIS_CLASS_A_RED_ICON;
				}
				else
				{
					imageFile=AIS_CLASS_A_PURPLE_ICON;
				}

			}
			else
			{
				// Status text is compared without regard to case.
				if (p.getStatus().equalsIgnoreCase("At anchor") || p.getStatus().equalsIgnoreCase("Moored"))
				{
					//class A anchored
					if (p.getSource()==0)
					{
						imageFile=AIS_CLASS_A_ANCHORED_ICON;
					}
					else
					{
						imageFile=AIS_CLASS_A_ANCHORED_BLUE_ICON;
					}
				} else
			   {
				if (p.getStatus().equalsIgnoreCase("Restricted manoeuvrability"))
				{
					//class A  Restricted manoeuvrability
					if (p.getSource()==0)
					{
						imageFile=AIS_CLASS_A_RESTRICTED_ICON;
					}
					else
					{
						imageFile=AIS_CLASS_A_RESTRICTED_BLUE_ICON;
					}
				} else
				if (p.getStatus().equalsIgnoreCase("Engaged in Fishing"))
				{
					//class A  Fishing
					if (p.getSource()==0)
					{
						imageFile=AIS_CLASS_A_FISHING_ICON;
					}
					else
					{
						imageFile=AIS_CLASS_A_FISHING_BLUE_ICON;
					}

				} else {
					//check for man over board emitters (AIS-SART / MOB)
					if(Integer.toString(p.getMmsi()).startsWith("970")||Integer.toString(p.getMmsi()).startsWith("972")||Integer.toString(p.getMmsi()).startsWith("974")){
						imageFile=AIS_SART_DISTRESS_ICON;
						if(this.db.isTestingAisSart(p.getMmsi())){
							imageFile=AIS_SART_TESTING_ICON;
						}
					}

				  }
			   }
			}
			break;
		// Message type 9 always gets the aircraft icon, whatever its source.
		case 9: //SAR aircraft
			imageFile=AIS_SART_AIRCRAFT_ICON;
			break;
		case 18: //class B
			if ( this.isDangerousCpa(p) )
			{
				//class B dangerous cpa
				if (p.getSource()==0)
				{
					imageFile=AIS_CLASS_B_RED_ICON;
				}
				else
				{
					imageFile=AIS_CLASS_B_PURPLE_ICON;
				}

			}
			else
			{//class B (= no status)
				if (p.getSource()==0)
				{
					imageFile=AIS_CLASS_B_GREEN_ICON;
				}
				else
				{
					// Only non-zero sources can get the light blue meteohydro icon; it is used
					// when the meteohydro data has a positive update time.
					if (p.getMeteoHydro().getUpdated() > 0) {
						//METEOHYDRO
						imageFile=AIS_CLASS_B_LIGHT_BLUE_ICON;
					} else {
						imageFile=AIS_CLASS_B_BLUE_ICON;
					}
				}				
			}
			break;
		// Any other message type, such as 2 or 3, gets the green class A icon even when its source
		// is not 0.
		default:
			imageFile=AIS_CLASS_A_GREEN_ICON;
			break;
		}
		return imageFile;

	}
	

	
	//returns the bitmap matching an icon file name
	public Bitmap getTargetBitmap(String fileName){
		Bitmap markerBitmap=AIS_CLASS_A_GREEN_BITMAP;
		if (fileName.equals(AIS_CLASS_A_BLUE_ICON)) {
			markerBitmap = AIS_CLASS_A_BLUE_BITMAP;
		} else if (fileName.equals(AIS_CLASS_A_PURPLE_ICON)) {
			markerBitmap = AIS_CLASS_A_PURPLE_BITMAP;
		} else if (fileName.equals(AIS_CLASS_A_ANCHORED_BLUE_ICON))	{
			markerBitmap = AIS_CLASS_A_ANCHORED_BLUE_BITMAP;
		} else if (fileName.equals(AIS_CLASS_A_FISHING_BLUE_ICON))	{
			markerBitmap = AIS_CLASS_A_FISHING_BLUE_BITMAP;
		} else if (fileName.equals(AIS_CLASS_A_RESTRICTED_BLUE_ICON))	{
			markerBitmap = AIS_CLASS_A_RESTRICTED_BLUE_BITMAP;
		} else if (fileName.equals(AIS_CLASS_B_BLUE_ICON))	{
			markerBitmap = AIS_CLASS_B_BLUE_BITMAP;
		} else if (fileName.equals(AIS_CLASS_B_PURPLE_ICON)) {
			markerBitmap = AIS_CLASS_B_PURPLE_BITMAP;
		} else if (fileName.equals(AIS_CLASS_B_LIGHT_BLUE_ICON)) {
			markerBitmap = AIS_CLASS_B_LIGHT_BLUE_BITMAP;
		} else if (fileName.equals(AIS_CLASS_A_GREEN_ICON))	{
			markerBitmap = AIS_CLASS_A_GREEN_BITMAP;
		} else if (fileName.equals(AIS_CLASS_A_RED_ICON)) {
			markerBitmap = AIS_CLASS_A_RED_BITMAP;
		} else if (fileName.equals(AIS_CLASS_A_ANCHORED_ICON)) {
			markerBitmap = AIS_CLASS_A_ANCHORED_BITMAP;
		} else if (fileName.equals(AIS_CLASS_A_FISHING_ICON)) {
			markerBitmap = AIS_CLASS_A_FISHING_BITMAP;
		} else if (fileName.equals(AIS_CLASS_A_RESTRICTED_ICON)) {
			markerBitmap = AIS_CLASS_A_RESTRICTED_BITMAP;
		} else if (fileName.equals(AIS_CLASS_B_GREEN_ICON))	{
			markerBitmap = AIS_CLASS_B_GREEN_BITMAP;
		} else if (fileName.equals(AIS_CLASS_B_RED_ICON)) {
			markerBitmap = AIS_CLASS_B_RED_BITMAP;
		} else if (fileName.equals(AIS_ATON_ICON)) {
			markerBitmap = AIS_ATON_BITMAP;
		} else if (fileName.equals(AIS_ATON_OFF_ICON)) {
			markerBitmap = AIS_ATON_OFF_BITMAP;
		} else if (fileName.equals(AIS_ATON_VIRTUAL_ICON)) {
			markerBitmap = AIS_ATON_VIRTUAL_BITMAP;
		} else if (fileName.equals(AIS_ATON_VIRTUAL_OFF_ICON)) {
			markerBitmap = AIS_ATON_VIRTUAL_OFF_BITMAP;
		} else if (fileName.equals(AIS_SART_DISTRESS_ICON)) {
			markerBitmap = AIS_SART_DISTRESS_BITMAP;
		} else if (fileName.equals(AIS_SART_TESTING_ICON)) {
			markerBitmap = AIS_SART_TESTING_BITMAP;
		} else if (fileName.equals(AIS_SART_AIRCRAFT_ICON)) {
			markerBitmap = AIS_SART_AIRCRAFT_BITMAP;
		} else if (fileName.equals(AIS_BASE_STATION_ICON)) {
			markerBitmap = AIS_BASE_STATION_BITMAP;
		} else if (fileName.equals(AIS_BASE_STATION_BLUE_ICON)) {
			markerBitmap = AIS_BASE_STATION_BLUE_BITMAP;
		} else if (fileName.equals(AIS_ATON_ICON))	{
			markerBitmap = AIS_ATON_BITMAP;
		} else if (fileName.equals(AIS_ATON_VIRTUAL_ICON))	{
			markerBitmap = AIS_ATON_VIRTUAL_BITMAP;
		} else if (fileName.equals(AIS_ATON_OFF_ICON))	{
			markerBitmap = AIS_ATON_OFF_BITMAP;
		} else if (fileName.equals(AIS_ATON_VIRTUAL_OFF_ICON))	{
			markerBitmap = AIS_ATON_VIRTUAL_OFF_BITMAP;
		}
		
		return markerBitmap;

	}
	

		
	//returns the icon file name of an aid to navigation according to its virtual / off position flags
	public String getNavAidIconFileName(NavAid p){
		
		String imageFile=AIS_ATON_ICON;
		
		if (p.getVirtual_aid() && !p.getOff_position()) {
			imageFile = AIS_ATON_VIRTUAL_ICON;
		} else if (!p.getVirtual_aid() && p.getOff_position()) {
			imageFile = AIS_ATON_OFF_ICON;
		} else if (p.getVirtual_aid() && p.getOff_position()) {
			imageFile = AIS_ATON_VIRTUAL_OFF_ICON;
		}
		
		
		return imageFile;
	}
	
	//Is the computed CPA dangerous <min(CPA) in distance, min(CPA) in time>
	private boolean isDangerousCpa(ActiveShip p){
		return Math.abs(p.getCpa()) < this.maxDistanceCpaAlarm && p.getTcpa() < (double)this.maxMinutesCpaAlarm/60 && p.getTcpa()>0.0;
	}
	
	// Are targets updated long enough ago to be dimmed
	private boolean isAging(Long updated){
		return (updated <= logTime - (lostTargetRemoveMinutes / 2) * 60 * 1000);
	}
	
	// Fading alpha for aging targets
	private int getFadeAlpha(Long updated){		
		long timeDifference = logTime - updated;
		
		long localLostTargetTresholdMs = (lostTargetRemoveMinutes / 2) * 60 * 1000;
		
		long timeDifferenceOverTreshold = timeDifference - localLostTargetTresholdMs;
		
		//prevent issue with negative alpha
		if((timeDifferenceOverTreshold > 0) &&  ((localLostTargetTresholdMs) > 0)){
			// The extra 0.1 ms keeps the divisor above zero. Math.max holds the result at 0 once
			// the overshoot reaches the threshold, which is when the target becomes lost.
			return (int) (Math.max(0.0, 1.0 - (timeDifferenceOverTreshold / (localLostTargetTresholdMs + 0.1))) * 255);
		}		

		else {return 255;}		
	}
	
		
	//Has the boat stopped transmitting for more than lostTargetRemoveMinutes
	private boolean isLostTarget(ActiveShip p){
		// With a 10-minute limit, a target is lost once its last update is at or before logTime
		// minus 600000 ms. Lost ships are skipped in draw.
		return (p.getUpdated() <= logTime - lostTargetRemoveMinutes*60*1000);
	}

	private boolean isOwnShip(ActiveShip p) {
		return (p.getMmsi() == ownMmsi);
	}

	/**
	 * Only message type 18 counts as class B here; it is used to hide class B targets when that
	 * preference is off.
	 */
	private boolean isClassB(ActiveShip p){
		return (p.getMsg_type() == 18);
	}
	
	
	//CHECK IF AN ALARM SHOULD BE TRIGGERED
	public void checkForAlerts(){
		if (debug){
			Log.d(TAG,"checking alerts for "+list.size()+" active ships");
			itemizedOverlayLogger.debug(TAG + " checking alerts for "+list.size()+" active ships");
		}

		int mmsi=0;
		for(int i=0; i<list.size();i++){
			checkAlarm(list.get(i), mmsi);
		}

	}
	
	//CHECK IF AN ALARM SHOULD BE TRIGGERED
	private void checkAlarm(ActiveShip boat, int requestedMmsi){
		int mmsi = boat != null ? boat.getMmsi() : requestedMmsi;
		
		if (boat==null){
			if (readingFromLog==false){
				boat = this.db.getActiveShip(mmsi,this.owLat,this.owLon, owCOG,owSOG, this.minutesTrackDisplay);			
			}else
			{
				boat = this.db.getActiveShipLog(mmsi,this.owLat,this.owLon, owCOG,owSOG, this.minutesTrackDisplay);
			}
		}
		
		// A failed database lookup ends the check without any alarm.
		if (boat== null) return;
		
		//MOB emitters always raise the alarm
		boolean isMob = Integer.toString(boat.getMmsi()).startsWith("970")||Integer.toString(boat.getMmsi()).startsWith("972")||Integer.toString(boat.getMmsi()).startsWith("974");

		// A ship flagged with alarm status 1 raises the alarm only when alarm or alarmSound is on.
		// A MOB prefix raises it regardless of both.
		if ((boat.getAlarm_status() == 1 && (alarm || alarmSound)) || isMob) {

			Log.d(TAG, "Alarm for  mmsi" + mmsi);
			itemizedOverlayLogger.debug(TAG + " Alarm for  mmsi" + mmsi);

			// check ack alarm options from user
			long ackAlarmExpiryDate = System.currentTimeMillis() - ackMinutesCpaAlarm * 60 * 1000;
			if (boat.getAlarm_acknowledged() <= ackAlarmExpiryDate) {
				String closeButtonText = context.getString(R.string.close_dialog_box);

				// Display the dialog box if not already displayed
				if (cpaAlarmDialogEnabled) {
					String alarmTitle;

					Log.d(TAG, "Displaying alarm dialog for mmsi" + mmsi + " " + boat.getShipname());
					itemizedOverlayLogger.debug(TAG + "Displaying alarm dialog for mmsi" + mmsi + " " + boat.getShipname());
					double crossing_latitude = boat.getLat();
					double crossing_longitude = boat.getLon();

					// Titles the dialog with the ship name when it is known, and otherwise with
					// the MMSI.
					if (!boat.getShipname().equalsIgnoreCase(context.getString(R.string.unknown))) {
						alarmTitle = context.getString(R.string.alarm_shipname) + boat.getShipname();
					} else {
						alarmTitle = context.getString(R.string.alarm_mmsi) + Integer.toString(boat.getMmsi());
					}


					// The close button's listener receives the MMSI and the ship's position at the
					// moment of the alarm.
					new AlertDialog.Builder(this.activity)
							.setCancelable(false)
							.setTitle(alarmTitle)
						    .setMessage(getShipDescription(boat))
						    .setNegativeButton(closeButtonText, new AlarmDialogListener(this, mmsi, crossing_latitude, crossing_longitude))
						    .show();
					// Blocks further dialogs, from this check or any later one, until
					// setShowCpaAlarmDialog(true) re-arms them.
					cpaAlarmDialogEnabled  = false;
				}
			}
		}
	}
	

	/**
	 * Builds the multi-line text shown in alarm dialogs. Optional parts are empty strings when
	 * their conditions fail, so they drop out of the joined result without leaving blank lines.
	 */
	private String getShipDescription(ActiveShip p){

		boolean show_bearings = sharedPref.getBoolean("in_navigation", false);
		
		String shipname="";
		// SAR aircraft (type 9) and empty names get no name line; the status line is skipped for
		// them too.
		if(p.getShipname().length() > 0  && p.getMsg_type()!=9){shipname="\n"+p.getShipname();}
		
		String status="";
		if(!p.getStatus().equalsIgnoreCase("not defined")  && p.getMsg_type()!=9){status="\n"+p.getStatus();} 
		String position="\n"+context.getString(R.string.latitude)
						+GeoMath.convertLatitudeDectoDegMin(p.getLat())
						+"\n"+context.getString(R.string.longitude)
						+GeoMath.convertLongitudeDectoDegMin(p.getLon());
		String distance="";
		String bearing="";
		// Distance and bearing need in_navigation and an own position other than 0 latitude and 0
		// longitude, which this code treats as unknown.
		if(show_bearings && this.owLat != 0 && this.owLon != 0 ){
			distance="\n"+context.getString(R.string.distance)+(String.format("%1$,.1f",p.getDistance()))+"nm";
		}
		if(show_bearings && this.owLat != 0 && this.owLon != 0 ){
			bearing="\n"+context.getString(R.string.bearing)+(String.format("%1$,.1f",GeoMath.bearing(this.owLat,this.owLon, p.getLat(), p.getLon())))+"°";
		}
		String speed="\n"+context.getString(R.string.reported_sog_cog)+(String.format("%1$,.1f",p.getSpeed()))+"kt"+" "+context.getString(R.string.reported_sog_cog_sep)+(String.format("%1$,.0f",p.getCourse()))+"°";
		String cpa="";
		String crossing="";
		String age="";
		// The CPA line shows time to CPA converted from hours to minutes; for example 0.25 h
		// prints as 15. A crossing value of 1 means the ship passes astern and 0 means ahead.
		if(show_bearings && p.getTcpa()>0.0 && p.getCrossing_behind()!=-1)
		{
			cpa="\n"+context.getString(R.string.cpa)+(String.format("%1$,.1f",p.getCpa()))+context.getString(R.string.in)+(String.format("%1$,.0f",p.getTcpa()*60))+context.getString(R.string.minutes);
			if(p.getCrossing_behind()==1)
			{
				crossing = "\n"+context.getString(R.string.crossing_ship_astern);
			}
			else if(p.getCrossing_behind()==0) 
			{
				crossing = "\n"+context.getString(R.string.crossing_ship_ahead);
			} 
			else if(p.getCrossing_behind()==-1) 
			{
				crossing = "\n"+context.getString(R.string.target_diverging);
			} 
			else if(p.getCrossing_behind()==-2) 
			{
				//err for now
			} 
		}
		// With a known own position it prints the age. In log mode the age is measured from
		// logTime and otherwise from now; for example 125 s prints as 2min 5s, and 40 s as 40s.
		// With no own position it prints the received time instead.
		if (this.owLat != 0 && this.owLon != 0 ){
			long age_sec;
			
			if (readingFromLog){
				age_sec = Math.round((new DateTime(this.logTime).getMillis()-p.getUpdated())/1000.0);
			}
			else {
				age_sec = Math.round((new DateTime().getMillis()-p.getUpdated())/1000.0);
			}

			
			if(age_sec < 60){
				age="\n"+context.getString(R.string.age)+Long.toString(age_sec) + "s";
			}
			else {
				age="\n"+context.getString(R.string.age)+Long.toString(age_sec/60) + "min " + Long.toString(age_sec%60) + "s";
			}
			
		}else {
			age="\n"+context.getString(R.string.received)+timeFormatter.withLocale(this.locale).withZone(this.timeZone).print(p.getUpdated());
		}

		
		String meteohydro="";
		// Meteohydro lines appear only when that data has a positive update time. Any wind,
		// pressure or temperature value equal to -9999 is left out.
		if (p.getMeteoHydro().getUpdated()>0){ //if METEOHYDRO data is available show it
			meteohydro+="\n";
			if (p.getMeteoHydro().getWind_speed()!=-9999) {
				meteohydro+="\n"+context.getString(R.string.reported_wind_speed)+ String.format("%3d", Math.round(p.getMeteoHydro().getWind_speed()))+"kts " +String.format("%3d",p.getMeteoHydro().getWind_direction())+"°"; 
			}
			if (p.getMeteoHydro().getAir_pressure()!=-9999) {
				meteohydro+="\n"+context.getString(R.string.reported_pressure)+String.format("%3d", p.getMeteoHydro().getAir_pressure())+"hPa";  
			}
			if (p.getMeteoHydro().getWater_temperature()!=-9999) {
				meteohydro+="\n"+context.getString(R.string.water_temperature)+ String.format("%3d", Math.round(p.getMeteoHydro().getWater_temperature()))+"°C"; 
			}			
			meteohydro+="\n"+context.getString(R.string.received)+dateTimeFormatter.withLocale(this.locale).withZone(this.timeZone).print(p.getMeteoHydro().getUpdated());

		} 
		
		// The parts always join in this order: MMSI, name, status, distance, bearing, speed and
		// course, CPA, crossing, position, age, meteohydro.
		return "mmsi: "+p.getMmsi()+shipname+status+distance+bearing+speed+cpa+crossing+position+age+meteohydro;
	}	
	
	public ServiceManager getService() {
		return serviceManager;
	}

	
	
	// Adds a marker to the map
	public void addItem( GeoPoint point, String title, String snippet, Drawable marker, int markertype ){
		OverlayItem oItem = new OverlayItem(title, snippet, point);
		
		if (markertype == 0){
			oItem.setMarkerHotspot(HotspotPlace.CENTER);
		} else { 
			oItem.setMarkerHotspot(HotspotPlace.CENTER);
		}
		oItem.setMarker(marker);
		overlayItemList.add(oItem);
		populate();
	}

	public void setW4d_center_latitude(double w4d_center_latitude){
		this.enc_center_latitude = w4d_center_latitude;
	}
	public void setW4d_center_longitude(double w4d_center_longitude){
		this.enc_center_longitude = w4d_center_longitude;
	}
	
	public void setW4d_subs_radius(int w4d_subs_radius){
		this.enc_subs_radius = w4d_subs_radius; 
	}

	/**
	 * Moves the shared info marker to the tapped item, shows its snippet, and posts
	 * InfoMarkerHideTask on a new Handler 1000 ms later. An index outside the list is only logged.
	 */
	@Override
	public boolean onTap(int i) {
		// Show info marker
		if(i < overlayItemList.size()){
		OverlayItem item = overlayItemList.get(i);
		GeoPoint p = new GeoPoint(item.getPoint().getLatitude(), item.getPoint().getLongitude(), 0.0);
		infoMarker.setPosition(p);
		infoMarker.setTitle(item.getSnippet());
		infoMarker.showInfoWindow();
		displayingInfoMarker = true;
		
		Handler aHandler = new Handler();      
	    aHandler.postDelayed(new InfoMarkerHideTask(this), 1000);
		}
		else {
			Log.d(TAG, "overlayItemList size issue: Size "+overlayItemList.size()+"Index: "+i);
		}
		// Returns true in every case, including the out-of-range one, so the tap is always
		// consumed.
		return true;
	}
	@Override
	public OverlayItem createItem(int i) {
		return overlayItemList.get(i);
	}
	
	@Override
	public int size() { return overlayItemList.size(); }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equalsIgnoreCase("own_ship_mmsi")){
			try {
				// The default 0 and the constructor's 000000000 both parse to 0.
				ownMmsi = Integer.parseInt(sharedPreferences.getString("own_ship_mmsi", "0"));
			} catch (NumberFormatException err) {
				Log.e(TAG, err.getMessage());
			}
		}
		else if (key.equalsIgnoreCase("ais_max_dist_cpa_calculation")){
			maxDistanceCpaCalculation = sharedPreferences.getInt("ais_max_dist_cpa_calculation",  Integer.parseInt(activity.getString(R.string.pref_ais_max_dist_cpa_calculation_default)));
		}
		else if (key.equalsIgnoreCase("ais_max_dist_cpa_alarm")){
			maxDistanceCpaAlarm = (double)sharedPreferences.getInt("ais_max_dist_cpa_alarm", Integer.parseInt(activity.getString(R.string.pref_ais_max_dist_cpa_alarm_default)))/ 10.0;
		}
		else if (key.equalsIgnoreCase("ais_max_minutes_cpa_alarm")){
			maxMinutesCpaAlarm = sharedPreferences.getInt("ais_max_minutes_cpa_alarm", Integer.parseInt(activity.getString(R.string.pref_ais_max_minutes_cpa_alarm_default)));
		}
		else if (key.equalsIgnoreCase("ais_remove_minutes_lost_target")){
			lostTargetRemoveMinutes = sharedPreferences.getInt("ais_remove_minutes_lost_target", Integer.parseInt(activity.getString(R.string.pref_ais_remove_minutes_lost_target_default)));
		}
		else if (key.equalsIgnoreCase("show_class_b_ais")){
			ais_show_class_b = sharedPreferences.getBoolean("show_class_b_ais", true);
		}
		else if (key.equalsIgnoreCase("show_stopped_boats")){
			ais_show_stopped_boats = sharedPreferences.getBoolean("show_stopped_boats", true);
		}
		else if (key.equalsIgnoreCase("ais_minutes_cog_predictor")){
			minutesCogPredictor = sharedPreferences.getInt("ais_minutes_cog_predictor",  Integer.parseInt(activity.getString(R.string.pref_ais_minutes_cog_predictor_default)));
		}
		
		else if (key.equalsIgnoreCase("ais_minutes_track")){
			minutesTrackDisplay = sharedPreferences.getInt("ais_minutes_track",  Integer.parseInt(activity.getString(R.string.pref_ais_minutes_track_default)));
		}
		else if (key.equalsIgnoreCase("ais_cpa_segment")){
			displayCpa = sharedPreferences.getBoolean("ais_cpa_segment", true);
		}
		
		else if (key.equalsIgnoreCase("ais_show_target_name")){
			displayTargetName = sharedPreferences.getBoolean("ais_show_target_name", false);
		}
		
		else if (key.equalsIgnoreCase("ais_show_target_speed")){
			displayTargetSpeed = sharedPreferences.getBoolean("ais_show_target_speed", false);
		}
		else if (key.equalsIgnoreCase("ais_ack_minutes_cpa_alarm")){
			ackMinutesCpaAlarm = sharedPreferences.getInt("ais_ack_minutes_cpa_alarm", Integer.parseInt(activity.getString(R.string.pref_ais_ack_minutes_cpa_alarm_default)));
		}

		else if (key.equalsIgnoreCase("ais_alarm_center")){
			ais_alarm_center = sharedPreferences.getBoolean("ais_alarm_center", true);
		}
		//check again whether data is read from log
		else if (key.equalsIgnoreCase("server_ip_address")){
			if(sharedPreferences.getString("nmea_source",context.getString(R.string.pref_nmea_source_default)).equalsIgnoreCase("Log")){
				readingFromLog = true;}
				else{
					readingFromLog = false;};
		}
		else if (key.equalsIgnoreCase("ais_alarm")){
			alarm = sharedPreferences.getBoolean("ais_alarm", false);
		}
		else if (key.equalsIgnoreCase("ais_alarm_sound")){
			alarmSound = sharedPreferences.getBoolean("ais_alarm_sound", false);
		}
		
	}

	/**
	 * Cancels the clear-old-positions task and any pending rebind. The null checks make it a no-op
	 * for timers never created.
	 */
	public void removeCallBacks(){
		if(handlerClearOldPositionsReports !=null && runnableClearOldPositionsReports != null){
			handlerClearOldPositionsReports.removeCallbacks(runnableClearOldPositionsReports);
   		  	Log.i(TAG,"Removed handlerClearOldPositionsReports callBacks");
		}
		
		if(handlerRebind !=null && runnableRebind != null){
		   handlerRebind.removeCallbacks(runnableRebind);
		   Log.i(TAG,"Removed handler callBacks");
		}
	}

	/**
	 * The map view calls this when it leaves its window, as its activity is destroyed: the
	 * timers, the preference listener and the NMEA binding of this overlay end with it.
	 */
	@Override
	public void onDetach(MapView mapView) {
		removeCallBacks();
		sharedPref.unregisterOnSharedPreferenceChangeListener(this);
		unbindExternalDataService();
		super.onDetach(mapView);
	}


	@Override
	public boolean onSnapToItem(int i, int j, Point p, IMapView view) {
		return false;
	}
	
	@Override
	public void draw(Canvas canvas, final MapView mapView, boolean shadow) {
		if (!enabled) return;
		
		// Everything is painted in the non-shadow pass; the shadow pass draws nothing.
		if(shadow){
			return;
		}
		
		if (mapView.getZoomLevel() < MIN_ZOOM_LEVEL_TO_DISPLAY_TARGETS)
		{
			Log.d(TAG, "AIS targets not displayed for zoom levels lower than "+MIN_ZOOM_LEVEL_TO_DISPLAY_TARGETS);
			return;
		}
		
		time_drawing_start = System.currentTimeMillis();
		
		Log.d(TAG, "draw shouldDrawAISTargets: "+this.shouldDrawAISTargets);
		// Returns early only when there are no ships, navaids or base stations to draw.
		if(this.list.size()==0 && this.listNavAid.size()==0 && this.listBaseStation.size()==0){
			if (this.debug)
			{
				Log.d(TAG,"draw(): No AIS targets to be potentially drawn: activeShips.size()==0");
				itemizedOverlayLogger.debug(TAG + "draw(): No AIS targets to be potentially drawn: activeShips.size()==0");
			}
			return;
		} else {
				if (this.debug )
				{
					Log.d(TAG,"draw(): Found "+this.list.size()+" AIS targets to be potentially drawn");
					itemizedOverlayLogger.debug(TAG + " draw(): Found "+this.list.size()+" AIS targets to be potentially drawn");
				}
			}
		
		Projection pj = mapView.getProjection();
		
		//Get current canvas matrix scale & translation
		canvas.getMatrix(bitmapOWMatrix);
		bitmapOWMatrix.getValues(matrixValues);
		
		int totAISDrawn = 0;
		
		// Read from the preferences on every frame instead of being cached.
		boolean fetch_over_internet = sharedPref.getBoolean("ais_over_internet", true);
		boolean inNavigation = sharedPref.getBoolean("in_navigation", false);
		
		for (int i = 0; i < this.list.size(); i++) {

			final ActiveShip activeShip = this.list.get(i);

			//skip the targets that should not be displayed
			if ( (this.isOwnShip(activeShip) && inNavigation==true ) ||
					this.isLostTarget(activeShip) || 
					(!fetch_over_internet && activeShip.getSource()!=0) ||
					(activeShip.getSpeed()<.200 && !this.ais_show_stopped_boats) ||
					(!this.ais_show_class_b && this.isClassB(activeShip)) )  {
				continue;
			}
			
			// Counts only ships that pass the filter, for the debug timing line.
			totAISDrawn++;
			
			target.setCoords(activeShip.getLat(), activeShip.getLon());
			pj.toPixels(target, targetPixel);
			
			// Setup the Boat Matrix, rotated by heading (511 = not available) or else by course
			double rotation = activeShip.getHeading() != 511.0 ? activeShip.getHeading() : activeShip.getCourse();
			// Rotation turns about the icon centre; the next step moves that centre to the origin.
			// Every ship icon uses the boat bitmap's offsets, so this centring holds only for
			// icons of that size.
			bitmapBoatMatrix.setRotate((float) rotation, this.owOffsetX, this.owOffsetY);
			bitmapBoatMatrix.postTranslate(-this.owOffsetX, -this.owOffsetY);
			// Set our scale transformation with current canvas matrix to keep the same size
			bitmapBoatMatrix.postScale(1/matrixValues[0], 1/matrixValues[4]);
			bitmapBoatMatrix.postTranslate(targetPixel.x, targetPixel.y);
			
			//Set paint settings for aging/dimmed targets
			// Default alpha value
			ais_target_bitmap = this.getTargetBitmap(this.getIconFileName(activeShip));
			
			// Full opacity is set for every ship first, so a fade applied to the previous target
			// does not carry over.
			bitmapPaint.setAlpha(255);
			cogPredictors.setAlpha(255);
			alarmCogPredictors.setAlpha(255);
			lblPaint.setAlpha(255);
			lblBgPaint.setAlpha(255);
			trackPaint.setAlpha(255);
	    	cpaPaint.setAlpha(255);
			cpaLinePaint.setAlpha(150);
			
			// Dimmed for aging targets
			if (isAging(activeShip.getUpdated())){
				int fadeAlpha = getFadeAlpha(activeShip.getUpdated());
				if(this.logDimmedTargets){
					// This logged age uses the wall clock, while the fade itself is measured from
					// logTime.
					int ageSeconds = (int) ((System.currentTimeMillis() - activeShip.getUpdated())/1000);
					Log.d(TAG, "Dimmed target "+activeShip.getShipname()+" age secondes: "+ageSeconds+" / alpha: "+fadeAlpha);
				}
				bitmapPaint.setAlpha(fadeAlpha);
				cogPredictors.setAlpha(fadeAlpha);
				alarmCogPredictors.setAlpha(fadeAlpha);
				lblPaint.setAlpha(fadeAlpha);
				lblBgPaint.setAlpha(fadeAlpha);
				trackPaint.setAlpha(fadeAlpha);
				cpaPaint.setAlpha(fadeAlpha);
				// The CPA line's maximum of 150 is scaled by the fade, so a fade alpha of 125
				// gives (125/250)*150 = 75.
				cpaLinePaint.setAlpha((int)((fadeAlpha/250.0)*150));
				
			}
						
			canvas.drawBitmap(ais_target_bitmap, bitmapBoatMatrix, bitmapPaint);
			
			// Draw target name if possible
			if (this.displayTargetName) {
				if(!(activeShip.getShipname().equalsIgnoreCase(context.getString(R.string.unknown))) ) {
					target.setCoords(activeShip.getLat(), activeShip.getLon());
					pj.toPixels(target, targetPixel);
					
					// The name is cut to its first 20 characters and then trimmed.
					String name = activeShip.getShipname().substring(0, Math.min(activeShip.getShipname().length(), 20)).trim();
					float w =lblPaint.measureText(name);
					// Text baseline is 25 px below the ship. The background runs from labelSize +
					// 1 above the baseline to 1 below it; for example, with the ship at y 100 and
					// a 24-px label, the baseline is 125 and the box spans 100 to 126.
					final int labelTop = targetPixel.y + 25;
					final int labelLeft = targetPixel.x;
					lblPath.rewind();
					lblPath.setFillType(FillType.EVEN_ODD);
					lblPath.moveTo(labelLeft-1, labelTop - this.labelSize - 1);
					lblPath.lineTo(labelLeft + w + 1, labelTop - this.labelSize - 1);
					lblPath.lineTo(labelLeft + w + 1, labelTop - this.labelSize + (this.labelSize+1));
					lblPath.lineTo(labelLeft-1, labelTop - this.labelSize + (this.labelSize+1));
					lblPath.close();
					canvas.drawPath(lblPath, lblBgPaint);
					canvas.drawText(name, labelLeft, labelTop, lblPaint);
				}
			}
			
			// Draw sog if possible
			if (this.displayTargetSpeed && activeShip.getSpeed() > 0.000) {
				target.setCoords(activeShip.getLat(), activeShip.getLon());
				pj.toPixels(target, targetPixel);
				
				String sog = (String.format("%1$,.1f", activeShip.getSpeed())).trim();
				final int labelLeft = targetPixel.x;
				int labelTop = targetPixel.y + 25;
				// 2 lines if name displayed
				if (this.displayTargetName && !(activeShip.getShipname().equalsIgnoreCase(context.getString(R.string.unknown)))) {
					// When a name label is also drawn, the speed label moves down one label height
					// plus 2 px so the two do not overlap.
					labelTop += this.labelSize + 2;
				}
				float w =lblPaint.measureText(sog);
				lblPath.rewind();
				lblPath.setFillType(FillType.EVEN_ODD);
				lblPath.moveTo(labelLeft - 1, labelTop - this.labelSize - 1);
				lblPath.lineTo(labelLeft + w + 1, labelTop - this.labelSize - 1);
				lblPath.lineTo(labelLeft + w + 1, labelTop - this.labelSize + (this.labelSize + 1));
				lblPath.lineTo(labelLeft - 1, labelTop - this.labelSize + (this.labelSize + 1));
				lblPath.close();
				canvas.drawPath(lblPath, lblBgPaint);
				canvas.drawText(sog, labelLeft, labelTop, lblPaint);
			}
			
			// Draw MOB label if a MOB emitter is received
		    if (inNavigation  && 
		    		(Integer.toString(activeShip.getMmsi()).startsWith("970")||Integer.toString(activeShip.getMmsi()).startsWith("972")||Integer.toString(activeShip.getMmsi()).startsWith("974"))) {

				target.setCoords(activeShip.getLat(), activeShip.getLon());
				pj.toPixels(target, targetPixel);
			    
			    String name="AIS-MOB";
			    if (this.db.isTestingAisSart(activeShip.getMmsi())) name="AIS-MOB TEST";
			    float w = lblPaint.measureText(name);
			    // The label is drawn 85 px below the ship and centred on a point 40 px to its
			    // right.
			    final int labelTop = targetPixel.y + 85;
			    final int labelLeft = targetPixel.x + 40 - (int)(w/2.0f);
				lblPath.rewind();
				lblPath.setFillType(FillType.EVEN_ODD);
				lblPath.moveTo(labelLeft-1, labelTop - this.labelSize - 1);
				lblPath.lineTo(labelLeft + w + 1, labelTop - this.labelSize - 1);
				lblPath.lineTo(labelLeft + w + 1, labelTop - this.labelSize + (this.labelSize+1));
				lblPath.lineTo(labelLeft-1, labelTop - this.labelSize + (this.labelSize+1));
				lblPath.close();
				canvas.drawPath(lblPath, lblBgPaint);
				canvas.drawText(name, labelLeft, labelTop, lblPaint);
			    
			    //DISTANCE AND BEARING INFO BELOW MOB LABEL
			    String distance="";
				// With the own position at 0,0 both parts stay empty, and the second line reads
				// only " / ".
				if  (owLat != 0 && owLon != 0 ){
					distance=(String.format("%1$,.1f",activeShip.getDistance()))+"nm";
				}
				
				String bearing="";
				if  (owLat != 0 && owLon != 0 ){
					bearing=(String.format("%1$,.0f",GeoMath.bearing(owLat,owLon, activeShip.getLat(), activeShip.getLon())))+"°";
				}
				name = distance + " / " + bearing;
				w = lblPaint.measureText(name);
				final int labelTopD = targetPixel.y + 85 + (this.labelSize + 2);
				final int labelLeftD = targetPixel.x + 40 - (int)(w/2.0f);
				lblPath.rewind();
				lblPath.setFillType(FillType.EVEN_ODD);
				lblPath.moveTo(labelLeftD - 1, labelTopD - this.labelSize - 1);
				lblPath.lineTo(labelLeftD + w + 1, labelTopD - this.labelSize - 1);
				lblPath.lineTo(labelLeftD + w + 1, labelTopD - this.labelSize + (this.labelSize + 1));
				lblPath.lineTo(labelLeftD - 1, labelTopD - this.labelSize + (this.labelSize + 1));
				lblPath.close();
				canvas.drawPath(lblPath, lblBgPaint);
				canvas.drawText(name, labelLeftD, labelTopD, lblPaint);
			    
		    }
			
			// DRAW A COG PREDICTOR IF NOT A SAR AIRCRAFT
			if (activeShip.getMsg_type() != 9 && activeShip.getSpeed() > 0.200) {
				// The fourth argument is the distance covered along the course in
				// minutesCogPredictor minutes: 12 kt over 6 minutes gives 12*6/60 = 1.2.
				double[] loxoDest = GeoMath.loxo_destination(activeShip.getLat(), activeShip.getLon(), activeShip.getCourse(), (activeShip.getSpeed() * this.minutesCogPredictor / 60));
				double loxoDestLatitude = loxoDest[0];
				double loxoDestLongitude = loxoDest[1];
				
				// Get pixel coordinates for cog prediction point and draw line
				// between currentPosition and cog prediction point
				tempTarget.setCoords(loxoDestLatitude, loxoDestLongitude );
				pj.toPixels(tempTarget, predictedPixel);
				// RED COLOR for alarm
				if (this.isDangerousCpa(list.get(i))) {
					canvas.drawLine(targetPixel.x, targetPixel.y, predictedPixel.x, predictedPixel.y, this.alarmCogPredictors);
				} else { //GREEN color
					canvas.drawLine(targetPixel.x, targetPixel.y, predictedPixel.x, predictedPixel.y, this.cogPredictors);
				}
			}
				
			// Track segments
			final int nPoints = activeShip.getTrackPoints().size();
			final ArrayList<TrackPoint> trackPoints = activeShip.getTrackPoints();
			
			if (nPoints > 2) {
				// We begin the track drawing at the target point
				int idx = nPoints-1;
				target.setCoords(trackPoints.get(idx).getLatitude(), trackPoints.get(idx).getLongitude());
				pj.toPixels(target, targetPixel);
				Path path = new Path();
				path.moveTo(targetPixel.x, targetPixel.y);				
				// Iterate in fact up to the last but one point
	    		for(idx = activeShip.getTrackPoints().size()-2; idx >= 0 ; idx--){
					// Using temporary GeoPoints
					tempTarget.setCoords(trackPoints.get(idx).getLatitude(), trackPoints.get(idx).getLongitude());
					pj.toPixels(tempTarget, predictedPixel);
					
					// Do not join points too far apart
					if (GeoMath.distance(target.getLatitude(), target.getLongitude(), tempTarget.getLatitude(), tempTarget.getLongitude())>10){
						path.moveTo(predictedPixel.x, predictedPixel.y);
					}
					else {
						path.lineTo(predictedPixel.x, predictedPixel.y);
					}
					
					// target follows the walk, so each distance test compares a point with the one
					// drawn just before it.
					target.setLatitude(tempTarget.getLatitude());
					target.setLongitude(tempTarget.getLongitude());
				}
	    		canvas.drawPath(path, trackPaint);
			}
	    	        		 	 
	        //DRAW CPA LINE AND POINTS IF ENABLED
			if(inNavigation && activeShip.getTcpa()*60<=this.minutesCogPredictor && activeShip.getTcpa()>=0 && activeShip.getMsg_type()!=9)
            {
				//target position at CPA
				double[] boat_tcpa_dest = GeoMath.loxo_destination(activeShip.getLat(),activeShip.getLon(), activeShip.getCourse(),  activeShip.getSpeed()*activeShip.getTcpa());
				tempTarget.setCoords(boat_tcpa_dest[0], boat_tcpa_dest[1]);
				pj.toPixels(tempTarget, predictedPixel);
				
				//own boat position at CPA
				double[] own_boat_tcpa_dest = GeoMath.loxo_destination(this.owLat,this.owLon, this.owCOG, this.owSOG*activeShip.getTcpa());
				cpa.setCoords(own_boat_tcpa_dest[0],own_boat_tcpa_dest[1]);
				pj.toPixels(cpa, cpaPixel);
				
				// The segment is drawn only when displayCpa is on and the ship is not a MOB
				// emitter. The wide yellow line goes first, then the end circles, then a thin blue
				// line over it.
				if (this.displayCpa == true && 
						! (Integer.toString(activeShip.getMmsi()).startsWith("970")||Integer.toString(activeShip.getMmsi()).startsWith("972")||Integer.toString(activeShip.getMmsi()).startsWith("974"))) {
					canvas.drawLine(predictedPixel.x, predictedPixel.y, cpaPixel.x, cpaPixel.y, cpaLinePaint);
					canvas.drawCircle(predictedPixel.x, predictedPixel.y, 5, cpaPaint);
					canvas.drawCircle(cpaPixel.x, cpaPixel.y, 5, cpaPaint);
					canvas.drawLine(predictedPixel.x, predictedPixel.y, cpaPixel.x, cpaPixel.y, cpaPaint);
				}
            }
	    }
		
		//NAVAIDS
		for (int i = 0; i < this.listNavAid.size(); i++) {
			
			NavAid mAIS_NAV = listNavAid.get(i);
			
			target.setCoords(mAIS_NAV.getLatitude(), mAIS_NAV.getLongitude());
			pj.toPixels(target, targetPixel);
			
	    	// Setup the Boat Matrix
	    	bitmapBoatMatrix.setRotate(0, this.navaidOffsetX, this.navaidOffsetY);
			bitmapBoatMatrix.postTranslate(-this.navaidOffsetX,-this.navaidOffsetY);
			// Set our scale transformation with current canvas matrix to keep the same size
        	bitmapBoatMatrix.postScale(1/matrixValues[0], 1/matrixValues[4]);
			bitmapBoatMatrix.postTranslate(targetPixel.x,targetPixel.y);
						
			String mIconFileName = this.getNavAidIconFileName(mAIS_NAV);
			ais_target_bitmap = this.getTargetBitmap(mIconFileName);
			
			// Only the three paints used below are reset to full opacity here.
			bitmapPaint.setAlpha(255);
			lblPaint.setAlpha(255);
			lblBgPaint.setAlpha(255);

			// Dimmed aging targets
			if (isAging(mAIS_NAV.getUpdated())){
				bitmapPaint.setAlpha(getFadeAlpha(mAIS_NAV.getUpdated()));
				lblPaint.setAlpha(getFadeAlpha(mAIS_NAV.getUpdated()));
				lblBgPaint.setAlpha(getFadeAlpha(mAIS_NAV.getUpdated()));
			}
			canvas.drawBitmap(ais_target_bitmap, bitmapBoatMatrix, bitmapPaint);
			
			//draw navaid name
			if (displayTargetName){
				target.setCoords(mAIS_NAV.getLatitude(), mAIS_NAV.getLongitude());
				pj.toPixels(target, targetPixel);
				// The name is drawn at the icon's centre pixel as the text baseline, with no
				// background box.
				canvas.drawText(mAIS_NAV.getName(), targetPixel.x, targetPixel.y, lblPaint);
			}
		}

		
		//BASE STATIONS
		for (int i = 0; i < this.listBaseStation.size(); i++) {
			
			BaseStation baseStation = listBaseStation.get(i);
			
			target.setCoords(baseStation.getLatitude(), baseStation.getLongitude());
			pj.toPixels(target, targetPixel);
			
	    	// Setup the Boat Matrix
	    	bitmapBoatMatrix.setRotate(0, this.navaidOffsetX, this.navaidOffsetY);
			bitmapBoatMatrix.postTranslate(-this.navaidOffsetX,-this.navaidOffsetY);
			// Set our scale transformation with current canvas matrix to keep the same size
        	bitmapBoatMatrix.postScale(1/matrixValues[0], 1/matrixValues[4]);
			bitmapBoatMatrix.postTranslate(targetPixel.x,targetPixel.y);

			String mIconFileName = this.AIS_BASE_STATION_ICON;
			// METEOHYDRO
			if (baseStation.getMeteoHydro().getUpdated()>0){
				mIconFileName = this.AIS_BASE_STATION_BLUE_ICON;
			}

			ais_target_bitmap = this.getTargetBitmap(mIconFileName);
			
			bitmapPaint.setAlpha(255);
			lblPaint.setAlpha(255);
			lblBgPaint.setAlpha(255);

			// Dimmed aging targets
			if (isAging(baseStation.getUpdated())){
				bitmapPaint.setAlpha(getFadeAlpha(baseStation.getUpdated()));
				lblPaint.setAlpha(getFadeAlpha(baseStation.getUpdated()));
				lblBgPaint.setAlpha(getFadeAlpha(baseStation.getUpdated()));
			}
			canvas.drawBitmap(ais_target_bitmap, bitmapBoatMatrix, bitmapPaint);
			
			//draw station mmsi
			if (displayTargetName){
				target.setCoords(baseStation.getLatitude(), baseStation.getLongitude());
				pj.toPixels(target, targetPixel);
				// Base stations are labelled with their MMSI, not a name.
				canvas.drawText(Integer.toString(baseStation.getMmsi()), targetPixel.x, targetPixel.y, lblPaint);
			}
			
		}

		// Logs the elapsed milliseconds and drawn-ship count when debug is on.
		time_drawing_end = System.currentTimeMillis();
		if (this.debug){
			Log.d(TAG, "AISItemizedOverlay drew "+totAISDrawn+" targets in "+(time_drawing_end-time_drawing_start)+"ms");
		}
		
	}



	// Accessors for the unnamed tasks and handlers of this overlay
	public static ArrayList<ActiveShip> getActiveShips(AISItemizedOverlay o) { return o.list; }
	public static ArrayList<BaseStation> getBaseStations(AISItemizedOverlay o) { return o.listBaseStation; }
	public static ArrayList<NavAid> getNavAids(AISItemizedOverlay o) { return o.listNavAid; }
	public static Context getContext(AISItemizedOverlay o) { return o.context; }
	public static DB_AIS_Target getDatabase(AISItemizedOverlay o) { return o.db; }
	public static Handler getClearOldPositionsHandler(AISItemizedOverlay o) { return o.handlerClearOldPositionsReports; }
	public static Drawable getDefaultIcon(AISItemizedOverlay o) { return o.defaultMarker; }
	public static Locale getLocale(AISItemizedOverlay o) { return o.locale; }
	/**
	 * The reference time for aging, fading, lost-target checks, the log-mode age text and the
	 * rebind check.
	 */
	public static long getLogTime(AISItemizedOverlay o) { return o.logTime; }
	public static int getLostTargetRemoveMinutes(AISItemizedOverlay o) { return o.lostTargetRemoveMinutes; }
	public static MapView getMapView(AISItemizedOverlay o) { return o.mapView; }
	public static int getMaxCpaCalcDistance(AISItemizedOverlay o) { return o.maxDistanceCpaCalculation; }
	public static ArrayList<OverlayItem> getOverlayItems(AISItemizedOverlay o) { return o.overlayItemList; }
	public static double getOwnCourse(AISItemizedOverlay o) { return o.owCOG; }
	public static double getOwnLatitude(AISItemizedOverlay o) { return o.owLat; }
	public static double getOwnLongitude(AISItemizedOverlay o) { return o.owLon; }
	public static int getOwnMmsi(AISItemizedOverlay o) { return o.ownMmsi; }
	public static double getOwnSpeed(AISItemizedOverlay o) { return o.owSOG; }
	public static SharedPreferences getPreferences(AISItemizedOverlay o) { return o.sharedPref; }
	public static DateTimeZone getTimeZone(AISItemizedOverlay o) { return o.timeZone; }
	public static int getTrackMinutes(AISItemizedOverlay o) { return o.minutesTrackDisplay; }
	public static double getW4dCenterLatitude(AISItemizedOverlay o) { return o.enc_center_latitude; }
	public static double getW4dCenterLongitude(AISItemizedOverlay o) { return o.enc_center_longitude; }
	public static int getW4dSubsRadius(AISItemizedOverlay o) { return o.enc_subs_radius; }
	public static boolean isDebug(AISItemizedOverlay o) { return o.debug; }
	public static boolean isLogDimmedTargets(AISItemizedOverlay o) { return o.logDimmedTargets; }
	public static boolean isPaused(AISItemizedOverlay o) { return o.paused; }
	public static boolean isReadingFromLog(AISItemizedOverlay o) { return o.readingFromLog; }
	public static boolean isShowClassB(AISItemizedOverlay o) { return o.ais_show_class_b; }
	public static boolean isShowStoppedBoats(AISItemizedOverlay o) { return o.ais_show_stopped_boats; }
	public static long getLastReportTime(AISItemizedOverlay o) { return o.lastReportTime; }
	public static ServiceManager getServiceManager(AISItemizedOverlay o) { return o.serviceManager; }
	/**
	 * Writes the same flag that setEnabled sets.
	 */
	public static void setEnabled2(AISItemizedOverlay o, boolean v) { o.enabled = v; }
	public static void setPaused(AISItemizedOverlay o, boolean v) { o.paused = v; }
	public static void setShouldDrawAISTargets(AISItemizedOverlay o, boolean v) { o.shouldDrawAISTargets = v; }
	public static void setW4dCenterLatitude(AISItemizedOverlay o, double v) { o.enc_center_latitude = v; }
	public static void setW4dCenterLongitude(AISItemizedOverlay o, double v) { o.enc_center_longitude = v; }
	/**
	 * Replaces the list reference. The next draw loops over the new list.
	 */
	public static void setNavAids(AISItemizedOverlay o, ArrayList<NavAid> v) { o.listNavAid = v; }
	public static void setBaseStations(AISItemizedOverlay o, ArrayList<BaseStation> v) { o.listBaseStation = v; }
	/**
	 * Advancing this moves every age-based check in draw and the rebind decision in
	 * startListeningToNmea.
	 */
	public static void setLogTime(AISItemizedOverlay o, long v) { o.logTime = v; }
	public static void setLastReportTime(AISItemizedOverlay o, long v) { o.lastReportTime = v; }
	public static void setServiceConnected(AISItemizedOverlay o, boolean v) { o.serviceConnected = v; }
	/** Closes the info window opened by onTap. */
	public void hideInfoMarker() { infoMarker.closeInfoWindow(); displayingInfoMarker = false; }
	public static String getLogTag() { return TAG; }
	public static Logger getLogger() { return itemizedOverlayLogger; }
	/**
	 * A position of exactly 0,0 is treated as unknown by the description text and the MOB distance
	 * and bearing line.
	 */
	public static void setOwnPosition(AISItemizedOverlay o, double lat, double lon) { o.owLat = lat; o.owLon = lon; }
	public static void setOwnSpeedCourse(AISItemizedOverlay o, double sog, double cog) { o.owSOG = sog; o.owCOG = cog; }
	/**
	 * Static wrappers that give outside classes the same private checks draw uses.
	 */
	public static boolean isOwnShip(AISItemizedOverlay o, ActiveShip p) { return o.isOwnShip(p); }
	public static boolean isLostTarget(AISItemizedOverlay o, ActiveShip p) { return o.isLostTarget(p); }
	public static boolean isClassB(AISItemizedOverlay o, ActiveShip p) { return o.isClassB(p); }
	public static String getShipDescription(AISItemizedOverlay o, ActiveShip p) { return o.getShipDescription(p); }
}
