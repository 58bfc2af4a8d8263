/*
 * Button listener that closes the DDM point editor by finishing it, without changing the zone or
 * writing its file.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.NoGoZonePointEditActivityDDM;

public class DdmCancelClickListener implements View.OnClickListener {
	final NoGoZonePointEditActivityDDM activity;

	public DdmCancelClickListener(NoGoZonePointEditActivityDDM activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
