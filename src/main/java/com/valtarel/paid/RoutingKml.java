/*
 * Shows one or more saved routings on an osmdroid map at a chosen time, with a radio button for
 * each. CreateOverlay parses the date string and removes every overlay above the static ones. It
 * then resets the overlay-index preferences and, for each name in the comma-separated
 * "loaded_routing_files" preference, reuses a cached Routing or reads the file. For each routing
 * it labels a radio button and adds a coloured track overlay and a boat marker. When "track_boat"
 * is on, the routing chosen by the checked radio button also gets a values overlay and its route
 * waypoints, whose overlay indices drawRouteWaypoints stores in preferences.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class RoutingKml {

	private Logger logger = Logger.getLogger(RouteKmlFileReader.class);
	Activity activity;
	/**
	 * Static, so every instance draws on the map passed to the most recent constructor call.
	 */
	static MapView mapView;
	/**
	 * Cache of routings already read, created lazily and kept across CreateOverlay calls; entries
	 * are matched by case-insensitive comparison of getName() with the file name.
	 */
	private ArrayList<Routing> routings;
	/**
	 * Selected time in epoch milliseconds, used for the boat positions and the values overlay.
	 */
	private Long time;
	private MapCenterTargetOverlay mapCenterTargetOverlay;
	
	SharedPreferences preferences;
	private final static String TAG = RoutingKml.class.getSimpleName();
	
	public RoutingKml(Activity c, MapView map) {
		this.activity = c;
		RoutingKml.mapView = map;
	}
	/**
	 * Loop counter kept as a field and reused by both loops over the radio buttons and files.
	 */
	int index;
	public void CreateOverlay(String datePos, MainActivity activity) {
		Context context = SailGribApp.getAppContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		boolean trackBoat = preferences.getBoolean("track_boat", false);
		List<Overlay> mapOverlays = mapView.getOverlays();

		// A null date or the "no date" placeholder returns before any overlay is removed, so the
		// map keeps what it showed.
		if (datePos == null)
			return;
		if (datePos.equalsIgnoreCase(context
				.getString(R.string.routing_kml_no_date)))
			return;

		if(routings == null){
			routings = new ArrayList<Routing>();
		}
		
		// parse time string
		String language = Locale.getDefault().getISO3Language();
		// Only for these ISO 639-2 codes (French, English, Spanish, German) is the date parsed
		// with the device locale's day and month names; any other language parses with US English
		// names.
		List<String> panyLang = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");
		DateTimeFormatter format = null;
		format = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z" ).withLocale(Locale.US);
		DateTimeFormatter formatLocale;
		if(panyLang.contains(language))
			formatLocale = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z" ).withLocale(Locale.getDefault());
		else
			formatLocale = format;
		
		try {
			DateTime dt = formatLocale.parseDateTime(datePos);
			time = dt.getMillis();
			
		} catch (Exception e) {
			Log.e("com.sailgrib.KMLRouting", "ParseException: " + e.getMessage(),
					e);
			logger.error("KMLRouting createOverlay ParseException: "
					+ e.getMessage());
			// On a parse failure the method returns before touching overlays or preferences.
			return;
		}

		// remove all overlays above the static ones
		int last = SailGribApp.getStaticOverlaysLastIndex();
		// Removing from the top down keeps lower indices valid; with 8 overlays and last = 3,
		// indices 7, 6, 5 and 4 are removed.
		for (int n = mapOverlays.size() - 1; n > last; n--) {
			mapOverlays.remove(n);
		}

		mapCenterTargetOverlay = ((MapCenterTargetOverlay) mapOverlays
				.get(SailGribApp.getStaticOverlayMapcentertarget()));
		mapCenterTargetOverlay.disableDrawing();
		// All three indices go back to 0 because the overlays they pointed to were just removed;
		// drawRouteWaypoints writes them again only if it runs.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("gcolMapOverlayStartIndex", 0);
		editor.putInt("gcolMapOverlayEndIndex", 0);
		editor.putInt("myRouteWaypointsOverlayId", 0);
		editor.commit();

		
		
		String[] files = preferences.getString("loaded_routing_files", "").split(",");
		// Everything below runs only when the stored list is longer than one character; otherwise
		// the method ends without invalidating the map.
		if (preferences.getString("loaded_routing_files", "").length() > 1) {
			
			RadioGroup radioGroup  = (RadioGroup) activity.findViewById(R.id.radioGroupRoutings);
			radioGroup.setVisibility(View.VISIBLE);
			// Hides the buttons radioR{n} from the file count up to radioR4; with 3 files, radioR3
			// and radioR4 are hidden.
			for (index = files.length; index < 5; index++) {
				int nameResourceID = activity.getResources().getIdentifier("radioR"+index, "id",context.getPackageName());
	 			RadioButton radio = (RadioButton) activity.findViewById(nameResourceID);
	 			radio.setVisibility(View.GONE);
	 		}
			
	 		// Labels look like "12Mar 14:30", shown in UTC when "use_gmt" is set and otherwise in
	 		// the device's default zone.
	 		DateTimeFormatter fmt = DateTimeFormat.forPattern("ddMMM HH:mm");
 			DateTimeZone timeZone = DateTimeZone.getDefault();
 			boolean useGmt = preferences.getBoolean("use_gmt", false);
		
			// Declared outside the loop so the tracking block below falls back to the last routing
			// handled here if no cached name matches.
			Routing routing = new Routing();
			for (index = 0; index < files.length; index++) {
				try {
					
					Boolean routingLoaded = false;
		 			String fileName = files[index];
	 				
	 				//First check if routing has already been loaded
	 				for (int i=0; i<routings.size() ; i++) {
						if(routings.get(i).getName().equalsIgnoreCase(fileName)){
							routing = routings.get(i);
							routingLoaded = true;
							break;
						}
					}
	 				
	 				if(!routingLoaded){
		 				// Files are read from the sailgrib/routing folder of external storage, and
		 				// each new result is added to the cache.
		 				File fileRouting = new File(Environment.getExternalStorageDirectory()+"/sailgrib/routing/"+fileName);
		 				//read routing file
		 				routing = new RoutingKmlFileReader().getRouting(fileRouting);
		 				routings.add(routing);
	 				}
	 				
	 				int nameResourceID = activity.getResources().getIdentifier("radioR"+index, "id",context.getPackageName());
		 			RadioButton radio = (RadioButton) activity.findViewById(nameResourceID);
		 			// Radio lookups are null-checked because getIdentifier may find no view for an
		 			// index.
		 			if (radio != null) radio.setBackgroundResource(R.drawable.backgroundradiobutton);
		 			String label;
		 			if(useGmt){
		 				label = fmt.withZone(DateTimeZone.UTC).print(routing.getStartTime())+"\n";
		 				label = label + fmt.withZone(DateTimeZone.UTC).print(routing.getEndTime())+"\n";
		 			}else{
		 				label = fmt.withZone(timeZone).print(routing.getStartTime())+"\n";
		 				label = label + fmt.withZone(timeZone).print(routing.getEndTime())+"\n";
		 			}
		 			// The third label line is the routing's duration, the end time minus the start
		 			// time in milliseconds.
		 			label = label+DisplayBoatPointValues.getTimeStringDDHHMM(routing.getEndTime()-routing.getStartTime());
		 			if (radio != null) radio.setText(label);
		 			int color ;
		 			// The track colour depends on the routing's position in the list; positions
		 			// past 4 all use dodger blue.
		 			switch (index) {
		 			case 0:
		 				color = Color.rgb(0, 0, 205);//medium blue
		 				break;
		 			case 1:
		 				color = Color.rgb(0, 100, 0);//dark green
		 				break;
		 			case 2:
		 				color = Color.rgb(255, 140, 0);//orange
		 				break;
		 			case 3:
		 				color = Color.rgb(255, 20, 147);//pink
		 				break;
		 			case 4:
		 				color = Color.rgb(139, 69, 19);//brown
		 				break;
				
		 			default:
		 				color = Color.rgb(30, 144, 255);//dodger blue
		 					break;
		 			}
		 			if (radio != null) radio.setVisibility(View.VISIBLE);
		 			mapOverlays.add(new RoutingOverlay(context, routing, color));
		 			
		 			//Draw the boat position at the selected time
		 			double[] bv = routing.getBoatData(time);
		 			String colorString;
		 			// Marker colours follow their own mapping, so the first track is blue while
		 			// its boat is red; positions past 4 get "clear".
		 			switch (index) {
		 			case 0:
		 				colorString = "red";
		 				break;
		 			case 1:
		 				colorString = "green";
		 				break;
		 			case 2:
		 				colorString = "orange";
		 				break;
		 			case 3:
		 				colorString = "pink";
		 				break;
		 			case 4:
		 				colorString = "brown";
		 				break;
				
		 			default:
		 				colorString = "clear";
		 					break;
		 			}
		 			drawBoatPoint(mapView, bv[0], bv[1], bv[2], bv[3], colorString);
		 		}catch (NullPointerException e) {
		 			Log.e(TAG, "NullPointerException: " + e.getMessage(),e);
					logger.error("KMLRouting createOverlay NullPointerException: "
							+ e.getMessage());
					
				} catch (Exception e) {
					Log.e(TAG, "Exception: "  + e.getMessage(), e);
					logger.error("KMLRouting createOverlay Exception: "
							+ e.getMessage());	
				}
			}
			
			//add route overlay from selected routing (the one defined in the radiogroup)
			Integer posRadioGroup =  radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
			if(trackBoat && posRadioGroup != null && posRadioGroup >= 0 && posRadioGroup < files.length){
				String fileName = files[posRadioGroup];
				for (int i=0; i<routings.size() ; i++) {
					try {
						if(routings.get(i).getName().equalsIgnoreCase(fileName)){
							routing = routings.get(i);
							break;
						}
					} catch (Exception e) {
	 					Log.e(TAG, ""+e.getMessage());
	 					break;
					}
	 				
	 			}
				// Added after all tracks and markers so it draws above them.
				mapOverlays.add(new DisplayBoatPointRoutingValues(routing, context, time, activity));
				
				//	add route waypoints
				drawRouteWaypoints(mapView, routing.getRoute());
			}
			
				
			// Forces a redraw with the new overlay list.
			mapView.invalidate();
	
		}
	}
	
	
	/**
	 * Draw location of the boat on the map
	 * color => the color to use to draw the boat, can be red, orange, brown, blue, green, yellow, clear (default), grey or pink
	 * 
	 * @param mapView
	 * @param lat
	 * @param lng
	 * @param heading
	 * @param speed
	 * @param color
	 */
	public static void drawBoatPoint(MapView mapView, double lat, double lng, double heading, double speed, String color){
		// Speeds of 0.01 or less always use the grey marker, whatever colour is asked for; unknown
		// colour names fall back to clear.
		Drawable boatPoint;
		Context context = SailGribApp.getAppContext();
		if(speed > 0.01){
			if(color.equalsIgnoreCase("red")){
				boatPoint = context.getResources().getDrawable(R.drawable.boatpointred);
			}else if(color.equalsIgnoreCase("orange")){
				boatPoint = context.getResources().getDrawable(R.drawable.boatpointorange);
			}else if(color.equalsIgnoreCase("brown")){
				boatPoint = context.getResources().getDrawable(R.drawable.boatpointbrown);
			}else if(color.equalsIgnoreCase("blue")){
				boatPoint = context.getResources().getDrawable(R.drawable.boatpointblue);
			}else if(color.equalsIgnoreCase("green")){
				boatPoint = context.getResources().getDrawable(R.drawable.boatpointgreen);
			}else if(color.equalsIgnoreCase("yellow")){
				boatPoint = context.getResources().getDrawable(R.drawable.boatpointyellow);
			}else if(color.equalsIgnoreCase("clear")){
				boatPoint = context.getResources().getDrawable(R.drawable.boatpointclear);
			}else if(color.equalsIgnoreCase("grey")){
				boatPoint = context.getResources().getDrawable(R.drawable.boatpointgrey);
			}else if(color.equalsIgnoreCase("pink")){
				boatPoint = context.getResources().getDrawable(R.drawable.boatpointpink);
			}else{
				boatPoint = context.getResources().getDrawable(R.drawable.boatpointclear);
			}
		}else{
			boatPoint = context.getResources().getDrawable(R.drawable.boatpointgrey);
		}
		
		// Degrees become truncated microdegrees; a longitude below -180 is wrapped once by +360,
		// so -181.5 gives -181500000 and then 178500000.
		int lat_e6 = (int) (lat * 1e6);
		int lng_e6 = (int) (lng * 1e6);
		if (lng_e6 < -180000000) {
			lng_e6 += 360000000;
		}

		// A position of exactly (0,0) after conversion is treated as no data and nothing is drawn;
		// otherwise each call adds a new one-item overlay.
		if (lat_e6  != 0 || lng_e6  != 0) {
			MyItemizedOverlay itemizedoverlayPos = null;

			itemizedoverlayPos = new MyItemizedOverlay(boatPoint, mapView);
					
			mapView.getOverlays().add(itemizedoverlayPos);

			org.osmdroid.util.GeoPoint pGeoPoint = new org.osmdroid.util.GeoPoint(lat_e6, lng_e6);
			
			itemizedoverlayPos.addItem(pGeoPoint, "boat", "boat", heading,
					1);

		}


	}
	
	/**
	 * Uses the preferences field, so CreateOverlay must have run on this instance first.
	 */
	public void drawRouteWaypoints(MapView mapView, Route route){
		List<Waypoint> waypoints = route.getWaypoints();
		Drawable drawableRouteViaPoint = activity.getResources().getDrawable(
				R.drawable.pin_waypoint);
		List<Overlay> mapOverlays = mapView.getOverlays();
		//add the modified route overlay
		RouteWaypointsOverlay waypointsOverlay = new RouteWaypointsOverlay(
				activity, route,
				drawableRouteViaPoint, false, mapView);
		mapView.getOverlays().add(waypointsOverlay);
		//Remember which overlay displays the modif of the route
		SharedPreferences.Editor editor = preferences.edit();
		// The waypoints overlay was just appended, so its index is size minus one.
		editor.putInt("myRouteWaypointsOverlayId",
				mapOverlays.size() - 1);// Remember which overlay is the
				// route
		editor.commit();
		
		for (int i = 0; i < waypoints.size(); i++) {
			int latitude = (int) (waypoints.get(i).getLatitude() * 1e6);
			int longitude = (int) (waypoints.get(i).getLongitude() * 1e6);
			double altitude = waypoints.get(i).getAltitude();
			String description = waypoints.get(i).getName();
			
			// Each waypoint's snippet is its list position as a string.
			waypointsOverlay.addItem(new org.osmdroid.util.GeoPoint(latitude, longitude), description, Integer.toString(i), 0, 0);
			
			// From the second waypoint on, the leg from the previous waypoint is drawn as a
			// great-circle line.
			if (i >= 1) {
				//great cicle overlay
				// calculate intermediate waypoints

				double[] latWaypointHash = new double[21];
				double[] lonWaypointHash = new double[21];
				double prevWaypointLat = waypoints.get(i - 1).getLatitude();
				double prevWaypointLon = waypoints.get(i - 1).getLongitude();
				double waypointLat = waypoints.get(i).getLatitude();
				double waypointLon = waypoints.get(i).getLongitude();

				// A leg is skipped when both coordinate differences are 0.0001 degrees or less.
				if ((Math.abs(prevWaypointLat - waypointLat) > 0.0001)
						|| (Math.abs(prevWaypointLon - waypointLon) > 0.0001)) {
					double fraction = 0;
					// Takes 21 points at fractions 0, 0.05 and so on up to about 1.0, with the
					// fraction summed in floating point.
					for (int y = 0; y < 21; y++) {
						latWaypointHash[y] = GeoMath.intermediate(
								prevWaypointLat, prevWaypointLon, waypointLat,
								waypointLon, fraction, "lat");
						lonWaypointHash[y] = GeoMath.intermediate(
								prevWaypointLat, prevWaypointLon, waypointLat,
								waypointLon, fraction, "lng");
						fraction = fraction + 0.05;

					}
					
					// draw overlay
					mapOverlays.add(new GreatCircleLineOverlay(activity,
							latWaypointHash, lonWaypointHash));
					// remember gcol overlay index for clear the overlay later
					if (i == 1) {
						editor.putInt("gcolMapOverlayStartIndex",
								mapOverlays.size() - 1);
						editor.commit();
					}
					// remember gcol overlay index for clear the overlay later
					if (i == waypoints.size() - 1) {
						editor.putInt("gcolMapOverlayEndIndex",
								mapOverlays.size() - 1);
						editor.commit();
					}
				}
					
			}
		}
	}
}
