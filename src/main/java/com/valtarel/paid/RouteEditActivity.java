/*
 * Screen for viewing and managing one saved route. A spinner lists the route files found by
 * RouteList, and the selected file is read with RouteKmlFileReader into both the waypoint list
 * adapter and a Route that supplies distances. loadRoute does all loading and runs from onCreate
 * and again from onResume, so the file is reread each time the screen comes to the foreground. The
 * button and item listeners receive this activity; the static accessors give them the private
 * logger and loadRoute.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

import unnamed.RouteSelectionListener;
import unnamed.ReverseRouteClickListener;
import unnamed.SaveRouteListener;
import unnamed.DeleteRouteListener;
import unnamed.CloseRouteListener;
import unnamed.WaypointItemClickListener;

public class RouteEditActivity extends BaseActivity {

	public CharSequence[] routeNames;
	public EditText routeNameEdit;
	public Spinner routeSpinner;
	public Context context;

	// listview
	public ListView waypointList;
	public RouteEditActivity$WaypointArrayAdapter waypointAdapter;

	ArrayAdapter<CharSequence> routeAdapter;
	TextView distanceView;
	public SharedPreferences prefs;

	private Logger logger = Logger.getLogger(RouteEditActivity.class);
	/**
	 * Appended to the external storage root; RouteList scans the same directory, spelled out
	 * there.
	 */
	public String routeDirectory = "/sailgrib/route";
	public Route route = null;
	public boolean routeLoaded = false;
	public String coordinateFormat;

	/**
	 * Index of the chosen waypoint, reset to the first on every load.
	 */
	int selectedWaypoint = 0;

	// accessors for the listeners
	public static Logger getLogger(RouteEditActivity activity) {
		return activity.logger;
	}

	/**
	 * Passes id through, but loadRoute takes the file from the spinner's current selection.
	 */
	public static void reloadRoute(RouteEditActivity activity, int id) {
		activity.loadRoute(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_view_list);
		context = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Read only here in this class; getView consults it for every row.
		coordinateFormat = prefs.getString("unit_coordinates", "ddm");

		// Keeps the soft keyboard hidden on entry even though routeNameEdit is editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// route name
		routeNameEdit = (EditText) findViewById(R.id.routeName);

		// input ressources
		routeSpinner = (Spinner) findViewById(R.id.route_spinner);

		routeNames = RouteList.getRouteList();

		// Initializing an ArrayAdapter
		routeAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_layout, R.id.spinner_target, routeNames);

		routeSpinner.setAdapter(routeAdapter);
		routeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		routeSpinner.setOnItemSelectedListener(new RouteSelectionListener(this));

		loadRoute(routeSpinner.getSelectedItemPosition());

		Button reverseRouteButton = (Button) findViewById(R.id.reverseRouteButton);
		Button saveRouteButton = (Button) findViewById(R.id.saveRouteButton);
		Button deleteRouteButton = (Button) findViewById(R.id.deleteWpButton);
		Button closeRouteButton = (Button) findViewById(R.id.cancelWpButton);

		reverseRouteButton.setOnClickListener(new ReverseRouteClickListener(this));
		saveRouteButton.setOnClickListener(new SaveRouteListener(this));
		deleteRouteButton.setOnClickListener(new DeleteRouteListener(this));
		closeRouteButton.setOnClickListener(new CloseRouteListener(this));

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after onCreate as well as on every return to the screen, so the list and total
		// distance match the file as it is then.
		loadRoute(routeSpinner.getSelectedItemPosition());

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void loadRoute(int id) {
		// A negative position means nothing is selected, e.g. an empty spinner; the previous list
		// and route then stay as they were.
		if (routeSpinner.getSelectedItemPosition() < 0) {
			return;
		}

		String currentRouteName = (String) routeNames[routeSpinner.getSelectedItemPosition()];
		File file;
		RouteKmlFileReader rfr = new RouteKmlFileReader();

		file = new File(Environment.getExternalStorageDirectory() + routeDirectory + "/" + currentRouteName);
		waypointList = (ListView) findViewById(R.id.waypointListView);

		// A parse failure is logged inside the reader and yields the waypoints gathered so far,
		// possibly none, and loading continues with that list.
		List<Waypoint> waypoints = rfr.getWaypoints(file);

		// Rows read this.route while drawing; route is replaced below in this same UI-thread call,
		// before the list can lay out, so rows use the new route.
		waypointAdapter = new RouteEditActivity$WaypointArrayAdapter(this, this, /* context */
		R.layout.waypoint_row, waypoints);

		waypointList.setAdapter(waypointAdapter);
		waypointList.setOnItemClickListener(new WaypointItemClickListener(this, currentRouteName));
		routeLoaded = true;

		selectedWaypoint = 0;

		// The route name is the text before the first dot: "harbour.kml" gives "harbour",
		// "a.b.kml" gives "a".
		String routeName = currentRouteName.split("\\.")[0];
		route = new Route(routeName);
		routeNameEdit.setText(routeName);
		// Waypoints are added in list order, matching the positions the adapter passes to the
		// route's distance methods.
		for (int i = 0; i < waypoints.size(); i++) {
			route.addWaypoint(waypoints.get(i).getId(), waypoints.get(i).getLatitude(), waypoints.get(i).getLongitude(), waypoints.get(i).getAltitude(), waypoints.get(i).getName());
		}

		distanceView = (TextView) findViewById(R.id.distanceView);
		// One decimal place, e.g. a length of 12.34 shows "12.3 NM".
		distanceView.setText(String.format("%.1f NM", route.getLength()));
	}
}
