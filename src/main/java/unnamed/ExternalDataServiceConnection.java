/*
 * Handles each service message by its what code and passes the payload to setters on the overlay.
 * Position messages carry optional LAT/LON and SOG/COG pairs. AIS report messages also mark the
 * service connected and record a report time before a reload may start.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valtarel.nmea.AISItemizedOverlay;
import com.valtarel.nmea.ExternalDataService;

/**
 * Receives the messages of ExternalDataService for the AIS overlay: the own position, speed and
 * course, the log time and AIS reports. An AIS report reloads the targets from the database
 * (ShipLoadTask) unless a load is running (paused flag).
 */
public class ExternalDataServiceConnection extends Handler {

    final AISItemizedOverlay overlay;

    public ExternalDataServiceConnection(AISItemizedOverlay overlay) {
        // Binding to the main looper makes handleMessage run on the UI thread, whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.overlay = overlay;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ExternalDataService.MSG_POSITION:
            case ExternalDataService.MSG_FULL_POSITION:
                // Each pair is applied only when its first key is present; LON and COG are read
                // unchecked, so a missing one reads as 0.0 from the Bundle.
                if (msg.getData().containsKey("LAT")) {
                    AISItemizedOverlay.setOwnPosition(overlay, msg.getData().getDouble("LAT"), msg.getData().getDouble("LON"));
                }
                if (msg.getData().containsKey("SOG")) {
                    AISItemizedOverlay.setOwnSpeedCourse(overlay, msg.getData().getDouble("SOG"), msg.getData().getDouble("COG"));
                }
                break;
            case ExternalDataService.MSG_OVER_GROUND:
                AISItemizedOverlay.setOwnSpeedCourse(overlay, msg.getData().getDouble("SOG"), msg.getData().getDouble("COG"));
                break;
            case ExternalDataService.MSG_POS_TIME:
                // The log time is kept only while replaying a log; in live use, reports are
                // stamped with the device clock instead.
                if (AISItemizedOverlay.isReadingFromLog(overlay)) {
                    AISItemizedOverlay.setLogTime(overlay, msg.getData().getLong("TIME_MILLI"));
                }
                break;
            case ExternalDataService.MSG_AIS_POSITION_REPORT_CLASS_A:
            case ExternalDataService.MSG_AIS_BASE_STATION_REPORT:
            case ExternalDataService.MSG_AIS_POSITION_REPORT_SAR_AIRCRAFT:
            case ExternalDataService.MSG_AIS_POSITION_REPORT_CLASS_B:
            case ExternalDataService.MSG_AID_TO_NAVIGATION_REPORT:
                AISItemizedOverlay.setServiceConnected(overlay, true);
                // When replaying a log, the report time is the last MSG_POS_TIME value, so it
                // follows the log's clock rather than the wall clock.
                AISItemizedOverlay.setLastReportTime(overlay, AISItemizedOverlay.isReadingFromLog(overlay)
                        ? AISItemizedOverlay.getLogTime(overlay) : System.currentTimeMillis());
                // ShipLoadTask itself sets the paused flag while it loads
                if (!AISItemizedOverlay.isPaused(overlay)) {
                    new ShipLoadTask(overlay).execute();
                }
                break;
            default:
                // Other codes go to Handler's default, which does nothing.
                super.handleMessage(msg);
        }
    }
}
