/*
 * Dialog OK handler that turns the name and efficiency typed for a new slow zone into a
 * one-polygon zone, draws it on the map and hands the updated zone list to the slow zone overlay.
 * The first point comes from the pressed location, or from the map center when the
 * waypoint_add_at_screen_center preference is true.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.SailGribApp;
import com.valtarel.slow_zone.SlowZone;
import com.valtarel.slow_zone.SlowZoneKmlFileWriter;
import com.valtarel.slow_zone.SlowZoneOverlay;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public final class NewSlowZoneClickListener implements DialogInterface.OnClickListener {

	final MapView mapView;
	/**
	 * Raw list of the zones on the map. The new zone is appended to it, and the list is then given
	 * to the overlay.
	 */
	final ArrayList zones;
	final SlowZonePoint point;
	final SlowZone zone;
	final EditText nameField;
	final EditText efficiencyField;
	final SlowZonePolygon polygon;
	final Activity activity;
	final GeoPoint location;
	final SharedPreferences prefs;
	
	public NewSlowZoneClickListener(EditText nameField, SlowZone zone, EditText efficiencyField, SlowZonePolygon polygon, SharedPreferences prefs, SlowZonePoint point, GeoPoint location, MapView mapView, Activity activity, ArrayList zones) {
		this.nameField = nameField;
		this.zone = zone;
		this.efficiencyField = efficiencyField;
		this.polygon = polygon;
		this.prefs = prefs;
		this.point = point;
		this.location = location;
		this.mapView = mapView;
		this.activity = activity;
		this.zones = zones;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		String slowZoneName = nameField.getText().toString();
		// The typed name is both the zone name and, with .kml added, its file name; for example,
		// Harbour gives Harbour.kml.
		zone.setFileName(slowZoneName+".kml");
		zone.setZoneName(slowZoneName);
		// Efficiency is typed as a whole percentage and stored as a fraction, e.g. 85 becomes
		// 0.85. Text that is not a number leaves the zone uncreated, as Cancel does.
		double efficiency;
		try {
			efficiency = Double.parseDouble(efficiencyField.getText().toString().trim());
		} catch (NumberFormatException ex) {
			Log.e("com.sailgrib.SlowZone", "Invalid efficiency: " + ex.getMessage(), ex);
			// the map leaves the zone creation mode, as with Cancel
			new ZoneCancelClickListener((MainActivity) activity).onCancel(dialog);
			return;
		}
		zone.setPolarEfficiency(efficiency/100.0);
		polygon.setName(slowZoneName);
		zone.addPolygon(polygon);
		
		// getBoolean defaults to false, so when the preference was never set the pressed location
		// is used.
		if (!prefs.getBoolean("waypoint_add_at_screen_center", false)) {
			point.setLat(location.getLatitude());
			point.setLon(location.getLongitude());
		} else {
			GeoPoint mapCenter = (GeoPoint) mapView.getMapCenter();
			point.setLat(mapCenter.getLatitude());
			point.setLon(mapCenter.getLongitude());
		}
		// The same point object is added twice, so both entries share one set of coordinates and a
		// later change through either one changes both.
		polygon.addPoint(point);
		polygon.addPoint(point);
		polygon.setPointCount(2);
		zone.setNumberOfPolygons(1);
		
		SlowZone.drawSlowZonePoints(activity, mapView, zones, zone);
		mapView.invalidate();
		// The zone is drawn before it is added, so drawSlowZonePoints receives the list without
		// it.
		zones.add(zone);
		// Trying to save the file and update loaded_slowzone_files preference
		if (polygon.getPointCount() >= 4) {
			String kmlDir = Environment.getExternalStorageDirectory() + "/" + zone.getslowZonePath(); 
			File dir = new File( kmlDir  );
			if( !dir.exists() )
			dir.mkdir(); // directory is created;
			String kmlFileName = zone.getFileName();
			File filePath = new File( kmlDir + "/" + kmlFileName);
			try {
				SlowZoneKmlFileWriter.writeKmlSlowZoneFile(zone, filePath);
			} catch (IOException e) {
				Log.e("com.sailgrib.SlowZone", "IOException: " + e.getMessage(), e);
			}
			String loadedFiles = prefs.getString("loaded_slowzone_files", "");
			// Save the selected files in the preferences
			SharedPreferences.Editor e = prefs.edit();
			loadedFiles += kmlFileName+",";
			e.putString("loaded_slowzone_files", loadedFiles);
			e.commit();
		}
		// The overlay is taken from the slot index that SailGribApp.getStaticOverlaySlowzones
		// returns and is cast, so that slot must hold a SlowZoneOverlay or a ClassCastException is
		// thrown.
		SlowZoneOverlay slowZonesOverlay = (SlowZoneOverlay) mapView.getOverlays().get(SailGribApp.getStaticOverlaySlowzones());
		slowZonesOverlay.setSlowZone(zones);
		
	}

}
