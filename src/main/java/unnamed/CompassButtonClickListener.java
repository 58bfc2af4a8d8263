/*
 * Toggles the compass overlay from a button. It flips the stored "bCompass" preference and commits
 * it, then reads it back to choose between showing or hiding the compass and its info window and
 * tinting the button. Because the branch reads the preference after the commit, the stored value
 * and what is drawn stay in agreement.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.view.View;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

/**
 * User tapped on compass button
 * Show or hide compass overlay
 */

public class CompassButtonClickListener implements View.OnClickListener {

    final MainActivity activity;
    public CompassButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {

        // toggle the stored compass state
        MainActivity.getPrefsEditor(activity).putBoolean("bCompass", !MainActivity.getPrefs(activity).getBoolean("bCompass", false));
        // Committed before the read below, so the branch sees the toggled value.
        MainActivity.getPrefsEditor(activity).commit();

        // check state of the toggle button
        if (MainActivity.getPrefs(activity).getBoolean("bCompass", false)) {
            // show the info window
            activity.compassInfoWindow.show();
            // show the compass
            boolean bGPS = false;
            // GPS counts as on when the nav panel state is anything but 0, or when a tracker
            // exists and is running; the null check comes first, so isRunning is never called on
            // null.
            if (MainActivity.getPrefs(activity).getInt("stateButtonNavPanel", 0) != 0 ||
                    MainActivity.getGpsTracker(activity) != null && MainActivity.getGpsTracker(activity).isRunning()) {
                bGPS = true;
            }
            activity.compassOverlay.showCompass(activity.getCurrentLocation(), bGPS);

            MainActivity.getCompassButton(activity).setColorFilter(activity.getResources().getColor(R.color
                    .colorPrimary), PorterDuff.Mode.MULTIPLY);
        } else {
            // hide the info window
            activity.compassOverlay.hideCompass();
            activity.compassInfoWindow.hide();
            MainActivity.getCompassButton(activity).setColorFilter(activity.getResources().getColor
                    (R.color.colorGrayDark), PorterDuff.Mode.MULTIPLY);
        }
    }
}
