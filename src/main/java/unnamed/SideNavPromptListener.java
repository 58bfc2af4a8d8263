/*
 * Tutorial step that, when its prompt reaches state 4 or 6, hides the given image button and asks
 * the controller for the side-navigation prompt.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

import com.valtarel.paid.MaterialTapTargetPromptController;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class SideNavPromptListener implements MaterialTapTargetPrompt.PromptStateChangeListener{

    final ImageButton button;
    final MaterialTapTargetPromptController controller;

    public SideNavPromptListener(MaterialTapTargetPromptController controller, ImageButton button) {
        this.controller = controller;
        this.button = button;
    }

    @Override
    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

            if (state == 4 || state == 6) {
                // This listener never makes the button visible again.
                button.setVisibility(View.GONE);
                controller.showSideNavigationPrompt();
            }

    }
}
