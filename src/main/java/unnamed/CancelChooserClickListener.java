/*
 * Click handler that leaves the slow zone chooser without applying anything: it sets
 * RESULT_CANCELED with an empty Intent, then finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valtarel.slow_zone.SlowZoneChooserActivity;

public class CancelChooserClickListener implements View.OnClickListener {

	final SlowZoneChooserActivity activity;
	
	public CancelChooserClickListener(SlowZoneChooserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent resultIntent = new Intent();
		activity.setResult(Activity.RESULT_CANCELED,resultIntent);
        activity.finish();

	}

}
