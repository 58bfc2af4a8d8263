package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.slow_zone.SlowZoneEditActivity;

/**
 * Makes the zone at the picked spinner position the current one and loads it.
 */
public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener{
	
	final SlowZoneEditActivity activity;
	
	public SpinnerSelectionListener(SlowZoneEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// zones and kmlFileNames are both indexed by spinner position, so they must stay in the
		// same order. Any exception is logged twice, and steps already done stay done.
		try {
			// Select the newly selected zone from the zones' array
			activity.currentZone = activity.zones.get(position);
			// Change the displayed filename for the selected zone
			activity.zoneFileName = activity.kmlFileNames[activity.fileSpinner.getSelectedItemPosition()];
			// Load the currently selected zone
			SlowZoneEditActivity.loadZoneAt(activity, activity.fileSpinner.getSelectedItemPosition());
		} catch (Exception e) {
			Log.e("SlowZoneEditActivity", String.valueOf(e.getMessage()));
			SlowZoneEditActivity.getLogger(activity).error("SlowZoneEditActivity " + e.getMessage());
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Nothing to do here
	}

}
