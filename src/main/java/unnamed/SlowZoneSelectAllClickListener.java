/*
 * Checks every row of the chooser list, one per entry in kmlFiles, so a following save keeps all
 * files. An empty kmlFiles leaves nothing to do.
 */
package unnamed;

import android.view.View;

import com.valtarel.slow_zone.SlowZoneChooserActivity;

public class SlowZoneSelectAllClickListener implements View.OnClickListener{
	
	final SlowZoneChooserActivity activity;
	
	public SlowZoneSelectAllClickListener(SlowZoneChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		if (activity.kmlFiles.length > 0) {
			for (int p=0; p < activity.kmlFiles.length; p++){
				activity.getListView().setItemChecked(p,true);
			}
		}

	}

}
