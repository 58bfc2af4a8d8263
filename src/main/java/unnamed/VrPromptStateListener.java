/*
 * When a prompt reaches state 4 or 6, it shows the VR button in a disabled state if the is_vr
 * preference is true, and then asks the controller for the my-location prompt. Other states do
 * nothing.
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

public class VrPromptStateListener implements MaterialTapTargetPrompt.PromptStateChangeListener {
    final MaterialTapTargetPromptController controller;

    public VrPromptStateListener(MaterialTapTargetPromptController controller) {
        this.controller = controller;
    }

    @Override
    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
        if (state != 3 && (state == 4 || state == 6)) {
            SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
            // is_vr defaults to false, so without the key the VR button is left unchanged and only
            // the next prompt starts.
            if (appPreferences.getBoolean("is_vr", false)) {
                FloatingActionButton fabVR = (FloatingActionButton) MaterialTapTargetPromptController.getActivity(controller).findViewById(R.id.action_vr_in_out);
                fabVR.setVisibility(View.VISIBLE);
                fabVR.setEnabled(false);
            }
            controller.showFabPrompt_my_location();

        }

    }

}
