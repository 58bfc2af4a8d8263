/*
 * Refresh loop for the target list: each run reloads the activity's ships, redraws its table, then
 * reposts itself on the activity's handler five seconds later.
 */
package unnamed;

import com.valtarel.nmea.AISTargetListActivity;

public class RefreshRunnable implements Runnable {
	final AISTargetListActivity activity;
	public RefreshRunnable(AISTargetListActivity activity) {
		this.activity = activity;
	}

    public void run() {
    	AISTargetListActivity.reloadShips(activity);
    	AISTargetListActivity.refreshTable(activity);
    	AISTargetListActivity.getHandler(activity).postDelayed(this, 5000);
    }
}
