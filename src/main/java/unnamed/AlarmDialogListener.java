package unnamed;

import android.content.DialogInterface;

import com.valtarel.nmea.AISItemizedOverlay;

/**
 * Close button of the CPA alarm dialog: records the acknowledgement of the target's alarm
 * (the service then stops sounding it for ais_ack_minutes_cpa_alarm), silences the sound and
 * lets the next alarm show its dialog.
 */
public class AlarmDialogListener implements DialogInterface.OnClickListener {

    final AISItemizedOverlay overlay;
    final int mmsi;
    final double latitude;
    final double longitude;

    public AlarmDialogListener(AISItemizedOverlay overlay, int mmsi, double latitude, double longitude) {
        this.overlay = overlay;
        this.mmsi = mmsi;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AISItemizedOverlay.getDatabase(overlay).acknowledgeAlarm(mmsi);
        AISItemizedOverlay.getPreferences(overlay).edit().putBoolean("ais_stop_sound", true).apply();
        overlay.setShowCpaAlarmDialog(true);
        dialog.dismiss();
    }
}
