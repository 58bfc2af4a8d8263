/*
 * Routes taps from a BottomNavigationView menu: a tap on the item that is already selected goes to
 * onNavigationItemReselected when a(view) is non-null, and any other tap goes to
 * onNavigationItemSelected on b(view).
 */
package unnamed;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

public class BottomNavCallback implements MenuBuilder.Callback {
    final BottomNavigationView view;

    public BottomNavCallback(BottomNavigationView view) {
        this.view = view;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        if (BottomNavigationView.a(view) != null && item.getItemId() == view.getSelectedItemId()) {
            BottomNavigationView.a(view).onNavigationItemReselected(item);
            return true;
        }
        // A true result means the tap was consumed, which happens only when b(view) is non-null
        // and its handler returns false; a null b(view) gives false.
        return BottomNavigationView.b(view) != null && !BottomNavigationView.b(view).onNavigationItemSelected(item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }
}
