/*
 * Click handler that closes the slow-zone point editor by finishing its activity, with nothing
 * saved.
 */
package unnamed;

import android.view.View;

import com.valtarel.slow_zone.SlowZonePointEditActivityDMS;

public class CloseClickListener implements View.OnClickListener {
	final SlowZonePointEditActivityDMS activity;
	
	public CloseClickListener(SlowZonePointEditActivityDMS activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
