/*
 * Runnable that, when run, passes 0 to BeaconItemizedOverlay.updateAllowedDragId for the overlay
 * given to the constructor.
 */
package unnamed;

import com.valtarel.beacon.BeaconItemizedOverlay;

public class BeaconOverlayResetRunnable implements Runnable {
    private final BeaconItemizedOverlay overlay;

    public BeaconOverlayResetRunnable(BeaconItemizedOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        BeaconItemizedOverlay.updateAllowedDragId(overlay, 0);
    }
}
