package com.valtarel.nmea;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.valtarel.paid.ConvertUnits;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;

import net.sf.marineapi.nmea.event.SentenceEvent;
import net.sf.marineapi.nmea.event.SentenceListener;
import net.sf.marineapi.nmea.parser.DataNotAvailableException;
import net.sf.marineapi.nmea.parser.ParseException;
import net.sf.marineapi.nmea.sentence.DBTSentence;
import net.sf.marineapi.nmea.sentence.DPTSentence;
import net.sf.marineapi.nmea.sentence.GGASentence;
import net.sf.marineapi.nmea.sentence.GLLSentence;
import net.sf.marineapi.nmea.sentence.GSASentence;
import net.sf.marineapi.nmea.sentence.HDGSentence;
import net.sf.marineapi.nmea.sentence.HDTSentence;
import net.sf.marineapi.nmea.sentence.MWDSentence;
import net.sf.marineapi.nmea.sentence.MWVSentence;
import net.sf.marineapi.nmea.sentence.RMBSentence;
import net.sf.marineapi.nmea.sentence.RMCSentence;
import net.sf.marineapi.nmea.sentence.VHWSentence;
import net.sf.marineapi.nmea.sentence.VLWSentence;
import net.sf.marineapi.nmea.sentence.VTGSentence;
import net.sf.marineapi.nmea.sentence.VWRSentence;
import net.sf.marineapi.nmea.sentence.WPLSentence;
import net.sf.marineapi.nmea.sentence.XDRSentence;
import net.sf.marineapi.nmea.sentence.ZDASentence;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import unnamed.PublishSentencesTask;

/**
 * The marine API reader calls the three reading* lifecycle methods and sentenceRead for each
 * sentence. All state lives on outerService, so this object holds nothing beyond that reference.
 */
public class ExternalDataService$MultiSentenceListener implements SentenceListener {

	/**
	 * Set once in the constructor. sentenceRead reads preferences and writes every decoded value
	 * through it, so a null here makes the first sentence fail as soon as fullPositionDebug is
	 * read.
	 */
	final ExternalDataService outerService;

	public ExternalDataService$MultiSentenceListener(ExternalDataService service) {
		outerService = service;
	}

	@Override
	public void readingPaused() {
		// Writes the pause notice at debug level to the Android log and also to the service's
		// logger, both tagged with the protocol from getProtocol, so the event shows up in either
		// log.
		Log.d(ExternalDataService.getTag(), "MultiSentenceListener "
				+ ExternalDataService.getProtocol(outerService)
				+ " Listener -- Paused --");
		ExternalDataService.getLogger().debug(
				ExternalDataService.getTag() + " "
						+ ExternalDataService.getProtocol(outerService)
						+ " Listener -- Paused --");

	}

	@Override
	public void readingStarted() {
		// The same notice for the start of reading, at verbose level on the Android log and at
		// debug level on the service logger.
		Log.v(ExternalDataService.getTag(), "MultiSentenceListener "
				+ ExternalDataService.getProtocol(outerService)
				+ " Listener -- Started --");
		ExternalDataService.getLogger().debug(
				ExternalDataService.getTag() + " "
						+ ExternalDataService.getProtocol(outerService)
						+ " Listener -- Started --");

	}

	@Override
	public void readingStopped() {
		// The same notice for the end of reading, with the same two log targets as the start
		// notice.
		Log.v(ExternalDataService.getTag(), "MultiSentenceListener "
				+ ExternalDataService.getProtocol(outerService)
				+ " Listener -- Stopped --");
		ExternalDataService.getLogger().debug(
				ExternalDataService.getTag() + " "
						+ ExternalDataService.getProtocol(outerService)
						+ " Listener -- Stopped --");

	}

	@Override
	public void sentenceRead(SentenceEvent event) {
		// Verbose trace of every incoming sentence with the reader's event timestamp, shown only
		// when fullPositionDebug is on. It runs before any filtering, so throttled and ignored
		// sentences are traced too.
		if (outerService.fullPositionDebug)
			Log.v(ExternalDataService.getTag(), ExternalDataService.getProtocol(outerService)
					+ " Listener received at " + event.getTimeStamp()
					+ " / " + event.getSentence().toString());
		// log received sentences
		if (ExternalDataService.getPreferences(outerService).getBoolean("nmea", true)
				&& ExternalDataService.getPreferences(outerService)
						.getBoolean("log_nmea_txt", true)) {
			// Text logging needs both the nmea and log_nmea_txt preferences, each defaulting to
			// true. It is skipped while logSourceEnabled, so sentences replayed from a log are not
			// written back as incoming ones.
			if (!outerService.logSourceEnabled)
				outerService.logNmeaSentence(event.getSentence().toString(), "in");
		}
		// share AIS data over internet if we received some
		if (ExternalDataService.getPreferences(outerService).getBoolean(
				"ais_over_internet_share_own_data", false)) {
			// An AIS sentence is forwarded as text when ais_over_internet_share_own_data is on.
			// The test uses isAISSentence rather than the sentence id, so it covers every AIS id
			// the parser recognises.
			if (event.getSentence().isAISSentence()) {
				outerService.w4dPublishInternetAIS(event.getSentence().toString());
			}
		}
		if (ExternalDataService.getPreferences(outerService).getBoolean(
				"ais_over_internet_share", false)) {
			// A second, independent preference sends the same AIS text through
			// w4dPublishInternetAISHUB. With both preferences on, each AIS sentence goes out
			// twice, once through each method.
			if (event.getSentence().isAISSentence()) {
				outerService.w4dPublishInternetAISHUB(event.getSentence().toString());
			}
		}
		// Debug
		if (ExternalDataService.getPreferences(outerService).getBoolean(
				"nmea_debug_sentences", true)) {
			// Debug echo: the full sentence text travels in a what-0 message under TXT_SENTENCE.
			// The preference defaults to true, so every sentence produces such a message unless
			// the preference is turned off.
			Message msg = Message.obtain(null, 0);
			Bundle bundle = new Bundle();
			bundle.putString("TXT_SENTENCE", event.getSentence().toString());
			msg.setData(bundle);
			outerService.send(msg);
		}
		// publish if needed
		if (outerService.publishToSailcloud && !outerService.logSourceEnabled) {
			(new PublishSentencesTask(outerService)).execute(event.getSentence()
					.toString());
		}
		// The dispatch key is the sentence id without its talker prefix, compared
		// case-insensitively, so GPRMC and IIRMC both reach the RMC branch.
		String type = event.getSentence().getSentenceId();

		// CUR, GST, GSV, VDM and VDO are matched only so that they do not fall through to the
		// unrecognized-sentence log at the end of the chain.
		if (type.equalsIgnoreCase("CUR")) {
			// ignored
		} else if (type.equalsIgnoreCase("DBT")) {
			// Each branch keeps its own timestamp on the service and accepts at most one sentence
			// per 900 ms. If a DBT at t=0 is handled, one at t=500 is dropped and one at t=950 is
			// handled. DBT uses lastAisTime for this.
			if (System.currentTimeMillis() - outerService.lastAisTime >= 900) {
				outerService.lastAisTime = System.currentTimeMillis();
				// Setting ownShipDetected right after this cast makes DBT win over DPT for depth
				// from now on.
				DBTSentence sdbt = (DBTSentence) event.getSentence();
				// update vars
				outerService.ownShipDetected = true;
				// Depth starts at 0.0, so a unit preference other than M, f or F leaves 0.0 rather
				// than the previous reading. In that case nmeaSourceName keeps whatever unit label
				// it had before.
				outerService.depth = 0.0;
				outerService.gpsSourceName = ExternalDataService.getContext(outerService).getString(R.string.depth_label);
				// The unit preference selects one of the three depths the sentence already
				// carries, so no conversion is done here. M takes getDepth, f takes getFeet and F
				// takes getFathoms, each with its matching label resource.
				String depthUnit = ExternalDataService.getPreferences(outerService).getString("unit_depth", ExternalDataService.getContext(outerService).getString(R.string.unit_depth_m));
				if (depthUnit.equals("M")) {
					outerService.depth = sdbt.getDepth();
					outerService.nmeaSourceName = ExternalDataService.getContext(outerService).getString(R.string.unit_depth_label_meters);
				} else if (depthUnit.equals("f")) {
					outerService.depth = sdbt.getFeet();
					outerService.nmeaSourceName = ExternalDataService.getContext(outerService).getString(R.string.unit_depth_label_feet);
				} else if (depthUnit.equals("F")) {
					outerService.depth = sdbt.getFathoms();
					outerService.nmeaSourceName = ExternalDataService.getContext(outerService).getString(R.string.unit_depth_label_fathoms);
				}
				// The depth message (what 4) carries the value, the unit label in DEPTH_UNIT and
				// the depth label in DEPTH_LABEL. It is sent even when the unit matched none of
				// the three cases.
				Message msg = Message.obtain(null, 4);
				Bundle bundle = new Bundle();
				bundle.putDouble("DEPTH", outerService.depth);
				bundle.putString("DEPTH_UNIT", outerService.nmeaSourceName);
				bundle.putString("DEPTH_LABEL", outerService.gpsSourceName);
				msg.setData(bundle);
				outerService.send(msg);
			}

		} else if (type.equalsIgnoreCase("DPT")) {//DPT,3.87,-0.30,*
			// DPT is throttled by lastHeadingTime. Its depth is always taken as metres and
			// converted to the preferred unit with ConvertUnits.depth, whereas DBT picks a ready
			// field.
			if (System.currentTimeMillis() - outerService.lastHeadingTime >= 900) {
				outerService.lastHeadingTime = System.currentTimeMillis();
				DPTSentence sdpt = (DPTSentence) event.getSentence();
				// update vars
				double dptDepth = sdpt.getDepth();
				// DBT takes precedence over DPT
				if (!outerService.ownShipDetected) {
					// Reached only while no DBT has ever been accepted. After the first DBT, this
					// branch still uses up its 900 ms slot but sends nothing.
					outerService.gpsSourceName = ExternalDataService.getContext(outerService).getString(R.string.depth_label);
					String depthUnit = ExternalDataService.getPreferences(outerService).getString("unit_depth", ExternalDataService.getContext(outerService).getString(R.string.unit_depth_m));
					outerService.depth = ConvertUnits.depth(dptDepth, "M", depthUnit);
					if (depthUnit.equals("M")) {
						outerService.nmeaSourceName = ExternalDataService.getContext(outerService).getString(R.string.unit_depth_label_meters);
					} else if (depthUnit.equals("f")) {
						outerService.nmeaSourceName = ExternalDataService.getContext(outerService).getString(R.string.unit_depth_label_feet);
					} else if (depthUnit.equals("F")) {
						outerService.nmeaSourceName = ExternalDataService.getContext(outerService).getString(R.string.unit_depth_label_fathoms);
					}
					// Same what-4 layout as the DBT branch, so a receiver cannot tell which
					// sentence produced the depth.
					Message msg = Message.obtain(null, 4);
					Bundle bundle = new Bundle();
					bundle.putDouble("DEPTH", outerService.depth);
					bundle.putString("DEPTH_UNIT", outerService.nmeaSourceName);
					bundle.putString("DEPTH_LABEL", outerService.gpsSourceName);
					msg.setData(bundle);
					outerService.send(msg);
				}
			}
		 
		} else if (type.equalsIgnoreCase("GGA")) {
			// GGA is throttled by lastWindTime. sailcloudReady is set on the first accepted GGA
			// and from then on keeps GLL from writing position.
			if (System.currentTimeMillis() - outerService.lastWindTime >= 900) {
				outerService.lastWindTime = System.currentTimeMillis();
				GGASentence ggas = (GGASentence) event.getSentence();
				outerService.sailcloudReady = true;

				// RMC takes precedence for the position
				if (!outerService.courseAlarmActive) {
					// GGA position is used only until the first RMC sets courseAlarmActive. After
					// that, GGA contributes only satellite count and fix quality.
					outerService.latitude = ggas.getPosition().getLatitude();
					outerService.longitude = ggas.getPosition().getLongitude();

					// The position message (what 1) reads the position back through the static
					// getters rather than the fields just written. GLL and RMC use the same
					// LAT/LON layout.
					Message msg = Message.obtain(null, 1);
					Bundle bundle = new Bundle();
					bundle.putDouble("LAT", ExternalDataService.getLatitude(outerService));
					bundle.putDouble("LON", ExternalDataService.getLongitude(outerService));
					msg.setData(bundle);
					outerService.send(msg);

					// With gpsSource 1 or 3, the service builds a Location from its current state
					// and processes it. Any other gpsSource value skips this step.
					if (outerService.gpsSource == 1
							|| outerService.gpsSource == 3) {
						Location l = outerService.createLocation(outerService.gpsSource);
						outerService.processLocation(l);
					}
				}
				 
				// Extra GGA information
				outerService.reconnectCount = ggas.getSatelliteCount();
				// The satellite count goes into reconnectCount and the name of the fix quality
				// enum into nmeaBuffer. Both are sent as what 3 on every accepted GGA, whether or
				// not RMC has taken over position.
				outerService.nmeaBuffer = ggas.getFixQuality().toString();

				Message msg = Message.obtain(null, 3);
				Bundle bundle = new Bundle();
				bundle.putInt("SAT_COUNT", outerService.reconnectCount);
				bundle.putString("FIX_QUALITY", outerService.nmeaBuffer);
				msg.setData(bundle);
				outerService.send(msg);
			}
		} else if (type.equalsIgnoreCase("GLL")) {
			// GLL is throttled by lastDepthTime and sets trackRecording. Its position is the
			// lowest-priority source: it is used only while neither RMC (courseAlarmActive) nor
			// GGA (sailcloudReady) has been seen.
			if (System.currentTimeMillis() - outerService.lastDepthTime >= 900) {
				outerService.lastDepthTime = System.currentTimeMillis();
				outerService.trackRecording = true;
				GLLSentence gll = (GLLSentence) event.getSentence();
				if (!outerService.courseAlarmActive && !outerService.sailcloudReady) {
					outerService.latitude = gll.getPosition().getLatitude();
					outerService.longitude = gll.getPosition().getLongitude();

					Message msg = Message.obtain(null, 1);
					Bundle bundle = new Bundle();
					bundle.putDouble("LAT", ExternalDataService.getLatitude(outerService));
					bundle.putDouble("LON", ExternalDataService.getLongitude(outerService));
					msg.setData(bundle);
					outerService.send(msg);

					if (outerService.gpsSource == 1
							|| outerService.gpsSource == 3) {
						Location l = outerService
								.createLocation(outerService.gpsSource);
						outerService.processLocation(l);
					}
				}

				// Waypoint figures need an active waypoint whose latitude and longitude are both
				// non-zero, so a waypoint exactly on the equator or the prime meridian is skipped.
				// All four values use the current position, and the last two also use averaged SOG
				// and COG.
				if (outerService.activeWaypointStatus && outerService.activeWaypoint.getLatitude() != 0.0 && outerService.activeWaypoint.getLongitude() != 0.0) {
					outerService.bearingToWaypoint = outerService.activeWaypoint.getBearingToWaypoint(ExternalDataService.getLatitude(outerService), ExternalDataService.getLongitude(outerService));
					outerService.distanceToWaypoint = outerService.activeWaypoint.getDistanceToWaypoint(ExternalDataService.getLatitude(outerService), ExternalDataService.getLongitude(outerService));
					outerService.waypointEta = outerService.activeWaypoint.getVelocityMadeonCourse(ExternalDataService.getLatitude(outerService), ExternalDataService.getLongitude(outerService), ExternalDataService.getSpeedOverGround(outerService), ExternalDataService.getCourseOverGround(outerService));
					outerService.timeToWaypoint = outerService.activeWaypoint.getHoursToWaypoint(ExternalDataService.getLatitude(outerService), ExternalDataService.getLongitude(outerService), ExternalDataService.getSpeedOverGround(outerService), ExternalDataService.getCourseOverGround(outerService));
					// keep the waypoint data for laylines and published sentences
					outerService.nkeBufferD[0] = outerService.bearingToWaypoint;
					// nkeBufferD slots 0 to 3 hold bearing, distance, the getVelocityMadeonCourse
					// result and hours to waypoint, in that order. calcLaylines and the publish
					// calls below receive this array in that slot order.
					outerService.nkeBufferD[1] = outerService.distanceToWaypoint;
					outerService.nkeBufferD[2] = outerService.waypointEta;
					outerService.nkeBufferD[3] = outerService.timeToWaypoint;

					// The waypoint message (what 301) uses the keys BTW, DTW, VMC and TTG.
					// waypointEta is sent under VMC, and timeToWaypoint, in hours, under TTG.
					Message msg = Message.obtain(null, 301);
					Bundle bundle = new Bundle();
					bundle.putDouble("BTW", outerService.bearingToWaypoint );
					bundle.putDouble("DTW", outerService.distanceToWaypoint);
					bundle.putDouble("VMC", outerService.waypointEta);
					bundle.putDouble("TTG", outerService.timeToWaypoint);
					msg.setData(bundle);
					outerService.send(msg);
					
				}
				// lastSailcloudTime is shared with the RMC and VHW branches, so laylines are
				// recalculated at most once per 900 ms by whichever of the three arrives first.
				// The timestamp is taken after the call, so the interval counts from the end of
				// the calculation.
				if (System.currentTimeMillis() - outerService.lastSailcloudTime >= 900) {
					outerService.calcLaylines(ExternalDataService.getPerformanceEfficiency(outerService),
							ExternalDataService.getActualVmg(outerService),
							outerService.nkeBufferA, outerService.nkeBufferB,
							outerService.nkeBufferC, outerService.nkeBufferD); 
					outerService.lastSailcloudTime = System.currentTimeMillis();
				}
				 
				// Dynamic sentences go out at most once per second through lastRaisedTime, a timer
				// shared with RMC and VHW, and only while nkeMultigraphicEnabled is on.
				if (outerService.nkeMultigraphicEnabled) {
					if (System.currentTimeMillis() - outerService.lastRaisedTime >= 1000) {
						outerService.publishNKEDynamicSentences(ExternalDataService.getPerformanceEfficiency(outerService),
								ExternalDataService.getActualVmg(outerService),
								outerService.nkeBufferA, outerService.nkeBufferB,
								outerService.nkeBufferC, outerService.nkeBufferD);
						outerService.lastRaisedTime = System.currentTimeMillis();
					}
				}
				if (outerService.tacktickDynamicEnabled) {
					// Two rates share the tacktickDynamicEnabled switch: header sentences every 10
					// s through lastPublishTime and data sentences every 1 s through lastNmeaTime.
					// The two timers are independent, so when both have expired the headers go out
					// before the data.
					if (System.currentTimeMillis() - outerService.lastPublishTime >= 10000) {
						outerService.publishTacktickDynamicHeadersSentences(ExternalDataService.getPerformanceEfficiency(outerService),
								ExternalDataService.getActualVmg(outerService),
								outerService.nkeBufferA, outerService.nkeBufferB,
								outerService.nkeBufferC, outerService.nkeBufferD);
						outerService.lastPublishTime = System.currentTimeMillis();
					}
					if (System.currentTimeMillis() - outerService.lastNmeaTime >= 1000) {
						outerService.publishTacktickDynamicSentences(ExternalDataService.getPerformanceEfficiency(outerService),
								ExternalDataService.getActualVmg(outerService),
								outerService.nkeBufferA, outerService.nkeBufferB,
								outerService.nkeBufferC, outerService.nkeBufferD);
						outerService.lastNmeaTime = System.currentTimeMillis();
					}
				}
			}
		} else if (type.equalsIgnoreCase("GSA")) {
			// GSA,A,3,17,07,14,0,0,03,0,0,0,0,0,0,2.8,1.6,2.0*3F
			//
			//    * Accuracy = horizontal dilution of precision x 5 meters
			if (System.currentTimeMillis() - outerService.lastCurrentTime >= 900) {
				// GSA is throttled by lastCurrentTime. No message is sent for GSA, so its results
				// stay on the service fields.
				outerService.lastCurrentTime = System.currentTimeMillis();
				
				// Satelite stats
				GSASentence gsas = (GSASentence) event.getSentence();
				try {
					// Horizontal accuracy is HDOP times 5, so HDOP 1.6 gives 8.0. On a
					// ParseException the error is logged and horizontalAccuracy keeps its previous
					// value, while the satellite count below is still updated.
					outerService.horizontalAccuracy = (gsas.getHorizontalDOP() * 5);
				} catch (ParseException e) {
					Log.e(ExternalDataService.getTag(), "GSA ParserException "
							+ gsas.toString() + " " + e.getMessage());
				}
				// retryCount receives the number of satellite ids the parser returns for this
				// sentence.
				outerService.retryCount = gsas.getSatelliteIds().length; 
			}
		} else if (type.equalsIgnoreCase("GST")) {
			// GPS pseudorange noise statistics: ignored
		} else if (type.equalsIgnoreCase("GSV")) {
			// satellites in view: ignored
		} else if (type.equalsIgnoreCase("HDG")) {
			// HDG is throttled by lastSubscribeTime and sets nmeaRunning.
			if (System.currentTimeMillis() - outerService.lastSubscribeTime >= 900) {
				outerService.lastSubscribeTime = System.currentTimeMillis();
				HDGSentence hdgs = (HDGSentence) event.getSentence();
				outerService.nmeaRunning = true;

				// HDG heading is used only while neither VHW (depthAlarmActive) nor HDT
				// (alarmsEnabled) has been seen. Both operands are booleans, so the single | gives
				// the same result as ||.
				if (!(outerService.depthAlarmActive | outerService.alarmsEnabled)) {
					// The geomagnetic model is evaluated at the current position, at sea level and
					// at the timestamp just stored, in milliseconds. getDeclination returns
					// degrees with east positive, so adding it turns a magnetic heading into a
					// true one.
					outerService.geomagneticField = new GeomagneticField(
							(float) ExternalDataService.getLatitude(outerService),
							(float) ExternalDataService.getLongitude(outerService), (float) 0.0,
							outerService.lastSubscribeTime);
					outerService.declination = outerService.geomagneticField.getDeclination();

					// One sentence feeds two averages. headingAverage gets heading plus
					// declination and becomes the compass (true) heading, while
					// courseThroughWaterAverage gets the raw magnetic heading. With declination
					// 2.0 and heading 100, the compass input is 102 and the magnetic input is 100.
					ExternalDataService.getHeadingAverage(outerService).newNum((hdgs.getHeading() + outerService.declination));
					ExternalDataService.setCompassHeading(outerService,
							ExternalDataService.getHeadingAverage(outerService).getAvg());

					outerService.courseThroughWaterAverage
							.newNum(hdgs.getHeading());
					outerService.magneticHeading = outerService.courseThroughWaterAverage
							.getAvg();
 
					// The heading message (what 5) carries the true value as CTW and the magnetic
					// value as HDM. HDT, VHW and RMC send the same layout.
					Message msg = Message.obtain(null, 5);
					Bundle bundle = new Bundle();
					bundle.putDouble("CTW", ExternalDataService.getCompassHeading(outerService));
					bundle.putDouble("HDM", outerService.magneticHeading);
					msg.setData(bundle);
					outerService.send(msg);
				}
			}
		} else if (type.equalsIgnoreCase("HDT")) {
			// HDT is throttled by lastGpsTime and sets alarmsEnabled, which silences HDG from then
			// on. HDT itself still yields to VHW through depthAlarmActive.
			if (System.currentTimeMillis() - outerService.lastGpsTime >= 900) {
				outerService.lastGpsTime = System.currentTimeMillis();
				HDTSentence hdts = (HDTSentence) event.getSentence();
				outerService.alarmsEnabled = true;

				if (!outerService.depthAlarmActive) {
					ExternalDataService.getHeadingAverage(outerService).newNum(
							hdts.getHeading());
					ExternalDataService.setCompassHeading(outerService,
							ExternalDataService.getHeadingAverage(outerService).getAvg());

					// The sentence is already true here, so declination is subtracted for the
					// magnetic average: HDT 102 with declination 2.0 feeds 100 to
					// courseThroughWaterAverage. Only the magnetic side uses the declination, so
					// it can be computed after the compass heading is set.
					outerService.geomagneticField = new GeomagneticField(
							(float) ExternalDataService.getLatitude(outerService),
							(float) ExternalDataService.getLongitude(outerService), (float) 0.0,
							outerService.lastGpsTime);
					outerService.declination = outerService.geomagneticField
							.getDeclination();

					outerService.courseThroughWaterAverage
							.newNum((hdts.getHeading() - outerService.declination));
					outerService.magneticHeading = outerService.courseThroughWaterAverage
							.getAvg();

					Message msg = Message.obtain(null, 5);
					Bundle bundle = new Bundle();
					bundle.putDouble("CTW", ExternalDataService.getCompassHeading(outerService));
					bundle.putDouble("HDM", outerService.magneticHeading);
					msg.setData(bundle);
					outerService.send(msg);
				}
			}
		} else if (type.equalsIgnoreCase("MWD")) {
//  ULTRASONIC
			if (ExternalDataService.getPreferences(outerService).getBoolean("ultrasonic_activate", false)) return;
			// MWD,64.0,T,62.8,M,15.6,N,8.0,M*56
			// Wind direction & speed
			//
			if (System.currentTimeMillis() - outerService.lastCompassTime >= 900) {
				// MWD is throttled by lastCompassTime. With ultrasonic_activate on, the branch
				// returns before this point and also skips the time fallback and alarm check at
				// the end of sentenceRead. MWD sets demoMode and aisDemoEnabled, which switch off
				// the MWV true-wind branch and the true wind derived from apparent wind.
				outerService.lastCompassTime = System.currentTimeMillis();
				MWDSentence mwds = (MWDSentence) event.getSentence();
				outerService.demoMode = true;
				outerService.aisDemoEnabled = true;

				// Wind speed in knots goes through apparentWindSpeedAverage, the same average the
				// true MWV branch feeds, so both sources share one running average.
				outerService.apparentWindSpeedAverage.newNum(mwds
						.getWindSpeedKnots());
				ExternalDataService.setTrueWindSpeed(outerService, outerService.apparentWindSpeedAverage
						.getAvg());

				// A true direction that is a number is preferred. When getTrueWindDirection is
				// NaN, the averaged magnetic direction plus the local declination is used instead.
				if (!Double.isNaN(mwds.getTrueWindDirection())) { // favor true
					// wind
					// direction
					outerService.apparentWindAngleAverage.newNum(mwds
							.getTrueWindDirection());
					ExternalDataService.setTrueWindDirection(outerService, outerService.apparentWindAngleAverage
							.getAvg());

					// The value stored through setPreviousTrueWindSpeed is |TWD - heading| mod
					// 360, and the true wind angle folds it into 0..180. TWD 350 with heading 20
					// gives 330, so the angle is 360 - 330 = 30. The unfolded value is sent as
					// TWA360.
					ExternalDataService.setPreviousTrueWindSpeed(outerService, Math.abs(ExternalDataService
							.getTrueWindDirection(outerService)
							- ExternalDataService.getCompassHeading(outerService))
							% 360.0);
					if (ExternalDataService.getPreviousTrueWindSpeed(outerService) <= 180) {
						ExternalDataService.setTrueWindAngle(outerService, ExternalDataService
								.getPreviousTrueWindSpeed(outerService));
					} else {
						ExternalDataService.setTrueWindAngle(outerService, 360
								- ExternalDataService.getPreviousTrueWindSpeed(outerService));
					}

				} else {
					// The magnetic direction is averaged first and the declination is added to the
					// average. declinationAdjust therefore holds the averaged magnetic value, and
					// the true direction is that value plus the current declination.
					outerService.apparentWindDirectionAverage.newNum(mwds
							.getMagneticWindDirection());
					outerService.declinationAdjust = outerService.apparentWindDirectionAverage
							.getAvg();

					outerService.geomagneticField = new GeomagneticField(
							(float) ExternalDataService.getLatitude(outerService),
							(float) ExternalDataService.getLongitude(outerService), (float) 0.0,
							outerService.lastCompassTime);
					outerService.declination = outerService.geomagneticField
							.getDeclination();

					ExternalDataService
							.setTrueWindDirection(outerService, (outerService.declinationAdjust + outerService.declination));

					ExternalDataService.setPreviousTrueWindSpeed(outerService, Math.abs(ExternalDataService
							.getTrueWindDirection(outerService)
							- ExternalDataService.getCompassHeading(outerService))
							% 360.0);
					if (ExternalDataService.getPreviousTrueWindSpeed(outerService) <= 180) {
						ExternalDataService.setTrueWindAngle(outerService, ExternalDataService
								.getPreviousTrueWindSpeed(outerService));
					} else {
						ExternalDataService.setTrueWindAngle(outerService, 360
								- ExternalDataService.getPreviousTrueWindSpeed(outerService));
					}

				}
				// The true wind message (what 7) carries TWS, TWD, the folded TWA and the unfolded
				// TWA360, followed by the service's meteo publish. The MWV branches send the same
				// layout.
				Message msg = Message.obtain(null, 7);
				Bundle bundle = new Bundle();
				bundle.putDouble("TWS", ExternalDataService.getTrueWindSpeed(outerService));
				bundle.putDouble("TWD", ExternalDataService.getTrueWindDirection(outerService));
				bundle.putDouble("TWA", ExternalDataService.getTrueWindAngle(outerService));
				bundle.putDouble("TWA360", ExternalDataService.getPreviousTrueWindSpeed(outerService));
				msg.setData(bundle);
				outerService.send(msg);
				outerService.w4dPublishMeteoHydroMessage08();
			}
		} else if (type.equalsIgnoreCase("MWV")) {
			// MWV,99.2,R,3.6,N,A*14
			//
			// Wind speed and angle
			if (ExternalDataService //ULTRASONIC
					.getPreferences(outerService).getBoolean(
							"ultrasonic_activate", false))
				return;
			// MWV is throttled by lastTrackSaveTime and sets showNavigation. ultrasonic_activate
			// makes the branch return first, as for MWD and VWR.
			if (System.currentTimeMillis() - outerService.lastTrackSaveTime >= 900) {

				outerService.lastTrackSaveTime = System.currentTimeMillis();
				outerService.showNavigation = true;
				MWVSentence mwvs = (MWVSentence) event.getSentence();

				boolean isTrue_mwv = mwvs.isTrue();
				
				// Relative (apparent) wind sets showWind, so VWR stops supplying apparent wind
				// from now on.
				if (!isTrue_mwv) {
					// relative (apparent) wind
					outerService.showWind = true;
					String tempSpeedWorkUnit = null;
					String tempSpeedUnit = mwvs.getSpeedUnit().toString();
						// The speed is averaged in the sentence's own unit, and the average is
						// then converted to KNOT. The conversion therefore applies to the averaged
						// value, not to each reading.
						ExternalDataService.getTrueWindSpeedAverage(outerService).newNum(
								mwvs.getSpeed());

						ExternalDataService.setApparentWindSpeed(outerService, ExternalDataService
								.getTrueWindSpeedAverage(outerService).getAvg());

						tempSpeedWorkUnit = "KNOT";
						ExternalDataService
								.setApparentWindSpeed(outerService, ConvertUnits.speed(
										ExternalDataService.getApparentWindSpeed(outerService),
										tempSpeedUnit, tempSpeedWorkUnit));

						// The averaged apparent angle is stored through setPreviousApparentSpeed
						// and sent as AWA360. AWD is COG plus that angle mod 360: COG 100 and
						// angle 270 give 10.
						ExternalDataService.getTrueWindAngleAverage(outerService).newNum(
								mwvs.getAngle());
						ExternalDataService
								.setPreviousApparentSpeed(outerService, ExternalDataService
										.getTrueWindAngleAverage(outerService).getAvg());
						ExternalDataService
								.setPreviousApparentAngle(outerService, (ExternalDataService
										.getCourseOverGround(outerService) + ExternalDataService
										.getPreviousApparentSpeed(outerService)) % 360.0);
						// Angles above 180 are folded, so 270 becomes AWA 90. The second and third
						// branches set the same value, so any angle not above 180 passes through
						// unchanged.
						if (ExternalDataService.getPreviousApparentSpeed(outerService) > 180) {
							ExternalDataService
									.setApparentWindAngle(outerService, 360
											- ExternalDataService
													.getPreviousApparentSpeed(outerService));
						} else if (ExternalDataService
								.getPreviousApparentSpeed(outerService) < 180
								&& ExternalDataService
										.getPreviousApparentSpeed(outerService) > 0) {
							ExternalDataService
									.setApparentWindAngle(outerService, ExternalDataService
											.getPreviousApparentSpeed(outerService));
						} else {
							ExternalDataService
									.setApparentWindAngle(outerService, ExternalDataService
											.getPreviousApparentSpeed(outerService));
						}

						// The apparent wind message (what 8) carries AWS in knots, AWD, the folded
						// AWA and the unfolded AWA360. VWR sends the same layout.
						Message msg = Message.obtain(null, 8);
						Bundle bundle = new Bundle();
						bundle.putDouble("AWS", ExternalDataService
								.getApparentWindSpeed(outerService));
						bundle.putDouble("AWD", ExternalDataService
								.getPreviousApparentAngle(outerService));
						bundle.putDouble("AWA", ExternalDataService
								.getApparentWindAngle(outerService));
						bundle.putDouble("AWA360", ExternalDataService
								.getPreviousApparentSpeed(outerService));
						msg.setData(bundle);
						outerService.send(msg);
						// derive true wind from apparent wind when no true wind source is present
						if (!outerService.aisDemoEnabled && !outerService.demoMode) {
							double[] wind_calc = new double[2];
							wind_calc = GeoMath.calcTrueWind(
									ExternalDataService.getStw(outerService),
									ExternalDataService.getCompassHeading(outerService),
									ExternalDataService
											.getApparentWindSpeed(outerService),
									ExternalDataService
											.getPreviousApparentSpeed(outerService));
							ExternalDataService.setTrueWindSpeed(outerService, wind_calc[0]);
							ExternalDataService.setTrueWindAngle(outerService, wind_calc[1]);
							ExternalDataService.setPreviousTrueWindSpeed(outerService, wind_calc[2]);
							ExternalDataService.setTrueWindDirection(outerService, wind_calc[3]);

							// The derived wind is sent with the same what-7 layout as a measured
							// true wind and followed by the same meteo publish.
							Message msg_only_phone = Message.obtain(null, 7);
							Bundle bundle_only_gps = new Bundle();
							bundle_only_gps.putDouble("TWS", ExternalDataService.getTrueWindSpeed(outerService));
							bundle_only_gps.putDouble("TWD", ExternalDataService.getTrueWindDirection(outerService));
							bundle_only_gps.putDouble("TWA", ExternalDataService.getTrueWindAngle(outerService));
							bundle_only_gps.putDouble("TWA360", ExternalDataService.getPreviousTrueWindSpeed(outerService));
							msg_only_phone.setData(bundle_only_gps);
							outerService.send(msg_only_phone);

							outerService.w4dPublishMeteoHydroMessage08();
						}
					

				} else if (isTrue_mwv && !outerService.demoMode) {
					// A true MWV is accepted only until MWD sets demoMode. It sets aisDemoEnabled,
					// which stops the relative branch from deriving true wind.
					outerService.aisDemoEnabled = true;
					String tempSpeedWorkUnit = null;

					outerService.apparentWindSpeedAverage.newNum(mwvs
							.getSpeed());
					ExternalDataService.setTrueWindSpeed(outerService, outerService.apparentWindSpeedAverage
							.getAvg());

					String tempSpeedUnit = mwvs.getSpeedUnit().toString();
					// The speed unit's text is lower-cased and the averaged speed is converted to
					// N; the relative branch converts to KNOT instead.
					tempSpeedWorkUnit = tempSpeedUnit.toLowerCase();
					ExternalDataService.setTrueWindSpeed(outerService, ConvertUnits.speed(ExternalDataService.getTrueWindSpeed(outerService), tempSpeedWorkUnit, "N"));

					ExternalDataService.getTrueWindAngleAverage(outerService).newNum(mwvs
							.getAngle());
					ExternalDataService.setPreviousTrueWindSpeed(outerService, ExternalDataService.getTrueWindAngleAverage(outerService)
							.getAvg());

					// Same folding into 0..180 as for MWD, applied to the averaged angle, which is
					// also sent as TWA360.
					if (ExternalDataService.getPreviousTrueWindSpeed(outerService) > 180) {
						ExternalDataService.setTrueWindAngle(outerService,
								360 - ExternalDataService.getPreviousTrueWindSpeed(outerService));
					} else {
						ExternalDataService.setTrueWindAngle(outerService, ExternalDataService.getPreviousTrueWindSpeed(outerService));
					}

					// The true direction is the compass heading plus the unfolded angle, combined
					// through GeoMath.addDegrees.
					ExternalDataService.setTrueWindDirection(outerService, GeoMath.addDegrees(
							ExternalDataService.getCompassHeading(outerService),
							ExternalDataService.getPreviousTrueWindSpeed(outerService)));

					Message msg = Message.obtain(null, 7);
					Bundle bundle = new Bundle();
					bundle.putDouble("TWS", ExternalDataService.getTrueWindSpeed(outerService));
					bundle.putDouble("TWD", ExternalDataService.getTrueWindDirection(outerService));
					bundle.putDouble("TWA", ExternalDataService.getTrueWindAngle(outerService));
					bundle.putDouble("TWA360", ExternalDataService.getPreviousTrueWindSpeed(outerService));

					msg.setData(bundle);
					outerService.send(msg);
					outerService.w4dPublishMeteoHydroMessage08();
				}

				/*
				 * now that we have Wind speed and angle, update performance
				 * indicators (optimum speed and angle)
				 */
				ExternalDataService.setPerformanceEfficiency(outerService, ExternalDataService
						.computePerformance(outerService));

				// Performance is recomputed after every accepted MWV, including when a true MWV is
				// ignored because of demoMode. The what-201 message reports the STW and VMG
				// targets, their efficiencies, the VMG target angle and the actual VMG.
				Message msgp = Message.obtain(null, 201);
				Bundle bundlep = new Bundle();
				bundlep.putDouble("STW_EFF", ExternalDataService
						.getPerformanceEfficiency(outerService).getStwEfficiency());
				bundlep.putDouble("STW_TGT", ExternalDataService
						.getPerformanceEfficiency(outerService).getStwTarget());
				bundlep.putDouble("VMG_EFF", ExternalDataService
						.getPerformanceEfficiency(outerService).getVmgEfficiency());
				bundlep.putDouble("VMG_TGT", ExternalDataService
						.getPerformanceEfficiency(outerService).getVmgTarget());
				bundlep.putDouble("VMG_TGT_ANG", ExternalDataService
						.getPerformanceEfficiency(outerService).getVmgTargetAngle());
				bundlep.putDouble("VMG", ExternalDataService.getActualVmg(outerService));
				msgp.setData(bundlep);
				outerService.send(msgp);
			}
		} else if (type.equalsIgnoreCase("RMB")) { // RECOMMENDED MINIMUM NAVIGATION INFORMATION
			// RMB is throttled by lastNmeaSaveTime and sets speedAlarmActive, which makes WPL
			// stand down for the waypoint.
			if (System.currentTimeMillis() - outerService.lastNmeaSaveTime >= 900) {
				outerService.lastNmeaSaveTime = System.currentTimeMillis();
									
				outerService.speedAlarmActive = true;
				RMBSentence rmbs = (RMBSentence) event.getSentence();
				// $IIRMB,A,0.34,L,,DUN,5532.74,N,01017.87,E,1.314,200.6,10.6,V*6A

				outerService.pendingSpeed = rmbs.getRange();
				// The range goes into pendingSpeed and the bearing into pendingCourse.
				// pendingDepth gets the velocity towards the waypoint, computed from the
				// sentence's velocity, COG and that bearing.
				outerService.pendingCourse = rmbs.getBearing();
				outerService.pendingDepth = GeoMath
						.calcVelocityTowardsWaypoint(rmbs.getVelocity(),
								ExternalDataService.getCourseOverGround(outerService),
								outerService.pendingCourse);

				// The destination id, latitude and longitude go into windSpeedUnit,
				// windSpeedCorrection and windAngleCorrection. WPL fills the same three fields.
				outerService.windSpeedUnit = rmbs.getDestination().getId();
				outerService.windSpeedCorrection = rmbs.getDestination()
						.getLatitude();
				outerService.windAngleCorrection = rmbs.getDestination()
						.getLongitude();

				// time to go in seconds
				outerService.lastPositionMillis = (long) ((outerService.pendingSpeed / outerService.pendingDepth) * 60 * 60); 

				// Time to go is range over velocity in hours, times 3600: 2.0 nm at 4.0 kn gives
				// 0.5 h, or 1800 s. With a velocity of 0 the division gives infinity or NaN, which
				// the long cast turns into Long.MAX_VALUE, Long.MIN_VALUE or 0.
				Message msg = Message.obtain(null, 9);
				Bundle bundle = new Bundle();
				bundle.putDouble("RANGE", outerService.pendingSpeed);
				bundle.putDouble("BEARING", outerService.pendingCourse);
				bundle.putDouble("VMC", outerService.pendingDepth);
				bundle.putString("ID", outerService.windSpeedUnit);
				bundle.putDouble("LAT", outerService.windSpeedCorrection);
				bundle.putDouble("LON", outerService.windAngleCorrection);
				bundle.putLong("TTG", outerService.lastPositionMillis);
				msg.setData(bundle);
				outerService.send(msg);
			}
		} else if (type.equalsIgnoreCase("RMC")) {
			/*
			 * RMC - recommended minimum GPS data (position, velocity, time)
			 * RMC,225446,A,4916.45,N,12311.12,W,000.5,054.7,191194,020.3,E*68
			 * 225446 Fix taken at 22:54:46 UTC, A Status A=active or V=Void,
			 * latitude, longitude, speed over ground in knots, track angle in
			 * degrees True, date, magnetic variation
			 */
			
			if (System.currentTimeMillis() - outerService.lastLaylineTime >= 900) {
				// RMC is throttled by lastLaylineTime and sets courseAlarmActive. From then on GGA
				// and GLL no longer write position, VTG no longer writes speed and course, and
				// live ZDA no longer writes the fix time.
				outerService.lastLaylineTime = System.currentTimeMillis();
				RMCSentence rmcs = (RMCSentence) event.getSentence();
				outerService.courseAlarmActive = true;
				// The fix time is built in UTC from the sentence's date and time. Fractional
				// seconds become milliseconds, so 46.5 s gives second 46 and millisecond 500.
				outerService.fixTime = new DateTime(rmcs.getDate().getYear(),
						rmcs.getDate().getMonth(),
						rmcs.getDate().getDay(),
						rmcs.getTime().getHour(),
						rmcs.getTime().getMinutes(),
						(int) rmcs.getTime().getSeconds(), (int) ((rmcs.getTime()
								.getSeconds() - (int) rmcs.getTime()
								.getSeconds()) * 1000), DateTimeZone.UTC);

				// The time message (what 2) carries the fix as text from timeFormatter and as
				// epoch milliseconds.
				Message msg = Message.obtain(null, 2);
				Bundle bundle = new Bundle();
				bundle.putString("TIME_ISO", outerService.timeFormatter
						.print(outerService.fixTime));
				bundle.putLong("TIME_MILLI", outerService.fixTime.getMillis());
				msg.setData(bundle);
				outerService.send(msg);

				outerService.latitude = rmcs.getPosition().getLatitude();
				outerService.longitude = rmcs.getPosition().getLongitude();

				Message msg2 = Message.obtain(null, 1);
				Bundle bundle2 = new Bundle();
				bundle2.putDouble("LAT", ExternalDataService.getLatitude(outerService));
				bundle2.putDouble("LON", ExternalDataService.getLongitude(outerService));
				msg2.setData(bundle2);
				outerService.send(msg2);

				// rawSpeedOverGround keeps the unaveraged knots, while speedOverGround is the
				// running average that every later calculation uses.
				outerService.rawSpeedOverGround = rmcs.getSpeed();
				outerService.sogAverage.newNum(rmcs.getSpeed());
				outerService.speedOverGround = outerService.sogAverage
						.getAvg();

				outerService.speedUnit = "knots";
				// If the course cannot be parsed, nothing is fed to the average and the averaged
				// COG keeps its previous value.
				try {
					outerService.rawCourseOverGround = rmcs.getCourse();
					outerService.cogAverage.newNum(outerService.rawCourseOverGround);
				} catch (DataNotAvailableException e) {
					Log.e(ExternalDataService.getTag(),
							"RMC - ParseException " + rmcs.toString() + " "
									+ e.getMessage());
				}

				outerService.courseOverGround = outerService.cogAverage.getAvg();

				// This runs after position, SOG and COG are stored, so createLocation is called
				// with this sentence's values already in place.
				if (outerService.gpsSource == 1
						|| outerService.gpsSource == 3) {
					Location l = outerService.createLocation(outerService.gpsSource);
					outerService.processLocation(l);
				}

				// The speed/course message (what 10) carries SOG, COG and SOG_UNIT set to knots.
				// VTG sends the same layout.
				msg2 = Message.obtain(null, 10);
				bundle2 = new Bundle();
				bundle2.putDouble("SOG", ExternalDataService.getSpeedOverGround(outerService));
				bundle2.putDouble("COG", ExternalDataService.getCourseOverGround(outerService));
				bundle2.putString("SOG_UNIT", outerService.speedUnit);
				msg2.setData(bundle2);
				outerService.send(msg2);

				if (!outerService.depthAlarmActive
						|| outerService.overwrite_speed_course_through_water) {
					// no water speed / heading source: use SOG and COG instead
					ExternalDataService.setStw(outerService, ExternalDataService.getSpeedOverGround(outerService));
					ExternalDataService
							.setCompassHeading(outerService, ExternalDataService.getCourseOverGround(outerService));

					// HDM in this message is the last magneticHeading from HDG, HDT or VHW,
					// because this branch does not change it.
					Message msgK = Message.obtain(null, 5);
					Bundle bundleK = new Bundle();
					bundleK.putDouble("CTW", ExternalDataService
							.getCompassHeading(outerService));
					bundleK.putDouble("HDM", outerService.magneticHeading);
					msgK.setData(bundleK);
					outerService.send(msgK);
					Message msg1 = Message.obtain(null, 6);
					Bundle bundle1 = new Bundle();
					bundle1.putDouble("STW", ExternalDataService.getStw(outerService));
					msg1.setData(bundle1);
					outerService.send(msg1);

					// Performance is recomputed with the substituted STW and heading and reported
					// as what 201, in the same layout as MWV and VHW.
					ExternalDataService.setPerformanceEfficiency(outerService, ExternalDataService
							.computePerformance(outerService));
					Message msgp = Message.obtain(null, 201);
					Bundle bundlep = new Bundle();
					bundlep.putDouble("STW_EFF", ExternalDataService
							.getPerformanceEfficiency(outerService).getStwEfficiency());
					bundlep.putDouble("STW_TGT", ExternalDataService
							.getPerformanceEfficiency(outerService).getStwTarget());
					bundlep.putDouble("VMG_EFF", ExternalDataService
							.getPerformanceEfficiency(outerService).getVmgEfficiency());
					bundlep.putDouble("VMG_TGT", ExternalDataService
							.getPerformanceEfficiency(outerService).getVmgTarget());
					bundlep.putDouble("VMG_TGT_ANG",
							ExternalDataService.getPerformanceEfficiency(outerService)
									.getVmgTargetAngle());
					bundlep.putDouble("VMG", ExternalDataService.getActualVmg(outerService));
					msgp.setData(bundlep);
					outerService.send(msgp);
					// wind from grib, refreshed every 10 seconds
					if (System.currentTimeMillis()
							- outerService.lastGraphTime >= 10000) {
						// lastGraphTime is shared with VHW, so the grib wind lookup at the current
						// position and time runs at most every 10 s. nkeBufferC slots 2 and 3 are
						// sent as GRIB_TWS and GRIB_TWD in message 202 on every pass, so between
						// lookups the last values are repeated.
						outerService.lastGraphTime = System.currentTimeMillis();
						outerService.nkeBufferC = outerService.gribMath.getWindGrib(ExternalDataService.getLatitude(outerService),
										ExternalDataService.getLongitude(outerService),
										System.currentTimeMillis());
						if (ExternalDataService.isDebugLogging(outerService)) {
							Log.d(ExternalDataService.getTag(),
									"RMC - Calculated Wind from Grib: "
											+ String.format("%1$,.1f",outerService.nkeBufferC[2])
											+ " / "
											+ String.format("%d",(int) Math.round(outerService.nkeBufferC[3])));
						}
					}
					Message msgG = Message.obtain(null, 202);
					Bundle bundleG = new Bundle();
					bundleG.putDouble("GRIB_TWS", outerService.nkeBufferC[2]);
					bundleG.putDouble("GRIB_TWD", outerService.nkeBufferC[3]);
					msgG.setData(bundleG);
					outerService.send(msgG);

					if (System.currentTimeMillis() - outerService.lastTrackTime >= 10000) {
						outerService.lastTrackTime = System.currentTimeMillis();
 						// Atlas current goes into nkeBufferA and grib current into nkeBufferB,
 						// both every 10 s through lastTrackTime, which is also shared with VHW.
 						// Slots 2 and 3 of each are what messages 204 and 203 send as their _CS
 						// and _CD keys.
 						outerService.nkeBufferA = CurrentAtlasMath.getCurrentFull(
														ExternalDataService.getLatitude(outerService),
														ExternalDataService.getLongitude(outerService),
														System.currentTimeMillis());
						if (ExternalDataService.isDebugLogging(outerService)) {
							Log.d(ExternalDataService.getTag(),
									"RMC - Calculated Atlas Current: "
											+ String.format("%1$,.1f",outerService.nkeBufferA[2])
											+ " / "
											+ String.format("%d",(int) Math.round(outerService.nkeBufferA[3])));
						}
						outerService.nkeBufferB = outerService.gribMath.getCurrentGrib(
										ExternalDataService.getLatitude(outerService),
										ExternalDataService.getLongitude(outerService),
										System.currentTimeMillis());
						if (ExternalDataService.isDebugLogging(outerService)) {
							Log.d(ExternalDataService.getTag(),
									"RMC - Calculated Grib Current: "
											+ String.format("%1$,.1f",outerService.nkeBufferB[2])
											+ " / "
											+ String.format("%d",(int) Math.round(outerService.nkeBufferB[3])));
						}
					}

					// ATLAS
					Message msga = Message.obtain(null, 204);
					Bundle bundlea = new Bundle();
					bundlea.putDouble("ATLAS_CS", outerService.nkeBufferA[2]);
					bundlea.putDouble("ATLAS_CD", outerService.nkeBufferA[3]);
					msga.setData(bundlea);
					outerService.send(msga);

					msga = Message.obtain(null, 203);
					bundlea = new Bundle();
					bundlea.putDouble("GRIB_CS", outerService.nkeBufferB[2]);
					bundlea.putDouble("GRIB_CD", outerService.nkeBufferB[3]);
					msga.setData(bundlea);
					outerService.send(msga);

					if (outerService.nkeGyroGraphicEnabled && !outerService.logSourceEnabled) {
						if (System.currentTimeMillis()  - outerService.lastPositionTime >= 1000) {
							// Performance sentences go out at most once per second through
							// lastPositionTime, and only while not replaying a log. The atlas
							// current is used when its slot 2 is non-zero, otherwise the grib
							// current, so an atlas value of 0.0 falls back to grib.
							if (outerService.nkeBufferA[2] != 0) {
								// use atlas current
								outerService.publishNKEPerformanceSentences(
												ExternalDataService.getPerformanceEfficiency(outerService),
												outerService.nkeBufferA);
							} else {
								// use grib current
								outerService.publishNKEPerformanceSentences(
												ExternalDataService.getPerformanceEfficiency(outerService),
												outerService.nkeBufferB);
							}
							outerService.lastPositionTime = System.currentTimeMillis(); 
						}
					}
					// Same waypoint calculation as in GLL, here using the SOG and COG just
					// averaged from this RMC.
					if (outerService.activeWaypointStatus && outerService.activeWaypoint.getLatitude() != 0.0 && outerService.activeWaypoint.getLongitude() != 0.0) {
						outerService.bearingToWaypoint = outerService.activeWaypoint.getBearingToWaypoint(ExternalDataService.getLatitude(outerService), ExternalDataService.getLongitude(outerService));
						outerService.distanceToWaypoint = outerService.activeWaypoint.getDistanceToWaypoint(ExternalDataService.getLatitude(outerService), ExternalDataService.getLongitude(outerService));
						outerService.waypointEta = outerService.activeWaypoint.getVelocityMadeonCourse(ExternalDataService.getLatitude(outerService), ExternalDataService.getLongitude(outerService), ExternalDataService.getSpeedOverGround(outerService), ExternalDataService.getCourseOverGround(outerService));
						outerService.timeToWaypoint = outerService.activeWaypoint.getHoursToWaypoint(ExternalDataService.getLatitude(outerService), ExternalDataService.getLongitude(outerService), ExternalDataService.getSpeedOverGround(outerService), ExternalDataService.getCourseOverGround(outerService));
						// keep the waypoint data for laylines and published sentences
						outerService.nkeBufferD[0] = outerService.bearingToWaypoint;
						outerService.nkeBufferD[1] = outerService.distanceToWaypoint;
						outerService.nkeBufferD[2] = outerService.waypointEta;
						outerService.nkeBufferD[3] = outerService.timeToWaypoint;

						 
						Message msg3 = Message.obtain(null, 301);
						Bundle bundle3 = new Bundle();
						bundle3.putDouble("BTW", outerService.bearingToWaypoint );
						bundle3.putDouble("DTW", outerService.distanceToWaypoint);
						bundle3.putDouble("VMC", outerService.waypointEta);
						bundle3.putDouble("TTG", outerService.timeToWaypoint);
						msg3.setData(bundle3);
						outerService.send(msg3);
					}

					// Same laylines timer as in GLL and VHW; it runs only in this substitution
					// branch, so RMC does not trigger laylines once VHW is present, unless the
					// overwrite flag is set.
					if (System.currentTimeMillis() - outerService.lastSailcloudTime >= 900) {
						outerService.calcLaylines(ExternalDataService.getPerformanceEfficiency(outerService),
								ExternalDataService.getActualVmg(outerService),
								outerService.nkeBufferA, outerService.nkeBufferB,
								outerService.nkeBufferC, outerService.nkeBufferD); 
						outerService.lastSailcloudTime = System.currentTimeMillis();
					}

					if (outerService.nkeMultigraphicEnabled) {
						if (System.currentTimeMillis()  - outerService.lastRaisedTime >= 1000) {
							outerService.publishNKEDynamicSentences(
									ExternalDataService.getPerformanceEfficiency(outerService),
									ExternalDataService.getActualVmg(outerService),
									outerService.nkeBufferA, outerService.nkeBufferB,
									outerService.nkeBufferC, outerService.nkeBufferD);
							outerService.lastRaisedTime = System.currentTimeMillis();
						}
					}

					if (outerService.tacktickDynamicEnabled) {
						if (System.currentTimeMillis()  - outerService.lastPublishTime >= 10000) {
							outerService.publishTacktickDynamicHeadersSentences(
									ExternalDataService.getPerformanceEfficiency(outerService),
									ExternalDataService.getActualVmg(outerService),
									outerService.nkeBufferA, outerService.nkeBufferB,
									outerService.nkeBufferC, outerService.nkeBufferD);
							outerService.lastPublishTime = System.currentTimeMillis();
						}
						if (System.currentTimeMillis()  - outerService.lastNmeaTime >= 1000) {
							outerService.publishTacktickDynamicSentences(
									ExternalDataService.getPerformanceEfficiency(outerService),
									ExternalDataService.getActualVmg(outerService),
									outerService.nkeBufferA, outerService.nkeBufferB,
									outerService.nkeBufferC, outerService.nkeBufferD);
							outerService.lastNmeaTime = System.currentTimeMillis();
						}
					}
				}

				// Current is calculated after every accepted RMC while gpsFixed is false, whether
				// or not the substitution above ran. calcCurrent gets STW, compass heading, SOG
				// and COG, and its slots 0 and 1 become currentSet and currentDrift, sent as CS
				// and CD in message 11.
				if (!outerService.gpsFixed) {
					double[] mCurrent = new double[2];
					mCurrent = GeoMath.calcCurrent(
							ExternalDataService.getStw(outerService),
							ExternalDataService.getCompassHeading(outerService),
							ExternalDataService.getSpeedOverGround(outerService),
							ExternalDataService.getCourseOverGround(outerService));
					outerService.currentSet = mCurrent[0];

					outerService.currentDrift = mCurrent[1];

					Message msgC = Message.obtain(null, 11);
					Bundle bundleC = new Bundle();
					bundleC.putDouble("CS", outerService.currentSet);
					bundleC.putDouble("CD", outerService.currentDrift);
					msgC.setData(bundleC);
					outerService.send(msgC);
				}
			}
		} else if (type.equalsIgnoreCase("VTG")) {
			/*
			 * VTG - Course over ground & ground speed.
			 * $GPVTG,054.7,T,034.4,M,005.5,N,010.2,K
			 */
			if (System.currentTimeMillis() - outerService.lastAtlasTime >= 900) {
				// VTG is throttled by lastAtlasTime and feeds the same SOG and COG averages as
				// RMC, but only until the first RMC. After that, an accepted VTG only updates its
				// timestamp.
				outerService.lastAtlasTime = System.currentTimeMillis();
				VTGSentence vtgs = (VTGSentence) event.getSentence();
				// RMC takes precedence for speed and course
				if (!outerService.courseAlarmActive) {
					outerService.rawSpeedOverGround = vtgs.getSpeedKnots();
					// moving average SOG
					outerService.sogAverage.newNum(vtgs.getSpeedKnots());
					outerService.speedOverGround = outerService.sogAverage.getAvg();
					if (ExternalDataService.isDebugLogging(outerService)) {
						Log.d(ExternalDataService.getTag(),
								"VTG - mRawSOG = "
										+ outerService.rawSpeedOverGround + " | mSOGAvg = "
										+ ExternalDataService.getSpeedOverGround(outerService));
					}
					// Course comes from the true course field only.
					outerService.rawCourseOverGround = vtgs.getTrueCourse();
					// moving average COG
					outerService.cogAverage.newNum(vtgs.getTrueCourse());
					outerService.courseOverGround = outerService.cogAverage.getAvg();

					outerService.speedUnit = "knots";

					Message msg_serg = Message.obtain(null, 10);
					Bundle bundle_serg = new Bundle();
					bundle_serg.putDouble("SOG", ExternalDataService.getSpeedOverGround(outerService));
					bundle_serg.putDouble("COG", ExternalDataService.getCourseOverGround(outerService));
					bundle_serg.putString("SOG_UNIT", outerService.speedUnit);
					msg_serg.setData(bundle_serg);
					outerService.send(msg_serg);

					// Current is recomputed from the new SOG and COG against the latest STW and
					// compass heading, under the same gpsFixed condition as RMC and VHW.
					if ( !outerService.gpsFixed) {
						double[] mCurrent = new double[2];
						mCurrent = GeoMath
								.calcCurrent(ExternalDataService.getStw(outerService),
										ExternalDataService
												.getCompassHeading(outerService),
										ExternalDataService
												.getSpeedOverGround(outerService),
										ExternalDataService
												.getCourseOverGround(outerService));
						outerService.currentSet = mCurrent[0];
						outerService.currentDrift = mCurrent[1];

						Message msg_cur = Message.obtain(null, 11);
						Bundle bundle = new Bundle();
						bundle.putDouble("CS", outerService.currentSet);
						bundle.putDouble("CD", outerService.currentDrift);
						msg_cur.setData(bundle);
						outerService.send(msg_cur);
					}

				}
			}

		} else if (type.equalsIgnoreCase("VHW")) {
			// VHW,41.0,T,39.8,M,6.0,N,11.1,K*61
			if (System.currentTimeMillis() - outerService.lastTacktickTime >= 900) {
				// VHW is throttled by lastTacktickTime and sets depthAlarmActive. This stops RMC
				// from substituting SOG and COG for water speed and heading (unless the overwrite
				// flag is set) and makes HDG and HDT stand down.
				outerService.lastTacktickTime = System.currentTimeMillis();
				VHWSentence vhws = (VHWSentence) event.getSentence();
				outerService.depthAlarmActive = true;
				// With overwrite_speed_course_through_water set, everything below is skipped and
				// RMC supplies STW and heading instead.
				if (!outerService.overwrite_speed_course_through_water) {
					// water speed
					outerService.stwAverage.newNum(vhws.getSpeedKnots());
					ExternalDataService.setStw(outerService, outerService.stwAverage.getAvg());

					Message msg_serg = Message.obtain(null, 6);
					Bundle bundle_STW = new Bundle();
					bundle_STW.putDouble("STW", ExternalDataService.getStw(outerService));
					msg_serg.setData(bundle_STW);
					outerService.send(msg_serg);

					// HEADING magnetic
					outerService.geomagneticField = new GeomagneticField(
							(float) ExternalDataService.getLatitude(outerService),
							(float) ExternalDataService.getLongitude(outerService), (float) 0.0,
							outerService.lastTacktickTime);
					// Magnetic heading plus declination feeds the compass heading average, and the
					// raw magnetic heading feeds the magnetic average, as in HDG.
					outerService.declination = outerService.geomagneticField
							.getDeclination();

					ExternalDataService.getHeadingAverage(outerService).newNum(
							(vhws.getMagneticHeading() + outerService.declination));
					ExternalDataService.setCompassHeading(outerService, (ExternalDataService
							.getHeadingAverage(outerService).getAvg()));

					outerService.courseThroughWaterAverage.newNum(vhws
							.getMagneticHeading());
					outerService.magneticHeading = outerService.courseThroughWaterAverage
							.getAvg();

					Message msg_serg_com = Message.obtain(null, 5);
					Bundle bundle_COM = new Bundle();
					bundle_COM.putDouble("CTW",
							(ExternalDataService.getCompassHeading(outerService)));
					bundle_COM.putDouble("HDM", outerService.magneticHeading);
					msg_serg_com.setData(bundle_COM);
					outerService.send(msg_serg_com);

					// Actual VMG is STW times |cos(TWA)| using the last true wind angle, so STW
					// 6.0 kn at TWA 60 gives 3.0. The absolute value makes it positive upwind and
					// downwind alike. It is updated before the what-201 message that reports VMG.
					outerService.actualVmg = ExternalDataService.getStw(outerService) * Math.abs(Math.cos(GeoMath.toRadians(ExternalDataService.getTrueWindAngle(outerService))));

					// Same current calculation as in RMC and VTG, here using the fresh STW and
					// compass heading.
					if (!outerService.gpsFixed) {
						double[] mCurrent = new double[2];
						mCurrent = GeoMath.calcCurrent(ExternalDataService.getStw(outerService),
								ExternalDataService.getCompassHeading(outerService),
								ExternalDataService.getSpeedOverGround(outerService),
								ExternalDataService.getCourseOverGround(outerService));
						outerService.currentSet = mCurrent[0];
						outerService.currentDrift = mCurrent[1];

						Message msg_cur = Message.obtain(null, 11);
						Bundle msg_bundle = new Bundle();
						msg_bundle.putDouble("CS", outerService.currentSet);
						msg_bundle.putDouble("CD", outerService.currentDrift);
						msg_cur.setData(msg_bundle);
						outerService.send(msg_cur);
					}

					ExternalDataService.setPerformanceEfficiency(outerService, ExternalDataService
							.computePerformance(outerService));
					Message msgp = Message.obtain(null, 201);
					Bundle bundlep = new Bundle();
					bundlep.putDouble("STW_EFF", ExternalDataService
							.getPerformanceEfficiency(outerService).getStwEfficiency());
					bundlep.putDouble("STW_TGT", ExternalDataService
							.getPerformanceEfficiency(outerService).getStwTarget());
					bundlep.putDouble("VMG_EFF", ExternalDataService
							.getPerformanceEfficiency(outerService).getVmgEfficiency());
					bundlep.putDouble("VMG_TGT", ExternalDataService
							.getPerformanceEfficiency(outerService).getVmgTarget());
					bundlep.putDouble("VMG_TGT_ANG", ExternalDataService
							.getPerformanceEfficiency(outerService).getVmgTargetAngle());
					bundlep.putDouble("VMG", ExternalDataService.getActualVmg(outerService));
					msgp.setData(bundlep);
					outerService.send(msgp);

					// wind from grib, refreshed every 10 seconds
					if (System.currentTimeMillis() - outerService.lastGraphTime >= 10000) {
						// The grib wind, atlas current and grib current lookups below share their
						// 10 s timers with RMC. When both sentences arrive, each lookup still runs
						// only once per interval.
						outerService.lastGraphTime = System.currentTimeMillis();
						outerService.nkeBufferC = outerService.gribMath.getWindGrib(ExternalDataService.getLatitude(outerService),
								ExternalDataService.getLongitude(outerService),
								System.currentTimeMillis());
						if (ExternalDataService.isDebugLogging(outerService)) {
							Log.d(ExternalDataService.getTag(),
									"RMC - Calculated Wind from Grib: "
											+ String.format("%1$,.1f",outerService.nkeBufferC[2])
											+ " / "
											+ String.format("%d",(int) Math.round(outerService.nkeBufferC[3])));
						}
					}
					Message msgG = Message.obtain(null, 202);
					Bundle bundleG = new Bundle();
					bundleG.putDouble("GRIB_TWS", outerService.nkeBufferC[2]);
					bundleG.putDouble("GRIB_TWD", outerService.nkeBufferC[3]);
					msgG.setData(bundleG);
					outerService.send(msgG);

					if (System.currentTimeMillis()  - outerService.lastTrackTime >= 10000) {
						outerService.lastTrackTime = System.currentTimeMillis();

						outerService.nkeBufferA = CurrentAtlasMath
								.getCurrentFull(ExternalDataService.getLatitude(outerService),
										ExternalDataService.getLongitude(outerService),
										System.currentTimeMillis());
						if (ExternalDataService.isDebugLogging(outerService)) {
							Log.d(ExternalDataService.getTag(),
									"RMC - Calculated Atlas Current: "
											+ String.format("%1$,.1f",outerService.nkeBufferA[2])
											+ " / "
											+ String.format("%d",(int) Math.round(outerService.nkeBufferA[3])));
						}
						outerService.nkeBufferB = outerService.gribMath.getCurrentGrib(
										ExternalDataService.getLatitude(outerService),
										ExternalDataService.getLongitude(outerService),
										System.currentTimeMillis());
						if (ExternalDataService.isDebugLogging(outerService)) {
							Log.d(ExternalDataService.getTag(),
									"RMC - Calculated Grib Current: "
											+ String.format("%1$,.1f",outerService.nkeBufferB[2])
											+ " / "
											+ String.format("%d",(int) Math.round(outerService.nkeBufferB[3])));
						}
					}

					// ATLAS
					Message msga = Message.obtain(null, 204);
					Bundle bundlea = new Bundle();
					bundlea.putDouble("ATLAS_CS", outerService.nkeBufferA[2]);
					bundlea.putDouble("ATLAS_CD", outerService.nkeBufferA[3]);
					msga.setData(bundlea);
					outerService.send(msga);

					// GRIB DATA
					msga = Message.obtain(null, 203);
					bundlea = new Bundle();
					bundlea.putDouble("GRIB_CS", outerService.nkeBufferB[2]);
					bundlea.putDouble("GRIB_CD", outerService.nkeBufferB[3]);
					msga.setData(bundlea);
					outerService.send(msga);

					if (outerService.nkeGyroGraphicEnabled && !outerService.logSourceEnabled) {
						if (System.currentTimeMillis()  - outerService.lastPositionTime >= 1000) {
							 
							// Same atlas-or-grib choice as in RMC. lastPositionTime is shared, so
							// performance sentences still go out at most once per second.
							if (outerService.nkeBufferA[2] != 0) {
								// use atlas current
								outerService.publishNKEPerformanceSentences(
										ExternalDataService.getPerformanceEfficiency(outerService),
										outerService.nkeBufferA); 
							} else {
								// use grib current
								outerService.publishNKEPerformanceSentences(
										ExternalDataService.getPerformanceEfficiency(outerService),
										outerService.nkeBufferB); 
							}
							outerService.lastPositionTime = System.currentTimeMillis();
						}
					}
					
					// The waypoint values use SOG and COG from the latest RMC or VTG, since VHW
					// supplies neither.
					if (outerService.activeWaypointStatus	&& outerService.activeWaypoint.getLatitude() != 0.0	&& outerService.activeWaypoint.getLongitude() != 0.0) {
						
						outerService.bearingToWaypoint = outerService.activeWaypoint	.getBearingToWaypoint(
								ExternalDataService.getLatitude(outerService),
								ExternalDataService.getLongitude(outerService));
						outerService.distanceToWaypoint = outerService.activeWaypoint	.getDistanceToWaypoint(
								ExternalDataService.getLatitude(outerService),
								ExternalDataService.getLongitude(outerService));
						outerService.waypointEta = outerService.activeWaypoint	.getVelocityMadeonCourse(
								ExternalDataService.getLatitude(outerService), ExternalDataService.getLongitude(outerService), ExternalDataService .getSpeedOverGround(outerService), ExternalDataService .getCourseOverGround(outerService));
						outerService.timeToWaypoint = outerService.activeWaypoint	.getHoursToWaypoint(
								ExternalDataService.getLatitude(outerService),
								ExternalDataService.getLongitude(outerService), ExternalDataService .getSpeedOverGround(outerService), ExternalDataService .getCourseOverGround(outerService));
						// keep the waypoint data for laylines and published sentences
						outerService.nkeBufferD[0] = outerService.bearingToWaypoint;
						outerService.nkeBufferD[1] = outerService.distanceToWaypoint;
						outerService.nkeBufferD[2] = outerService.waypointEta;
						outerService.nkeBufferD[3] = outerService.timeToWaypoint;
			 
						Message msg = Message.obtain(null, 301);
						Bundle bundle = new Bundle();
						bundle.putDouble("BTW", outerService.bearingToWaypoint );
						bundle.putDouble("DTW", outerService.distanceToWaypoint);
						bundle.putDouble("VMC", outerService.waypointEta);
						bundle.putDouble("TTG", outerService.timeToWaypoint);
						msg.setData(bundle);
						outerService.send(msg);
					}

					// Laylines and the two publish blocks below use the same shared timers as GLL
					// and RMC, so whichever of the three sentences arrives first in an interval
					// does the work.
					if (System.currentTimeMillis() - outerService.lastSailcloudTime >= 900) {
						outerService.calcLaylines(ExternalDataService .getPerformanceEfficiency(outerService),
								ExternalDataService.getActualVmg(outerService),
								outerService.nkeBufferA, outerService.nkeBufferB,
								outerService.nkeBufferC,  outerService.nkeBufferD); 
						outerService.lastSailcloudTime = System.currentTimeMillis();
					}

					if (outerService.nkeMultigraphicEnabled) {
						if (System.currentTimeMillis( ) - outerService.lastRaisedTime >= 1000) {
							outerService.publishNKEDynamicSentences(
									ExternalDataService.getPerformanceEfficiency(outerService),
									ExternalDataService.getActualVmg(outerService),
									outerService.nkeBufferA, outerService.nkeBufferB,
									outerService.nkeBufferC, outerService.nkeBufferD);
							outerService.lastRaisedTime = System.currentTimeMillis();
						}
					}

					if (outerService.tacktickDynamicEnabled) {
						if (System.currentTimeMillis() - outerService.lastPublishTime >= 10000) {
							outerService.publishTacktickDynamicHeadersSentences(
									ExternalDataService.getPerformanceEfficiency(outerService),
									ExternalDataService.getActualVmg(outerService),
									outerService.nkeBufferA, outerService.nkeBufferB,
									outerService.nkeBufferC, outerService.nkeBufferD);
							outerService.lastPublishTime = System.currentTimeMillis();
						}
						if (System.currentTimeMillis() - outerService.lastNmeaTime >= 1000) {
							outerService.publishTacktickDynamicSentences(
									ExternalDataService.getPerformanceEfficiency(outerService),
									ExternalDataService.getActualVmg(outerService),
									outerService.nkeBufferA, outerService.nkeBufferB,
									outerService.nkeBufferC, outerService.nkeBufferD);
							outerService.lastNmeaTime = System.currentTimeMillis();
						}
					} 
				}
			}
		} else if (type.equalsIgnoreCase("VLW")) {
			if (System.currentTimeMillis()  - outerService.lastNkeTime >= 900) {
				// VLW is throttled by lastNkeTime. The total distance goes into speedCorrection
				// and the trip distance into headingCorrection, sent as TCD and TD in message 12.
				outerService.lastNkeTime = System.currentTimeMillis();
				VLWSentence vlws = (VLWSentence) event.getSentence();
				// Water distance traveled in nautical miles
				outerService.speedCorrection = vlws.getTotal();
				outerService.headingCorrection = vlws.getTrip();

				Message msg = Message.obtain(null, 12);
				Bundle bundle = new Bundle();
				bundle.putDouble("TCD", outerService.speedCorrection);
				bundle.putDouble("TD", outerService.headingCorrection);
				msg.setData(bundle);
				outerService.send(msg);
			}
		} else if (type.equalsIgnoreCase("VWR")) {
//				 VWR,267,R,2.7,N,1.4,M,5.1,K*57
			if (ExternalDataService //Ultrasonic
					.getPreferences(outerService).getBoolean(
							"ultrasonic_activate", false))
				return;
			if (System.currentTimeMillis() - outerService.lastVwrTime >= 900) {
				// VWR is throttled by lastVwrTime and sets logCpaEvents. ultrasonic_activate makes
				// the branch return before this point.
				outerService.lastVwrTime = System.currentTimeMillis();
				VWRSentence vwrs = (VWRSentence) event.getSentence();
				outerService.logCpaEvents = true;

				// MWV takes precedence for apparent wind
				if (!outerService.showWind) {
					// Apparent wind from VWR is used only until the first relative MWV sets
					// showWind. The speed is read in knots directly, so no unit conversion
					// follows, and it feeds the same two averages as MWV.
					ExternalDataService.getTrueWindSpeedAverage(outerService).newNum(
							vwrs.getSpeedKnots());

					ExternalDataService.setApparentWindSpeed(outerService, ExternalDataService
							.getTrueWindSpeedAverage(outerService).getAvg());

					ExternalDataService.getTrueWindAngleAverage(outerService).newNum(
							vwrs.getWindAngle());

					ExternalDataService
							.setPreviousApparentSpeed(outerService, ExternalDataService
									.getTrueWindAngleAverage(outerService).getAvg());
					ExternalDataService
							.setPreviousApparentAngle(outerService, (ExternalDataService
									.getCourseOverGround(outerService) + ExternalDataService
									.getPreviousApparentSpeed(outerService)) % 360.0);
					// Folding and AWD work exactly as in the relative MWV branch: an averaged
					// angle of 300 gives AWA 60, and with COG 100 it gives AWD 40.
					if (ExternalDataService.getPreviousApparentSpeed(outerService) > 180) {
						ExternalDataService
								.setApparentWindAngle(outerService, 360
										- ExternalDataService
												.getPreviousApparentSpeed(outerService));
					} else if (ExternalDataService
							.getPreviousApparentSpeed(outerService) < 180
							&& ExternalDataService.getPreviousApparentSpeed(outerService) > 0) {
						ExternalDataService
								.setApparentWindAngle(outerService, ExternalDataService
										.getPreviousApparentSpeed(outerService));
					} else {
						ExternalDataService
								.setApparentWindAngle(outerService, ExternalDataService
										.getPreviousApparentSpeed(outerService));
					}

					Message msg = Message.obtain(null, 8);
					Bundle bundle = new Bundle();
					bundle.putDouble("AWS", ExternalDataService.getApparentWindSpeed(outerService));
					bundle.putDouble("AWD", ExternalDataService.getPreviousApparentAngle(outerService));
					bundle.putDouble("AWA", ExternalDataService.getApparentWindAngle(outerService));
					bundle.putDouble("AWA360", ExternalDataService.getPreviousApparentSpeed(outerService));
					msg.setData(bundle);
					outerService.send(msg);
				}
			}
		} else if (type.equalsIgnoreCase("VWT")) {
			if (ExternalDataService        //ULTRASONIC
					.getPreferences(outerService).getBoolean(
							"ultrasonic_activate", false))
				return;
			// VWT,31.2,R,35.7,N,36.8,K*55
			// only the timer is updated, the values are not used
			if (System.currentTimeMillis() - outerService.lastWaypointTime >= 900) {
				outerService.lastWaypointTime = System.currentTimeMillis();
			}

		} else if (type.equalsIgnoreCase("WPL")) {
			if (System.currentTimeMillis( ) - outerService.lastPerformanceTime >= 900) {
				// WPL is throttled by lastPerformanceTime and is used only until the first RMB
				// sets speedAlarmActive.
				outerService.lastPerformanceTime = System.currentTimeMillis();
				WPLSentence chps = (WPLSentence) event.getSentence();
				// RMB takes precedence for the waypoint
				if (!outerService.speedAlarmActive) {
					outerService.windSpeedUnit = chps.getWaypoint().getId();
					outerService.windSpeedCorrection = chps.getWaypoint()
							.getLatitude();
					outerService.windAngleCorrection = chps.getWaypoint()
							.getLongitude();

					// Unlike RMB, range and bearing are computed here from the current position to
					// the waypoint with GeoMath, and the velocity towards it comes from SOG and
					// COG.
					outerService.pendingSpeed = GeoMath.distance(ExternalDataService.getLatitude(outerService),
							ExternalDataService.getLongitude(outerService),
							outerService.windSpeedCorrection,
							outerService.windAngleCorrection);
					outerService.pendingCourse = GeoMath.bearing(ExternalDataService.getLatitude(outerService),
							ExternalDataService.getLongitude(outerService),
							outerService.windSpeedCorrection,
							outerService.windAngleCorrection);
					outerService.pendingDepth = GeoMath
							.calcVelocityTowardsWaypoint(
									ExternalDataService.getSpeedOverGround(outerService),
									ExternalDataService.getCourseOverGround(outerService),
									outerService.pendingCourse);
					// Time to go in seconds as in RMB, with the same result of the long cast when
					// the velocity towards the waypoint is 0.
					outerService.lastPositionMillis = (long) ((outerService.pendingSpeed / outerService.pendingDepth) * 60 * 60);

					// Message what 9 has the RMB layout, except that the waypoint keys are WPT_ID,
					// WPT_LAT and WPT_LON instead of ID, LAT and LON. Which keys are present shows
					// which sentence produced the message.
					Message msg = Message.obtain(null, 9);
					Bundle bundle = new Bundle();
					bundle.putDouble("RANGE", outerService.pendingSpeed);
					bundle.putDouble("BEARING", outerService.pendingCourse);
					bundle.putDouble("VMC", outerService.pendingDepth);
					bundle.putString("WPT_ID", outerService.windSpeedUnit);
					bundle.putDouble("WPT_LAT", outerService.windSpeedCorrection);
					bundle.putDouble("WPT_LON", outerService.windAngleCorrection);
					bundle.putLong("TTG", outerService.lastPositionMillis);
					msg.setData(bundle);
					outerService.send(msg);
				}
			}
		} else if (type.equalsIgnoreCase("XDR")) {
			// XDR,C,19.8,C,TempAir,A,0.98,B,BARO,P,0,,,C,0,D*67
			XDRSentence xdrs = (XDRSentence) event.getSentence();
			xdrs.getMeasurements().get(0).getType();
			xdrs.getMeasurements().get(0).getValue();
			xdrs.getMeasurements().get(0).getUnits();
			xdrs.getMeasurements().get(0).getName();
		} else if (type.equalsIgnoreCase("ZDA")) {
			// $GPZDA,172809.456,12,07,1996,00,00*45 where the data are:
			// 172809.456 UTC time (alternatively 172809.45)
			// 12 Day of month, 01 to 31
			// 07 Month, 01 to 12
			// 1996 Four digit year
			// 00 Offset from local zone hours
			// 00 Offset from local zone minutes
			// *45 Checksum (always *xor of characters between $ and *)
			if (!outerService.logSourceEnabled) {
				// Live ZDA is throttled by lastSpeedTime and sets aisTargetsVisible, which ends
				// the current-time fallback at the end of this method even when RMC is present.
				if (System.currentTimeMillis() - outerService.lastSpeedTime >= 900) {
					outerService.lastSpeedTime = System.currentTimeMillis();
					ZDASentence zdas = (ZDASentence) event.getSentence();
					outerService.aisTargetsVisible = true;
					// RMC takes precedence for the time
					if (!outerService.courseAlarmActive) {
						// ZDA sets fixTime only until the first RMC. The fraction of a second
						// becomes milliseconds as in RMC.
						outerService.fixTime = new DateTime(zdas.getDate().getYear(),
								zdas.getDate().getMonth(), zdas.getDate()
										.getDay(), zdas.getTime().getHour(),
								zdas.getTime().getMinutes(), (int) zdas.getTime()
										.getSeconds(), (int) ((zdas.getTime()
										.getSeconds() - (int) zdas.getTime()
										.getSeconds()) * 1000), DateTimeZone.UTC);

						Message msg = Message.obtain(null, 2);
						Bundle bundle = new Bundle();
						bundle.putString("TIME_ISO", outerService.timeFormatter.print(outerService.fixTime));
						bundle.putLong("TIME_MILLI", outerService.fixTime.getMillis());
						msg.setData(bundle);
						outerService.send(msg);
					}
				}
			} else {
				// replaying a log: take the time from the sentence
				ZDASentence zdas = (ZDASentence) event.getSentence();
				// While logSourceEnabled, every ZDA is taken without throttling and its time goes
				// into lastW4dTime as epoch milliseconds, leaving fixTime and aisTargetsVisible
				// untouched. The what-2 message uses the same keys as in the live case.
				outerService.lastW4dTime = new DateTime(zdas.getDate().getYear(),
						zdas.getDate().getMonth(), zdas.getDate().getDay(),
						zdas.getTime().getHour(), zdas.getTime().getMinutes(),
						(int) zdas.getTime().getSeconds(), (int) ((zdas
								.getTime().getSeconds() - (int) zdas.getTime()
								.getSeconds()) * 1000), DateTimeZone.UTC).getMillis();

				Message msg = Message.obtain(null, 2);
				Bundle bundle = new Bundle();
				bundle.putString("TIME_ISO", outerService.timeFormatter.print(outerService.lastW4dTime));
				bundle.putLong("TIME_MILLI", outerService.lastW4dTime);
				msg.setData(bundle);
				outerService.send(msg);
			}
		} else if (type.equalsIgnoreCase("VDM")) {
			// AIS message from other vessels: nothing to do here
		} else if (type.equalsIgnoreCase("VDO")) {
			// AIS message from own vessel: nothing to do here
		} else if (outerService.fullPositionDebug) {
			// Any other sentence id is logged only when fullPositionDebug is on; otherwise it
			// passes silently to the steps below.
			Log.v(ExternalDataService.getTag(),
					"Unrecognized nmea sentence : " + type);
			ExternalDataService.getLogger().debug(
					ExternalDataService.getTag()
							+ " Unrecognized nmea sentence : " + type);
		}

		// without a ZDA or RMC time source, use the current time
		if (!outerService.aisTargetsVisible && !outerService.courseAlarmActive) {
			// This runs after every sentence that reaches the end of the method. Until a live ZDA
			// or an RMC has been seen, fixTime is replaced by the current UTC time.
			outerService.fixTime = new DateTime(DateTimeZone.UTC);
		}
		// Alarm checks run at most every 5 s and are driven by incoming sentences, not by a timer.
		// With no sentences arriving, or with branches returning early because of
		// ultrasonic_activate, no check happens.
		if (System.currentTimeMillis( ) - ExternalDataService.getLastAlarmCheckTime(outerService) >= 5000) {
			ExternalDataService.runAlarmCheck(outerService);
			ExternalDataService.setLastAlarmCheckTime(outerService, System.currentTimeMillis());  
		}
	}
}
