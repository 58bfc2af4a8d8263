/*
 * Button listener that closes the DD point editor by finishing it, without changing the zone or
 * writing its file.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.NoGoZonePointEditActivityDD;

public class DdCancelClickListener implements View.OnClickListener {
	final NoGoZonePointEditActivityDD activity;

	public DdCancelClickListener(NoGoZonePointEditActivityDD activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
