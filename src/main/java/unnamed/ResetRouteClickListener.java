/*
 * Clears the route shown in the route info view and sets both the map mode and the route edit mode
 * back to 0.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.MainActivity;

/** User tapped on the reset route menu item */

public class ResetRouteClickListener implements View.OnClickListener {

    final MainActivity activity;

    public ResetRouteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        MainActivity.getRouteInfoView(activity).resetRoute();
        activity.mapMode = activity.routeEditMode = 0;
    }
}
