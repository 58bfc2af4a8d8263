/*
 * Closes the waypoint editor when its cancel button is pressed, writing nothing and setting no
 * result.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.RouteWaypointEditActivity;

public class CancelWaypointButtonListener implements View.OnClickListener {
	final RouteWaypointEditActivity activity;
	
	public CancelWaypointButtonListener(RouteWaypointEditActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.finish();					
	}
}
