/*
 * Chains the tutorial prompts: when this prompt reaches state 4 or 6, the controller shows the
 * long-press FAB prompt; all other states are ignored.
 */
package unnamed;

import com.valtarel.paid.MaterialTapTargetPromptController;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class LongPressPromptListener implements MaterialTapTargetPrompt.PromptStateChangeListener{

    final MaterialTapTargetPromptController controller;

    public LongPressPromptListener(MaterialTapTargetPromptController controller) {
        this.controller = controller;
    }

    @Override
    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
            if (state == 4 || state == 6) {
                controller.showFabPrompt_longPress();
            }

    }
}
