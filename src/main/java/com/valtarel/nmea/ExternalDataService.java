/*
 * Runs a foreground Android service that takes positions from the platform LocationManager or from
 * Location objects built from network and Bluetooth feeds, smooths speed and course with moving
 * averages, and publishes position, graph, layline, alarm and AIS Messages through the inherited
 * send. AIS position reports passed to the process*PositionReport methods are stored in
 * DB_AIS_Target, checked against closest-approach limits and forwarded as Messages. Computed
 * performance values become proprietary $PNKEA and $PTAK sentences written to the TCP or UDP
 * instrument socket, while own position leaves as AIS sentences over UDP and as GGA/VTG sentences
 * to a local UDP port. onStartService must run first, because it builds the averages, databases,
 * sockets and periodic Handler the other methods use, and onStopService releases them. Static
 * accessors read or write single private fields for a given service instance, next to helper
 * runnables and tasks that are built with the service as their argument.
 */
package com.valtarel.nmea;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.anemomind.AnemomindUtil;
import com.valtarel.anemomind.CSVLogRecord;
import com.valtarel.graph.DB_graph;
import com.valtarel.graph.GraphPoint;
import com.valtarel.loggers.AnemomindCSVFileLogger;
import com.valtarel.loggers.Gpx10FileLogger;
import com.valtarel.loggers.IFileLogger;
import com.valtarel.loggers.JFileLogger;
import com.valtarel.loggers.Kml22FileLogger;
import com.valtarel.loggers.NMEARMCTextFileLogger;
import com.valtarel.loggers.NMEATextFileLogger;
import com.valtarel.loggers.PlainTextFileLogger;
import com.valtarel.paid.DB_track;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.Waypoint;
import com.valtarel.paid.Wind;
import com.valtarel.polar.Boat;
import com.valtarel.polar.Point;
import com.valtarel.polar.Sail;
import com.valtarel.util.AbstractService;
import com.valtarel.util.MovingAverage;
import com.valtarel.util.MovingAverageAngle;
import com.valtarel.util.StringUtil;
import com.valtarel.util.TimeMath;
import com.valtarel.util.mLocationListenerProxy;
import com.valtarel.paid.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.sf.marineapi.ais.parser.AISParsers;
import net.sf.marineapi.nmea.io.SentenceReader;
import net.sf.marineapi.nmea.parser.ParseException;
import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.sentence.Checksum;
import net.sf.marineapi.nmea.sentence.GGASentence;
import net.sf.marineapi.nmea.sentence.TalkerId;
import net.sf.marineapi.nmea.sentence.VTGSentence;
import net.sf.marineapi.nmea.util.GpsFixQuality;
import net.sf.marineapi.nmea.util.Position;
import net.sf.marineapi.nmea.util.Time;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.NetworkLocationIgnorer;

import unnamed.PreferenceChangeRelay;
import unnamed.AlarmStopRunnable;
import unnamed.AlarmSilenceRunnable;
import unnamed.WindDataReceiver;
import unnamed.SubscribeRunnable;
import unnamed.PeriodicCheckRunnable;
import unnamed.SentencePublisher;
import unnamed.AisHubPublisher;
import unnamed.StopSoundRunnable;
import unnamed.ConnectionTask;
import unnamed.PublishDynamicSentencesTask;
import unnamed.PublishPerformanceTask;
import unnamed.PublishSentencesTask;
import unnamed.PublishTacktickTask;
import unnamed.BluetoothConnectTask;

/**
 * Implements LocationListener itself, so platform location callbacks land in onLocationChanged and
 * go on to processLocation; the GpsStatus.Listener callback has only empty cases.
 */
public class ExternalDataService extends AbstractService 
								implements GpsStatus.Listener, LocationListener
{

	static {
		// AIS messages 8 and 14 have parsers of the app's own, unknown to the marineapi factory
		AISParsers.register();
	}

	//Message types published by the service: NMEA sentence, position, speed, course and so on
	public static final int MSG_SENTENCE = 0; 
	public static final int MSG_POSITION = 1;
	public static final int MSG_POS_TIME = 2;
	public static final int MSG_FIX = 3;
	public static final int MSG_DEPTH = 4;
	public static final int MSG_COURSE_THROUGH_WATER = 5;
	public static final int MSG_SPEED_THROUGH_WATER = 6;
	public static final int MSG_TRUE_WIND = 7;
	public static final int MSG_APPARENT_WIND = 8;
	public static final int MSG_WAYPOINT = 9;
	public static final int MSG_OVER_GROUND = 10;
	public static final int MSG_CURRENT = 11;
	public static final int MSG_DISTANCE = 12;
	/**
	 * Codes are grouped by range: 0 to 17 for instrument and navigation messages (13 is not used),
	 * the 100s for AIS report types, the 200s for grib, atlas and performance data, and the 300s
	 * for waypoint messages.
	 */
	public static final int MSG_FULL_POSITION = 14;
	public static final int MSG_LAYLINE = 15;
	public static final int MSG_GRAPH = 16;
	public static final int MSG_ALARM = 17;
	public static final int MSG_GRIB_WIND = 202;
	public static final int MSG_GRIB_CURRENT = 203;
	public static final int MSG_ATLAS_CURRENT = 204;
	public static final int MSG_PERFORMANCE_EFFICIENCY = 201;
	public static final int MSG_ACTIVE_WPT = 301;
	public static final int MSG_LAYLINE_WAYPOINT = 302;
	public static final int MSG_AIS_POSITION_REPORT_CLASS_A = 101;
	public static final int MSG_AIS_BASE_STATION_REPORT = 104;
	public static final int MSG_AIS_POSITION_REPORT_CLASS_B = 118;
	public static final int MSG_AIS_POSITION_REPORT_SAR_AIRCRAFT = 109;
	public static final int MSG_AID_TO_NAVIGATION_REPORT = 121;

	/**
	 * Metres per second to knots factor. processLocation multiplies Location.getSpeed by it, so 5
	 * m/s becomes about 9.72 knots before it enters sogAverage.
	 */
	private double msToKnots = 1.94384449;

	/**
	 * The ...Debug and debugLogging flags below only gate extra Log output in the methods that
	 * read them; setting them does not change any computed value.
	 */
	private boolean debugLogging = false;
	boolean fullPositionDebug = false;
	boolean debugLayline = false;
	private boolean locationDebug = false;
	private boolean laylineDebug = false;   
	private boolean nkeDebug = false;
	boolean tacktickDebug = false;
	boolean graphDebug = false;
	private boolean graphPointDebug = false;   
	boolean aisDebug = false;  
	private boolean aisRecording = false;
	boolean gpsEnabled = true;
	/**
	 * Every sound-playing branch in this class runs only while this flag is false, so it acts as a
	 * master switch for the built-in alarm sounds.
	 */
	private boolean customAlarmSound = false;

	
	private NotificationManager notificationManager;
	private static final String TAG2 = "ExternalDataService";
	static Logger logger = Logger.getLogger(ExternalDataService.class);
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
	/**
	 * Field initializers run at construction, before onStartService, so every preference read in a
	 * field declaration takes the value stored at that moment; only some of them are later
	 * refreshed by processSharedPreferenceChanged.
	 */
	private Context context = SailGribApp.getAppContext();
	private SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(context);
	private SharedPreferences.Editor preferencesEditor = preferences2.edit();	
	String protocol;
	private String serverIp;
	private int port;
	private Socket tcpSocket = null;
	private DatagramSocket udpSocket = null;
	private SentenceReader tcpSentenceReader;
	private static final UUID sppUuid = UUID.fromString("50bf6997-c20d-48ac-a7a6-5b1a356c43a2");
	/**
	 * Parsed from a nine-digit string, so "000000000" gives 0. When the stored own_ship_mmsi
	 * parses to zero, the internet publishers overwrite this field with the generated w4d id
	 * before building their AIS sentences.
	 */
	private int ownShipMmsi = Integer.parseInt(preferences2.getString("own_ship_mmsi", "000000000"));
	private AlarmController alarmController;
	DateTimeFormatter timeFormatter = ISODateTimeFormat.dateTime();
	/**
	 * Static so isRunning can answer without an instance; it becomes true at the end of
	 * onStartService and false in onStopService.
	 */
	private static boolean running= false;
	public Toast toast;
	public GeomagneticField geomagneticField;
	public double declination;
	private DB_graph graphDb;
	boolean logSourceEnabled = false;
	boolean publishToSailcloud;
	DB_AIS_Target aisTargetDb;
	BaseStation baseStation;
	NavAid navAid;
	Ship ship;
	private int maxCpaCalcDistance;
	private double maxCpaAlarmDistance;
	private int maxCpaAlarmMinutes;
	private int cpaSoundMinutes;
	private int cpaAckMinutes;
	private boolean aisAlarmSound;
	private boolean aisStopSound;
	/**
	 * Latest instrument values, written through the static setters below and read by the alarm
	 * checks, graph points, performance and layline code; they start at zero until a value is set.
	 */
	private double stw = 0.0f;
	private double compassHeading = 0.0f;
	double magneticHeading = 0.0f;
	private double apparentWindSpeed = 0.0f;
	private double apparentWindAngle = 0.0f;
	private double previousApparentSpeed = 0.0f;
	private double previousApparentAngle = 0.0f;
	private double trueWindSpeed = 0.0f;
	private double trueWindAngle = 0.0f;
	private double previousTrueWindSpeed = 0.0f;
	private double trueWindDirection = 0.0f;
	double depth = 0.0f;

	/**
	 * Own position in degrees. The AIS 18 and 8 publishers treat exactly 0.0 in either coordinate
	 * as no fix and skip sending.
	 */
	double latitude = 0f;
	double longitude =0f;
	/**
	 * The unprefixed speed and course are the smoothed outputs of sogAverage and cogAverage; the
	 * raw values keep the last unsmoothed reading and are what createLocation and the VTG sentence
	 * use.
	 */
	double speedOverGround = 0f;
	double courseOverGround = 0f;
	double rawSpeedOverGround = 0f;
	double rawCourseOverGround = 0f;
	double actualVmg = 0f;

	/**
	 * UTC time of the last fix; createLocation falls back to the current clock while it is null.
	 */
	DateTime fixTime;
	double horizontalAccuracy;
	/**
	 * Onboard current values; they go into graph points and the AIS 8 sentence, and calcLaylines
	 * uses them when laylineCurrentType is 1.
	 */
	double currentSet = 0f;
	double currentDrift = 0f;
	private long gpsSourceTimestamp;
	double pendingSpeed = 0;
	double pendingCourse = 0;
	double pendingDepth = 0;
	long lastPositionMillis=0;	
	private boolean useCurrent = false;
	private boolean atlasCurrent = false;
	private boolean gribCurrent = false;
	private boolean isVr;
	private boolean vrFoils;
	/**
	 * Built in onStartService and rebuilt with a new period whenever a smoothing preference
	 * changes, which discards the samples collected so far.
	 */
	MovingAverage stwAverage;
	private MovingAverageAngle headingAverage;
	MovingAverageAngle courseThroughWaterAverage;
	MovingAverage sogAverage;
	MovingAverageAngle cogAverage;
	String speedUnit;	
	String windSpeedUnit;
	double windSpeedCorrection;
	double windAngleCorrection;
	private String nmeaSource;
	/**
	 * Position source selector. processLocation accepts only GPS-provider fixes for 0, only
	 * "NmeaWifi" locations for 1, only "Bluetooth" locations for 3, and fixes from any provider
	 * for other values.
	 */
	int gpsSource;
	String nmeaBuffer;
	String depthUnit;
	String distanceUnit;
	int reconnectCount;
	int retryCount;
	private Boat boat;
	private Boat.BestPoint bestPoint;
	private Sail bestSail;
	private PerformanceEfficiency performanceEfficiency;

	double declinationAdjust = 0;
	double speedCorrection = 0;
	double headingCorrection = 0;

	private MovingAverage trueWindSpeedAverage;
	private MovingAverageAngle trueWindAngleAverage;
	MovingAverage apparentWindSpeedAverage;
	MovingAverageAngle trueWindDirectionAverage;
	MovingAverageAngle apparentWindAngleAverage;
	MovingAverageAngle apparentWindDirectionAverage;
	boolean aisDemoEnabled = false;
	private boolean nmeaEnabled;
	private boolean nmeaLogged = false;
	//status system
	boolean gpsFixed = false;
	boolean ownShipDetected = false;
	boolean aisTargetsVisible = false;
	boolean sailcloudReady = false;
	boolean trackRecording = false;  
	boolean nmeaRunning = false;
	boolean alarmsEnabled = false;
	boolean demoMode = false;
	public boolean showNavigation = false;
	public boolean showWind = false;
	boolean speedAlarmActive = false;
	boolean courseAlarmActive = false;
	boolean depthAlarmActive = false;
	boolean windAlarmActive = false;
	boolean logCpaEvents = false;

	/**
	 * Static so every service instance and any holder of the class reach the same track database;
	 * onStartService replaces it on each start.
	 */
	public static DB_track dbtrack = null;
	private boolean digitalBoatDemoSet;
	private int digitalBoatMmsi;

	//BLUETOOTH CONNECTION VARIABLES
	private BluetoothAdapter bluetoothAdapter;
	private Set <BluetoothDevice> pairedDevices;
	private BluetoothSocket bluetoothSocket;
	private SentenceReader bluetoothSentenceReader;
	private BluetoothDevice bluetoothDevice = null;

	//W4D VARIABLES
	private Socket w4dSubscribeSocket;
	private DatagramSocket w4dPublishSocket;
	private DatagramSocket w4dAishubPublishSocket;
	private boolean w4dReconnect = true;
	boolean w4dEnabled = true;
	// AIS over internet server and AISHub relay: placeholders, a setting points them at another host
	private String w4dServerIp = preferences2.getString("ais_over_internet_server_ip", "203.0.113.10");
	private int  w4dPublishPort = preferences2.getInt("ais_over_internet_server_port", 5000);
	private int  w4dPort = 2345;
	private String  w4dAishubIp = preferences2.getString("ais_hub_server_ip", "203.0.113.11");
	private int  w4dAishubPort = 2345;
	/**
	 * 10*60*1000 = 600000 ms, ten minutes, handed out through getW4dIntervalMillis.
	 */
	private int  w4dIntervalMillis = 10*60*1000;
	private boolean subscribed = false;
	private String w4dOwnShipId = preferences2.getString("w4d_ownn_ship_id", "000000000");
	private SentenceReader w4dSentenceReader;
	private Handler w4dSubscribeHandler;
	private Runnable w4dSubscribeRunnable;
	private double w4dCenterLatitude;
	private double w4dCenterLongitude;
	private int w4dSubscribeRadius;
	private long w4dDelay;
	private ConnectivityManager connectivityManager;
	int w4dAttemptCount = 0;

	//utility vars
	//TODO use better structure - nke_dynamic could be an array
	private static String[] nkeNames;
	private static String[] nkeTypes;
	private static String[] nkeUnits;
	private static String[] nkeSuffixes;
	private static String[] tacktickHeaderNames;
	private static String[] tacktickHeaderUnits;
	//TODO other sentence type could be handled
	private SentenceFactory sentenceFactory;
	private GGASentence ggaSentence;
	private VTGSentence vtgSentence;

	/********************* Navigation******************************/
	
	private double hoursToLayline;
	private double laylineStarboard;
	private double laylinePort;
	private int laylineCurrentType;
	private double distanceToStarboardIntersection;
	private double distanceToPortIntersection;
	private double distanceToLayline;
	GribMath gribMath;
	private long lastAlarmCheckTime;
	/**
	 * processLocation runs checkAlarms at most once per this many milliseconds, tracked with
	 * lastAlarmCheckTime.
	 */
	public static final long ALARM_CHECK_MIN_TIME = 5000; //5 seconds
	public static final double GPS_RESOLUTION = 5.0; //in meters
	public static final int TCP_CONNECTION_TIMEOUT = 10000;
	UltrasonicManager ultrasonicManager;
	/**
	 * One static single-thread scheduler shared by all instances; it runs the delayed sound stop
	 * and silence runnables after cpaSoundMinutes, one task at a time.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Gate for once-per-second messages; 900 ms rather than 1000 lets updates that arrive about
	 * once a second pass even when one comes slightly early.
	 */
	public static final long MSG_1_HZ = 900;
	/**
	 * Ten seconds; the AIS 18 and AIS 8 publishers wait longer than this between sentences, so at
	 * most one of each goes out per 10 s.
	 */
	public static final long MSG_0p1_HZ = 10000;
	public static final long MSG_DYNAMIC_MIN_TIME = 1000;
	public static final long MSG_DYNAMIC_HEADER_MIN_TIME = 10000;
	public static final long MSG_PERFORMANCE_MIN_TIME = 1000;
	public static final long MSG_WIND_GRIB_MIN_TIME = 10000;
	public static final long MSG_CURRENT_GRIB_ATLAS_MIN_TIME = 10000;
	public static final int BOAT_MOVING_AVERAGE_PERIOD =10 ;
	public static final int WIND_MOVING_AVERAGE_PERIOD = 10;	
	
	/**
	 * Wall-clock timestamps of the last action of each kind, compared against the interval
	 * constants above to throttle publishing.
	 */
	long lastPositionTime=0;
	long lastTrackTime=0;
	long lastGraphTime=0;	
	long lastRaisedTime=0;
	long lastPublishTime=0;
	long lastNmeaTime=0; 
	public long lastSubscribeTime=0;  
	long lastGpsTime=0;  
	long lastCompassTime=0; 
	public long lastTrackSaveTime=0; 
	long lastNmeaSaveTime=0; 
	long lastSailcloudTime=0;
	long lastAisTime=0; 
	long lastHeadingTime=0; 
	long lastSpeedTime=0; 
	long lastWindTime=0; 
	long lastDepthTime=0; 
	long lastCurrentTime=0;
	long lastWaypointTime=0;

	long lastDynamicTime;
	long lastDynamicHeaderTime;
	long lastPerformanceTime;
	long lastWindGribTime;
	long lastCurrentGribTime;
	long lastAtlasTime;
	long lastLaylineTime;
	
	/********************* END Navigation******************************/

	private DatagramSocket sailcloudSocket;
	private DatagramPacket sailcloudPacket;
	private InetAddress sailcloudAddress;
	boolean overwrite_speed_course_through_water = false;
	String gpsSourceName;
	String nmeaSourceName;
	long lastNkeTime;
	long lastTacktickTime;
	long lastVwrTime;
	int subscribeRetries;
	private Location lastLocation;
	private boolean soundStopped = false;
	
	//utility formatting vars
	private DecimalFormat oneDecimalFormat = new DecimalFormat("#.00");
	private DecimalFormat sevenDecimalFormat = new DecimalFormat("0.#######");	

	/**
	 * Minimum time in milliseconds between platform location updates, passed to
	 * requestLocationUpdates together with gpsMinDistance.
	 */
	private long gpsMinTime = 1000;
	/**
	 * track_min_dist is stored as a string of whole metres; the platform uses it as the minimum
	 * distance between updates.
	 */
	private long gpsMinDistance = Integer.parseInt(preferences2.getString("track_min_dist", "1"));
	private float trackMinAccuracy = Integer.parseInt(preferences2.getString("track_min_accuracy", "50"));
	/**
	 * track_min_time is stored in seconds and scaled to milliseconds, so "10" gives 10000 ms
	 * between recorded track points.
	 */
	private long trackMinTime = Integer.parseInt(preferences2.getString("track_min_time", "10"))*1000L;
	private long lastTrackPointTime = 0;
	private LocationManager locationManager;
	private mLocationListenerProxy locationProxy;
	private int gpsStatus = 0;
	/**
	 * Fixes whose reported accuracy exceeds this many metres are dropped by processLocation before
	 * any state changes.
	 */
	private static float maxAccuracyMeters = 50f;
	/**
	 * Used by logTrackPoint to drop non-GPS locations according to the provider and the current
	 * time.
	 */
	private final NetworkLocationIgnorer networkIgnorer = new NetworkLocationIgnorer();

	//NKE variables
	private int[] nkeDynamicSelectors = new int[8]; // 8 dynamic fields
	private String[] nkeDynamicSentences = new String[8]; //output buffer
	/**
	 * Four-slot buffers handed to the publish and layline methods. Indices 2 and 3 of A, B and C
	 * are read as current set and drift; all four slots of D feed selectors 12 to 15.
	 */
	double[] nkeBufferA = {0.0, 0.0, 0.0, 0.0};
	double[] nkeBufferB = {0.0, 0.0, 0.0, 0.0};
	double[] nkeBufferC = {0.0, 0.0, 0.0, 0.0};
	double[] nkeBufferD = {0.0, 0.0, 0.0, 0.0};
	boolean nkeGyroGraphicEnabled;	
	boolean nkeMultigraphicEnabled;

	//Tacktick
	private int[] tacktickDynamicSelectors = new int[4]; // 4 dynamic fields
	private String[] tacktickDynamicValues = new String[4]; // for values
	private int[] tacktickHeaderSelectors = new int[4]; // dynamic header fields
	private String[] tacktickHeaderSentences = new String[4]; // for header fields
	boolean tacktickDynamicEnabled;	

	//active waypoint
	Waypoint activeWaypoint;
	double bearingToWaypoint;
	double distanceToWaypoint;
	double waypointEta;
	double timeToWaypoint;
	/**
	 * Restored from preferences at construction. onStartService builds activeWaypoint from them,
	 * and the preference listener updates both the fields and the waypoint afterwards.
	 */
	boolean activeWaypointStatus = preferences2.getBoolean("nav_panel_active_wpt_status", false);
	private double activeWaypointLatitude = preferences2.getFloat("nav_panel_active_wpt_latitude", 0f);
	private double activeWaypointLongitude = preferences2.getFloat("nav_panel_active_wpt_longitude", 0f);
	
	//log stuff
	private boolean logRunning = true;
	private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyyMMdd");
	private DateTimeFormatter timestampFormatter = DateTimeFormat.forPattern("yyyyMMdd_HHmmss");
	private DateTime logTime;
	private String nmeaLogName;
	private File nmeaInFile;
	private JFileLogger nmeaInLogger;
	private String nmeaPubLogName;
	private File nmeaPubFile;
	private JFileLogger nmeaPubLogger;
	private int writeMode = 0;
	/**
	 * The last day-stamped log names written to; logNmeaSentence creates a new logger only when
	 * the name for the current UTC day differs from these.
	 */
	private String lastInLogName="";
	private String lastTrackName="";
	private String lastPubLogName="";
	private List<JFileLogger> fileLoggers =new ArrayList<JFileLogger>();
	long lastW4dTime=0;	
	private DateTimeFormatter isoFormatter = ISODateTimeFormat.dateTime();

	//utility vars
	private long lastAisMessage18Time = 0;
	private long lastAisMessage08Time = 0;

	boolean unusedFlag=false;
	private boolean sailcloudDebug = false;
	/**
	 * Destination of sendSailcloudPackets: a UDP port on the same device.
	 */
	private String sailcloudHost = "localhost";
	private int sailcloudPort = 55555;

	long lastFullPositionTime=0;
	long lastGraphPointTime=0;

	private Alarm alarm;
	private int windSmoothing;
	private int boatSmoothing;
	private boolean handlerStarted = false;
	private boolean handlerStopped = false;
	/**
	 * Registered in onStartService only when the ultrasonic option is active, and unregistered in
	 * onStopService only when ultrasonicManager was created, which pairs the two calls.
	 */
	private final BroadcastReceiver bluetoothReceiver = new WindDataReceiver(this);


	/**
	 * Static accessors from here on take the service instance as their first argument and read or
	 * write one private field of it.
	 */
	public static BluetoothSocket getBluetoothSocket(ExternalDataService externalDataService) {
		return externalDataService.bluetoothSocket;
	}

	public static SentenceReader getBluetoothSentenceReader(ExternalDataService externalDataService) {
		return externalDataService.bluetoothSentenceReader;
	}

	/**
	 * Each static setter returns the value it stored, so a caller can assign and use it in one
	 * expression.
	 */
	public static double setStw(ExternalDataService externalDataService, double stw) {
		externalDataService.stw = stw;
		return stw;
	}

	public static AlarmController getAlarmController(ExternalDataService externalDataService) {
		return externalDataService.alarmController;
	}

	public static SharedPreferences.Editor getPreferencesEditor(ExternalDataService externalDataService) {
		return externalDataService.preferencesEditor;
	}

	public static boolean isDebugLogging(ExternalDataService externalDataService) {
		return externalDataService.debugLogging;
	}

	/**
	 * The relay* methods only hand the Message to the inherited send; they differ by name alone.
	 */
	public static void relayPositionMessage(ExternalDataService externalDataService, Message msg1) {
		externalDataService.send(msg1);
	}

	public static double getLatitude(ExternalDataService externalDataService) {
		return externalDataService.latitude;
	}

	public static void relaySpeedMessage(ExternalDataService externalDataService, Message msg1) {
		externalDataService.send(msg1);
	}

	public static double getLongitude(ExternalDataService externalDataService) {
		return externalDataService.longitude;
	}

	public static void relayCourseMessage(ExternalDataService externalDataService, Message msg1) {
		externalDataService.send(msg1);
	}

	public static int setPort(ExternalDataService externalDataService, int port) {
		externalDataService.port = port;
		return port;
	}

	public static long getLastAlarmCheckTime(ExternalDataService externalDataService) {
		return externalDataService.lastAlarmCheckTime;
	}

	public static long setLastAlarmCheckTime(ExternalDataService externalDataService, long lastAlarmCheckTime) {
		externalDataService.lastAlarmCheckTime = lastAlarmCheckTime;
		return lastAlarmCheckTime;
	}

	public static BluetoothAdapter setBluetoothAdapter(ExternalDataService externalDataService, BluetoothAdapter bluetoothAdapter) {
		externalDataService.bluetoothAdapter = bluetoothAdapter;
		return bluetoothAdapter;
	}

	public static BluetoothDevice setBluetoothDevice(ExternalDataService externalDataService, BluetoothDevice bluetoothDevice) {
		externalDataService.bluetoothDevice = bluetoothDevice;
		return bluetoothDevice;
	}

	public static BluetoothSocket setBluetoothSocket(ExternalDataService externalDataService, BluetoothSocket bluetoothSocket) {
		externalDataService.bluetoothSocket = bluetoothSocket;
		return bluetoothSocket;
	}

	public static PerformanceEfficiency setPerformanceEfficiency(ExternalDataService externalDataService, PerformanceEfficiency performanceEfficiency) {
		externalDataService.performanceEfficiency = performanceEfficiency;
		return performanceEfficiency;
	}

	public static String getTag2() {
		return TAG2;
	}

	public static String setServerIp(ExternalDataService externalDataService, String serverIp) {
		externalDataService.serverIp = serverIp;
		return serverIp;
	}

	public static DatagramSocket setUdpSocket(ExternalDataService externalDataService, DatagramSocket datagramSocket) {
		externalDataService.udpSocket = datagramSocket;
		return datagramSocket;
	}

	public static Socket setTcpSocket(ExternalDataService externalDataService, Socket tcpSocket) {
		externalDataService.tcpSocket = tcpSocket;
		return tcpSocket;
	}

	public static Set setPairedDevices(ExternalDataService externalDataService, Set pairedDevices) {
		externalDataService.pairedDevices = pairedDevices;
		return pairedDevices;
	}

	public static SentenceReader setTcpSentenceReader(ExternalDataService externalDataService, SentenceReader reader) {
		externalDataService.tcpSentenceReader = reader;
		return reader;
	}

	public static void relayHeartbeatMessage(ExternalDataService externalDataService, Message msg1) {
		externalDataService.send(msg1);
	}

	/**
	 * Hands the array to sendSailcloudPackets, which sends only its first element.
	 */
	public static void sendSailcloudMessages(ExternalDataService externalDataService, String[] strings) {
		externalDataService.sendSailcloudPackets(strings);
	}

	public static boolean setSubscribed(ExternalDataService externalDataService, boolean b) {
		externalDataService.subscribed = b;
		return b;
	}

	public static double getTrueWindDirection(ExternalDataService externalDataService) {
		return externalDataService.trueWindDirection;
	}

	public static double getPreviousTrueWindSpeed(ExternalDataService externalDataService) {
		return externalDataService.previousTrueWindSpeed;
	}

	public static double getTrueWindSpeed(ExternalDataService externalDataService) {
		return externalDataService.trueWindSpeed;
	}

	public static double getTrueWindAngle(ExternalDataService externalDataService) {
		return externalDataService.trueWindAngle;
	}

	public static MovingAverage getTrueWindSpeedAverage(ExternalDataService externalDataService) {
		return externalDataService.trueWindSpeedAverage;
	}

	public static double getApparentWindSpeed(ExternalDataService externalDataService) {
		return externalDataService.apparentWindSpeed;
	}

	public static MovingAverageAngle getTrueWindAngleAverage(ExternalDataService externalDataService) {
		return externalDataService.trueWindAngleAverage;
	}

	public static double getPreviousApparentSpeed(ExternalDataService externalDataService) {
		return externalDataService.previousApparentSpeed;
	}

	public static double getPreviousApparentAngle(ExternalDataService externalDataService) {
		return externalDataService.previousApparentAngle;
	}

	public static double getApparentWindAngle(ExternalDataService externalDataService) {
		return externalDataService.apparentWindAngle;
	}

	public static double getStw(ExternalDataService externalDataService) {
		return externalDataService.stw;
	}

	/**
	 * Returns a fresh PerformanceEfficiency; as a side effect it also updates bestPoint, bestSail
	 * and actualVmg. The result is not stored in performanceEfficiency, which is set through
	 * setPerformanceEfficiency.
	 */
	public static PerformanceEfficiency computePerformance(ExternalDataService externalDataService) {
		return externalDataService.computePerformanceEfficiency();
	}

	public static void relayGraphMessage(ExternalDataService externalDataService, Message msg1) {
		externalDataService.send(msg1);
	}

	public static double getSpeedOverGround(ExternalDataService externalDataService) {
		return externalDataService.speedOverGround;
	}

	public static double getCourseOverGround(ExternalDataService externalDataService) {
		return externalDataService.courseOverGround;
	}

	public static PerformanceEfficiency getPerformanceEfficiency(ExternalDataService externalDataService) {
		return externalDataService.performanceEfficiency;
	}

	public static double getActualVmg(ExternalDataService externalDataService) {
		return externalDataService.actualVmg;
	}

	public static MovingAverageAngle getHeadingAverage(ExternalDataService externalDataService) {
		return externalDataService.headingAverage;
	}

	public static double getCompassHeading(ExternalDataService externalDataService) {
		return externalDataService.compassHeading;
	}

	public static Socket setW4dSubscribeSocket(ExternalDataService externalDataService, Socket socket) {
		externalDataService.w4dSubscribeSocket = socket;
		return socket;
	}

	public static SentenceReader setW4dSentenceReader(ExternalDataService externalDataService, SentenceReader reader) {
		externalDataService.w4dSentenceReader = reader;
		return reader;
	}

	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Runs checkAlarms directly, without the ALARM_CHECK_MIN_TIME gate that processLocation
	 * applies; a caller wanting the gate uses the lastAlarmCheckTime accessors above.
	 */
	public static void runAlarmCheck(ExternalDataService externalDataService) {
		externalDataService.checkAlarms();
	}

	public static void relayAlarmMessage(ExternalDataService externalDataService, Message msg1) {
		externalDataService.send(msg1);
	}

	/**
	 * Gives the last known position from the platform, or the stored
	 * currentLatitude/currentLongitude when none can be read.
	 */
	public static GeoPoint fetchLastKnownPoint(ExternalDataService externalDataService) {
		return externalDataService.getLastKnownGeoPoint();
	}

	public static double getW4dCenterLatitude(ExternalDataService externalDataService) {
		return externalDataService.w4dCenterLatitude;
	}

	public static double getW4dCenterLongitude(ExternalDataService externalDataService) {
		return externalDataService.w4dCenterLongitude;
	}

	public static int getW4dSubscribeRadius(ExternalDataService externalDataService) {
		return externalDataService.w4dSubscribeRadius;
	}

	public static int getW4dIntervalMillis(ExternalDataService externalDataService) {
		return externalDataService.w4dIntervalMillis;
	}

	public static Handler getW4dSubscribeHandler(ExternalDataService externalDataService) {
		return externalDataService.w4dSubscribeHandler;
	}

	/**
	 * The runnable posted to handler in onStartService, so a periodic task can post itself again
	 * on the same handler.
	 */
	public static Runnable getPendingRunnable(ExternalDataService externalDataService) {
		return externalDataService.pendingRunnable;
	}

	public static SentenceReader setBluetoothSentenceReader(ExternalDataService externalDataService, SentenceReader reader) {
		externalDataService.bluetoothSentenceReader = reader;
		return reader;
	}

	public static void relayLaylineMessage(ExternalDataService externalDataService, Message msg1) {
		externalDataService.send(msg1);
	}

	/**
	 * Bound to the Looper of the thread that ran onStartService; it drives PeriodicCheckRunnable
	 * and is cleared of all callbacks and messages in onStopService.
	 */
	private Handler handler;
	private Runnable pendingRunnable;

	public static Handler getHandler(ExternalDataService externalDataService) {
		return externalDataService.handler;
	}

	public static void relayStatusMessage(ExternalDataService externalDataService, Message msg1) {
		externalDataService.send(msg1);
	}

	public static String getProtocol(ExternalDataService externalDataService) {
		return externalDataService.protocol;
	}

	public static void relayFixMessage(ExternalDataService externalDataService, Message msg1) {
		externalDataService.send(msg1);
	}

	public static SharedPreferences getPreferences(ExternalDataService externalDataService) {
		return externalDataService.preferences2;
	}

	public static void relayTimeMessage(ExternalDataService externalDataService, Message msg1) {
		externalDataService.send(msg1);
	}

	public static Context getContext(ExternalDataService externalDataService) {
		return externalDataService.context;
	}

	public static String getServerIp(ExternalDataService externalDataService) {
		return externalDataService.serverIp;
	}

	public static double setCompassHeading(ExternalDataService externalDataService, double compassHeading) {
		externalDataService.compassHeading = compassHeading;
		return compassHeading;
	}

	public static int getPort(ExternalDataService externalDataService) {
		return externalDataService.port;
	}

	public static Socket getTcpSocket(ExternalDataService externalDataService) {
		return externalDataService.tcpSocket;
	}

	public static double setTrueWindSpeed(ExternalDataService externalDataService, double trueWindSpeed) {
		externalDataService.trueWindSpeed = trueWindSpeed;
		return trueWindSpeed;
	}

	public static DatagramSocket getUdpSocket(ExternalDataService externalDataService) {
		return externalDataService.udpSocket;
	}

	public static double setTrueWindDirection(ExternalDataService externalDataService, double directionTWD) {
		externalDataService.trueWindDirection = directionTWD;
		return directionTWD;
	}

	public static SentenceReader getTcpSentenceReader(ExternalDataService externalDataService) {
		return externalDataService.tcpSentenceReader;
	}

	public static double setPreviousTrueWindSpeed(ExternalDataService externalDataService, double speedTWS) {
		externalDataService.previousTrueWindSpeed = speedTWS;
		return speedTWS;
	}

	public static Socket getW4dSubscribeSocket(ExternalDataService externalDataService) {
		return externalDataService.w4dSubscribeSocket;
	}

	public static double setTrueWindAngle(ExternalDataService externalDataService, double angleTWA) {
		externalDataService.trueWindAngle = angleTWA;
		return angleTWA;
	}

	public static boolean isW4dReconnect(ExternalDataService externalDataService) {
		return externalDataService.w4dReconnect;
	}

	public static String getW4dServerIp(ExternalDataService externalDataService) {
		return externalDataService.w4dServerIp;
	}

	public static double setApparentWindSpeed(ExternalDataService externalDataService, double aWS) {
		externalDataService.apparentWindSpeed = aWS;
		return aWS;
	}

	public static int getW4dPublishPort(ExternalDataService externalDataService) {
		return externalDataService.w4dPublishPort;
	}

	public static double setPreviousApparentSpeed(ExternalDataService externalDataService, double speedAWS) {
		externalDataService.previousApparentSpeed = speedAWS;
		return speedAWS;
	}

	public static SentenceReader getW4dSentenceReader(ExternalDataService externalDataService) {
		return externalDataService.w4dSentenceReader;
	}

	public static double setPreviousApparentAngle(ExternalDataService externalDataService, double angleAWA) {
		externalDataService.previousApparentAngle = angleAWA;
		return angleAWA;
	}

	public static int getW4dPort(ExternalDataService externalDataService) {
		return externalDataService.w4dPort;
	}

	public static double setApparentWindAngle(ExternalDataService externalDataService, double angleAWA) {
		externalDataService.apparentWindAngle = angleAWA;
		return angleAWA;
	}

	public static DatagramSocket getW4dPublishSocket(ExternalDataService externalDataService) {
		return externalDataService.w4dPublishSocket;
	}

	public static boolean isAisRecording(ExternalDataService externalDataService) {
		return externalDataService.aisRecording;
	}

	public static String getW4dAishubIp(ExternalDataService externalDataService) {
		return externalDataService.w4dAishubIp;
	}

	public static int getW4dAishubPort(ExternalDataService externalDataService) {
		return externalDataService.w4dAishubPort;
	}

	public static DatagramSocket getW4dAishubPublishSocket(ExternalDataService externalDataService) {
		return externalDataService.w4dAishubPublishSocket;
	}

	public static BluetoothAdapter getBluetoothAdapter(ExternalDataService externalDataService) {
		return externalDataService.bluetoothAdapter;
	}

	public static Set getPairedDevices(ExternalDataService externalDataService) {
		return externalDataService.pairedDevices;
	}

	public static BluetoothDevice getBluetoothDevice(ExternalDataService externalDataService) {
		return externalDataService.bluetoothDevice;
	}

	/**
	 * Setup order matters: notification, preferences, databases and averages come before any
	 * socket or location source is started, because those sources feed processLocation and the AIS
	 * methods, which read these fields without null checks.
	 */
	@Override
	public void onStartService() {
		Log.d(TAG2, "Starting the service: onStartService");
		logger.debug(TAG2 + " Starting the service: onStartService");
		// Foregrounding happens first so the service holds its foreground state before the slower
		// database and socket setup below.
		startForegroundNotification();
		
		//initialize variables
		preferenceListener = new PreferenceChangeRelay(this);
		preferences2.registerOnSharedPreferenceChangeListener(preferenceListener);
		nmeaEnabled = preferences2.getBoolean("nmea_enabled", false);
		maxCpaCalcDistance = preferences2.getInt("ais_max_dist_cpa_calculation", Integer.parseInt(getString(R.string.ais_max_dist_cpa_calculation_default)));
		// The alarm distance is stored as an integer ten times the limit: a stored 5 becomes 0.5,
		// which isCpaAlarm compares with the absolute CPA. processSharedPreferenceChanged applies
		// the same scaling.
		maxCpaAlarmDistance = preferences2.getInt("ais_max_dist_cpa_alarm", Integer.parseInt(getString(R.string.ais_max_dist_cpa_alarm_default)))/10.0;
		maxCpaAlarmMinutes = preferences2.getInt("ais_max_minutes_cpa_alarm", Integer.parseInt(getString(R.string.ais_max_minutes_cpa_alarm_default)));
		cpaSoundMinutes = preferences2.getInt("ais_sound_minutes_cpa_alarm", Integer.parseInt(getString(R.string.ais_sound_minutes_cpa_alarm_default)));
		cpaAckMinutes = preferences2.getInt("ais_ack_minutes_cpa_alarm", Integer.parseInt(getString(R.string.ais_ack_minutes_cpa_alarm_default)));

		aisAlarmSound = preferences2.getBoolean("ais_alarm_sound", false);
		overwrite_speed_course_through_water = preferences2.getBoolean("overwite_speed_course_through_water", false);
		useCurrent = preferences2.getBoolean("use_current", false);
		atlasCurrent = preferences2.getBoolean("atlas_current", false);
		gribCurrent = preferences2.getBoolean("grib_current", false);
		isVr = preferences2.getBoolean("is_vr", false);
		vrFoils = preferences2.getBoolean("vr_foils", false);
		nmeaSource = preferences2.getString("nmea_source", getString(R.string.default_nmea_source));
		nkeGyroGraphicEnabled = preferences2.getBoolean("nke_gyro_graphic_perf_data", false);
		nkeMultigraphicEnabled = preferences2.getBoolean("nke_multigraphic_dynamic_data", false);
		tacktickDynamicEnabled = preferences2.getBoolean("tacktick_dynamic_data", false);
		// 1 takes the onboard currentSet and currentDrift, 2 and 3 take bufferA or bufferB, and
		// any other value means no current in calcLaylines.
		laylineCurrentType = Integer.parseInt(preferences2.getString("layline_current_type", "1"));
		windSmoothing = preferences2.getInt("wind_smoothing", 10);
		boatSmoothing = preferences2.getInt("boat_smoothing", 10);

		//initiate databases
		dbtrack = new DB_track(context);
		// Each database is opened and vacuumed once per start. dbtrack is static, so
		// handleDigitalYachtDemo and onStopService reach this same instance.
		dbtrack.vacuumDb(50.0);

		aisTargetDb = new DB_AIS_Target();
		aisTargetDb.vacuumDb(50.0);

		graphDb = new DB_graph(context);
		graphDb.vacuumDb(50.0);
		
		digitalBoatDemoSet = false;
		digitalBoatMmsi = 0;

		// moving averages for wind
		trueWindSpeedAverage = new MovingAverage(windSmoothing); 
		trueWindAngleAverage = new MovingAverageAngle(windSmoothing);
		apparentWindSpeedAverage = new MovingAverage(windSmoothing);
		trueWindDirectionAverage = new MovingAverageAngle(windSmoothing);
		apparentWindAngleAverage = new MovingAverageAngle(windSmoothing);
		apparentWindDirectionAverage = new MovingAverageAngle(windSmoothing);
		// moving averages for boat
		stwAverage = new MovingAverage(boatSmoothing); 
		headingAverage = new MovingAverageAngle(boatSmoothing);
		courseThroughWaterAverage = new MovingAverageAngle(boatSmoothing);
		sogAverage = new MovingAverage(boatSmoothing); 
		cogAverage = new MovingAverageAngle(boatSmoothing);
		
		// In navigation mode a broadcast UDP socket and II-talker GGA/VTG parsers are prepared;
		// processLocation later recreates the parsers with the GP talker each time it publishes.
		if (preferences2.getBoolean("in_navigation", false)){
			publishToSailcloud = preferences2.getBoolean("publish_to_sailcloud", false);
			//sailcloud
			try {
				sailcloudSocket = new DatagramSocket();
				sailcloudSocket.setBroadcast(true);
				Log.d(TAG2, "sailcloud DatagramSocket initialized");
				logger.debug(TAG2 + " sailcloud DatagramSocket initialized");
			} catch (SocketException e) {
				Log.e(TAG2," " + e.getMessage());
				logger.error(TAG2 + " " +  e.getMessage());
			}

			sentenceFactory = SentenceFactory.getInstance();
			ggaSentence = (GGASentence) sentenceFactory.createParser(TalkerId.II, "GGA");
			vtgSentence = (VTGSentence) sentenceFactory.createParser(TalkerId.II, "VTG");
		}
		
		// Log replay: the path overlay is flagged for reset and the AIS log table is emptied. From
		// then on AIS reports go to the log table, and track points, sailcloud publishing and
		// outbound NMEA logging are skipped.
		if (preferences2.getString("nmea_source",getString(R.string.default_nmea_source)).equalsIgnoreCase("Log")){
			logSourceEnabled = true;
			preferencesEditor.putBoolean("reset_path_overlay", true);
			preferencesEditor.commit();
			if (aisTargetDb.getPositionReportLogCount() > 0){
				aisTargetDb.clearPositionReportLog();
			}
		}

		// A stored value that is not a number falls back to 0, the internal GPS.
		try{
			gpsSource = Integer.parseInt(preferences2.getString("gps_source","0"));
		}catch (Exception e){
			Log.e(TAG2, ""+ e.getMessage() );
			gpsSource = 0;
		}

		gpsSourceTimestamp = 0;
							

		// Network setup runs in navigation mode or while the NMEA settings screen is open, and a
		// ConnectionTask starts only when NMEA is enabled and the protocol is exactly "UDP" or
		// "TCP".
		if (preferences2.getBoolean("in_navigation", false) || preferences2.getBoolean("inNMEASettingsActivity", false))	{
			protocol = preferences2.getString("protocol", context.getString(R.string.protocol_default_value));
			if (nmeaEnabled){
				if( protocol.equals("UDP") || protocol.equals("TCP") ){			
					protocol = preferences2.getString("protocol", context.getString(R.string.protocol_default_value));
					ConnectionTask connTask = new ConnectionTask(this);
					connTask.execute();
				}
				
				// Ultrasonic Bluetooth
				if(preferences2.getBoolean("ultrasonic_activate", false)){
					// Use this check to determine whether BLE is supported on the device.
					if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
						Log.d(TAG2, "Bluetooth not supported");
						return;
					}
					// Initializes Bluetooth adapter.
					final BluetoothManager bluetoothManager =(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					bluetoothAdapter = bluetoothManager.getAdapter();
					// Checks if Bluetooth is supported on the device.
					if (bluetoothAdapter == null) {
						Log.d(TAG2, "Bluetooth not supported");
						return;
					}
					// Ensures Bluetooth is enabled on the device.
					else if (!bluetoothAdapter.isEnabled()) {
						if (!bluetoothAdapter.isEnabled()) {
							Log.d(TAG2, "Bluetooth not enabled");
							return;
						}
					}
					// The receiver listens for the single action added by
					// createBluetoothIntentFilter.
					ultrasonicManager = new UltrasonicManager();
					context.registerReceiver(bluetoothReceiver, createBluetoothIntentFilter());
				}
			}
		}
		
		Log.d(TAG2, "onStartService - line 673 - subscribing to W4d with a 3 seconds delay");
		// Posts the first SubscribeRunnable three seconds from now; subscribeW4d does nothing
		// while ais_over_internet is false.
		subscribeW4d(3000);
		
		// Initialize DatagramSockets for data publishing
		try {
			w4dPublishSocket = new DatagramSocket();
			w4dPublishSocket.setBroadcast(true);
			w4dAishubPublishSocket = new DatagramSocket();
			w4dAishubPublishSocket.setBroadcast(true);
			Log.d(TAG2, "onStartService - line 681 - w4d_socket_publish and w4d_aishub_socket_publish DatagramSocket initialized");
			logger.debug(TAG2 + " w4d_socket_publish and w4d_aishub_socket_publish DatagramSocket initialized");
		} catch (SocketException e) {
			Log.e(TAG2," " + e.getMessage());
			logger.error(TAG2 + " " +  e.getMessage());
		}


		// Created up front; the sound branches also create one on demand when the field is null.
		alarmController = new AlarmController(this);

		//Location updates
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		// Source 1 needs no LocationManager updates and source 3 opens the Bluetooth link in a
		// background task; every other source asks the GPS provider for updates every gpsMinTime
		// ms and gpsMinDistance metres.
		locationProxy = new mLocationListenerProxy(locationManager);
		if (preferences2.getBoolean("in_navigation", false) && gpsSource != 1) {
			if (gpsSource == 3) {
				new BluetoothConnectTask(this).execute();
			}
			else {
				try {
					// Updates are only requested when at least one of the fine or coarse location
					// permissions is granted.
					if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						Log.d(TAG2, "Should never happen - no Permission granted");
						logger.debug(TAG2 + " Should never happen - no Permission granted");
						return;
					}
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 
							gpsMinTime, 
							gpsMinDistance,
							locationProxy);
					locationProxy.startListening(this, gpsMinTime, gpsMinDistance);
				} catch (IllegalArgumentException e) {
					Log.e(TAG2, ""+ e.getMessage());
					return;
				}
			}
		}

		//File system for logs and tracks
		File trackDir = new File(Environment.getExternalStorageDirectory() + "/sailgrib/track/");
		if(!trackDir.exists())
			trackDir.mkdir();  
		File nmeaDir = new File(Environment.getExternalStorageDirectory() + "/sailgrib/nmea/");
		if(!nmeaDir.exists())
			nmeaDir.mkdir();  

		//Boat performance
		try {
			if(isVr) {
				boat = new Boat(preferences2.getString("polar", "imoca_60_new"));
			}else {
				boat = new Boat(preferences2.getString("polar", "sunfast3200.pol"));
			}
		} catch (Exception e) {
			Log.e(TAG2, "Cannot read polar - Exception: " + e.getMessage(), e);
		}

		performanceEfficiency = new PerformanceEfficiency();

		//for NKE perfo class
		nkeNames = context.getResources().getStringArray(R.array.nke_dynamic_names);
		nkeTypes = context.getResources().getStringArray(R.array.nke_dynamic_types);
		nkeUnits = context.getResources().getStringArray(R.array.nke_dynamic_units);
		nkeSuffixes = context.getResources().getStringArray(R.array.nke_dynamic_suffixes);
		
		//for Tacktick
		tacktickHeaderNames = context.getResources().getStringArray(R.array.tacktick_header_names);
		tacktickHeaderUnits = context.getResources().getStringArray(R.array.tacktick_header_units);
		
		gribMath = new GribMath();

		// Without an active waypoint the waypoint sits at 0,0, which calcLaylines treats as no
		// waypoint and skips the intersection step.
		if(activeWaypointStatus){
			activeWaypoint = new Waypoint(0, activeWaypointLatitude, activeWaypointLongitude);
		} 
		else{
			activeWaypoint = new Waypoint(0, 0.0, 0.0);
		}

		// Any earlier periodic runnable is removed before the new Handler is built, so a repeated
		// start on the same instance leaves one periodic loop.
		if (preferences2.getBoolean("in_navigation", false)){
			if (handler != null && pendingRunnable != null) 
				handler.removeCallbacks(pendingRunnable);

			handler = new Handler();
			pendingRunnable = new PeriodicCheckRunnable(this); 
			handler.post(pendingRunnable);
		}

		running=true;
		Log.i(TAG2, "External Data Service Started.");
		logger.debug(TAG2 + " External Data Service Started.");
	}
	
	
	/**
	 * Releases what onStartService acquired: sockets, location updates, alarm sound, subscription
	 * callbacks and the periodic handler, then clears the stored alarm states.
	 */
	@Override
	public void onStopService() {
		Log.i(TAG2, "onStopService");
		notificationManager.cancel(R.string.nmea_service_stopped);

		// closeSockets runs before running is cleared, so the sentence readers are stopped before
		// the sockets they read from are closed.
		closeSockets();
		running=false;

		// Mirrors the test in onStartService: updates were requested only for sources other than 1
		// and 3, so only those remove them; failures are logged and shutdown continues.
		try{
			if (gpsSource != 1 && gpsSource !=3){
				locationManager.removeUpdates(locationProxy);
				locationProxy.stopListening();
			}
		}catch (Exception e){
			Log.e(TAG2, ""+ e.getMessage() );
		}

		// The field is nulled after release; the sound branches build a new AlarmController if a
		// report or alarm arrives later.
		if (alarmController != null) {
			alarmController.releasePlayer();
		}
		alarmController = null;		

		if (sailcloudSocket != null && !sailcloudSocket.isClosed()){
			sailcloudSocket.close();
			Log.d(TAG2, "sailcloud DatagramSocket closed");
			logger.debug(TAG2 + " sailcloud DatagramSocket closed");
		}

		// Removing the pending SubscribeRunnable stops any further subscription attempt after
		// shutdown.
		if (w4dSubscribeHandler !=null && w4dSubscribeRunnable != null) {
			w4dSubscribeHandler.removeCallbacks(w4dSubscribeRunnable);
			Log.d(TAG2, "onStopService - line 960 - w4d_subcribe_handler removed callbacks");
			logger.debug(TAG2 + " w4d_subcribe_handler removed callbacks");
		}

		if (w4dSubscribeSocket != null && !w4dSubscribeSocket.isClosed()){
			try {
				w4dSubscribeSocket.close();
			} catch (IOException e) {
				Log.e(TAG2,  " " + e.getMessage());
			}
			Log.d(TAG2, "w4d_socket_subscribe closed");
			logger.debug(TAG2 + " w4d_socket_subscribe closed");
		}
		
		if (w4dPublishSocket != null && !w4dPublishSocket.isClosed()){
			 w4dPublishSocket.close();
			Log.d(TAG2, "onStopService - line 981 - w4d_socket_publish DatagramSocket closed");
			logger.debug(TAG2 + " w4d_socket_publish DatagramSocket closed");
		}

		if (w4dAishubPublishSocket != null && !w4dAishubPublishSocket.isClosed()){
			w4dAishubPublishSocket.close();
			Log.d(TAG2, "onStopService - line 988 - w4d_aishub_socket_publish DatagramSocket closed");
			logger.debug(TAG2 + " w4d_aishub_socket_publish DatagramSocket closed");
		}
		
        if (ultrasonicManager != null) {
        	ultrasonicManager.doCloseService();
        	ultrasonicManager.doUnbindService();
        	context.unregisterReceiver(bluetoothReceiver);
    		Log.d(TAG2, "mBluetoothLeService closed and unbound");
        }
        
		// When connected to the demo server, the demo boat selection and the recorded track are
		// cleared so the next start picks a demo boat afresh.
		if (preferences2.getString("server_ip_address", context.getString(R.string.server_ip_address_default)).equals(getString(R.string.digital_yacht_demo_server_ip))){
			preferencesEditor.putBoolean("digital_boat_demo_set", false);
			preferencesEditor.commit();
			digitalBoatMmsi = 0;
			if (dbtrack != null){
				dbtrack.deletePreviousData();
			}
		}
		
		if(handler != null) {
			 //remove future scheduled executions to prevent background running task to still run
			handler.removeCallbacksAndMessages(null);
		}
		// set alarms to inactive on app shut down
		for(int i = 1; i <= 6; i++) {
			preferencesEditor.putBoolean("alarm_active_"+i, false);
			preferencesEditor.putBoolean("alarm_raised_"+i, false);
			preferencesEditor.putLong("alarm_timestamp_"+i, 0);			
			preferencesEditor.commit();

		}
	}
	
	
	/**
	 * what 2019 only moves the subscription centre; 2020 also sets radius and delay and calls
	 * subscribeW4d, which cancels any pending subscription before posting a new one.
	 */
	@Override
	public void onReceiveMessage(Message msg) {
		if (msg.what == 2019){
			w4dCenterLatitude = msg.getData().getDouble("LAT");
			w4dCenterLongitude = msg.getData().getDouble("LON");
			Log.d(TAG2, "onReceiveMessage MSG_MAP_CENTER w4d_center_latitude = " + w4dCenterLatitude + " | w4d_center_longitude= " + w4dCenterLongitude);
		}
		else if (msg.what == 2020){
			w4dCenterLatitude = msg.getData().getDouble("LAT");
			w4dCenterLongitude = msg.getData().getDouble("LON");
			w4dSubscribeRadius = msg.getData().getInt("RADIUS");
			w4dDelay = msg.getData().getInt("DELAY");
			subscribeW4d(w4dDelay);
			Log.d(TAG2, "onReceiveMessage MSG_W4D_AIS_SUBSCRIBE w4d_center_latitude = " + w4dCenterLatitude + " | w4d_center_longitude= " + w4dCenterLongitude);
		}
	}

    /** Returns the last accepted <code>Location</code>.*/
    public Location getMLocation() {
        // lastLocation is only set after a fix passes every filter in processLocation.
        return lastLocation;
    }

	/**
	 * Builds the persistent notification that keeps the service in the foreground; tapping it
	 * opens the main activity.
	 */
	private void startForegroundNotification() {
		Log.i(TAG2, "starting showNotification");
		logger.debug(TAG2 + "starting showNotification");

		// Get a notification manager
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		// Define the text that we want to appear in the expanded
		// notification's status bar
		CharSequence text = getText(R.string.nmea_service_started);

		// Notification channels exist from API 26; the notification below names this channel, so
		// the channel is created first.
		if (Build.VERSION.SDK_INT >= 26) {
		// Create a notification channel first
			CharSequence name = "Marine Routing";
			String description = "Marine Routing notification";

			int importance = NotificationManager.IMPORTANCE_LOW; //Set the importance level
			NotificationChannel mChannel = new NotificationChannel("valtarel_channel_01", name, importance);
			mChannel.setDescription(description);
			mChannel.enableLights(true);
			notificationManager.createNotificationChannel(mChannel);
		}

		// Define the notification's expanded message and Intent
		Notification notification;
		PendingIntent contentIntent;

		try {
			Log.i(TAG2, "Getting the package name");
			// Start main activity
			int appVersion = Integer.parseInt(preferences2.getString("sailgrib_free_paid", Integer.toString(SailGribApp.getVersion())));
			boolean isPremiumApp = preferences2.getBoolean("isPremium", false);
			
			Class activityClass;
			if (appVersion==0 &&  isPremiumApp) {
				activityClass = Class.forName(SailGribApp.getMPackageName()  + ".paid.MainActivity");
			}
			else {
				activityClass = Class.forName(SailGribApp.getMPackageName() + ".MainActivity");
			}

			Intent startIntent = new Intent(this, activityClass);
			contentIntent = PendingIntent.getActivity(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);


		} catch (ClassNotFoundException e) {
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(
					this, ExternalDataService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		}

		notification = new NotificationCompat.Builder(context)
		.setContentIntent(contentIntent)
		.setSmallIcon(R.drawable.notification_icon)
		.setContentTitle(text)
		.setChannelId("valtarel_channel_01")
		.build();
		Log.v(TAG2, "Notification built");

		// FLAG_NO_CLEAR keeps the notification from being swept away by the user while the service
		// runs.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		Log.d(TAG2, "calling startForeground in showNotification");
		startForeground(1, notification);
	}

	
	//Publish sentence to internet for w4d
	public void w4dPublishInternetAIS(String sentence){
		
		if (w4dPublishSocket == null){
			Log.d(TAG2,"w4d - w4d_socket_publish is null - could not publish sentence: " + sentence);
		}
		else{
			new Thread(new SentencePublisher(this, sentence)).start();
		}
	}

	//Publish AISHUB sentence to the AISHUB data server port
	public void w4dPublishInternetAISHUB(String sentence){

		if (w4dAishubPublishSocket == null)
		{
			Log.d(TAG2,"w4d - w4d_aishub_socket_publish is null - could not publish sentence: " + sentence);
		}
		else{
			new Thread(new AisHubPublisher(this, sentence)).start();
		}
	}

	//Publish MeteoHydro Message 8 to internet for w4d
	public void w4dPublishMeteoHydroMessage08(){

		if (preferences2.getBoolean("ais_over_internet_share_own_data", false)){
			
			// Id choice: a user MMSI is kept; if it is zero, a stored generated id is reused, and
			// if that is also zero a new nine-digit id is generated and stored. Example: stored
			// "004512345" gives ownShipMmsi 4512345.
			if (Integer.parseInt(preferences2.getString("own_ship_mmsi", "000000000")) == 0) { //set by user
				if (Integer.parseInt(preferences2.getString("w4d_ownn_ship_id", "000000000")) == 0) { //generate own_ship_id
					final String own_ship_id = generateOwnShipId();
					preferencesEditor.putString("w4d_ownn_ship_id", own_ship_id);
					preferencesEditor.commit();
					ownShipMmsi = Integer.parseInt(own_ship_id);
				}
				else{ //restore generated own_ship_id
					ownShipMmsi = Integer.parseInt(preferences2.getString("w4d_ownn_ship_id", "000000000"));
				}
			}
	
			// At most one sentence per ten seconds, and none while latitude or longitude is
			// exactly zero.
			if(System.currentTimeMillis() - lastAisMessage08Time > MSG_0p1_HZ && latitude != 0.0 && longitude != 0.0) {
				// Create the AISMessage08 (weather station, report AIS-header and data) from the latest weather values received by the wind instruments
				AISMessage08Factory aisMessage08Factory = new AISMessage08Factory(
						"VDM", 
						ownShipMmsi, 
						longitude, 
						latitude, 
						// AtmosphericConditions
						(trueWindSpeed == 0.0 && trueWindDirection == 0.0) ? 127 : trueWindSpeed, //atmo1
						(trueWindSpeed == 0.0 && trueWindDirection == 0.0) ? 511 : (int) trueWindDirection, // atmo2
						(trueWindSpeed == 0.0 && trueWindDirection == 0.0) ? 127 : trueWindSpeed, //atmo3
						(trueWindSpeed == 0.0 && trueWindDirection == 0.0) ? 511 : (int) trueWindDirection, //atmo4
						2047.0, //atmo5 - pressure
						511, //atmo6 - relative humidity
						// Ocean Conditions
						(currentSet == 0.0 && currentDrift == 0.0) ? 255 : currentSet, // currentSpeed
						(currentSet == 0.0 && currentDrift == 0.0) ? 511 : (int) Math.round(currentDrift), // currentDirection
						1023.0, //water depth
						System.currentTimeMillis());
				
				String meteoHydroMessage8 = aisMessage08Factory.getSentence();
				lastAisMessage08Time = System.currentTimeMillis();
				w4dPublishInternetAIS(meteoHydroMessage8);
				Log.d(TAG2,"w4d_socket_publish - published MeteoHydro Message08 for mmsi= " + ownShipMmsi + " | " + meteoHydroMessage8);
			}
		}
	}	

	
	/**
	 * Stops any alarm sound and clears ais_stop_sound, then for each open input stops its sentence
	 * reader, closes the socket and nulls both fields, so the accessors return null afterwards.
	 */
	private void closeSockets() {
		if (alarmController != null) {
			alarmController.stopSound();
		}
		preferencesEditor.putBoolean("ais_stop_sound", false);
		preferencesEditor.commit();
		soundStopped = false;
		try {
			// The reader is stopped before its socket closes so it does not keep reading from a
			// closed stream.
			if(tcpSocket != null){
				if(tcpSentenceReader != null){
					tcpSentenceReader.stop();
				}
				tcpSentenceReader = null;		
				tcpSocket.close();
				tcpSocket = null;
				Log.v(TAG2, "Socket closed.");
				logger.debug(TAG2 + " Socket closed.");
			}
			if(udpSocket != null){
				if(tcpSentenceReader != null){
					tcpSentenceReader.stop();
				}
				tcpSentenceReader = null;
				udpSocket.close();
				udpSocket = null;
				Log.v(TAG2, "Client socket closed.");
				logger.debug(TAG2 + " Client socket closed.");
			}
			if(bluetoothSocket != null){
				if(bluetoothSentenceReader != null){
					bluetoothSentenceReader.stop();
				}
				bluetoothSentenceReader = null;
				bluetoothSocket.close();
				bluetoothSocket = null;
				Log.v(TAG2, "Bluetooth socket closed.");
				logger.debug(TAG2 + " Bluetooth socket closed.");
			}
		} catch (IOException e) {
			Log.e("IOException", e.getMessage());
		}

	}	

	/**
	 * Reflects the static running flag set by onStartService and onStopService.
	 */
	public static boolean isRunning(){
		return running;
	}

	/**
	 * Stores a class A report, handles distress-type MMSIs or computes CPA for targets within
	 * maxCpaCalcDistance, raises or clears the alarm state, and always ends by forwarding the
	 * report as MSG_AIS_POSITION_REPORT_CLASS_A.
	 */
	void processPositionReport(PositionReport positionReport) {
		
		// During log replay reports go to the separate log table so live targets are not mixed
		// with replayed ones.
		if (!logSourceEnabled){
			aisTargetDb.insertPositionReport(positionReport);
		}
		else {
			aisTargetDb.insertPositionReportLog(positionReport);
		}
		if (!aisTargetDb.isStaticData(positionReport.getMmsi())){
			//need to insert a dummy static data record first - otherwise info for alarm cannot be shown 
			aisTargetDb.insertStaticData(new Ship(positionReport.getMmsi(), "", getString(R.string.ais_info_name_unknown), "", 0, 0, 0, 0, "", 0, ""));
		}
		// debug
		if (debugLogging)Log.d(TAG2, "Class A position report for mmsi " + positionReport.getMmsi() + " "+ positionReport.getStatus());

		if (Integer.toString(positionReport.getMmsi()).startsWith("970") || //aids to navigation
				Integer.toString(positionReport.getMmsi()).startsWith("972") || //SAR Airplane
				Integer.toString(positionReport.getMmsi()).startsWith("974") //EPIRB
			) {
			// Outside navigation mode these reports are only stored and forwarded; in it they get
			// CPA and TCPA of zero and alarm status 1, and the sound below plays whether or not
			// aisAlarmSound is set.
			if (preferences2.getBoolean("in_navigation", false)) {
				//ALARM TRIGGER ONLY FOR SART
				positionReport.setCpa(0.0);
				positionReport.setTcpa(0.0);
				positionReport.setCrossing_behind(0);
				aisTargetDb.updateAlarmStatus(positionReport.getMmsi(), 1);				

				// Sound plays when the last acknowledgement is at or before now minus
				// cpaAckMinutes. With cpaAckMinutes 10, an acknowledgement 4 minutes ago keeps it
				// silent, one 12 minutes ago lets it sound.
				long ackTimestamp = System.currentTimeMillis() - cpaAckMinutes*60*1000;
				if (aisTargetDb.getAlarmStatus(positionReport.getMmsi()).getAlarm_acknowledged() <= ackTimestamp){
					//Define the filename and path and create my media player object
					String soundPath;
					soundPath = "android.resource://" + getPackageName() + "/" + R.raw.alarm_ais_mob;
					if (!customAlarmSound){

						if (alarmController == null) {
							alarmController = new AlarmController(this);
						}

						alarmController.playSound(soundPath);
						preferencesEditor.putBoolean("nav_display_ais", true); //show ais
						preferencesEditor.commit();

						StopSoundRunnable stopSound = new StopSoundRunnable(this);
						// The shared scheduler runs StopSoundRunnable after cpaSoundMinutes,
						// bounding how long the alarm sound plays.
						scheduler.schedule(stopSound, cpaSoundMinutes, TimeUnit.MINUTES);
					}
				}

				Log.d(TAG2,"SART AIS alarm for mmsi " + positionReport.getMmsi() + 
						" cpa " + oneDecimalFormat.format(positionReport.getDistance()) + 
						" / bearing:"+ oneDecimalFormat.format(GeoMath.bearing(latitude, longitude, positionReport.getLatitude(), positionReport.getLongitude())));
				logger.debug(TAG2 + " SART AIS alarm for mmsi " + positionReport.getMmsi() + 
						" cpa " + oneDecimalFormat.format(positionReport.getDistance()) + 
						" / bearing:"+ oneDecimalFormat.format(GeoMath.bearing(latitude, longitude, positionReport.getLatitude(), positionReport.getLongitude())));
			}
		}
		else if (GeoMath.distance(latitude, longitude, positionReport.getLatitude(), positionReport.getLongitude()) > maxCpaCalcDistance){
			// too far away: no CPA calculation
		}
		else{
			//Calculate CPA and add to position report
			CPA cpa = CPAMath.calcCpa(
					latitude, 
					longitude,
					courseOverGround,
					speedOverGround,
					positionReport.getLatitude(), 
					positionReport.getLongitude(), 
					positionReport.getSpeed(), 
					positionReport.getCourse());

			// The computed values are written into the report so the stored and forwarded copies
			// carry them.
			positionReport.setCpa(cpa.getCpa());
			positionReport.setTcpa(cpa.getTimeToCpa());
			positionReport.setCrossing_behind(cpa.getCrossingBehind());
			// The own ship never raises an alarm, even when it passes the limits in isCpaAlarm.
			if (positionReport.getMmsi() != ownShipMmsi && isCpaAlarm(cpa) ) {
				//ALARM TRIGGER

				//update the CPA alarm status in database
				aisTargetDb.updateAlarmStatus(positionReport.getMmsi(), 1);
				
				if (aisAlarmSound){
					long ackTimestamp = System.currentTimeMillis() - cpaAckMinutes*60*1000;
					if (aisTargetDb.getAlarmStatus(positionReport.getMmsi()).getAlarm_acknowledged() <= ackTimestamp){
						
						//Define the filename and path and create my media player object
						String soundPath;
						soundPath = "android.resource://" + getPackageName() + "/" + R.raw.beep1;

						if (!customAlarmSound){
							
							if (alarmController == null) {
								alarmController = new AlarmController(this);
							}
							alarmController.playSound(soundPath);
							Log.d(TAG2,"Playing an alarm sound for " + positionReport.getMmsi());
							logger.debug(TAG2 + "Playing an alarm sound for " + positionReport.getMmsi());
							
							AlarmStopRunnable alarmStop = new AlarmStopRunnable(this, positionReport);
							//schedule alarm to stop
							scheduler.schedule(alarmStop, cpaSoundMinutes, TimeUnit.MINUTES);
						}
					} else{
						Log.d(TAG2,"No sound : Alarm already acknowledged for " + positionReport.getMmsi());
						logger.debug(TAG2 + "No sound :  Alarm already acknowledged for " + positionReport.getMmsi());
					}
				}
				//model case used by navigation panel display
				if (System.currentTimeMillis() - lastFullPositionTime > MSG_1_HZ){
					// create the message to be send
					Message msg15 = Message.obtain(null, MSG_FULL_POSITION);
					// Reads fixTime, so a fix time must already have been recorded before a class
					// A alarm is raised.
					Bundle data15 = new Bundle();
					data15.putDouble("LAT", latitude);
					data15.putDouble("LON", longitude);
					data15.putDouble("SOG", speedOverGround);
					data15.putDouble("COG", courseOverGround);
					data15.putString("SOG_UNIT", speedUnit);
					data15.putLong("TIME_MILLI", fixTime.getMillis());
					msg15.setData(data15);
					send(msg15);
					lastFullPositionTime = System.currentTimeMillis();
				}

				Log.d(TAG2, "Class A alarm for mmsi " + positionReport.getMmsi() + 
						" : cpa " + oneDecimalFormat.format(GeoMath.nauticalMilesToMeters(cpa.getCpa())) + "meters / max dist:" +  
						oneDecimalFormat.format(preferences2.getInt("max_dist_cpa_alarm", 500)) + 
						" nm / TimeToCpa: " + oneDecimalFormat.format(cpa.getTimeToCpa()*60) + 
						" minutes / max time: " + oneDecimalFormat.format(preferences2.getInt("max_time_cpa_alarm", 60)));
				logger.debug(TAG2 + " Class A alarm for mmsi " + positionReport.getMmsi() + 
						" : cpa " + oneDecimalFormat.format(GeoMath.nauticalMilesToMeters(cpa.getCpa())) + "meters / max dist:" +  
						oneDecimalFormat.format(preferences2.getInt("max_dist_cpa_alarm", 500)) + 
						" nm / TimeToCpa: " + oneDecimalFormat.format(cpa.getTimeToCpa()*60) + 
						" minutes / max time: " + oneDecimalFormat.format(preferences2.getInt("max_time_cpa_alarm", 60)));
			} 
			else if (aisTargetDb.getAlarmStatus(positionReport.getMmsi()).getAlarm_status() == 1) {
				//vessel now outside the CPA limit - reset the AIS target alarm status
				aisTargetDb.updateAlarmStatus(positionReport.getMmsi(), 0);
			}
		}

		//create the message to be send
		Message msg2 = Message.obtain(null, MSG_AIS_POSITION_REPORT_CLASS_A);
		// Every path through the method reaches this message, so each report is forwarded whether
		// or not a CPA was computed.
		Bundle data2 = new Bundle();
		data2.putInt("SOURCE", positionReport.getSource());
		data2.putInt("MSGTYPE", positionReport.getMsg_type());
		data2.putInt("mmsi", positionReport.getMmsi());
		data2.putString("STATUS", positionReport.getStatus());
		data2.putDouble("SPEED", positionReport.getSpeed());
		data2.putBoolean("ACCURACY", positionReport.getAccuracy());
		data2.putDouble("LONGITUDE", positionReport.getLongitude());
		data2.putDouble("LATITUDE", positionReport.getLatitude());
		data2.putDouble("COURSE", positionReport.getCourse());
		data2.putInt("HEADING", positionReport.getHeading());
		data2.putString("MANEUVER", positionReport.getManeuver());
		data2.putLong("UPDATED", positionReport.getUpdated());
		data2.putDouble("DISTANCE", positionReport.getDistance());
		data2.putDouble("CPA", positionReport.getCpa());
		data2.putDouble("TCPA", positionReport.getTcpa());
		data2.putInt("CROSSINGBEHIND", positionReport.getCrossing_behind());
		msg2.setData(data2);

		send(msg2);
	}

	/**
	 * Stores the report, computes CPA without any distance limit or alarm check, and forwards it.
	 * The report's heading value is published under the ALTITUDE key, and no STATUS, MANEUVER,
	 * DISTANCE or CPA fields are sent.
	 */
	public void processSARAircraftPositionReport(PositionReport positionReport) {
		//TODO this should not be added to the Position report database to prevent issues with ais_targets display
		//Need to create a dedicated aircraft position database

		if (!logSourceEnabled){
			aisTargetDb.insertPositionReport(positionReport);
		}
		else {
			aisTargetDb.insertPositionReportLog(positionReport);
		}
		//insert a static data record if none is available in AIS_Target database
		if (!aisTargetDb.isStaticData(positionReport.getMmsi())){
			aisTargetDb.insertStaticData(new Ship(positionReport.getMmsi(), "", getString(R.string.ais_info_name_unknown), "", 0, 0, 0, 0, "", 0, ""));
		}

		//calculate CPA to enable correct display of AIS positions
		CPA cpa = CPAMath.calcCpa(
				latitude, 
				longitude,
				courseOverGround,
				speedOverGround,
				positionReport.getLatitude(), 
				positionReport.getLongitude(), 
				positionReport.getSpeed(), 
				positionReport.getCourse());

		positionReport.setCpa(cpa.getCpa());
		positionReport.setTcpa(cpa.getTimeToCpa());
		positionReport.setCrossing_behind(cpa.getCrossingBehind());

		//create the message to be send
		Message msg5 = Message.obtain(null, MSG_AIS_POSITION_REPORT_SAR_AIRCRAFT);
		Bundle data5 = new Bundle();
		data5.putInt("SOURCE", positionReport.getSource());
		data5.putInt("MSGTYPE", positionReport.getMsg_type());
		data5.putInt("mmsi", positionReport.getMmsi());
		data5.putInt("ALTITUDE", positionReport.getHeading());
		data5.putDouble("SPEED", positionReport.getSpeed());
		data5.putBoolean("ACCURACY", positionReport.getAccuracy());
		data5.putDouble("LONGITUDE", positionReport.getLongitude());
		data5.putDouble("LATITUDE", positionReport.getLatitude());
		data5.putDouble("COURSE", positionReport.getCourse());
		data5.putLong("UPDATED", positionReport.getUpdated());
		msg5.setData(data5);
		send(msg5);
	}

	/**
	 * Stores a class B report, then returns early for distant targets or the own ship; for the
	 * rest it computes CPA, handles the alarm and forwards MSG_AIS_POSITION_REPORT_CLASS_B.
	 */
	public void processClassBPositionReport(PositionReport positionReport) {

		if (!logSourceEnabled){
			aisTargetDb.insertPositionReport(positionReport);
		}
		else {
			aisTargetDb.insertPositionReportLog(positionReport);
		}
		//insert a static data record if none is available in AIS_Target database
		if (!aisTargetDb.isStaticData(positionReport.getMmsi())){
			aisTargetDb.insertStaticData(new Ship(positionReport.getMmsi(), "", getString(R.string.ais_info_name_unknown), "", 0, 0, 0, 0, "", 0, ""));
		}

		//calculate distance
		double distance = GeoMath.distance(latitude, longitude, positionReport.getLatitude(), positionReport.getLongitude());

		//ignore message if vessel too far
		if (distance > maxCpaCalcDistance){
			return;
		}

		//handle case where the AIS target is at our own position (i.e. it is the same boat as our own) - 10 meters in nautical miles
		if (distance < 0.005399569999999999 && preferences2.getBoolean("autodiscover_own_ship_mmsi", true)){
			//set discovered mmsi as our own ship
			if (positionReport.getMmsi() != Integer.parseInt(preferences2.getString("own_ship_mmsi", "000000000"))){
				// Converts nautical miles to metres for the log: 0.0027 / 0.000539957 is about 5.0
				// metres.
				double distanceMeters = distance / 0.000539957;
				Log.v(TAG2,"Updated own ship mmsi from " + preferences2.getString("own_ship_mmsi", "000000000") + " to " + Integer.toString(positionReport.getMmsi()) + " distance is " + String.format("%1$,.2f", distanceMeters) + " meters");
				logger.debug(TAG2 + " Updated own ship mmsi from " + preferences2.getString("own_ship_mmsi", "000000000") + " to " + Integer.toString(positionReport.getMmsi()) + " distance is " + String.format("%1$,.2f", distanceMeters) + " meters");
				preferencesEditor.putString("own_ship_mmsi", Integer.toString(positionReport.getMmsi()));
				preferencesEditor.commit();
				ownShipMmsi = positionReport.getMmsi();
			}

			// A report within 10 metres returns here whether or not the MMSI changed, so the own
			// ship gets no CPA and no class B message.
			return;
		}

		//Calculate CPA and add to position report
		CPA cpa = CPAMath.calcCpa(
				latitude, 
				longitude,
				courseOverGround,
				speedOverGround,
				positionReport.getLatitude(), 
				positionReport.getLongitude(), 
				positionReport.getSpeed(), 
				positionReport.getCourse());

		positionReport.setCpa(cpa.getCpa());
		positionReport.setTcpa(cpa.getTimeToCpa());
		positionReport.setCrossing_behind(cpa.getCrossingBehind());

		//Handling CPA alarm for class B targets
		if (positionReport.getMmsi() != ownShipMmsi && isCpaAlarm(cpa) ) {
			//ALARM TRIGGER

			//update the CPA alarm status in database
			aisTargetDb.updateAlarmStatus(positionReport.getMmsi(), 1);
			
			// Same acknowledgement window as in processPositionReport, but class B sound plays
			// only while aisAlarmSound is set and uses its own tone.
			if (aisAlarmSound){
				long ackTimestamp = System.currentTimeMillis() - cpaAckMinutes*60*1000;
				if (aisTargetDb.getAlarmStatus(positionReport.getMmsi()).getAlarm_acknowledged() <= ackTimestamp){
					//Define the filename and path and create my media player object
					String soundPath;
					soundPath = "android.resource://" + getPackageName() + "/" + R.raw.beep2;
					if (!customAlarmSound){
						if (alarmController == null) {
							alarmController = new AlarmController(this);
						}
						alarmController.playSound(soundPath);
						Log.d(TAG2,"Playing an alarm sound for " + positionReport.getMmsi());
						logger.debug(TAG2 + "Playing an alarm sound for " + positionReport.getMmsi());
						// The silence task runs on the shared scheduler after cpaSoundMinutes.
						AlarmSilenceRunnable alarmSilence = new AlarmSilenceRunnable(this, positionReport);
						//schedule alarm to silence
						scheduler.schedule(alarmSilence, cpaSoundMinutes, TimeUnit.MINUTES);
					}
				}
			}
			//model case used by navigation panel display
			if (System.currentTimeMillis() - lastFullPositionTime > MSG_1_HZ){
				// create the message to be send 
				Message msg15 = Message.obtain(null, MSG_FULL_POSITION);
				Bundle data15 = new Bundle();
				data15.putDouble("LAT", latitude);
				data15.putDouble("LON", longitude);
				data15.putDouble("SOG", speedOverGround);
				data15.putDouble("COG", courseOverGround);
				data15.putString("SOG_UNIT", speedUnit);
				data15.putLong("TIME_MILLI", fixTime.getMillis());
				msg15.setData(data15);
				send(msg15);
				lastFullPositionTime = System.currentTimeMillis();
				if (fullPositionDebug){ 
					Log.v(TAG2, "MSG_FULL_POSITION published SOG: " + oneDecimalFormat.format(speedOverGround) + " / COG:" + oneDecimalFormat.format(courseOverGround));
				}
			}

			Log.d(TAG2, "Class B alarm for mmsi " + positionReport.getMmsi() + 
					" cpa " + oneDecimalFormat.format(GeoMath.nauticalMilesToMeters(cpa.getCpa())) + " / max dist:" +  
					oneDecimalFormat.format(preferences2.getInt("max_dist_cpa_alarm", 500)) + 
					" / TimeToCpa: " + oneDecimalFormat.format(cpa.getTimeToCpa()*60) + 
					" minutes / max time: " + oneDecimalFormat.format(preferences2.getInt("max_time_cpa_alarm", 60)));
			logger.debug(TAG2 + " Class B alarm for mmsi " + positionReport.getMmsi() + 
					" cpa " + oneDecimalFormat.format(GeoMath.nauticalMilesToMeters(cpa.getCpa())) + " / max dist:" +  
					oneDecimalFormat.format(preferences2.getInt("max_dist_cpa_alarm", 500)) + 
					" / TimeToCpa: " + oneDecimalFormat.format(cpa.getTimeToCpa()*60) + 
					" minutes / max time: " + oneDecimalFormat.format(preferences2.getInt("max_time_cpa_alarm", 60)));
		} 
		else if (aisTargetDb.getAlarmStatus(positionReport.getMmsi()).getAlarm_status() == 1) {
			//vessel now outside the CPA limit - reset the AIS target alarm status
			aisTargetDb.updateAlarmStatus(positionReport.getMmsi(), 0);
		}

		if (fullPositionDebug){ 
			Log.d(TAG2, cpa.toString());
		}


		//create the message to be send
		Message msg = Message.obtain(null, MSG_AIS_POSITION_REPORT_CLASS_B);
		// Reached only by targets within maxCpaCalcDistance that are not the own ship.
		Bundle data = new Bundle();
		data.putInt("SOURCE", positionReport.getSource());
		data.putInt("MSGTYPE", positionReport.getMsg_type());
		data.putInt("mmsi", positionReport.getMmsi());
		data.putString("STATUS", positionReport.getStatus());
		data.putDouble("SPEED", positionReport.getSpeed());
		data.putBoolean("ACCURACY", positionReport.getAccuracy());
		data.putDouble("LONGITUDE", positionReport.getLongitude());
		data.putDouble("LATITUDE", positionReport.getLatitude());
		data.putDouble("COURSE", positionReport.getCourse());
		data.putInt("HEADING", positionReport.getHeading());
		data.putString("MANEUVER", positionReport.getManeuver());
		data.putLong("UPDATED", positionReport.getUpdated());
		data.putDouble("DISTANCE", positionReport.getDistance());
		data.putDouble("CPA", positionReport.getCpa());
		data.putDouble("TCPA", positionReport.getTcpa());
		data.putInt("CROSSINGBEHIND", positionReport.getCrossing_behind());
		msg.setData(data);
		send(msg);

	}

	/**
	 * Builds a Location from the current service fields so network and Bluetooth fixes can go
	 * through the same processLocation path as platform fixes.
	 */
	@TargetApi(19)
	Location createLocation(int source)  {

	    // The provider name is what processLocation matches against gpsSource, so it must stay
	    // "NmeaWifi" for source 1 and "Bluetooth" for source 3.
	    Location location = new Location("NmeaWifi");

		if (source == 1){
			 location = new Location("NmeaWifi");
		}
		else if (source == 3) {
			 location = new Location("Bluetooth");
		}
		 
		 location.setLatitude(latitude);
		 location.setLongitude(longitude);
		 // Location speeds are in metres per second; 10 knots times 0.51444444444 gives about 5.14
		 // m/s.
		 location.setSpeed((float)(rawSpeedOverGround*0.51444444444));  
		 location.setBearing((float)rawCourseOverGround);
		 // processLocation drops a location whose accuracy is above maxAccuracyMeters, so this
		 // value decides whether the fix is used.
		 location.setAccuracy((float)horizontalAccuracy);  //in meters
		 if (fixTime != null){
			 location.setTime(fixTime.getMillis());
		 }
		 else {
			 location.setTime(System.currentTimeMillis());
		 }

	      // From API 19 the elapsed realtime is set directly; older platforms call makeComplete by
	      // reflection to fill the missing fields.
	      if (android.os.Build.VERSION.SDK_INT >= 19) {
	    	  location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
	      }
	      else {
	    	  //using reflection on older APIs
	    	  // Call location.makeComplete()
	    	  Method locationMakeComplete = null;
	    	  try
	    	  {
	    	    locationMakeComplete = Location.class.getMethod("makeComplete");
	    	    if (locationMakeComplete != null)
	    	    {
	    	      locationMakeComplete.invoke(location);
	    	      if (debugLogging) Log.d(TAG2,"Location successfully set");
	    	    }
	    	  }catch (Exception e)
	    	  {
		    	  Log.e(TAG2,"make complete error: " + e.getMessage());
	    	  }
	      }
	
	      return location;
	}

	
	/**
	 * Appends a sentence to a per-day file, named nmealog_ or nmealog_pub_ followed by the
	 * yyyyMMdd of the current UTC day; any value other than "in" counts as outbound.
	 */
	void logNmeaSentence(String nmeaSentence, String in_or_out){
		// The day boundary follows UTC, not local time, so files switch at UTC midnight.
		logTime = new DateTime(DateTimeZone.UTC);
		if (in_or_out.equalsIgnoreCase("in")){
			nmeaLogName = "nmealog_"+ dateFormatter.withLocale(Locale.US).print(logTime);
			if (!nmeaLogName.equalsIgnoreCase(lastInLogName)){
				nmeaInFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/nmea/" + nmeaLogName + ".txt");
				nmeaInLogger = new NMEATextFileLogger(nmeaInFile);
				lastInLogName = nmeaLogName;
			}
			try{
				nmeaInLogger.Write(nmeaSentence, writeMode);
			}catch (Exception e){
				Log.e(TAG2, ""+ e.getMessage() );
			}
		}
		else {
			//pub out
			nmeaPubLogName = "nmealog_pub_"+ dateFormatter.withLocale(Locale.US).print(logTime);
			if (!nmeaPubLogName.equalsIgnoreCase(lastPubLogName)){
				nmeaPubFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/nmea/" + nmeaPubLogName + ".txt");
				nmeaPubLogger = new NMEATextFileLogger(nmeaPubFile);
				lastPubLogName = nmeaPubLogName;
			}
			try{
				nmeaPubLogger.Write(nmeaSentence, writeMode);
			}catch (Exception e){
				Log.e(TAG2, ""+ e.getMessage() );
			}
		}	
	}	

	/**
	 * Raises when |CPA| is under the distance limit and TCPA lies between zero and the minutes
	 * limit in hours. Example: limit 30 minutes gives 0.5 h, so TCPA 0.4 h raises and 0.6 h does
	 * not; a TCPA of zero or less never raises.
	 */
	private boolean isCpaAlarm(CPA cpa) {
		if ((Math.abs(cpa.getCpa()) < maxCpaAlarmDistance) && 
				(cpa.getTimeToCpa() < (maxCpaAlarmMinutes / 60.0)) &&
				(cpa.getTimeToCpa() > 0))
			return true;
		else return false;
	}
	
    /**
     * Refreshes the cached field for the changed key and, for smoothing, source and subscription
     * keys, rebuilds or restarts the dependent parts.
     */
    public void processSharedPreferenceChanged(SharedPreferences prefs, String string1)	{
        if (string1.equalsIgnoreCase("ais_over_internet_radius"))
        {
            // Posts the existing subscription runnable again after 2 seconds so a new radius takes
            // effect.
            if (prefs.getBoolean("ais_over_internet", true)){
            	if (w4dSubscribeHandler !=null && w4dSubscribeRunnable != null) {
        			w4dSubscribeHandler.postDelayed(w4dSubscribeRunnable, 2000);
        		}	
            }
        }
        
        else if (string1.equalsIgnoreCase("ais_max_dist_cpa_calculation")){
        	maxCpaCalcDistance = prefs.getInt("ais_max_dist_cpa_calculation", Integer.parseInt(getString(R.string.ais_max_dist_cpa_calculation_default)));
		}
        else if (string1.equalsIgnoreCase("ais_max_dist_cpa_alarm")){
        	// Same scaling as in onStartService: a stored 5 gives a 0.5 limit.
        	maxCpaAlarmDistance = prefs.getInt("ais_max_dist_cpa_alarm", Integer.parseInt(getString(R.string.ais_max_dist_cpa_alarm_default)))/10.0;
		}
        else if (string1.equalsIgnoreCase("ais_max_minutes_cpa_alarm")){
        	maxCpaAlarmMinutes = prefs.getInt("ais_max_minutes_cpa_alarm", Integer.parseInt(getString(R.string.ais_max_minutes_cpa_alarm_default)));
		}
        else if (string1.equalsIgnoreCase("ais_ack_minutes_cpa_alarm")){
        	cpaAckMinutes = prefs.getInt("ais_ack_minutes_cpa_alarm", Integer.parseInt(getString(R.string.ais_ack_minutes_cpa_alarm_default)));
		}
        else if (string1.equalsIgnoreCase("ais_alarm_sound")){
        	aisAlarmSound = prefs.getBoolean("ais_alarm_sound", false);
		}
        else if (string1.equalsIgnoreCase("gps_source")){
    		try{
    			gpsSource = Integer.parseInt(prefs.getString("gps_source","0"));
    		}catch (Exception e){
    			Log.e(TAG2, ""+ e.getMessage() );
    			gpsSource = 0;
    		}

    		// Sources other than 1 and 3 request GPS updates again with the same parameters as
    		// onStartService.
    		if (gpsSource != 1 && gpsSource !=3){
    			//if GPS - start internal GPS
    			try {
    				//Should never happen except in case of permission issue
    				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED 
    						&& 
    						ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
    					Log.d(TAG2, "Should never happen - no Permission granted");
    					return;
    				}
    				locationManager.requestLocationUpdates(
    						LocationManager.GPS_PROVIDER, 
    						gpsMinTime, 
    						gpsMinDistance,
    						locationProxy);
    				locationProxy.startListening(this, gpsMinTime, gpsMinDistance);
    			} catch (IllegalArgumentException e) {
    				Log.e(TAG2, ""+ e.getMessage());
    				return;
    			} 	
    		}
        } else if (string1.equalsIgnoreCase("ais_stop_sound")) {
        	// The default of true here means a missing value counts as a request to stop; the
        	// sound stops only if a controller exists and is playing.
        	aisStopSound = prefs.getBoolean("ais_stop_sound", true);
        	if(aisStopSound & (alarmController != null ? true : false)) {
        		if (alarmController.player.isPlaying()) {
        			alarmController.stopSound();
        		}
        	}
        } else if (string1.equalsIgnoreCase("ais_sound_minutes_cpa_alarm")){
        	cpaSoundMinutes = prefs.getInt("ais_sound_minutes_cpa_alarm", Integer.parseInt(getString(R.string.ais_sound_minutes_cpa_alarm_default)));
		}
        else if (string1.equalsIgnoreCase("overwite_speed_course_through_water")){
			overwrite_speed_course_through_water = prefs.getBoolean("overwite_speed_course_through_water", false);
		} 	
        else if (string1.equalsIgnoreCase("nke_gyro_graphic_perf_data")){
			nkeGyroGraphicEnabled = prefs.getBoolean("nke_gyro_graphic_perf_data", false);
		}
        else if (string1.equalsIgnoreCase("nke_multigraphic_dynamic_data")){
			nkeMultigraphicEnabled = prefs.getBoolean("nke_multigraphic_dynamic_data", false);
		}
        else if (string1.equalsIgnoreCase("tacktick_dynamic_data")){
			tacktickDynamicEnabled = prefs.getBoolean("tacktick_dynamic_data", false);
		}
		else if (string1.equalsIgnoreCase("nav_panel_active_wpt_status")){
			activeWaypointStatus = prefs.getBoolean("nav_panel_active_wpt_status", false);
		}
		else if (string1.equalsIgnoreCase("nav_panel_active_wpt_latitude")){
			activeWaypointLatitude = (double) prefs.getFloat("nav_panel_active_wpt_latitude", 0f);
			activeWaypoint.setLatitude(activeWaypointLatitude);
		} 
		else if (string1.equalsIgnoreCase("nav_panel_active_wpt_longitude")){
			activeWaypointLongitude = (double) prefs.getFloat("nav_panel_active_wpt_longitude", 0f);
			activeWaypoint.setLongitude(activeWaypointLongitude);
		}	
		else if (string1.equalsIgnoreCase("nmea_source")){
			nmeaSource = prefs.getString("nmea_source", getString(R.string.default_nmea_source));
			// Switches where AIS reports are stored and whether track points and outbound logs are
			// written.
			if (nmeaSource.equalsIgnoreCase("Log")){
				logSourceEnabled = true;
			} else{
				logSourceEnabled = false;
			}
		}
		else if (string1.equalsIgnoreCase("layline_current_type")){
			laylineCurrentType = Integer.parseInt(prefs.getString("layline_current_type", "1"));
		} 
		else if (string1.equalsIgnoreCase("wind_smoothing")){
			// moving averages for wind
			windSmoothing = prefs.getInt("wind_smoothing", 10);
			trueWindSpeedAverage = new MovingAverage(windSmoothing); 
			trueWindAngleAverage = new MovingAverageAngle(windSmoothing);
			apparentWindSpeedAverage = new MovingAverage(windSmoothing);
			trueWindDirectionAverage = new MovingAverageAngle(windSmoothing);
			apparentWindAngleAverage = new MovingAverageAngle(windSmoothing);
			apparentWindDirectionAverage = new MovingAverageAngle(windSmoothing);
		}
		else if (string1.equalsIgnoreCase("boat_smoothing")){
			// moving averages for boat
			boatSmoothing = prefs.getInt("boat_smoothing", 10);
			stwAverage = new MovingAverage(boatSmoothing); 
			headingAverage = new MovingAverageAngle(boatSmoothing);
			courseThroughWaterAverage = new MovingAverageAngle(boatSmoothing);
			sogAverage = new MovingAverage(boatSmoothing); 
			cogAverage = new MovingAverageAngle(boatSmoothing);
		}
		else if (string1.equalsIgnoreCase("own_ship_mmsi")) {
			// A value that is not an integer resets the field to 0 and writes "000000000" back to
			// the preference.
			try{
				ownShipMmsi = Integer.parseInt(prefs.getString("own_ship_mmsi", "000000000"));
			}
			catch (NumberFormatException e ){
				ownShipMmsi = 0;
				preferencesEditor.putString("own_ship_mmsi", "000000000");
				preferencesEditor.commit();
			}
		}
		else if (string1.equalsIgnoreCase("publish_to_sailcloud")){
			publishToSailcloud = prefs.getBoolean("publish_to_sailcloud", false);
		}
		else if (string1.equalsIgnoreCase("digital_boat_demo_set")){
			digitalBoatDemoSet = prefs.getBoolean("digital_boat_demo_set", false);
		}
        else if (string1.equalsIgnoreCase("alarm_stop_sound")) {        	
        	if(prefs.getBoolean("alarm_stop_sound", true) == true) {
        		if (alarmController != null ) {
                	if (alarmController.player.isPlaying()) {
                    	alarmController.stopSound();       		
                	}
                }
            }
        }
	}




	/**
	 * Every case is empty, so GPS status events have no effect.
	 */
	@Override
	public void onGpsStatusChanged(int arg0) {
		switch(arg0){
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			break;
		case GpsStatus.GPS_EVENT_STARTED:
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			break;
		}
	}
	
	/**
	 * Platform fixes and fixes created by createLocation go through the same processLocation path.
	 */
	@Override
	public void onLocationChanged(Location location) {
      processLocation(location);
    }

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String Provider) {
	}

	/**
	 * Logs the provider status only when it differs from the previous one; an unknown status code
	 * logs as null.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle bundle) {
		String statusString = null;
		if(status == LocationProvider.AVAILABLE){
			statusString = "Available";}
		if(status == LocationProvider.TEMPORARILY_UNAVAILABLE){
			statusString= "Temporarily Unavailable";}
		if(status == LocationProvider.OUT_OF_SERVICE){
			statusString = "Out of Service";}
		if(status != gpsStatus){
			Log.d(TAG2, "new status: " + statusString); 
		}
		gpsStatus = status;
	}
	
	
	/**
	 * Filters a fix by source, accuracy and plausibility, updates position and smoothed SOG/COG,
	 * then publishes position and graph messages, records track points, feeds sailcloud and the
	 * internet AIS feed, and checks alarms, each throttled by its own timestamp.
	 */
	void processLocation(Location location){

		//TODO review below criteria - could be user criteria in preferences

		if (gpsSource == 0 && !location.getProvider().equalsIgnoreCase( LocationManager.GPS_PROVIDER )) {
			if (debugLogging) Log.d(TAG2, "gps_source is internal - Ignore position not coming from the internal GPS" );
			return;
		}
		
		if (gpsSource == 1 && !location.getProvider().equals("NmeaWifi")) {
			if (locationDebug) Log.d(TAG2, "gps_source is Wifi - Ignore internal gps position" );
			return;
		}
		
		if (gpsSource == 3 && !location.getProvider().equals("Bluetooth")) {
			if (locationDebug) Log.d(TAG2, "gps_source is Bluetooth - Ignore internal gps position" );
			return;
		}

		// Only fixes that report an accuracy are tested: a fix with 60 m accuracy is dropped, one
		// without an accuracy value passes.
		if (location.hasAccuracy() && location.getAccuracy() > maxAccuracyMeters) {
			if (debugLogging) Log.d(TAG2, "Ignore position where accuracy over " + maxAccuracyMeters + "m");
			return;
		}

		// Both exactly zero, as with a fix that carries neither speed nor bearing, ends processing
		// before lastLocation is set.
		if (location.getSpeed() == 0 && location.getBearing() == 0) { 
			if (debugLogging) Log.d(TAG2, "Ignoring suspicious location with speed and bearing equal to zero ");
			return;
		}

		lastLocation = location;
		
		if (locationDebug)Log.d(TAG2,"processLocationChange(" + location + ")");
		
		latitude = location.getLatitude();
		longitude = location.getLongitude();

		// Without a bearing, zero speed is fed into sogAverage, so the smoothed SOG moves toward
		// zero while such fixes keep arriving.
		if (location.hasBearing()) {
			if (location.hasSpeed()) {
				// 5 m/s gives about 9.72 knots; the raw value is kept for createLocation and VTG,
				// while the averaged one drives messages and CPA.
				rawSpeedOverGround = location.getSpeed() * msToKnots;
				sogAverage.newNum(location.getSpeed() * msToKnots);
				speedOverGround = sogAverage.getAvg(); 
				if (debugLogging) Log.d(TAG2, "ProcessLocationChange -  mRawSOG = " + rawSpeedOverGround + " | mSOGAvg = " + speedOverGround + " | " + location.toString());
			}
			else {
				if (debugLogging) Log.d(TAG2, "ProcessLocationChange -  mRawSOG  - location has no speed");
			}
			rawCourseOverGround = location.getBearing();  
			cogAverage.newNum(location.getBearing());
			courseOverGround = cogAverage.getAvg();  
		} 
		else {
			//force SOG to zero if location has no bearing
			rawSpeedOverGround = 0;  
			sogAverage.newNum(0);
			speedOverGround = sogAverage.getAvg(); 
			rawCourseOverGround = location.getBearing();  
			cogAverage.newNum(location.getBearing());
			courseOverGround = cogAverage.getAvg(); 
			Log.d(TAG2, "ProcessLocationChange - force mRawSOG to zero - mRawSOG = " + rawSpeedOverGround + " | mSOGAvg = " + speedOverGround );
		}

		// Both messages share one timestamp, so they go out together at most about once per
		// second.
		if (System.currentTimeMillis() - lastFullPositionTime >= MSG_1_HZ){
			lastFullPositionTime = System.currentTimeMillis();			
			// create the message to be send
			Message msg14 = Message.obtain(null, MSG_FULL_POSITION);
			Bundle data14 = new Bundle();
			data14.putDouble("LAT", latitude);
			data14.putDouble("LON", longitude);
			data14.putDouble("SOG", speedOverGround);
			data14.putDouble("COG", courseOverGround);
			data14.putString("SOG_UNIT", speedUnit);
			// TIME_MILLI here is the wall-clock send time, not the fix time.
			data14.putLong("TIME_MILLI", lastFullPositionTime);
			msg14.setData(data14);
			send(msg14);
			if (locationDebug)Log.d(TAG2,"Published MSG_FULL_POSITION(" + msg14.toString() + ")");
			
			// create the message to be send  - for centering the map
			Message msg10 = Message.obtain(null, MSG_OVER_GROUND);
			Bundle data10 = new Bundle();
			data10.putDouble("SOG", speedOverGround);
			data10.putDouble("COG", courseOverGround);
			data10.putString("SOG_UNIT", speedUnit);
			msg10.setData(data10);
			send(msg10);
			if (locationDebug)Log.d(TAG2,"Published MSG_OVER_GROUND(" + msg10.toString() + ")");
		}

		// Each graph Message is matched by a GraphPoint stored in graphDb with the same timestamp
		// and values.
		if (System.currentTimeMillis() - lastGraphPointTime >= MSG_1_HZ){
			lastGraphPointTime = System.currentTimeMillis();	

			// create the message to be send
			Message msg = Message.obtain(null, MSG_GRAPH);
			Bundle data = new Bundle();
			data.putFloat("LAT", (float)latitude);
			data.putFloat("LON", (float)longitude);
			data.putFloat("SOG", (float)speedOverGround);
			data.putFloat("COG", (float)courseOverGround);
			data.putFloat("STW", (float)stw);
			data.putFloat("CTW", (float)compassHeading);
			data.putFloat("TWS", (float)trueWindSpeed);
			data.putFloat("TWD", (float)trueWindDirection);
			data.putFloat("TWA", (float)trueWindAngle);
			data.putFloat("CS", (float)currentSet);
			data.putFloat("CD", (float)currentDrift);
			data.putFloat("STW_EFF", (float)performanceEfficiency.getStwEfficiency());
			data.putFloat("VMG_EFF", (float)performanceEfficiency.getVmgEfficiency());
			data.putLong("TIME_MILLI", lastGraphPointTime);
			msg.setData(data);
			send(msg);
			
			if (graphPointDebug){
				Log.d(TAG2,"Published MSG_GRAPH(" + msg.toString() + ")");
			}

			// The boat name is stored with each point, empty when no polar could be loaded.
			GraphPoint gpspoint = new GraphPoint((float)latitude, (float)longitude, (float)speedOverGround, (float)courseOverGround, (float)stw, (float)compassHeading, (float)trueWindSpeed, (float)trueWindDirection, (float)trueWindAngle, (float)currentSet, (float)currentDrift, (float)performanceEfficiency.getStwEfficiency(), (float)performanceEfficiency.getVmgEfficiency(), boat != null ? boat.getName() : "", lastGraphPointTime);

			// The insert is wrapped in its own transaction for each point.
			graphDb.mBeginTransaction();

			graphDb.insertPoint(gpspoint);
			
			graphDb.mCommitTransaction();


			if (graphPointDebug){
				Log.d(TAG2, "Processing location - inserted graphPoint for timestamp " + lastGraphPointTime + "  - points count: " + graphDb.getPerformancePointsCount());
				Log.d(TAG2, "Processing location - gaphPoint: " + gpspoint.toString());
				Log.d(TAG2, "Processing location - location: " + location.toString());
			}
		 }

		// During log replay no track points are written; otherwise one point per trackMinTime at
		// most.
		if (location!=null && !logSourceEnabled){
			if  (System.currentTimeMillis() - lastTrackPointTime >= trackMinTime){
				logTrackPoint(location);
				lastTrackPointTime = System.currentTimeMillis();
			}
		}

		//Publish to Sailcloud - only for GPS source
		if (publishToSailcloud && !logSourceEnabled){
			DateTime dateTime = new DateTime().withZone(DateTimeZone.UTC);

			//GGA can be published as is
			ggaSentence = (GGASentence) sentenceFactory.createParser(TalkerId.GP,"GGA");
			ggaSentence.setTime(new Time(dateTime.getHourOfDay(), 
					dateTime.getMinuteOfHour(),
					dateTime.getSecondOfMinute()));
			ggaSentence.setPosition(new Position(latitude, 
					longitude,
					lastLocation.getAltitude()));
			ggaSentence.setFixQuality(GpsFixQuality.valueOf(1)); //if position message, then there must be fix
			ggaSentence.setSatelliteCount(0);
			//HDOP here is "display only" - approximation
			ggaSentence.setHorizontalDOP(lastLocation.getAccuracy()/3.0);
			
			//VTG
			vtgSentence = (VTGSentence) sentenceFactory.createParser(TalkerId.GP,  "VTG");
			vtgSentence.setSpeedKnots(rawSpeedOverGround);
			vtgSentence.setSpeedKmh(GeoMath.knotsToKmh(rawSpeedOverGround));
			vtgSentence.setTrueCourse(rawCourseOverGround);

			//send individual sentences
			new PublishSentencesTask(this).execute(ggaSentence.toSentence());
			if (sailcloudDebug) Log.d(TAG2,"published GGA sentence to sailcloud: " +  ggaSentence.toSentence());
			new PublishSentencesTask(this).execute(vtgSentence.toSentence());
			if (sailcloudDebug) Log.d(TAG2,"published VTG sentence to sailcloud: " + vtgSentence.toSentence());
		}

		//Publish to Internet
		if (preferences2.getBoolean("ais_over_internet_share_own_data", false)){
			if (Integer.parseInt(preferences2.getString("own_ship_mmsi", "000000000")) == 0) { //set by user in option
				if (Integer.parseInt(preferences2.getString("w4d_ownn_ship_id", "000000000")) == 0) { //generate own_ship_id
					final String own_ship_id = generateOwnShipId();
					preferencesEditor.putString("w4d_ownn_ship_id", own_ship_id);
					preferencesEditor.commit();
					ownShipMmsi = Integer.parseInt(own_ship_id);
				}
				else{ //restore generated own_ship_id
					ownShipMmsi = Integer.parseInt(preferences2.getString("w4d_ownn_ship_id", "000000000"));
				}
			}
			if(System.currentTimeMillis() - lastAisMessage18Time > MSG_0p1_HZ && latitude != 0.0 && longitude != 0.0) {
				// Heading falls back to 511 only when compassHeading and stw are both exactly
				// zero; COG is cut to whole degrees.
				AISMessage18Factory aisMessage18Factory = new AISMessage18Factory("VDM", ownShipMmsi, longitude, latitude, speedOverGround, (int) courseOverGround, (int) ((compassHeading != 0.0 || stw != 0.0)? compassHeading : 511), System.currentTimeMillis());
				String aisMessage18 = aisMessage18Factory.getSentence();
				lastAisMessage18Time = System.currentTimeMillis();
				w4dPublishInternetAIS(aisMessage18);
			}
		}
		
		//Check alarms
		if  (System.currentTimeMillis() - lastAlarmCheckTime >= ALARM_CHECK_MIN_TIME){
			checkAlarms();
			lastAlarmCheckTime = System.currentTimeMillis();
		}
	}


	/**
	 * Writes an accepted fix to dbtrack and to the enabled per-day track files, and optionally to
	 * the datalog CSV.
	 */
	private void logTrackPoint(Location location){
		if (location != null) {
			// NetworkLocationIgnorer decides from the provider name and the current time whether a
			// non-GPS fix is skipped.
			if (networkIgnorer.shouldIgnore(location.getProvider(), System.currentTimeMillis())) {
				if (debugLogging) Log.d(TAG2, " - Ignore temporary non-gps location");
				return;
			}

			boolean reallyLogged = false;
			try {
				// A fix is recorded only when it has an accuracy no worse than trackMinAccuracy
				// metres; everything below depends on reallyLogged.
				if (location.hasAccuracy() && location.getAccuracy() <= trackMinAccuracy) {
					reallyLogged = true;
					dbtrack.mBeginTransaction();
					dbtrack.insertPoint(location);
					dbtrack.mCommitTransaction();
				}
			} catch (Exception e) {
				Log.e(TAG2, ""+ e.getMessage() );
			}
			if (debugLogging){
				if (reallyLogged) {
					Log.d(TAG2, " - Location stored: Lat: " + sevenDecimalFormat.format(location.getLatitude()) +
							" Lon: " + sevenDecimalFormat.format(location.getLongitude()) +
							" Alt: " + (location.hasAltitude() ? (location.getAltitude() + "m") : "?") +
							" Acc: " + (location.hasAccuracy() ? (location.getAccuracy() + "m") : "?"));
				} else {
					Log.d(TAG2, " - Location not accurate enough: Lat: " + sevenDecimalFormat.format(location.getLatitude()) +
							" Lon: " + sevenDecimalFormat.format(location.getLongitude()) +
							" Alt: " + (location.hasAltitude() ? (location.getAltitude() + "m") : "?") +
							" Acc: " + (location.hasAccuracy() ? (location.getAccuracy() + "m") : "?"));
				}
			}

			DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyyMMdd");
			DateTime trackTime = new DateTime(DateTimeZone.UTC);
			String trackName="track_"+ dateFormatter.withLocale(Locale.US).print(trackTime);
			// This is the same file name logNmeaSentence uses for incoming NMEA, which is why the
			// RMC logger below is only added when live NMEA is disabled.
			String logName = "nmealog_"+ dateFormatter.withLocale(Locale.US).print(trackTime);

			File kmlFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/track/" + trackName + ".kml");
			File txtFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/track/" + trackName + ".txt");
			File gpxFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/track/" + trackName + ".gpx");
			File nmeaFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/nmea/" + logName + ".txt");

			// Loggers are built anew for each point; each write is attempted even if an earlier
			// one fails.
			if (reallyLogged) {
				List<IFileLogger> local =new ArrayList<>();
				if (preferences2.getBoolean("log_track_kml", true)) {
					local.add(new Kml22FileLogger(kmlFile, false));
				}

				if (preferences2.getBoolean("log_track_gpx", true)) {
					local.add(new Gpx10FileLogger(gpxFile, true, 0));
				}

				if (preferences2.getBoolean("log_track_txt", true)) {
					local.add(new PlainTextFileLogger(txtFile));
				}

				if (!preferences2.getBoolean("nmea_enabled", false)) {
					if (preferences2.getBoolean("log_track_nmea", true)) {
						local.add(new NMEARMCTextFileLogger(nmeaFile));
					}
				}


				for (IFileLogger loop : local) {
					try {
						loop.Write(location);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The Anemomind datalog, which the Anemomind sync sends while its datalog switch is on
				if (preferences2.getBoolean("anemomind_activate_datalog", false)) {
					File datalogFile = new File(AnemomindUtil.ANEMOLAB_TO_SEND_FILES_PATH + "datalog/datalog_" + dateFormatter.withLocale(Locale.US).print(trackTime) + ".csv");
					// The datalog folder may not exist yet, so its parents are created before the
					// first write.
					datalogFile.getParentFile().mkdirs();
					try {
						new AnemomindCSVFileLogger(datalogFile).Write(new CSVLogRecord(location.getTime(), location.getLatitude(), location.getLongitude(),
								courseOverGround, speedOverGround, compassHeading, stw, apparentWindSpeed, apparentWindAngle, trueWindSpeed, trueWindAngle, trueWindDirection,
								performanceEfficiency.getStwTarget(), performanceEfficiency.getStwEfficiency(), actualVmg, performanceEfficiency.getVmgTarget(),
								performanceEfficiency.getVmgTargetAngle(), performanceEfficiency.getVmgEfficiency()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}	
	
	/**
	 * Compares stw with the polar target for the current true wind and computes VMG efficiency
	 * against the best sail's VMG target; fields left unset stay at PerformanceEfficiency
	 * defaults.
	 */
	private PerformanceEfficiency computePerformanceEfficiency ( ) {

		PerformanceEfficiency perfEff = new PerformanceEfficiency();
		if (boat == null) {
			return perfEff;
		}

		// get max  STW according to polar
		bestPoint = boat.getSpeedThroughWater(trueWindSpeed, trueWindAngle, isVr, vrFoils, bestPoint);
		double stwTarget = bestPoint.getBoatSpeed();

		if (stwTarget > 0.0 ){
			perfEff.setStwTarget(stwTarget);
			// Set only for a positive target: stw 6 against a target of 7.5 gives 0.8.
			perfEff.setStwEfficiency(stw / stwTarget);
		}

		// find boat velocity made good according with current condition
		actualVmg = stw * Math.abs(Math.cos(GeoMath.toRadians(trueWindAngle)));		

		// get best sail according to polar
		bestSail = bestPoint.getBestSail();

		// get VMG from best sail
		Point vmgPoint = bestSail.getVelocityMadeGood(trueWindSpeed, trueWindAngle, false); 
		// actualVmg is stw times the absolute cosine of TWA: 6 knots at TWA 45 gives about 4.24;
		// against a VMG target of 5 that is an efficiency of about 0.85.
		perfEff.setVmgTarget(vmgPoint.getBoatSpeed());
		perfEff.setVmgTargetAngle(vmgPoint.getTrueWindAngle());

		if (perfEff.getVmgTarget() > 0.0){
			perfEff.setVmgEfficiency(actualVmg / perfEff.getVmgTarget());
		}

		return perfEff;
	}
	
	
	/**
	 * builds NKE proprietary perfo sentence values
	 * and publishes them asynchronously
	 */
	public void publishNKEPerformanceSentences(PerformanceEfficiency perfEff, double[] bufferC) {

		// Fixed order read by PublishPerformanceTask: STW target, STW efficiency, VMG angle, VMG
		// efficiency, then bufferC slots 2 and 3.
		Double[] values = new Double[6];
		values[0] = perfEff.getStwTarget();
		values[1] = perfEff.getStwEfficiency();
		values[2] =  perfEff.getVmgTargetAngle();
		values[3] = perfEff.getVmgEfficiency();
		values[4] = bufferC[2];
		values[5] = bufferC[3];

		PublishPerformanceTask perfTask = new PublishPerformanceTask(this);
		perfTask.execute(values);
	}

	
	
	/**
	 * Builds eight $PNKEA sentences, one per output slot, whose contents come from the
	 * nke_dynamic_n preferences, then hands them to one asynchronous task.
	 */
	public void publishNKEDynamicSentences(PerformanceEfficiency perfEff, double trueWindSpeed, double[] bufferA, double[] bufferB, double[] bufferC, double[] bufferD) {
		
		// construct and publish the selected sentence output
		for (int i = 0; i < 8; i++) {
			// nke_dynamic_selectors - take default value as third parameter
			nkeDynamicSelectors[i] = Integer.parseInt(preferences2.getString("nke_dynamic_" + String.valueOf(i + 1), String.valueOf(i + 1)));
			// Slot i defaults to selector i+1, so an unset slot 1 shows selector 1, slot 8 shows
			// selector 8.
			int nkeDynamicValue=0;

			//fill the selected sentence with value 
			switch (nkeDynamicSelectors[i]){
					case 0: //target STW
						// Values are sent as integers scaled to the wanted decimals: a target of
						// 7.46 knots times 10 rounds to 75, an efficiency of 0.876 times 100
						// rounds to 88.
						nkeDynamicValue = (int)Math.round(perfEff.getStwTarget() * 10);
						break;
		
					case 1: //STW efficiency
						nkeDynamicValue = (int)Math.round(perfEff.getStwEfficiency() * 100);
						break;
	
					case 2: //TWS
						nkeDynamicValue = (int)Math.round(trueWindSpeed * 10);
						break;
		
					case 3: //target VMG
						nkeDynamicValue = (int)Math.round(perfEff.getVmgTarget() * 10);
						break;
						
					case 4: //target VMG angle
						nkeDynamicValue = (int)Math.round(perfEff.getVmgTargetAngle());
						break;
						
					case 5: //VMG efficiency
						nkeDynamicValue = (int)Math.round(perfEff.getVmgEfficiency() * 100);
						break;
	
					case 6: // current set
	                	nkeDynamicValue = (int)Math.round(bufferC[2] * 10);
	                    break;
					case 7: // current drift
	                	nkeDynamicValue = (int)Math.round(bufferC[3]);
	                    break;		
					case 8: // current set
	                	nkeDynamicValue = (int)Math.round(bufferB[2] * 10);
	                    break;
					case 9: // current drift
	                	nkeDynamicValue = (int)Math.round(bufferB[3]);
	                    break;			
					case 10: // current set
	                    nkeDynamicValue = (int)Math.round(bufferA[2] * 10);
	                    break;
					case 11: // current drift
	                    nkeDynamicValue = (int)Math.round(bufferA[3]);
	                    break;		
					case 12:
	                    nkeDynamicValue = (int)Math.round(bufferD[0]);
	                    break;
					case 13:
	                    nkeDynamicValue = (int)Math.round(bufferD[1] * 10);
	                    break;
					case 14:
	                    nkeDynamicValue = (int)Math.round(bufferD[2] * 10);
	                    break;
					case 15: //hours converted to seconds
	                    nkeDynamicValue = (int)Math.round(bufferD[3] * 3600);
	                    break;
					case 16: //distance to layline
	                    nkeDynamicValue = (int)Math.round(distanceToLayline * 10);
	                    break;
					case 17: //time to layline
	                    // Hours become whole seconds: 0.25 h gives 900.
	                    nkeDynamicValue = (int)Math.round(hoursToLayline * 3600);
	                    break;
					default:
						nkeDynamicValue = 0;
						break;
			}

			//update the corresponding sentence here - but publish them all after the loop
			nkeDynamicSentences[i] = "$PNKEA," 
									+ nkeNames[nkeDynamicSelectors[i]] + "," 
									+ String.valueOf(i+1)+ "," 
									+ nkeTypes[nkeDynamicSelectors[i]] + "," 
									+ String.valueOf(nkeDynamicValue)+  "," 
									+ nkeUnits[nkeDynamicSelectors[i]] + "," 
									+ nkeSuffixes[nkeDynamicSelectors[i]];

		}

		// All eight sentences are built first and sent by one task, so they go out together; the
		// array is reused between calls.
		PublishDynamicSentencesTask dynTask = new PublishDynamicSentencesTask(this);
		dynTask.execute(nkeDynamicSentences); 
	}


	//called from a task to publish asynchronously
	public void publishNKE(String nkeSentence){
		// Checksum.calculate gives the NMEA checksum of the sentence, appended after a '*' to
		// complete it.
		String checksum = Checksum.calculate(nkeSentence);
		nkeSentence += "*" + checksum ;

		try {

			// Any protocol other than "TCP", compared without case, goes out as one UDP datagram
			// to serverIp and port.
			if (protocol.equalsIgnoreCase("TCP")){
				DataOutputStream dataStream = new DataOutputStream(tcpSocket.getOutputStream());
				dataStream.writeBytes(nkeSentence);
			}
			else{
				//UDP
				DatagramPacket packet =
						new DatagramPacket(nkeSentence.getBytes(), 
								nkeSentence.length(),
								InetAddress.getByName(serverIp), port);

				udpSocket.send(packet);
			}

			// Outbound NKE sentences are logged only when both NMEA logging preferences are on and
			// no log is being replayed.
			if (preferences2.getBoolean("nmea", true) && 
					preferences2.getBoolean("log_nmea_txt", true) && 
					!logSourceEnabled){
				logNmeaSentence(nkeSentence, "out");
			}
			if(nkeDebug)Log.d(TAG2, "published NKE sentence: " + nkeSentence);
		}catch (IOException e){
			Log.e(TAG2, "IOException publishing NKE sentence: " + e.getMessage() );
		}catch (Exception e){
			Log.e(TAG2, "Exception publishing NKE sentence: " + e.getMessage() );
		}
	}

	
	
	/**
	 * builds Tactick proprietary dynamic sentence depending on selected sentences
	 * creates and publish sentences
	 */
	public void publishTacktickDynamicSentences(PerformanceEfficiency perfEff, double trueWindSpeed, double[] bufferA, double[] bufferB, double[] bufferC, double[] bufferD) {

		// Builds four $PTAK,FFDn value sentences from the tacktick_dynamic_n preferences; slot i
		// defaults to selector i+1.
		for (int i = 0; i < 4; i++) {
			// tacktick_dynamic selectors
			tacktickDynamicSelectors[i] = Integer.parseInt(preferences2.getString("tacktick_dynamic_" + String.valueOf(i + 1), String.valueOf(i + 1)));
			String tacktickDynamicValue;
			
			switch (tacktickDynamicSelectors[i]){			
					case 0: //target boat speed STW
						// Locale.US with grouping and one decimal: 7.46 gives "7.5", 1234.5 gives
						// "1,234.5".
						tacktickDynamicValue = String.format(Locale.US, "%1$,.1f", perfEff.getStwTarget());
						break;	
					case 1: //% of target STW
						// Percent values are rounded integers: 0.876 gives "88".
						tacktickDynamicValue = String.format(Locale.US, "%d", (int)Math.round(perfEff.getStwEfficiency() * 100));
						break;
					case 2: //True Wind Speed
						tacktickDynamicValue = String.format(Locale.US, "%1$,.1f", trueWindSpeed);
						break;
					case 3: //target boat speed VMG
						tacktickDynamicValue = String.format(Locale.US, "%1$,.1f", perfEff.getVmgTarget()); 
						break;
					case 4: //target angle VMG
						tacktickDynamicValue = String.format(Locale.US, "%d", (int)Math.round(perfEff.getVmgTargetAngle()));
						break;						
					case 5: //% of target VMG
						tacktickDynamicValue = String.format(Locale.US, "%d", (int)Math.round(perfEff.getVmgEfficiency() * 100));
						break;
					case 6: // current set
						tacktickDynamicValue = String.format(Locale.US, "%1$,.1f",bufferC[2]);
						break;
					case 7: // current drift
						tacktickDynamicValue = String.format(Locale.US, "%d", (int)Math.round(bufferC[3]));
						break;
					case 8: // current set
						tacktickDynamicValue = String.format(Locale.US, "%1$,.1f",bufferB[2]);
						break;
					case 9: // current drift
						tacktickDynamicValue = String.format(Locale.US, "%d", (int)Math.round(bufferB[3])); 
						break;				
					case 10: // current set
						tacktickDynamicValue = String.format(Locale.US, "%1$,.1f",bufferA[2]);
						break;
					case 11: // current drift
						tacktickDynamicValue = String.format(Locale.US, "%d", (int)Math.round(bufferA[3]));
						break;
					case 12:
						tacktickDynamicValue = String.format(Locale.US, "%d", (int)Math.round(bufferD[0]));
						break;
					case 13:
						tacktickDynamicValue = String.format(Locale.US, "%1$,.1f",bufferD[1]); 
						break;
					case 14:
						tacktickDynamicValue = String.format(Locale.US, "%1$,.1f",bufferD[2]);
						break;
					case 15: //hours formatted as DDHHMM
						// TimeMath.getHoursStringDDHHMM formats the hours value in bufferD[3];
						// selector 17 formats hoursToLayline the same way.
						tacktickDynamicValue = TimeMath.getHoursStringDDHHMM(bufferD[3]);
						break;	
					case 16: //distance to layline
						tacktickDynamicValue = String.format(Locale.US, "%1$,.1f",distanceToLayline);
						break;
					case 17: //time to layline
						tacktickDynamicValue = TimeMath.getHoursStringDDHHMM(hoursToLayline);
						break;
					default:
						tacktickDynamicValue = "";
						break;
			}
			//Update the next sentence each loop, publish them all after the loop
			tacktickDynamicValues[i] = "$PTAK,FFD" +  String.valueOf(i+1) + "," + tacktickDynamicValue;
		}
		//Send dynamic values
		PublishTacktickTask tacktickTask = new PublishTacktickTask(this);
		tacktickTask.execute(tacktickDynamicValues); 
	}

	
	
	/**
	 * builds Tactick proprietary dynamic headers sentence depending on selected sentences
	 * creates and publish sentences
	 */
	public void publishTacktickDynamicHeadersSentences (PerformanceEfficiency perfEff, double trueWindSpeed, double[] bufferA, double[] bufferB, double[] bufferC, double[] bufferD) {

		int i;
		for (i = 0; i < 4; i++) {
			// tacktick_dynamic selectors
			tacktickHeaderSelectors[i] = Integer.parseInt(preferences2.getString("tacktick_dynamic_" + String.valueOf(i + 1),String.valueOf(i + 1)));
			//Update the next sentence each loop, publish them all after the loop
			tacktickHeaderSentences [i]= "$PTAK,FFP" + String.valueOf(i+1) 
			+ "," + tacktickHeaderNames[tacktickHeaderSelectors[i]] + "," 
			+ tacktickHeaderUnits[tacktickHeaderSelectors[i]].replace("°", "@");
		}
		//Send headers once the loop is done
		//use a task to publish asynchronously
		PublishTacktickTask tacktickTask = new PublishTacktickTask(this);
		// Headers use the same tacktick_dynamic_n keys as the value sentences, so FFPn always
		// names what FFDn carries; a degree sign in a unit is replaced by '@'.
		tacktickTask.execute(tacktickHeaderSentences); 
	}

	

	//called from a task to publish asynchronously
	public void publishTacktick(String tacktickSentence){
		// Same checksum and TCP or UDP choice as publishNKE, but outbound Tacktick sentences are
		// not written to the NMEA log.
		String checksum = Checksum.calculate(tacktickSentence);
		tacktickSentence += "*" + checksum ;

		try {

			if (protocol.equalsIgnoreCase("TCP")){
				DataOutputStream dataStream = new DataOutputStream(tcpSocket.getOutputStream());
				dataStream.writeBytes(tacktickSentence);
			}
			else{
				//UDP
				DatagramPacket packet =
						new DatagramPacket(tacktickSentence.getBytes(), 
								tacktickSentence.length(),
								InetAddress.getByName(serverIp), port);

				udpSocket.send(packet);
			}
			if (debugLogging)Log.d(TAG2, "published Tacktick sentence: " + tacktickSentence);
		}catch (IOException e){
			Log.e(TAG2, "IOException publishing Tacktick sentence: " + e.getMessage() );
		}catch (Exception e){
			Log.e(TAG2, "Exception publishing Tacktick sentence: " + e.getMessage() );
		}
	}

	
	/**
	 * Sends only the first string of the array as one datagram; the host name is resolved on every
	 * call and every failure is printed and dropped.
	 */
	private void sendSailcloudPackets(String[] nmeaSentences){
		int length = nmeaSentences[0].length();
		byte[] buffer = nmeaSentences[0].getBytes();
		
		try {
			sailcloudAddress = InetAddress.getByName(sailcloudHost);
			sailcloudPacket = new DatagramPacket(buffer, length, sailcloudAddress, sailcloudPort);
			sailcloudSocket.send(sailcloudPacket);
			if (sailcloudDebug) Log.d(TAG2,"message published to sailcloud: " + nmeaSentences[0]);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Computes both laylines from true wind direction and the VMG target angle, corrects them for
	 * the selected current, publishes them, and with an active waypoint finds where each layline
	 * meets the waypoint's opposite layline.
	 */
	public void calcLaylines(PerformanceEfficiency perfEff, double trueWindSpeed, double[] bufferA, double[] bufferB, double[] bufferC, double[] bufferD) {
		// both laylines are calculated; the tack decides which one is used for distance and time
		int calculatedTack = Wind.calcTack(compassHeading, trueWindDirection);
		
		// Start with basic laylines
		laylineStarboard = GeoMath.addDegrees(trueWindDirection, -perfEff.getVmgTargetAngle());
		// Example: TWD 270 and a VMG angle of 40 give a starboard layline of 230 and a port
		// layline of 310.
		laylinePort = GeoMath.addDegrees(trueWindDirection, +perfEff.getVmgTargetAngle());
		if (laylineDebug){
			Log.d(TAG2,  "calcLaylines =====================================");
			Log.d(TAG2,  " calcLaylines no current mCTW: " + String.format(Locale.US, "%1$,.1f", compassHeading));
			Log.d(TAG2,  " calcLaylines no current mTWD: " + String.format(Locale.US, "%1$,.1f", trueWindDirection));
			Log.d(TAG2,  " calcLaylines no current layline_starboard: " + String.format(Locale.US, "%1$,.1f", laylineStarboard));
			Log.d(TAG2,  " calcLaylines no current layline_port: " + String.format(Locale.US, "%1$,.1f", laylinePort));
		}
		
		// Current values picked by laylineCurrentType; both stay zero in the default case, leaving
		// the laylines uncorrected.
		double layline_CD=0;
		double layline_CS=0;
		
		switch (laylineCurrentType){
        
            case 1: //Use onboard data
                layline_CS = currentSet;
                layline_CD = currentDrift;
                break;
                
            case 2: //Use bufferA data
            	layline_CS= bufferA[2];
                layline_CD = bufferA[3];
                break;
                
            case 3: //Use bufferB data
                layline_CS = bufferB[2];
                layline_CD = bufferB[3];
                break;
                
            default: //No current
                layline_CD = 0;
                layline_CS = 0;
                break;
        }
			
		// add the current to the laylines
		laylineStarboard = GeoMath.addDirections(Math.abs(perfEff.getVmgTarget() / Math.cos(GeoMath.toRadians(perfEff.getVmgTargetAngle()))),
					laylineStarboard, layline_CS, layline_CD);
		
		// Boat speed along the layline is VMG over the cosine of the VMG angle: VMG 5 at 40
		// degrees gives about 6.53 knots, which addDirections combines with the current.
		laylinePort = GeoMath.addDirections(Math.abs(perfEff.getVmgTarget() / Math.cos(GeoMath.toRadians(perfEff.getVmgTargetAngle()))),
					laylinePort, layline_CS, layline_CD);
		
		if (laylineDebug){
			Log.d(TAG2,  " -- calcLaylines with current -- ");
			Log.d(TAG2,  " calcLaylines layline_current_type: " + laylineCurrentType);
			Log.d(TAG2,  " calcLaylines current layline_CS: " + String.format(Locale.US, "%1$,.1f", layline_CS));
			Log.d(TAG2,  " calcLaylines layline_CD: " + String.format(Locale.US, "%1$,.1f", layline_CD));
			Log.d(TAG2,  " calcLaylines mCTW: " + String.format(Locale.US, "%1$,.1f", compassHeading));
			Log.d(TAG2,  " calcLaylines mSTW: " + String.format(Locale.US, "%1$,.1f", stw));
			Log.d(TAG2,  " calcLaylines mCOG: " + String.format(Locale.US, "%1$,.1f", courseOverGround));
			Log.d(TAG2,  " calcLaylines mSOG: " + String.format(Locale.US, "%1$,.1f", speedOverGround));
			Log.d(TAG2,  " calcLaylines mVMG: " + String.format(Locale.US, "%1$,.1f", perfEff.getVmgTarget()));
			Log.d(TAG2,  " calcLaylines mVMG_Angle: " + String.format(Locale.US, "%1$,.1f", perfEff.getVmgTargetAngle()));
			Log.d(TAG2,  " calcLaylines mSpeed@VMG: " + String.format(Locale.US, "%1$,.1f", perfEff.getVmgTarget() / Math.cos(GeoMath.toRadians(perfEff.getVmgTargetAngle()))));
			Log.d(TAG2,  " calcLaylines with current layline_starboard: "+ String.format(Locale.US, "%1$,.1f", laylineStarboard));
			Log.d(TAG2,  " calcLaylines with current layline_port: "+ String.format(Locale.US, "%1$,.1f", laylinePort));
		}	
	
		// create the message to be send
		Message msgLayline = Message.obtain(null, MSG_LAYLINE);
		// Layline directions are published on every call, with or without a waypoint.
		Bundle dataLayline = new Bundle();
		dataLayline.putDouble("LAYLINE_STARBOARD", laylineStarboard);
		dataLayline.putDouble("LAYLINE_PORT", laylinePort);
		msgLayline.setData(dataLayline);
		send(msgLayline);
		
		//don't try to calculate layline intersection if there is no active waypoint
		if (activeWaypointStatus && activeWaypoint.getLatitude() != 0.0 && activeWaypoint.getLongitude() != 0.0)
		{

			//indicate if both laylines intersect with WP
			boolean waypointIntersected=false;
			
			// Intersects the starboard layline from own position with the reciprocal of the port
			// layline through the waypoint; a zero coordinate in the result means no intersection.
			double[] landmarkStarboard = GeoMath.radial_intersection(latitude, longitude, laylineStarboard, activeWaypoint.getLatitude(), activeWaypoint.getLongitude(), GeoMath.addDegrees(laylinePort, 180));
			if (landmarkStarboard[0] != 0.0 && landmarkStarboard[1] != 0.0)
			{
				waypointIntersected=true;
				distanceToStarboardIntersection = GeoMath.distance(latitude, longitude, landmarkStarboard[0], landmarkStarboard[1]);
			}
			else
			{
				// 999 marks a missing intersection in the distance fields and in the published
				// message.
				distanceToStarboardIntersection = 999;
				waypointIntersected=false;
			}
			
			double[] landmarkPort = GeoMath.radial_intersection(latitude, longitude, laylinePort, activeWaypoint.getLatitude(), activeWaypoint.getLongitude(), GeoMath.addDegrees(laylineStarboard, 180));
			if (landmarkPort[0] != 0.0 && landmarkPort[1] != 0.0)
			{
				distanceToPortIntersection = GeoMath.distance(latitude, longitude, landmarkPort[0], landmarkPort[1]);
			}
			else
			{
				distanceToPortIntersection = 999;
				waypointIntersected=false;
			}
			
			// waypointIntersected ends true only when both intersections exist, since a missing
			// port intersection clears it.
			if (waypointIntersected)
			{
				// Tack 0 from Wind.calcTack uses the starboard intersection, any other tack the
				// port one.
				if (calculatedTack == 0)
				{
					distanceToLayline = distanceToStarboardIntersection;
					hoursToLayline = distanceToStarboardIntersection / speedOverGround;
				}
				else
				{
					distanceToLayline = distanceToPortIntersection;
					hoursToLayline = distanceToPortIntersection / speedOverGround;
				}
				// A zero SOG gives 999 hours, the same value used when no intersection exists.
				if (speedOverGround != 0){
					hoursToLayline = distanceToLayline / speedOverGround;
				}
				else {
					hoursToLayline = 999; //to indicate that layline cannot be reached
				}
			}
			else
			{
				distanceToLayline = 999;
				hoursToLayline = 999;
			}

			// create the message to be send
			Message msgLaylineWP = Message.obtain(null, MSG_LAYLINE_WAYPOINT);
			// The intersection coordinates are sent as computed, zeros included when an
			// intersection is missing.
			Bundle dataLaylineWP = new Bundle();
			dataLaylineWP.putDouble("LAYLINE_INTERSECT_LATITUDE_STARBOARD", landmarkStarboard[0]);
			dataLaylineWP.putDouble("LAYLINE_INTERSECT_LONGITUDE_STARBOARD", landmarkStarboard[1]);
			dataLaylineWP.putDouble("LAYLINE_INTERSECT_LATITUDE_PORT", landmarkPort[0]);
			dataLaylineWP.putDouble("LAYLINE_INTERSECT_LONGITUDE_PORT", landmarkPort[1]);
			dataLaylineWP.putDouble("LAYLINE_DISTANCE", distanceToLayline);
			dataLaylineWP.putDouble("LAYLINE_HOURS_TO", hoursToLayline);
			msgLaylineWP.setData(dataLaylineWP);
			send(msgLaylineWP);
		}
	}

	
	/**
	 * Returns true when a report belongs to the demo server's chosen boat and has been consumed as
	 * own position, false when it should be processed as a normal AIS target.
	 */
	boolean handleDigitalYachtDemo (PositionReport positionReport){
		
		// A null server address means no demo handling at all.
		if (serverIp  == null){
			return false;

		}
		else if ( 
			serverIp.equals(getString(R.string.digital_yacht_demo_server_ip)) &&
			!digitalBoatDemoSet && 
			positionReport.getSpeed() >= 10 && 
			positionReport.getLatitude() < 50.80 && 
			positionReport.getLatitude() > 50.50 && 
			positionReport.getCourse() > 30 && 
			positionReport.getCourse() < 320 ){

			// The first target on the demo server that matches these speed, latitude and course
			// bounds becomes the demo boat; its MMSI is stored, gps_source is set to "1" and the
			// previous track is deleted.
			digitalBoatDemoSet = true;
			preferencesEditor.putBoolean("digital_boat_demo_set", true);
			preferencesEditor.commit();
			digitalBoatMmsi = positionReport.getMmsi();
			Log.d(TAG2, "Digital Yacht demo boat set mmsi: " + digitalBoatMmsi);
			logger.debug(TAG2 + " Digital Yacht demo boat set mmsi: " + digitalBoatMmsi);
        	//use the demo boat position as position source
        	preferencesEditor.putString("gps_source", "1");
        	preferencesEditor.commit();
        	dbtrack.deletePreviousData();
		}
		// On any other server every report goes to normal processing.
		if (!serverIp.equals(getString(R.string.digital_yacht_demo_server_ip))){
			return false;
		}
		else if (digitalBoatDemoSet && positionReport.getMmsi() == digitalBoatMmsi){
			// A moving demo boat (0.2 knots or more) becomes the own position; a slower report
			// resets the selection so another boat can be chosen.
			if (positionReport.getSpeed() >= .2){
				Log.d(TAG2, "Digital Yacht demo boat new position. Speed: " + positionReport.getSpeed());
				logger.debug(TAG2 + " Digital Yacht demo boat new position. Speed: " + positionReport.getSpeed());
				// The fix time is the local clock in UTC, since the report carries none.
				fixTime = new DateTime(System.currentTimeMillis(), DateTimeZone.UTC);
				Message msg = Message.obtain(null, MSG_POS_TIME);
				Bundle data = new Bundle();
				data.putString("TIME_ISO", timeFormatter.print(fixTime));
				data.putLong("TIME_MILLI", fixTime.getMillis());
				msg.setData(data);
				send(msg);

				latitude = positionReport.getLatitude();
				longitude = positionReport.getLongitude();
				Message msg1 = Message.obtain(null, MSG_POSITION);
				Bundle data1 = new Bundle();
				data1.putDouble("LAT", latitude);
				data1.putDouble("LON", longitude);
				msg1.setData(data1);
				send(msg1);

				// Demo speeds are already in knots, so no conversion is applied before sogAverage.
				rawSpeedOverGround = positionReport.getSpeed();
				sogAverage.newNum(positionReport.getSpeed());
				speedOverGround = sogAverage.getAvg(); 
				speedUnit = "knots";
				Log.d(TAG2, "DY Demo boat -  mRawSOG = " + rawSpeedOverGround + " | mSOGAvg = " + speedOverGround);
				try{
					rawCourseOverGround = positionReport.getCourse();
				}
				catch(ParseException e ){
					Log.e(TAG2, "ParseException " + positionReport.getCourse() + " " + e.getMessage());
					rawCourseOverGround = 0;
				}
				cogAverage.newNum(rawCourseOverGround);
				courseOverGround = cogAverage.getAvg();  
				
				// Only sources 1 and 3 turn the demo position into a Location for the
				// full-position message and the track.
				if ((gpsSource == 1) || (gpsSource == 3)){
					Location demoLocation = createLocation(gpsSource);
					Message msg15 = Message.obtain(null, MSG_FULL_POSITION);
					Bundle data15 = new Bundle();
					data15.putDouble("LAT", latitude);
					data15.putDouble("LON", longitude);
					data15.putDouble("SOG", speedOverGround);
					data15.putDouble("COG", courseOverGround);
					data15.putString("SOG_UNIT", speedUnit);
					data15.putLong("TIME_MILLI", fixTime.getMillis());
					msg15.setData(data15);
					send(msg15);

					if (fullPositionDebug){ 
						Log.v(TAG2, "MSG_FULL_POSITION published for Digital Yacht Demo SOG: " + oneDecimalFormat.format(speedOverGround) + " / COG:" + oneDecimalFormat.format(courseOverGround));
					}

					if (demoLocation!=null && !logSourceEnabled){
						if  (System.currentTimeMillis() - lastTrackPointTime >= trackMinTime){
							logTrackPoint(demoLocation);
							lastTrackPointTime = System.currentTimeMillis();
						}
						
					}
				}
				Message msg10 = Message.obtain(null, MSG_OVER_GROUND);
				Bundle data10 = new Bundle();
				data10.putDouble("SOG", speedOverGround);
				data10.putDouble("COG", courseOverGround);
				data10.putString("SOG_UNIT", speedUnit);
				msg10.setData(data10);
				send(msg10);
				// true tells the caller the report was consumed as own position.
				return true;
			}
			else{
				Log.d(TAG2, "Digital Yacht demo boat stopped, resetting it. Speed: " + positionReport.getSpeed());
				logger.debug(TAG2 + " Digital Yacht demo boat stopped, resetting it. Speed: "+ positionReport.getSpeed());

				digitalBoatDemoSet = false;
				preferencesEditor.putBoolean("digital_boat_demo_set", false);
				preferencesEditor.commit();
				digitalBoatMmsi = 0;
				dbtrack.deletePreviousData();
				// The stopping report is consumed too, so the demo boat does not show as a
				// separate target.
				return true; // so don't process this message
			}
		}
		else{
			return false;
		}
	}

	/**
	 * The receiver registered in onStartService is matched only by this action.
	 */
	private static IntentFilter createBluetoothIntentFilter() {	
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
	
	// Checks if there are any Alarms that should be triggered
	// @Param:  -
	// @Return: -
	private void checkAlarms() {
		// process all 6 alarms
		for(int i = 1; i <= 6; i++) {
			// Set only when an alarm goes from not raised to raised, so a sound and MSG_ALARM fire
			// once per raise rather than on every check.
			boolean newAlarm=false;
			// If there is information on the alarm parameter...
			if(!(preferences2.getString("alarm_parameter_"+i, "").length() == 0)) {
				// A fresh Alarm is built from the alarm_*_i preferences on every check; slots with
				// an empty parameter are skipped.
				alarm = new Alarm();
				alarm.setParameter(preferences2.getString("alarm_parameter_"+i, ""));
				alarm.setComparator(preferences2.getInt("alarm_comparator_"+i, 1));
				alarm.setActive(preferences2.getBoolean("alarm_active_"+i, false));
				alarm.setVisible(preferences2.getBoolean("alarm_visible_"+i, true));
				alarm.setTimestamp(preferences2.getLong("alarm_timestamp_"+i, 0));
				alarm.setRaised(preferences2.getBoolean("alarm_raised_"+i, false));
				// getAlarmValue maps the parameter name to a live field; an unknown name gives -1.
				alarm.setCurrent_value(getAlarmValue(alarm.getParameter()));
				alarm.setUnit(preferences2.getString("alarm_unit_"+i,""));
				alarm.setUnit_tts(preferences2.getString("alarm_unit_tts_"+i,""));
				alarm.setTone(preferences2.getInt("alarm_tone_"+i,0));
				// Only a numeric limit leads to evaluation; otherwise the raised state stays as
				// stored in the preferences.
				if(StringUtil.isNumeric(preferences2.getString("alarm_limit_"+i, ""))) {
					alarm.setLimit(Double.parseDouble(preferences2.getString("alarm_limit_"+i, "")));
					// and this alarm is active...
					if(alarm.isActive()==true) {
						Log.d(TAG2, "Alarm_"+i+"("+alarm.getParameter()+") isActive: "+alarm.isActive());
						// These parameters are compass angles and are compared on a circle rather
						// than as plain numbers.
						String[] manDegrees={"COG","HDG","HDM","TWD","BTW"};
						boolean isRaised = false;
						// comparator 0: alarm when value is over the limit
						if(alarm.getComparator() == 0) {
							if(alarm.getParameter().equals("TIME")) {
								// TIME raises once limit minutes have passed since the stored
								// timestamp: a limit of 30 raises 1800000 ms after it.
								if((System.currentTimeMillis() >= (alarm.getTimestamp() + alarm.getLimit()*60*1000))) isRaised = true;
							} else {
								if(Arrays.asList(manDegrees).contains(alarm.getParameter())) {
									// Over for angles means within 180 degrees clockwise of the
									// limit, wrapping through 360: limit 300 with value 10 raises
									// because 370 lies between 300 and 480.
									if((alarm.getCurrent_value() > alarm.getLimit()) && (alarm.getCurrent_value() < (alarm.getLimit()+180))) isRaised =true;
									if((alarm.getCurrent_value() + 360.0 > alarm.getLimit()) && (alarm.getCurrent_value() + 360.0 < (alarm.getLimit()+180))) isRaised =true;
								} else {
									// Non-angle values raise when strictly above the limit.
									if((alarm.getCurrent_value() > alarm.getLimit())) isRaised =true;
								}
							}
						} else {
							// Under: TIME never raises; angles raise within 180 degrees
							// counter-clockwise of the limit after rounding to one decimal, so
							// limit 20 with value 350 raises because 350 lies between 200 and 380;
							// other values raise when below the limit.
							if(alarm.getParameter().equals("TIME")) {
								// to be implemented
							} else {
								if(Arrays.asList(manDegrees).contains(alarm.getParameter())) {
									// first: if value is too small (below 180 degrees) -> Problem with circular values (360° == 0°)
									if((roundToDecimals(alarm.getCurrent_value(),1) < alarm.getLimit()) && (roundToDecimals(alarm.getCurrent_value(),1) > (alarm.getLimit()-180))) isRaised = true;
									// second: if value increased > 360° -> parameter should never become greater than 360° (= 0°)
									if((roundToDecimals(alarm.getCurrent_value(),1) < (alarm.getLimit()+360)) && (roundToDecimals(alarm.getCurrent_value(),1) > (alarm.getLimit()+180))) isRaised =true;
								} else {
									if((roundToDecimals(alarm.getCurrent_value(),1) < alarm.getLimit())) isRaised =true;
								}
							}
						}

						// The timestamp is written only on the first raise, so it keeps the time
						// the alarm began while it stays raised.
						if(isRaised) {
							if (alarm.isRaised()==false) {
								newAlarm=true;
								alarm.setTimestamp(System.currentTimeMillis());
								preferencesEditor.putLong("alarm_timestamp_"+i, System.currentTimeMillis());
								preferencesEditor.commit();
							}
							alarm.setRaised(true);
							preferencesEditor.putBoolean("alarm_raised_"+i, true);
							preferencesEditor.commit();
						} else {
							// A cleared condition writes alarm_raised_i false, so the next raise
							// counts as new again.
							alarm.setRaised(false);
							preferencesEditor.putBoolean("alarm_raised_"+i, false);
							preferencesEditor.commit();
						}
					} else {
						alarm.setRaised(false);
					}
				}
				// Sound and message follow only when the global alarm_sound preference is on.
				if(alarm.isRaised() && (preferences2.getBoolean("alarm_sound", true))) {
					if(newAlarm) {
						// Send alarm message
						Message msg17 = Message.obtain(null, MSG_ALARM);
						// The message carries the slot number so receivers can tie it to the
						// alarm_*_i preferences.
						Bundle data17 = new Bundle();
						data17.putInt("ID", i);
						data17.putString("PARAMETER", alarm.getParameter());
						data17.putInt("COMPARATOR", alarm.getComparator());
						data17.putDouble("LIMIT", alarm.getLimit());
						data17.putDouble("CURRENT_VALUE", alarm.getCurrent_value());
						data17.putString("UNIT", alarm.getUnit());
						msg17.setData(data17);
						send(msg17);
						if (!customAlarmSound){
							
							if (alarmController == null) {
								alarmController = new AlarmController(this);
							}
							// Clearing alarm_stop_sound before playing lets a later true value
							// stop this sound through processSharedPreferenceChanged.
							preferencesEditor.putBoolean("alarm_stop_sound", false);
							preferencesEditor.commit();
							String soundPath;
							// Tone indices 0 to 10 pick a bundled sound; any other value falls
							// back to beep1.
							switch (alarm.getTone()) {
								case 0: soundPath = "android.resource://" + getPackageName() + "/" + R.raw.beep1;
									break;
								case 1: soundPath = "android.resource://" + getPackageName() + "/" + R.raw.beep2;
									break;
								case 2: soundPath = "android.resource://" + getPackageName() + "/" + R.raw.beep3;
									break;
								case 3: soundPath = "android.resource://" + getPackageName() + "/" + R.raw.buzzer;
									break;
								case 4: soundPath = "android.resource://" + getPackageName() + "/" + R.raw.diving;
									break;
								case 5: soundPath = "android.resource://" + getPackageName() + "/" + R.raw.fire;
									break;
								case 6: soundPath = "android.resource://" + getPackageName() + "/" + R.raw.foghorn;
									break;
								case 7: soundPath = "android.resource://" + getPackageName() + "/" + R.raw.railroad;
									break;
								case 8: soundPath = "android.resource://" + getPackageName() + "/" + R.raw.rooster;
									break;
								case 9: soundPath = "android.resource://" + getPackageName() + "/" + R.raw.siren;
									break;
								case 10: soundPath = "android.resource://" + getPackageName() + "/" + R.raw.smoke;
									break;
								default: soundPath = "android.resource://" + getPackageName() + "/" + R.raw.beep1;
									break;
							}
							if (alarmController == null) {
								alarmController = new AlarmController(this);
							}
							alarmController.playSound(soundPath);
							Log.d(TAG2,"Playing an alarm sound for " + alarm.getParameter() + (alarm.getComparator() ==0 ? " over " : " under ") + alarm.getLimit() +"("+alarm.getCurrent_value()+")" );
							logger.debug(TAG2 + "Playing an alarm sound for " + alarm.getParameter() + (alarm.getComparator() ==0 ? " over " : " under ") + alarm.getLimit() +"("+alarm.getCurrent_value()+")");
						}
					} else {
						// A still-raised alarm that is not new clears its alarm_show_dialog_i
						// preference and plays nothing.
						preferencesEditor.putBoolean("alarm_show_dialog_"+i, false);
						preferencesEditor.commit();
						Log.d(TAG2,"Alarm " + i + " : no new sound for " + alarm.getParameter() + " raised or acknowledged on " + new DateTime(alarm.getTimestamp()));
					}
				}
			}
		}
	}


	/**
	 * Maps an alarm parameter name to the live value: TIME is the clock in ms, TTG and T2LL are
	 * hours turned into minutes (0.5 h gives 30), and any unlisted name gives -1.
	 */
	private double getAlarmValue(String parameter) {
		return parameter.equals("TIME") ? System.currentTimeMillis() :
			parameter.equals("SOG") ? speedOverGround :
				parameter.equals("COG") ? courseOverGround :
					parameter.equals("STW") ? stw :
						parameter.equals("HDG") ? compassHeading :
							parameter.equals("HDM") ? magneticHeading :
								parameter.equals("AWS") ? apparentWindSpeed :
									parameter.equals("AWA") ? apparentWindAngle :
										parameter.equals("TWS") ? trueWindSpeed :
											parameter.equals("TWA") ? trueWindAngle :
												parameter.equals("TWD") ? trueWindDirection :
													parameter.equals("DBT") ? depth :
														parameter.equals("BTW") ? bearingToWaypoint :
															parameter.equals("DTW") ? distanceToWaypoint :
																parameter.equals("TTG") ? timeToWaypoint*60 :
																	parameter.equals("D2LL") ? distanceToLayline :
																		parameter.equals("T2LL") ? hoursToLayline*60 :
																							parameter.equals("STW_EFF") ? performanceEfficiency.getStwEfficiency() : -1;
	}
	
	/**
	 * Rounds half up to the given decimals: 12.345 with 1 gives round(123.45) = 123, so 12.3.
	 */
	private static double roundToDecimals(double value, int decimals) {
	    int b = (int) Math.pow(10.0, decimals);
	    long temp;
	    temp = Math.round(value * b);
	    return ((double) temp) / ((double) b);
	}

	/**
	 * Cancels any pending subscription, then posts a new SubscribeRunnable on a fresh Handler
	 * after delay ms; nothing happens while ais_over_internet is false.
	 */
	public void subscribeW4d(long delay){

		if (preferences2.getBoolean("ais_over_internet", true)){
			if (w4dSubscribeHandler !=null && w4dSubscribeRunnable != null) {
				w4dSubscribeHandler.removeCallbacks(w4dSubscribeRunnable);
				Log.d(TAG2, "subscribeW4d - line 5393 - w4d_subcribe_handler removed callbacks");
			}
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			w4dSubscribeHandler = new Handler();
			w4dSubscribeRunnable = new SubscribeRunnable(this);
			Log.d(TAG2, "subscribeW4d - line 5990 - subscribing to w4d with " + delay + " ms delay");
			w4dSubscribeHandler.postDelayed(w4dSubscribeRunnable, delay);
		}
	}	
	

	/**
	 * Nine random decimal digits; leading zeros are kept in the string but disappear when callers
	 * parse it, so "004512345" becomes 4512345.
	 */
	private String generateOwnShipId() {
		//generate a random number as own ship id for w4d
		char[] chars = "0123456789".toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < 9; i++) {
		    char c = chars[random.nextInt(chars.length)];
		    sb.append(c);
		}
		String random_id = sb.toString();
		Log.v(TAG2,"w4d_own_ship_id : " + random_id);
		return random_id;
	}

	 /**
	  * Plain setters for the subscription centre longitude and radius read by the w4d accessors.
	  */
	 public void setW4d_Center_longitude(double w4d_center_longitude) {
        this.w4dCenterLongitude = w4d_center_longitude;
    }
     
     public void setW4d_subs_radius(int w4d_subscribe_radius) {
         this.w4dSubscribeRadius = w4d_subscribe_radius;
     }


	/**
	 * Starts from the stored currentLatitude and currentLongitude; any failure on the way,
	 * including no last location, leaves that stored position as the result.
	 */
	private GeoPoint getLastKnownGeoPoint() {
		//defaults to the stored position in case no last known location is available
		GeoPoint geoPoint = new GeoPoint(preferences2.getFloat("currentLatitude",0f), preferences2.getFloat("currentLongitude",0f));
		try{
			LocationManager locationService;
			locationService = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			String provider;

			Criteria c = new Criteria();
			c.setAccuracy(Criteria.ACCURACY_COARSE);    // set the accuracy
			// Only enabled providers meeting coarse accuracy are considered; with none, the stored
			// position is returned.
			provider = locationService.getBestProvider(c, true); // enabled providers only
			if (provider != null){
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED 
						&& 
						ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// Should never happen
					return geoPoint;
				}
				Location location = locationService.getLastKnownLocation(provider);
				geoPoint.setLatitude(location.getLatitude());
				geoPoint.setLongitude(location.getLongitude());
			}
		}
		catch (Exception e){
		Log.e(TAG2," " + e.getMessage());
		}
		return geoPoint;
	}
		
}
