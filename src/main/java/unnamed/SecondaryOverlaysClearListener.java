/*
 * Performs the same reset as the primary clear action, but from the secondary clear button: the
 * route and map modes go to 0, this button is hidden and the non-static overlays are removed
 * before a redraw.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.SailGribApp;

// User removes the secondary non-static overlays from map
public class SecondaryOverlaysClearListener implements View.OnClickListener {

    final MainActivity activity;

    public SecondaryOverlaysClearListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {

        activity.routeState = 0;
        activity.mapMode = activity.routeEditMode = 0;
        activity.secondaryOverlaysClearButton.setVisibility(View.GONE);

        boolean bIsochronesLoaded = MainActivity.getPrefs(activity).getBoolean("bIsochronesLoaded", false);
        int mapOverlaysCount = activity.mapOverlays.size();
        int staticOverlaysCount = SailGribApp.getStaticOverlaysLastIndex();
        // remove overlays after the last static overlay, keeping isochrones when they are loaded
        for (int i = mapOverlaysCount - 1; i > staticOverlaysCount; i--) {
            // Walking down from the end keeps the remaining indices valid. Everything above
            // getStaticOverlaysLastIndex is removed, except overlays whose toString() contains
            // "Isochrone" while isochrones are loaded.
            if (bIsochronesLoaded && !activity.mapOverlays.get(i).toString().contains("Isochrone")) {
                activity.mapOverlays.remove(i);
            } else if (!bIsochronesLoaded) {
                activity.mapOverlays.remove(i);
            }
        }
        activity.mapView.invalidate();
    }
}
