/*
 * Runnable that silences the alarm controller's player for one position report, but only while it
 * is still playing; it then writes false to the "ais_stop_sound" preference and logs the report's
 * MMSI to logcat and the service logger.
 */
package unnamed;

import android.util.Log;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.nmea.PositionReport;

public class AlarmSilenceRunnable implements Runnable {
    final ExternalDataService service;
    final PositionReport report;

    public AlarmSilenceRunnable(ExternalDataService service, PositionReport report) {
        this.service = service;
        this.report = report;
    }
    /**
     * Stops the alarm sound if it is still playing and logs the MMSI of the report.
     */
    @Override
    public void run() {
        if(ExternalDataService.getAlarmController(service).player.isPlaying()) {
            ExternalDataService.getAlarmController(service).stopSound();
            // The put and the commit each fetch the editor again, so the value is saved only if
            // the service returns the same editor both times; commit writes synchronously and its
            // result is ignored.
            ExternalDataService.getPreferencesEditor(service).putBoolean("ais_stop_sound", false);
            ExternalDataService.getPreferencesEditor(service).commit();
            Log.d(ExternalDataService.getTag2(), "Stopping the alarm sound for " + report.getMmsi());
            ExternalDataService.getLogger().debug(ExternalDataService.getTag2() + "Stopping the alarm sound for " + report.getMmsi());

        }
    }
}
