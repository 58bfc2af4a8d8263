/*
 * Briefly reveals the AIS item in the navigation menu when its prompt reaches state 3. The item is
 * made visible, the prompt is finished, and HideMenuItemTask is posted to hide the item again 10
 * seconds later.
 */
package unnamed;

import android.os.Handler;
import android.support.design.widget.NavigationView;

import com.valtarel.paid.MaterialTapTargetPromptController;
import com.valtarel.paid.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class MenuItemPromptListener implements MaterialTapTargetPrompt.PromptStateChangeListener{
    final MaterialTapTargetPromptController controller;

    public MenuItemPromptListener(MaterialTapTargetPromptController controller) {
        this.controller = controller;
    }

    /**
     * new Handler() binds to the looper of the thread delivering this callback, so the hide task
     * later runs on that same thread.
     */
    @Override
    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
        //Sets menu from GONE to visible to show as a prompt
        if (state == 3){

            NavigationView navigationView = MaterialTapTargetPromptController.getNavigationView(controller);
            navigationView.getMenu().findItem(R.id.nav_ais).setVisible(true);
            //finish/dismiss this prompt
            prompt.finish();
            //Make this disappear in 10 seconds
            new Handler().postDelayed(new HideMenuItemTask(this), 10000);
        }
    }
}
