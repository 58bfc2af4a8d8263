package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.valtarel.util.AutoFitTextView;

import org.osmdroid.util.GeoPoint;

import unnamed.WaypointSelectionListener;

/**
 * Holds the route and active waypoint shown in the nav panel. It mirrors the active waypoint into
 * the default shared prefs under the "nav_panel_active_wpt_*" keys, so that assigning the same
 * route again restores it.
 */
public class NavPanel
{
	private float scaledWidth;
	private Spinner waypointSpinner;	
	private Route route;
	private Waypoint activeWaypoint;
	private LinearLayout panelLayout; 
	private Context appContext = SailGribApp.getAppContext();
	private static final String logTag =  NavPanel.class.getSimpleName();
	private ArrayAdapter<CharSequence> waypointAdapter;
	private CharSequence[] waypointNames;

	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

	public NavPanel(LinearLayout navPanelLayout)
	{
		panelLayout = navPanelLayout;
	}

	public NavPanel(LinearLayout navPanelLayout, Route route) 
	{
		panelLayout = navPanelLayout;
		this.route = route;
	}

	public LinearLayout getLinearLayoutNavPanel () 
	{
		return this.panelLayout;
	}

	public Route getRoute() 
	{
		return this.route;
	}

	public Waypoint getActiveWaypoint() 
	{
		return this.activeWaypoint;
	}

	/**
	 * Assigns a route to the navigation panel
	 * @param route
	 */
	public void setRoute(Route route) 
	{
		// A null route is stored but leaves the title, the spinner and the prefs untouched.
		this.route = route;
		if (this.route == null) {
			return;
		}
		// update the name of the route in the nav panel title
		AutoFitTextView navPanelTitleText = (AutoFitTextView) panelLayout.findViewById(R.id.nav_title);
		// scaledWidth stays 0 until setScaled_width is called, so the short title without "Route:
		// " is the default.
		if (scaledWidth < 480) {
			navPanelTitleText.setText(route.getName());
		} else {
			navPanelTitleText.setText("Route: "+route.getName());
		}
		// set up spinner
		Spinner waypointSpinner = (Spinner) panelLayout.findViewById(R.id.nav_waypoint_name_spinner);
		// set up the waypoint names array
		waypointNames = new CharSequence[route.getWaypoints().size()];
		for (int i = 0; i< route.getWaypoints().size(); i++ ) {
			waypointNames[i] = route.getWaypoints().get(i).getName();
		}
		waypointAdapter = new ArrayAdapter<CharSequence>(SailGribApp.getAppContext(),R.layout.msimple_spinner_item_wpt_navpanel, waypointNames);
		waypointSpinner.setAdapter(waypointAdapter);
		waypointAdapter.setDropDownViewResource(R.layout.msimple_spinner_dropdown_item);
		waypointSpinner.setOnItemSelectedListener(new WaypointSelectionListener(this));
		// The status flag alone picks the branch; the other saved keys are read only while it is
		// true.
		boolean activeWaypointDefined = prefs.getBoolean("nav_panel_active_wpt_status", false);

		if (!activeWaypointDefined) {
			//i.e. we are assigning a fresh new route with no known pre-existing active waypoint
			try {
				// first waypoint is index: 0
				if (this.route.getWaypoints().size()>=2) {
					// second waypoint is index : 1
					// choose the second waypoint by default
					waypointSpinner.setSelection(1);
					this.activeWaypoint = this.route.getWaypoints().get(1);
					saveActiveWaypoint();
				}
			} catch (Exception e) {
				Log.e(logTag, ""+e.getMessage());
			}
		} else { // there are some values saved as active in prefs...
			String prefsActiveRouteName = prefs.getString("nav_panel_active_wpt_route_name","");
			// A route whose name matches the saved one, ignoring case, is treated as the same
			// route.
			if (prefsActiveRouteName.equalsIgnoreCase(this.route.getName())) {
				// we are assigning the same route as before. try to find the active waypoint in the new route
				this.activeWaypoint = new Waypoint();
				this.activeWaypoint.setLatitude(prefs.getFloat("nav_panel_active_wpt_latitude", 0));
				this.activeWaypoint.setLongitude(prefs.getFloat("nav_panel_active_wpt_longitude", 0));
				this.activeWaypoint.setName(prefs.getString("nav_panel_active_wpt_name", ""));
				for (int i = 0; i < this.route.getWaypoints().size(); i++) {
					if (this.route.getWaypoints().get(i).getName().equalsIgnoreCase(prefs.getString("nav_panel_active_wpt_name", ""))) {
						waypointSpinner.setSelection(i);
						break;
					}
				}
			} else { 
				// i.e. we are assigning another route, with possibly the same name even, but with 
				// different waypoints, locations or both
				Waypoint prefsWP = new Waypoint();
				prefsWP.setLatitude(prefs.getFloat("nav_panel_active_wpt_latitude", 0));
				prefsWP.setLongitude(prefs.getFloat("nav_panel_active_wpt_longitude", 0));
				prefsWP.setName(prefs.getString("nav_panel_active_wpt_name", ""));
				// The saved waypoint belongs to another route, so the second waypoint of this
				// route is chosen by default, as for a fresh route. A route without waypoints (as
				// at start) keeps showing the saved waypoint.
				if (this.route.getWaypoints().size()>=2) {
					waypointSpinner.setSelection(1);
					this.activeWaypoint = this.route.getWaypoints().get(1);
					saveActiveWaypoint();
				} else if (this.route.getWaypoints().isEmpty()) {
					refreshActiveWaypoint(prefsWP);
				}
			}
		}
	}

	/**
	 * Sets the active waypoint
	 * @param activeWaypoint
	 */
	public void setActiveWaypoint(Waypoint activeWaypoint ) 
	{

		this.activeWaypoint = activeWaypoint;
		saveActiveWaypoint();
	}

	/**
	 * Sets the active waypoint based on position in the Spinner 
	 * @param position
	 */
	public void setActiveWaypointFromPosition(int position) 
	{
		if (this.route == null) {
			return;
		}
		// position must index this route's waypoint list, the same list the spinner was built
		// from; anything else throws IndexOutOfBoundsException.
		this.activeWaypoint =  this.route.getWaypoints().get(position);
		saveActiveWaypoint();
	}
	
	/**
	 * Shows one waypoint with the no-route prefix, and writes nothing to prefs.
	 */
	public void refreshActiveWaypoint(Waypoint activeWaypoint ) 
	{
		this.activeWaypoint = activeWaypoint;
		// update the nav panel title
		AutoFitTextView navPanelTitleText = (AutoFitTextView) panelLayout.findViewById(R.id.nav_title);
		String noRouteText = appContext.getString(R.string.no_route_title_prefix);
		if (scaledWidth < 480) {
			navPanelTitleText.setText(noRouteText+activeWaypoint.getName());
		} else {
			navPanelTitleText.setText("Route: "+noRouteText+activeWaypoint.getName());
		}
		// set up the named waypoint to be displayed (this needs to be an array of CharSequence for linking up with adapter)
		waypointNames = new CharSequence[1];
		waypointNames[0] = activeWaypoint.getName();
		waypointAdapter = new ArrayAdapter<CharSequence>(SailGribApp.getAppContext(),R.layout.msimple_spinner_item_wpt_navpanel, waypointNames);
		((Spinner) panelLayout.findViewById(R.id.nav_waypoint_name_spinner)).setAdapter(waypointAdapter);
	}
	
	/**
	 * @param scaledWidth
	 */
	public void setScaled_width(float scaledWidth) {
		this.scaledWidth = scaledWidth;
	}

	/**
	 * Gets last known position
	 * from the best enabled provider
	 * @return my global position
	 */
	private GeoPoint getLastKnownPoint() 
	{
		// Returns (0,0) when no enabled provider exists or it has no last fix. Callers cannot tell
		// that apart from a real fix at 0,0.
		LocationManager mLocationManager = (LocationManager) SailGribApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		String bestProvider = mLocationManager.getBestProvider(criteria, true);
        GeoPoint gp = new GeoPoint(0, 0);

        if (bestProvider != null) {
            Location myGPSLocation = mLocationManager.getLastKnownLocation( bestProvider );
			if (myGPSLocation!= null) {
		        gp = new GeoPoint(myGPSLocation.getLatitude(), myGPSLocation.getLongitude());
			}
        }
        return gp;
	}

	public void resetRoute()
	{
		this.route = null;
		this.activeWaypoint = null;
		// Only the status flag is cleared; the other saved keys stay, and setRoute ignores them
		// while the flag is false.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("nav_panel_active_wpt_status", false);
		editor.commit();
		
		AutoFitTextView navPanelTitleText = (AutoFitTextView) panelLayout.findViewById(R.id.nav_title);
		navPanelTitleText.setText("Route: ______");
		this.waypointNames = new CharSequence[1];
		this.waypointNames[0] = "___" ;
		this.waypointAdapter = new ArrayAdapter<CharSequence>(SailGribApp.getAppContext(),R.layout.msimple_spinner_item_wpt_navpanel, this.waypointNames);
		// waypointSpinner is assigned only here, because setRoute uses a local variable, so it is
		// looked up on first reset.
		if (this.waypointSpinner == null) {
			this.waypointSpinner = (Spinner) panelLayout.findViewById(R.id.nav_waypoint_name_spinner);
		}
		this.waypointSpinner.setAdapter(this.waypointAdapter);
		this.waypointSpinner.setSelection(0);
		
	}
	
	/**
	 * Saves the active waypoint state in the prefs
	 */
	private void saveActiveWaypoint() 
	{
		// Needs non-null route and activeWaypoint, since both are read first. Coordinates are
		// narrowed to float, which keeps about 7 significant digits: a longitude of 123.456789
		// survives only to about 0.00001 degree.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("nav_panel_active_wpt_route_name", this.route.getName() );
		editor.putString("nav_panel_active_wpt_name", this.activeWaypoint.getName() );
		editor.putFloat("nav_panel_active_wpt_latitude", (float) this.activeWaypoint.getLatitude());
		editor.putFloat("nav_panel_active_wpt_longitude", (float) this.activeWaypoint.getLongitude());
		if (this.activeWaypoint == null) {
			editor.putBoolean("nav_panel_active_wpt_status", false);
		} else {
			editor.putBoolean("nav_panel_active_wpt_status", true);
		}
		editor.commit();
	}

	// Accessors for WaypointSelectionListener
	public static Waypoint getActiveWaypointOf(NavPanel p) { return p.activeWaypoint; }
	public static GeoPoint getLastKnownPointOf(NavPanel p) { return p.getLastKnownPoint(); }
	public static String getLogTag() { return logTag; }
	public static LinearLayout getPanelLayoutOf(NavPanel p) { return p.panelLayout; }
	public static float getScaledWidthOf(NavPanel p) { return p.scaledWidth; }
}
