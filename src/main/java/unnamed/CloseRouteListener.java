/*
 * Closes the route editor, reporting RESULT_CANCELED when no route was loaded and result code 1
 * when one was, so the caller can tell the two cases apart. The Intent carries no extras.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valtarel.paid.RouteEditActivity;

public class CloseRouteListener implements View.OnClickListener {
	final RouteEditActivity activity;

	public CloseRouteListener(RouteEditActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {			
		Intent result = new Intent();

		if (!activity.routeLoaded) {
			activity.setResult(Activity.RESULT_CANCELED, result); 
			activity.finish();
		} else {
			activity.setResult(1, result); 
			activity.finish();
		}
	}
}
