/*
 * Builds each row of the waypoint list that ShowRoutingActivity shows. For a given position it
 * inflates a fresh row and fills eight text views: time, coordinates, leg distance and duration,
 * speed and course, wind, tack and current. Time and coordinates are read through the activity's
 * routing object, and the other values come from the list passed to the constructor. The activity
 * also supplies the use_gmt preference, formatDuration and string resources, so it must have
 * loaded its routing before views are requested.
 */
package com.valtarel.paid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtarel.weather_routing.WaypointRouting;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RoutingWaypointArrayAdapter extends ArrayAdapter<WaypointRouting> {

	private final Context context;
	private final List<WaypointRouting> waypoints;
	/**
	 * Owning activity; its package-level preferences, routing and formatDuration are read directly
	 * while each row is built.
	 */
	final ShowRoutingActivity activity;

	public RoutingWaypointArrayAdapter(ShowRoutingActivity activity,
			Context context, int textViewResourceId,
			List<WaypointRouting> objects) {
		super(context, R.layout.routing_waypoint_list_item, objects);
		this.activity = activity;
		this.context = context;
		this.waypoints = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; attachToRoot is false, so the ListView adds the
		// returned view itself.
		View rowView = inflater.inflate(R.layout.routing_waypoint_list_item,
				parent, false);
		
		TextView datetime_view = (TextView) rowView
				.findViewById(R.id.list_item_datetime);
		TextView position_view = (TextView) rowView
				.findViewById(R.id.list_item_position);
		TextView distance_view = (TextView) rowView
				.findViewById(R.id.list_item_distance);
		TextView speed_view = (TextView) rowView
				.findViewById(R.id.list_item_speed);
		TextView wind_view = (TextView) rowView
				.findViewById(R.id.list_item_wind);
		TextView tack_view = (TextView) rowView.findViewById(R.id.list_item_tack);
		TextView current_speed_view = (TextView) rowView.findViewById(R.id.list_item_current_speed);
		TextView current_direction_view = (TextView) rowView.findViewById(R.id.list_item_current_direction);
		

		// date and time : timenr
		boolean useGMT = activity.preferences.getBoolean("use_gmt", false);
		DateTimeZone dateTimeZone = DateTimeZone.getDefault();
		String Language = Locale.getDefault().getISO3Language();
		List<String> languageList = Arrays.asList("fre", "fra", "eng", "spa", "ger", "deu");

		// Dates use the US locale unless the device's ISO 639-2 language code is one of the listed
		// French, English, Spanish or German codes, in which case day and month names follow the
		// device locale.
		DateTimeFormatter yyyy_mm_dd_formatter = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z").withLocale(Locale.US);
		if (languageList.contains(Language)) yyyy_mm_dd_formatter = DateTimeFormat.forPattern("EEE dd MMM yyy - HH:mm Z").withLocale(Locale.getDefault());

		String datetimenr_value = "";
		// use_gmt selects UTC, otherwise the device's default zone applies; the Z in the pattern
		// prints the offset either way.
		if (useGMT) {
			DateTimeFormatter formatter = yyyy_mm_dd_formatter.withZone(DateTimeZone.UTC);
			datetimenr_value = formatter.print(activity.routing.getWaypoint(position).getTimenr());
		} else {
			DateTimeFormatter formatter = yyyy_mm_dd_formatter.withZone(dateTimeZone);
			datetimenr_value = formatter.print(activity.routing.getWaypoint(position).getTimenr());
		}
		datetime_view.setText(datetimenr_value);
		
		// geographic position
		position_view.setText(GeoMath.convertLatitudeDectoDegMin(activity.routing.getWaypoint(position).getLatitude())
				+ " / "
				+ GeoMath.convertLongitudeDectoDegMin(activity.routing.getWaypoint(position).getLongitude()));

		// distance
		double time_interval =  waypoints.get(position).getDistanceOverGround()  / (waypoints.get(position).getSpeedOverGround() + 1E-7) * 3600 * 1000;
		// The value above divides leg distance by speed to get hours, then scales to milliseconds;
		// the 1E-7 keeps the division finite when speed is zero. Example: 12.0 at 6.0 gives
		// 7,199,999 ms after the cast, which formatDuration rounds to exactly two hours.
		String time_interval_label  = activity.formatDuration((long) time_interval);
				
		distance_view.setText(String.format("%1$,.1f", waypoints.get(position)
				.getDistanceOverGround())
				+ activity.getString(R.string._nm_)
				+ time_interval_label);

		// speed
		String motoringSpeed = "";
		// Only an isMotoring value of 1 appends the engine label; any other value leaves the speed
		// text without it.
		if (waypoints.get(position).getIsMotoring() == 1)
			motoringSpeed = ", " + activity.getString(R.string.engine);
		speed_view.setText(String.format("%1$,.1f", waypoints.get(position)
				.getSpeedOverGround())
				+ activity.getString(R.string.kph)
				+ String.format("%1$,.0f", waypoints.get(position)
						.getCourseOverGround())
				+ "°" + motoringSpeed);

		// wind information
		wind_view.setText(String.format("%1$,.0f", waypoints.get(position)
				.getTrueWindSpeed())
				+ activity.getString(R.string.kn_d_)
				+ String.format("%1$,.0f", waypoints.get(position)
						.getTrueWindDirection()) + "°");

		// tack
		long tack = Wind.calcTack(waypoints.get(position)
				.getCourseOverGround(), waypoints.get(position)
				.getTrueWindDirection());
		// Starboard is the default label; only a calcTack result of 1 switches it to port.
		String tack_string = activity.getString(R.string.tack_starboard);
		if (tack == 1)
			tack_string = activity.getString(R.string.tack_portside);
		tack_view.setText(String.format("%1$,.0f", waypoints.get(position)
				.getSurfaceWindAngle())
				+ "°"
				+ activity.getString(R.string._of_it_on_)
				+ tack_string);
		
		// Current is shown only for a positive speed; otherwise both views are set to GONE so they
		// take no space in the row.
		if (waypoints.get(position).getCurrentSpeed() > 0) {
			current_speed_view.setVisibility(View.VISIBLE);
			current_direction_view.setVisibility(View.VISIBLE);
			current_speed_view.setText(String.format("%1$,.1f", waypoints.get(position)
					.getCurrentSpeed())
					+ activity.getString(R.string.kph)
					+ String.format("%1$,.0f", waypoints.get(position)
							.getCurrentDirection()) + "°");
		} else {
			current_speed_view.setVisibility(View.GONE);
			current_direction_view.setVisibility(View.GONE);
		} 

		return rowView;
	}
}
