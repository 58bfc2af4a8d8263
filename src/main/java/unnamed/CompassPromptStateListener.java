/*
 * When a tap-target prompt reports state 4 or 6, it asks the controller for the compass prompt,
 * re-enables the my-location button, and hides that button if in_navigation is false. The
 * preference is read from the default shared preferences, where a missing in_navigation key counts
 * as true and keeps the button shown. Other state values do nothing.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.valtarel.paid.MaterialTapTargetPromptController;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class CompassPromptStateListener implements MaterialTapTargetPrompt.PromptStateChangeListener {
    final MaterialTapTargetPromptController controller;

    public CompassPromptStateListener(MaterialTapTargetPromptController controller) {
        this.controller = controller;
    }

    @Override
    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
        if (state != 3 && (state == 4 || state == 6)) {
            controller.showFabPrompt_Compass();
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
            FloatingActionButton fabMyLocation = (FloatingActionButton) MaterialTapTargetPromptController.getActivity(controller).findViewById(R.id.action_my_location);
            fabMyLocation.setEnabled(true);
            if (!(appPreferences.getBoolean("in_navigation", true))) {
                fabMyLocation.setVisibility(View.GONE);
            }
        }

    }

}
