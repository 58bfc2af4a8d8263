/*
 * Tutorial step that runs when its prompt reaches state 4 or 6. It restores the map-layer button
 * and, outside navigation, hides the menu frame, then asks the controller for the map-layer
 * prompt. It reverses what MobilePromptListener sets up, which shows the menu and, outside
 * navigation, disables this button.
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

public class MapLayerPromptListener implements MaterialTapTargetPrompt.PromptStateChangeListener{

    final MaterialTapTargetPromptController controller;

    public MapLayerPromptListener(MaterialTapTargetPromptController controller) {
        this.controller = controller;
    }

    @Override
    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

            if (state == 4 || state == 6) {

                // in_navigation comes from the app-wide default preferences. A missing key counts
                // as true, so the menu is hidden only when the key is explicitly false.
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
                FrameLayout menu = (FrameLayout) MaterialTapTargetPromptController.getActivity(controller).findViewById(R.id.menu);
                FloatingActionButton mapLayers = (FloatingActionButton) MaterialTapTargetPromptController.getActivity(controller).findViewById(R.id.fabBackMap);
                // Outside navigation the menu is hidden again
                if (!mPrefs.getBoolean("in_navigation", true)) {
                    mapLayers.setEnabled(true);
                    menu.setVisibility(View.GONE);
                } else {
                    // Enabled in both branches; only the menu visibility depends on in_navigation.
                    mapLayers.setEnabled(true);
                }

                controller.showFabPrompt_Map_layer();
            }
    }
}
