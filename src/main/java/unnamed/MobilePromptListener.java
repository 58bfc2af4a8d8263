/*
 * Tutorial step that runs when its prompt reaches state 4 or 6. It shows the menu frame, disables
 * the map-layer button when not navigating, then triggers the controller's showFabPrompt_Mob
 * prompt. MapLayerPromptListener later re-enables that button and, outside navigation, hides the
 * menu again.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;

import com.valtarel.paid.MaterialTapTargetPromptController;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class MobilePromptListener implements MaterialTapTargetPrompt.PromptStateChangeListener{

    final MaterialTapTargetPromptController controller;

    public MobilePromptListener(MaterialTapTargetPromptController controller) {
        this.controller = controller;
    }

    @Override
    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

            if (state == 4 || state == 6) {
                FrameLayout menu = (FrameLayout) MaterialTapTargetPromptController.getActivity(controller).findViewById(R.id.menu);
                FloatingActionButton mapLayers = (FloatingActionButton) MaterialTapTargetPromptController.getActivity(controller).findViewById(R.id.fabBackMap);
                // Shown unconditionally; only the button state depends on in_navigation.
                menu.setVisibility(View.VISIBLE);
                // A missing in_navigation key counts as true, so the button is disabled only when
                // the key is explicitly false.
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
                // Outside navigation the map layer button is disabled
                if (!mPrefs.getBoolean("in_navigation", true)) {
                    mapLayers.setEnabled(false);
                }
                controller.showFabPrompt_Mob();
            }
    }
}
