/*
 * Reloads the route editing screen whenever a spinner item is chosen, passing on the selected
 * position.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.paid.RouteEditActivity;

public class RouteSelectionListener implements AdapterView.OnItemSelectedListener {
	final RouteEditActivity activity;

	public RouteSelectionListener(RouteEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		// Any exception from reloading is caught and written to both the Android log and the
		// activity's logger instead of propagating.
		try {
			RouteEditActivity.reloadRoute(activity, position);
		} catch (Exception e) {
			Log.e("ShowRoutingActivity", String.valueOf(e.getMessage()));
			RouteEditActivity.getLogger(activity).error("ShowRoutingActivity " + e.getMessage());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {

	}
}
