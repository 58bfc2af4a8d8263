/*
 * Prompt state listener that ignores every state change; the controller it receives is stored but
 * never read, so no follow-up prompt is chained from it.
 */
package unnamed;

import com.valtarel.paid.MaterialTapTargetPromptController;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class EmptyPromptListener implements MaterialTapTargetPrompt.PromptStateChangeListener {

    final MaterialTapTargetPromptController controller;
    public EmptyPromptListener(MaterialTapTargetPromptController controller) {
        this.controller = controller;
    }

    @Override
    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
        //leave empty
    }
}
