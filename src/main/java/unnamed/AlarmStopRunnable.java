/*
 * Runnable with the same behaviour as the silence runnable: if the alarm player is playing, it
 * stops the sound, stores false under "ais_stop_sound" and logs the report's MMSI; otherwise it
 * does nothing.
 */
package unnamed;

import android.util.Log;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.nmea.PositionReport;

public class AlarmStopRunnable implements Runnable{
    final ExternalDataService service;
    final PositionReport report;

    public AlarmStopRunnable(ExternalDataService service, PositionReport report) {
        this.service = service;
        this.report = report;
    }
    @Override
    public void run() {
        // Running it after the sound has already stopped leaves the preference unchanged.
        if(ExternalDataService.getAlarmController(service).player.isPlaying()) {
            ExternalDataService.getAlarmController(service).stopSound();
            ExternalDataService.getPreferencesEditor(service).putBoolean("ais_stop_sound", false);
            ExternalDataService.getPreferencesEditor(service).commit();
            Log.d(ExternalDataService.getTag2(), "Stopping the alarm sound for " + report.getMmsi());
            ExternalDataService.getLogger().debug(ExternalDataService.getTag2() + "Stopping the alarm sound for " + report.getMmsi());

        }
    }
}
