/*
 * Finishes the waypoint editor on click without saving anything or setting a result.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.RouteWaypointEditActivity;

public class CancelWaypointListener implements View.OnClickListener {
	final RouteWaypointEditActivity activity;
	
	public CancelWaypointListener(RouteWaypointEditActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.finish();					
	}
}
