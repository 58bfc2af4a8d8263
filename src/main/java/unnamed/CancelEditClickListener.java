/*
 * Click handler for the zone editor's cancel button. It reports RESULT_CANCELED with an empty
 * Intent and finishes, and writes nothing itself.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valtarel.slow_zone.SlowZoneEditActivity;

public class CancelEditClickListener implements View.OnClickListener {

	final SlowZoneEditActivity activity;
	
	public CancelEditClickListener(SlowZoneEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Create the result Intent
		Intent resultIntent = new Intent();	
		activity.setResult(Activity.RESULT_CANCELED,resultIntent);
        activity.finish();

	}

}
