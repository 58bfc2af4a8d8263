/*
 * Unchecks every row of the chooser list, one per entry in kmlFiles. When kmlFiles is empty,
 * nothing happens.
 */
package unnamed;

import android.view.View;

import com.valtarel.slow_zone.SlowZoneChooserActivity;

public class SlowZoneDeselectAllClickListener implements View.OnClickListener {
	
	final SlowZoneChooserActivity activity;
	
	public SlowZoneDeselectAllClickListener(SlowZoneChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// Deselect all files in the list
		if (activity.kmlFiles.length > 0) {
			// Row count comes from kmlFiles, not from the list view.
			for (int p=0; p < activity.kmlFiles.length; p++){
				activity.getListView().setItemChecked(p,false);
			}
		}

	}
}
