/*
 * Saves the chooser's checked file names to the loaded_slowzone_files preference and closes with
 * RESULT_OK. Each name is followed by a comma, so a.kml and b.kml give "a.kml,b.kml,". The string
 * is rebuilt from empty, so files that are no longer checked drop out.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.View;

import com.valtarel.slow_zone.SlowZoneChooserActivity;

public class SaveSelectionClickListener implements View.OnClickListener {

	final SlowZoneChooserActivity activity;
	
	public SaveSelectionClickListener(SlowZoneChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.loadedFiles = "";
		
		SparseBooleanArray selected = activity.getListView().getCheckedItemPositions();
		for (int p=0; p< selected.size(); p++) {
			// Entries whose value is false belong to rows that are no longer checked and are
			// skipped.
			if (selected.valueAt(p))
				activity.loadedFiles += activity.getListView().getItemAtPosition(selected.keyAt(p))+",";
		}
		// Save the selected files in the preferences
		SharedPreferences.Editor e = activity.prefs.edit();
		e.putString("loaded_slowzone_files", activity.loadedFiles);
		e.commit();
		// Create the result to return to the caller
		Intent resultIntent = new Intent();
        activity.setResult(Activity.RESULT_OK,resultIntent);
        activity.finish();
	}

}
