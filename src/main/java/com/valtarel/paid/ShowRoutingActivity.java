/*
 * Shows one saved weather routing. The spinner lists file names from the comma-separated
 * loaded_routing_files preference, and each resume loads the selected KML file from
 * /sailgrib/routing on external storage through RoutingKmlFileReader. The loaded routing is kept
 * in the routing field and summarised as text: times, positions, distances, wind, boat, grib and
 * option settings. Its waypoints go to RoutingWaypointArrayAdapter, which reads the routing,
 * preferences and formatDuration back from this activity. When no file name is stored, the
 * activity shows a toast, closes and opens MainActivity instead.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.weather_routing.WaypointRouting;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.RoutingCloseListener;
import unnamed.RoutingSpinnerListener;
import unnamed.RoutingToggleListener;

public class ShowRoutingActivity extends BaseActivity {

	private static Logger logger = Logger.getLogger(ShowRoutingActivity.class);

	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Static entry point that lets code outside the class redraw through the private showRouting.
	 */
	public static void refreshRouting(ShowRoutingActivity activity, int route_number) {
		activity.showRouting(route_number);
	}

	Context context;
	/**
	 * Appended to the external storage root; the selected file name follows after a slash.
	 */
	String routingDirectory = "/sailgrib/routing";
	/**
	 * Raw preference value; showRouting checks its length to decide whether any routing is loaded.
	 */
	String loadedRoutingFiles;
	/**
	 * Split on commas in onCreate and given to the spinner in the same order, so a spinner
	 * position indexes this array directly.
	 */
	String[] routingFileNames;
	SharedPreferences preferences;
	Spinner routingSpinner;
	ArrayAdapter<CharSequence> spinnerAdapter;
	ListView waypointList;
	/**
	 * Stays null until showRouting reads a file; the waypoint adapter dereferences it for every
	 * row.
	 */
	Routing routing = null;
	public boolean ready;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView (R.layout.activity_show_routing);

		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		loadedRoutingFiles = preferences.getString("loaded_routing_files", "");
		// With the default empty preference, split still yields one empty name, so the spinner
		// gets a single blank entry and showRouting takes its no-routing branch.
		routingFileNames = loadedRoutingFiles.split(",");
		
		routingSpinner = (Spinner) findViewById(R.id.show_routing_spinner);
		spinnerAdapter = new ArrayAdapter<CharSequence>(this,R.layout.tools_spinner_text, routingFileNames);
		routingSpinner.setAdapter(spinnerAdapter);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		
		routingSpinner.setOnItemSelectedListener(new RoutingSpinnerListener(this));

		ListView waypointList = (ListView) findViewById(R.id.show_routing_waypoint_listview);
		EditText show_routing_edittext = (EditText) findViewById(R.id.show_routing_edittext);
		Button title_button = (Button) findViewById(R.id.route_title);
		Button quit_button = (Button) findViewById(R.id.routing_quit_button);

		ready = true;
		
		title_button.setOnClickListener(new RoutingToggleListener(this, title_button, show_routing_edittext,waypointList));
		quit_button.setOnClickListener(new RoutingCloseListener(this));
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including right after onCreate, so the display is rebuilt from the
		// spinner's current selection each time; it may finish the activity.
		showRouting(routingSpinner.getSelectedItemPosition());
		

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Display routing information
	 */
	private void showRouting(int route_number) {

		// A stored string of one character or none counts as nothing loaded; otherwise the file is
		// chosen by the spinner's current selection, not by the route_number argument.
		if (this.loadedRoutingFiles.length() > 1) {
			// load a routing file
			String selectedFile = routingFileNames[routingSpinner
					.getSelectedItemPosition()];

			File route = new File(
					Environment.getExternalStorageDirectory() + routingDirectory + "/" + selectedFile);
			RoutingKmlFileReader routingFileReader = new RoutingKmlFileReader();
			Log.v("ShowRoutingActivity", "143 Calling KMLRoutingFileReader ");
			routing = routingFileReader.getRouting(route);

			double latitude_from = routing.getRoute().getStartLat();
			double longitude_from = routing.getRoute().getStartLon();
			double latitude_to = routing.getRoute().getEndLat();
			double longitude_to = routing.getRoute().getEndLon();

			
			String lat_from_value = GeoMath.convertLatitudeDectoDegMin(latitude_from);
			String lon_from_value = GeoMath.convertLongitudeDectoDegMin(longitude_from);
			String lat_to_value = GeoMath.convertLatitudeDectoDegMin(latitude_to);
			String lon_to_value = GeoMath.convertLongitudeDectoDegMin(longitude_to);

			// get the GMT
			boolean useGMT = preferences.getBoolean("use_gmt", false);

			DateTimeZone dateTimeZone = DateTimeZone.getDefault();
			String Language = Locale.getDefault().getISO3Language();
			List<String> languageList = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");

			// Same locale and zone choice as the waypoint rows, so times in the summary and the
			// list match.
			DateTimeFormatter yyyy_mm_dd_formatter = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z").withLocale(Locale.US);

			if (languageList.contains(Language)) yyyy_mm_dd_formatter = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z").withLocale(Locale.getDefault());
			
			
			long startTime = routing.getStartTime();
			String startTime_value = "";
			if (useGMT) {
				DateTimeFormatter formatter =  yyyy_mm_dd_formatter.withZone(DateTimeZone.UTC);
				startTime_value = formatter.print(startTime);
			} else {
				DateTimeFormatter formatter = yyyy_mm_dd_formatter.withZone(dateTimeZone);
				startTime_value = formatter.print(startTime);
			}
			
			long endTime = routing.getEndTime();
			String endTime_value = "";
			if (useGMT) {
				DateTimeFormatter formatter = yyyy_mm_dd_formatter.withZone(DateTimeZone.UTC);
				endTime_value = formatter.print(endTime);
			} else {
				DateTimeFormatter formatter = yyyy_mm_dd_formatter.withZone(dateTimeZone);
				endTime_value = formatter.print(endTime);
			}
			
			// Millisecond span between departure and arrival; formatDuration and the average speed
			// below both take milliseconds.
			long routing_duration = endTime - startTime ;
			
			String routing_duration_value = formatDuration(routing_duration);

			double length = routing.getLength();
			// Distance per millisecond scaled to per hour: 60.0 over 36,000,000 ms (10 hours)
			// gives 6.0.
			double avg_boat_speed = length / routing_duration * 3600.0 * 1000;
			double course_ortho = routing.getRoute().getLength();
			// Fraction by which the sailed length exceeds the route's own length: 66 against 60
			// gives 0.10, printed as 10.0%.
			double course_ratio = (length / course_ortho) - 1;

			double bearing = GeoMath.loxo_bearing(latitude_from,
					longitude_from, latitude_to, longitude_to);

			double maxTWS = routing.getMaxTWS();
			double minTWS = routing.getMinTWS();
			double AvgTWS = routing.getAvgTWS();
			double TWDForMaxTWS = routing.getTWDForMaxTWS();
			double TWDForMinTWS = routing.getTWDForMinTWS();
			double avgTWD = routing.getAvgTWD();
			double avgSWA = routing.getAvgSWA();
			String gribFile = routing.getGribFile();
			int gribSpeedMultiplier = routing.getGribFileSpeedMultiplier();
			String polarFile = routing.getPolar();
			double lowWindEff = routing.getLowWindEfficiency();
			double highWindEff = routing.getHighWindEfficiency();
			double nightEff = routing.getNightEfficiencyLoss();
			boolean mixedRouting = routing.getMixedRouting();
			double motoringSpeedLimit = routing.getMixedRoutingSpeedLimit();
			double motoringSpeedBoat = routing.getMixedRoutingMotoringSpeed();
			double distTotMotoring = routing.getTotDogMotoring(); 
			boolean applyWindLimits = routing.getWindLimits();
			double windMinKnUp = routing.getMinWindLimitUp();
			double windMinKnDown = routing.getMinWindLimitDown();
			double windMaxKnUp = routing.getMaxWindLimitUp();
			double windMaxKnDown = routing.getMaxWindLimitDown();
			double windMinAngleUp = routing.getMinWindAngleLimitUp();
			double windMaxAngleDown = routing.getMaxWindAngleLimitDown();
			boolean avoidLand = routing.getLandAvoidance();
			// Yes or no label for land avoidance; the shoreline description is appended later only
			// when avoidance is on.
			String avoidLandValue = getString(R.string.yes);
			if (!avoidLand) 
				avoidLandValue = getString(R.string.no);
			String avoidLandDesc = routing.getShorelineShapefileDesc();
			boolean useCurrents = routing.getGribCurrent();
			String gribCurrentFile = routing.getGribCurrentFile();

			// show routing information
			// routing departure and arrival time and other information
			String deltaTime_value ="";
			// The percentage appears only when the sailed length is longer; an equal or shorter
			// track leaves it blank.
			if (course_ratio>0) deltaTime_value = String.format("%1$,.1f%%", Math.abs(course_ratio * 100)) + getString(R.string.more_than_ortho);
			String routingInfo = getString(R.string.arrival) + endTime_value + "\n"
					+ getString(R.string.duration) + routing_duration_value + "\n"
					+ getString(R.string.departure) + startTime_value + "\n"
					+ getString(R.string.from) + lat_from_value + " / " + lon_from_value + "\n"
					+ getString(R.string.to) + lat_to_value + " / " + lon_to_value + "\n"
					+ getString(R.string.total_distance) + String.format("%1$,.1f", length) + getString(R.string._nm_avg_speed_) 
					+ String.format("%1$,.1f", avg_boat_speed) + getString(R.string.kn_) +"\n"
					+ getString(R.string.ortho_bearing) + String.format("%1$,.0f", bearing) + "°\n"
					+ getString(R.string.ortho_distance) + String.format("%1$,.1f", course_ortho) + getString(R.string._nm_ortho_) 
					+ deltaTime_value + "\n\n";
			
			// routing weather information
			routingInfo += getString(R.string.routing_weather_info) +"\n"
							+ "\t- " + getString(R.string.max_tws) + String.format("%1$,.0f", maxTWS) + getString(R.string.kn_d_)
							+  String.format("%1$,.0f", TWDForMaxTWS) + "°\n"
							+ "\t- " + getString(R.string.min_tws) + String.format("%1$,.0f", minTWS) + getString(R.string.kn_d_)
							+  String.format("%1$,.0f", TWDForMinTWS)  + "°\n"
							+ "\t- " + getString(R.string.avg_tws) + String.format("%1$,.0f", AvgTWS) + getString(R.string.kn_d_)
							+  String.format("%1$,.0f", avgTWD) + "°\n"
							+ "\t- " + getString(R.string.avg_swa) + String.format("%1$,.0f", avgSWA) + "°\n\n";
			// routing boat information
			routingInfo += getString(R.string.boat_information) +"\n"
							+ "\t- " + polarFile + "\n" 
							+ "\t- " + getString(R.string.low_wind_efficiency) + lowWindEff + "%\n"
							+ "\t- " + getString(R.string.high_wind_efficiency) + highWindEff + "%\n"
							+ "\t- " + getString(R.string.night_efficiency_loss) +nightEff + "%\n\n";
			
			// information about routing parameters
			routingInfo += getString(R.string.grib_file) + gribFile + "\n"
							+ getString(R.string.grib_speed_multiplier) + gribSpeedMultiplier + "%\n";
			// Optional sections follow, each added only when its option is set: current file,
			// shoreline file, mixed routing and wind limits.
			if (useCurrents) 
				routingInfo += getString(R.string.grib_current_file) + gribCurrentFile + "\n";
			routingInfo += getString(R.string.avoid_land) + avoidLandValue;
			if (avoidLand) {
				routingInfo += "\n" + getString(R.string.avoidLandFile) + avoidLandDesc;
			}
			
			if (mixedRouting) {
				// time spent motoring, from the motoring distance and the engine speed
				long boatMoving_duration = (long) (distTotMotoring / motoringSpeedBoat * 3600.0 * 1000);
				String boatMovingDuration_value = formatDuration(boatMoving_duration);
				String motoringInfo ="";
				// An empty formatDuration result selects the no-motoring label; zero motoring
				// distance gives 0 ms and so an empty string. For example, 0.4 at engine speed 6.0
				// gives 240,000 ms, printed as 4 minutes.
				if (boatMovingDuration_value.length()>0) motoringInfo="\n\t- " + getString(R.string.motoringTimeLabel) + boatMovingDuration_value;
				else motoringInfo="\n\t- " + getString(R.string.noMotoringTimeLabel);
				
				routingInfo += "\n" 
							+ getString(R.string.mixed_routing_information) +"\n"
							+ "\t- " + getString(R.string.engine_speed) + String.format("%1$,.1f", motoringSpeedBoat)
							+ getString(R.string._when_wind_speed_less_than_) +  String.format("%1$,.1f", motoringSpeedLimit) + getString(R.string.kn_) 
							+ motoringInfo;
			}
			
			if (applyWindLimits) {
				routingInfo += "\n" 
						+ getString(R.string.wind_limits_information) +"\n"
						+ "\t- " + getString(R.string.up_wind_limits) + windMinKnUp + " - " + windMaxKnUp + getString(R.string.kn_) + "\n"
						+ "\t- " + getString(R.string.down_wind_limits) + windMinKnDown + " - " + windMaxKnDown + "\n "
						+ getString (R.string.minimum_twa_up) + windMinAngleUp + "°\n "
						+ getString (R.string.minimum_twa_down) + windMaxAngleDown + "°";
			}
			 
			// The EditText becomes a read-only display: the cursor is hidden and a null key
			// listener ignores typing.
			TextView show_routing_edittext = (TextView) findViewById(R.id.show_routing_edittext);
			show_routing_edittext.setCursorVisible(false);
			show_routing_edittext.setKeyListener(null);
			show_routing_edittext.setText(routingInfo);

			// Waypoints are attached only after routing is loaded, because the adapter reads it
			// for every row.
			showWaypoints();
		} else {
			// The activity finishes itself and opens MainActivity, so the user does not stay on an
			// empty routing screen.
			Toast.makeText(this, getString(R.string.no_routing_loaded),
					Toast.LENGTH_SHORT).show();
			// go back to main activity
			this.finish();
			startActivity(new Intent(this,MainActivity.class));
		}

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();

	}

	private void showWaypoints() {
		// Looks up the list again and builds a fresh adapter on each call, so each redraw replaces
		// the previous rows.
		waypointList = (ListView) findViewById(R.id.show_routing_waypoint_listview);
		List<WaypointRouting> segmentList = routing.getWaypoints();
		RoutingWaypointArrayAdapter adapter = new RoutingWaypointArrayAdapter(
				ShowRoutingActivity.this, ShowRoutingActivity.this,
				R.layout.show_routing_waypoint_item, segmentList);

		// set the adapter of the waypoint list
		waypointList.setAdapter(adapter);
	}
	
    /**
     * Turns milliseconds into day, hour and minute text with singular or plural labels, leaving
     * out zero parts. So 30,000 ms or less gives an empty string, and 90,000,000 ms gives 1 day
     * and 1 hour.
     */
    String formatDuration (long duration) {
		long days = duration / 24 / 3600 / 1000;
		long hours = duration / 1000 / 3600 - days  * 24;
		// Adding 29,999 ms before dividing rounds to the nearest minute, with exactly half a
		// minute rounding down. Subtracting whole hours and days leaves the remainder, which can
		// reach 60; the carries below handle that.
		long mins = (duration + 29999)/ 60 / 1000 - hours * 60 - days * 1440;

		// Minutes carry before hours, so a full cascade works: 86,385,000 ms gives hours 23 and
		// mins 60, then hours 24, then 1 day.
		if (mins==60) {
			hours += 1;
			mins = 0;
		}
		
		if (hours==24) {
			days += 1;
			hours = 0;
		}

		String out = "";
		// A value of 1 takes the singular label and larger values the plural; the parts are joined
		// with no separator between them.
		if (days>0 && days<2) out = days + getString(R.string.day_shortcut);
		else if (days>0 && days>1) out = days + getString(R.string.days_shortcut);
		if (hours>0 && hours<2) out += hours + getString(R.string.hour_shortcut); 
		else if (hours>0 && hours>1) out += hours + getString(R.string.hours_shortcut); 
		if (mins>0 && mins<2) out += mins + getString(R.string.minute_shortcut); 
		else if (mins>0 && mins>1) out += mins + getString(R.string.minutes_shortcut); 

		return out;
	}

	

}
