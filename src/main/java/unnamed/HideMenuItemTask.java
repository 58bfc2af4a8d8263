/*
 * Delayed task that hides the AIS navigation menu item again after MenuItemPromptListener revealed
 * it, reaching the navigation view through that listener's controller.
 */
package unnamed;

import android.support.design.widget.NavigationView;

import com.valtarel.paid.MaterialTapTargetPromptController;
import com.valtarel.paid.R;

class HideMenuItemTask implements Runnable {
    final MenuItemPromptListener listener;

    HideMenuItemTask(MenuItemPromptListener listener) {
        this.listener = listener;
    }

    @Override
    public void run(){
        NavigationView navigationView = MaterialTapTargetPromptController.getNavigationView(listener.controller);
        navigationView.getMenu().findItem(R.id.nav_ais).setVisible(false);
    }
}
