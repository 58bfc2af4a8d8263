/*
 * Runnable that stops the alarm sound unconditionally, whether or not the player is playing,
 * unlike the silence and stop runnables that check first.
 */
package unnamed;

import com.valtarel.nmea.ExternalDataService;

/**
 * Stops the alarm sound and clears the "ais_stop_sound" preference.
 */
public class StopSoundRunnable implements Runnable{
    final ExternalDataService service;

    public StopSoundRunnable(ExternalDataService backLink) {
        service = backLink;
    }
    @Override
    public void run() {
        ExternalDataService.getAlarmController(service).stopSound();
        // The value persists only if both calls return the same editor; commit writes
        // synchronously.
        ExternalDataService.getPreferencesEditor(service).putBoolean("ais_stop_sound", false);
        ExternalDataService.getPreferencesEditor(service).commit();

    }
}
