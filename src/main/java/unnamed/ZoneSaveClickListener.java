/*
 * Finishes creating a new zone from a name dialog: the typed name becomes the zone, file and
 * polygon name, and the polygon gets one start point placed twice. The zone is drawn, added to the
 * shared zone list, and the overlay is handed that list. A KML file is written and recorded in the
 * loaded-files preference only when the polygon's point count is 4 or more.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;

import com.valtarel.paid.NoGoZone;
import com.valtarel.paid.NoGoZoneKmlFileWriter;
import com.valtarel.paid.NoGoZoneOverlay;
import com.valtarel.paid.SailGribApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public final class ZoneSaveClickListener implements DialogInterface.OnClickListener {
    final EditText nameInput;
    final NoGoZone zone;
    final ZonePolygon polygon;
    final SharedPreferences preferences;
    final ZonePoint point;
    final GeoPoint position;
    final MapView mapView;
    final Activity activity;
    final ArrayList zones;

    public ZoneSaveClickListener(EditText nameInput, NoGoZone zone, ZonePolygon polygon, SharedPreferences preferences, ZonePoint point, GeoPoint position, MapView mapView, Activity activity, ArrayList zones) {
        this.nameInput = nameInput;
        this.zone = zone;
        this.polygon = polygon;
        this.preferences = preferences;
        this.point = point;
        this.position = position;
        this.mapView = mapView;
        this.activity = activity;
        this.zones = zones;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        String result = nameInput.getText().toString();

        // The name is used as typed, e.g. Reef gives file Reef.kml and zone name Reef.
        zone.setFileName(result + ".kml");
        zone.setZoneName(result);

        polygon.setName(result);

        zone.addPolygon(polygon);

        // With waypoint_add_at_screen_center off, or unset, the point comes from the given
        // position; otherwise it comes from the map centre.
        if (!preferences.getBoolean("waypoint_add_at_screen_center", false)) {
            point.setLatitude(position.getLatitude());
            point.setLongitude(position.getLongitude());

        } else {
            GeoPoint center = (GeoPoint) (mapView.getMapCenter());
            point.setLatitude(center.getLatitude());
            point.setLongitude(center.getLongitude());
        }

        // The same point object goes in twice, and pointCount is set to 2 to match because
        // addPoint does not change the count.
        polygon.addPoint(point);
        polygon.addPoint(point);
        polygon.setPointCount(2);

        zone.setNumberOfPolygons(1);

        NoGoZone.drawNoGoZonePoints(activity, mapView, zones, zone);

        mapView.invalidate();

        zones.add(zone);

        if (polygon.getPointCount() >= 4) {

            // The zone path is relative to external storage; mkdir creates only the last folder
            // level.
            String sdcard = Environment.getExternalStorageDirectory() + "/" + zone.getNoGoZonePath();

            File dir = new File(sdcard);
            if (!dir.exists()) {
                dir.mkdir();
            }

            String fileName = zone.getFileName();
            File destFile = new File(sdcard + "/" + fileName);

            try {
                // write zone to KML file
                NoGoZoneKmlFileWriter.writeKmlNoGoZoneFile(zone, destFile);
            } catch (IOException e) {
                // A write failure is only logged; the file name is still added to the preference
                // below.
                Log.e("com.sailgrib.NoGoZone", "IOException: " + e.getMessage(), e);
            }

            String loadedFiles = preferences.getString("loaded_nogozone_files", "");
            SharedPreferences.Editor editor = preferences.edit();
            // Appends in the same name-plus-comma form the chooser writes, e.g. "a.kml," becomes
            // "a.kml,Reef.kml,".
            editor.putString("loaded_nogozone_files", loadedFiles + fileName + ",");
            editor.commit();

        }

        // The overlay sits at a fixed index in the map's overlay list and receives the whole zones
        // list, which now includes this zone.
        NoGoZoneOverlay noGoZoneOverlay = (NoGoZoneOverlay) mapView.getOverlays().get(SailGribApp.getStaticOverlayNogozones());
        noGoZoneOverlay.setNoGoZone(zones);
    }

}
