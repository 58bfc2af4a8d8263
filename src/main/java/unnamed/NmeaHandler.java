/*
 * Receives messages from the external NMEA data service and writes their values into the overlay's
 * navigation state. A full position becomes a new Location. That Location is filled in, stored on
 * the overlay, recorded as mloLastLocationMillis and passed to processLocationFor. Other message
 * types update the heading override, the layline bearings or the layline intersection data. Its
 * timestamps feed BluetoothWatchdog (timestamp A) and NavStatusChecker (the last-location
 * preference).
 */
package unnamed;

import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.paid.MyLocationOverlay;

public class NmeaHandler extends Handler {

    final MyLocationOverlay overlay;
    public NmeaHandler(MyLocationOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void handleMessage(Message m) {
        Message msgFromNmeaThread = Message.obtain();

        switch (m.what) {
            case ExternalDataService.MSG_FULL_POSITION:
                // Positions are dropped when the overlay's GPS source is 0; every other source
                // accepts them.
                if (MyLocationOverlay.getGpsSource(overlay) != 0) {

                    // A fresh Location is made for each message, so Locations handed to
                    // processLocationFor earlier are not changed.
                    MyLocationOverlay.setLastLocation(overlay, new Location("nmea"));

                    if (MyLocationOverlay.getGpsSource(overlay) == 3) {
                        // Source 3 replaces the "nmea" Location with one whose provider is "Bt "
                        // and stamps timestamp A, which BluetoothWatchdog checks for a minute of
                        // silence.
                        MyLocationOverlay.setLastLocation(overlay, new Location("Bt "));
                        // get the time stamp
                        MyLocationOverlay.setTimeStampA(overlay, System.currentTimeMillis());
                    }

                    MyLocationOverlay.getLastLocation(overlay).setTime(m.getData().getLong("TIME_MILLI"));
                    MyLocationOverlay.getLastLocation(overlay).setLatitude(m.getData().getDouble("LAT"));
                    MyLocationOverlay.getLastLocation(overlay).setLongitude(m.getData().getDouble("LON"));
                    // SOG is divided by the overlay's getMsToKnots factor before setSpeed, which
                    // takes metres per second.
                    MyLocationOverlay.getLastLocation(overlay).setSpeed((float) (m.getData().getDouble("SOG") / MyLocationOverlay.getMsToKnots(overlay)));
                    MyLocationOverlay.getLastLocation(overlay).setBearing((float) m.getData().getDouble("COG"));
                    // Two clocks are kept. elapsedRealtime is for the overlay's fix time and
                    // ignores wall-clock changes. currentTimeMillis goes to preferences, where
                    // NavStatusChecker compares it with currentTimeMillis.
                    MyLocationOverlay.setLastFixMillis(overlay, SystemClock.elapsedRealtime());

                    MyLocationOverlay.getPrefsEditor(overlay).putLong("mloLastLocationMillis", System.currentTimeMillis());
                    // commit() writes synchronously on every position message.
                    MyLocationOverlay.getPrefsEditor(overlay).commit();
                    overlay.mFixCount++;
                    MyLocationOverlay.processLocationFor(overlay, MyLocationOverlay.getLastLocation(overlay));

                }
                break;
            case ExternalDataService.MSG_COURSE_THROUGH_WATER:
                // CTW is stored as the heading override without conversion.
                MyLocationOverlay.setHeadingOverride(overlay, (m.getData().getDouble("CTW") ));
                break;
            case ExternalDataService.MSG_LAYLINE:
                MyLocationOverlay.setLaylineBearingA(overlay, m.getData().getDouble("LAYLINE_STARBOARD"));
                MyLocationOverlay.setLaylineBearingB(overlay, m.getData().getDouble("LAYLINE_PORT"));
                break;
            case ExternalDataService.MSG_LAYLINE_WAYPOINT:
                MyLocationOverlay.setLayline1Lat(overlay, m.getData().getDouble("LAYLINE_INTERSECT_LATITUDE_STARBOARD"));
                MyLocationOverlay.setLayline1Lon(overlay, m.getData().getDouble("LAYLINE_INTERSECT_LONGITUDE_STARBOARD"));
                MyLocationOverlay.setLayline2Lat(overlay, m.getData().getDouble("LAYLINE_INTERSECT_LATITUDE_PORT"));
                MyLocationOverlay.setLayline2Lon(overlay, m.getData().getDouble("LAYLINE_INTERSECT_LONGITUDE_PORT"));
                MyLocationOverlay.setLaylineDistance(overlay, m.getData().getDouble("LAYLINE_DISTANCE"));
                // LAYLINE_HOURS_TO is stored through setLaylineDistanceAlt.
                MyLocationOverlay.setLaylineDistanceAlt(overlay, m.getData().getDouble("LAYLINE_HOURS_TO"));

                break;
            default:
                // Other message types go to the base Handler, whose handleMessage does nothing.
                super.handleMessage(m);
        }
    }
}
