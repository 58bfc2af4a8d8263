/*
 * Asks the user to confirm deleting the route selected in the editor's spinner, with the route
 * name placed between two localized message parts. Only the Yes button acts: it hands off to
 * BackupRouteListener, which reads the selection again and moves the file aside. No just dismisses
 * the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.valtarel.paid.R;
import com.valtarel.paid.RouteEditActivity;

public class DeleteRouteListener implements View.OnClickListener {
	final RouteEditActivity activity;

	public DeleteRouteListener(RouteEditActivity a) {
		activity = a;
	}

	public void onClick(View v) {					
		final String routeName = (String)activity.routeNames[activity.routeSpinner.getSelectedItemPosition()];

		new AlertDialog.Builder(activity.context)
		.setTitle(activity.getString(R.string.delete_route))
		.setMessage(activity.getString(R.string.route_delete_message_part1) + routeName + activity.getString(R.string.route_delete_message_part2))  
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new BackupRouteListener(this))
		.setNegativeButton(android.R.string.no, null)
		.show();
	}
}
