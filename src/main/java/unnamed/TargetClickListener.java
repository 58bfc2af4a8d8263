/*
 * Click handler for target list rows: the clicked view's tag holds the row position, which selects
 * the ship from the activity's displayed list to open in its dialog.
 */
package unnamed;

import android.view.View;

import com.valtarel.nmea.AISTargetListActivity;
import com.valtarel.nmea.ActiveShip;

public class TargetClickListener implements View.OnClickListener {
	final AISTargetListActivity activity;
	public TargetClickListener(AISTargetListActivity activity) {
		this.activity = activity;		
	}

	@Override
	public void onClick(View view) {	
		int position = (Integer) view.getTag();
		ActiveShip ship = AISTargetListActivity.getDisplayedShips(activity).get(position);
		AISTargetListActivity.openShipDialog(activity, ship);
	}
}
