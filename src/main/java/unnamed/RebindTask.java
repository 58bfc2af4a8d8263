package unnamed;

import com.valtarel.nmea.AISItemizedOverlay;

/**
 * Binds the AIS overlay to ExternalDataService again when no report came for 20 s, and checks
 * again 20 s later.
 */
public class RebindTask implements Runnable {

    final AISItemizedOverlay overlay;

    public RebindTask(AISItemizedOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        overlay.startListeningToNmea();
        overlay.bindExternalDataService();
    }
}
