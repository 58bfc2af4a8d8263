package unnamed;

import com.valtarel.nmea.AISItemizedOverlay;

/**
 * Deletes the position reports older than the pref ais_keep_minutes (default 60) and runs
 * again 10 minutes later.
 */
public class ClearOldPositionsTask implements Runnable {

    final AISItemizedOverlay overlay;

    public ClearOldPositionsTask(AISItemizedOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        int keepMinutes = AISItemizedOverlay.getPreferences(overlay).getInt("ais_keep_minutes", 60);
        AISItemizedOverlay.getDatabase(overlay).clearOldPositionReports(keepMinutes);
        AISItemizedOverlay.getClearOldPositionsHandler(overlay).postDelayed(this, 10 * 60 * 1000);
    }
}
