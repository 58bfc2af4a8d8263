/*
 * When a prompt reaches state 4 or 6, it makes the my-location button visible and, if is_vr is
 * true, prepares the VR button before asking the controller for the panel prompt. Together with
 * the compass and VR listeners, it forms a chain where each handler adjusts buttons and then
 * starts the next prompt through the controller. Other states are ignored.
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

public class FabPromptStateListener implements MaterialTapTargetPrompt.PromptStateChangeListener {
    final MaterialTapTargetPromptController controller;

    public FabPromptStateListener(MaterialTapTargetPromptController controller) {
        this.controller = controller;
    }

    @Override
    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
        if (state != 3 && (state == 4 || state == 6)) {
            FloatingActionButton fabMyLocation = (FloatingActionButton) MaterialTapTargetPromptController.getActivity(controller).findViewById(R.id.action_my_location);
            fabMyLocation.setVisibility(View.VISIBLE);
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());

            if (appPreferences.getBoolean("is_vr", false)) {
                FloatingActionButton fabVR = (FloatingActionButton) MaterialTapTargetPromptController.getActivity(controller).findViewById(R.id.action_vr_in_out);
                // INVISIBLE keeps the VR button's layout space without drawing it, while it stays
                // clickable.
                fabVR.setVisibility(View.INVISIBLE);
                fabVR.setEnabled(true);
            }
            // When in_navigation is false, the my-location button stays visible but disabled. A
            // missing key counts as true, which leaves the button enabled.
            if (!(appPreferences.getBoolean("in_navigation", true))) {
                fabMyLocation.setEnabled(false);
            }
            controller.showFabPrompt_panel();
        }

    }

}
