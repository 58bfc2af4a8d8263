package unnamed;

import com.valtarel.nmea.AISItemizedOverlay;

/**
 * Closes the info window of the AIS overlay's info marker.
 */
public class InfoMarkerHideTask implements Runnable {

    final AISItemizedOverlay overlay;

    public InfoMarkerHideTask(AISItemizedOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        overlay.hideInfoMarker();
    }
}
