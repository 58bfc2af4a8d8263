/*
 * Spinner selection handler for the routing screen that rebuilds the routing display for the
 * chosen position.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.paid.ShowRoutingActivity;

public class RoutingSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ShowRoutingActivity activity;

    public RoutingSpinnerListener(ShowRoutingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any exception from the refresh is caught and logged both to logcat and to the activity's
        // logger, so a failed refresh does not crash the screen.
        try {
            ShowRoutingActivity.refreshRouting(activity, position);
        } catch (Exception e) {
            Log.e("ShowRoutingActivity", String.valueOf(e.getMessage()), e);
            ShowRoutingActivity.getLogger().error("ShowRoutingActivity " + e.getMessage());
        }

    }

    /**
     * Clearing the selection leaves the current routing as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
