package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valtarel.nmea.AISItemizedOverlay;

/**
 * Receives the messages of ExternalDataService for the AIS overlay: the own position (1 and
 * 14), speed and course (10), the log time (2) and AIS reports (101, 104, 109, 118, 121). An
 * AIS report reloads the targets from the database (ShipLoadTask) unless a load is running
 * (paused flag).
 */
public class ExternalDataServiceConnection extends Handler {

    final AISItemizedOverlay overlay;

    public ExternalDataServiceConnection(AISItemizedOverlay overlay) {
        super(Looper.getMainLooper());
        this.overlay = overlay;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
            case 14:
                if (msg.getData().containsKey("LAT")) {
                    AISItemizedOverlay.setOwnPosition(overlay, msg.getData().getDouble("LAT"), msg.getData().getDouble("LON"));
                }
                if (msg.getData().containsKey("SOG")) {
                    AISItemizedOverlay.setOwnSpeedCourse(overlay, msg.getData().getDouble("SOG"), msg.getData().getDouble("COG"));
                }
                break;
            case 10:
                AISItemizedOverlay.setOwnSpeedCourse(overlay, msg.getData().getDouble("SOG"), msg.getData().getDouble("COG"));
                break;
            case 2:
                if (AISItemizedOverlay.isReadingFromLog(overlay)) {
                    AISItemizedOverlay.setLogTime(overlay, msg.getData().getLong("TIME_MILLI"));
                }
                break;
            case 101:
            case 104:
            case 109:
            case 118:
            case 121:
                AISItemizedOverlay.setServiceConnected(overlay, true);
                AISItemizedOverlay.setLastReportTime(overlay, AISItemizedOverlay.isReadingFromLog(overlay)
                        ? AISItemizedOverlay.getLogTime(overlay) : System.currentTimeMillis());
                // ShipLoadTask itself sets the paused flag while it loads
                if (!AISItemizedOverlay.isPaused(overlay)) {
                    new ShipLoadTask(overlay).execute();
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
