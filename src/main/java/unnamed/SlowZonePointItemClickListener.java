/*
 * Opens a point editor for the tapped row of the zone's point list. One of three editor activities
 * is chosen by activity.coordFormat, and the zone's file name and the point index are passed as
 * extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.slow_zone.SlowZoneEditActivity;
import com.valtarel.slow_zone.SlowZonePointEditActivityDD;
import com.valtarel.slow_zone.SlowZonePointEditActivityDDM;
import com.valtarel.slow_zone.SlowZonePointEditActivityDMS;

import java.util.List;

public class SlowZonePointItemClickListener implements AdapterView.OnItemClickListener {
	
	final SlowZoneEditActivity activity;
	final List items;
	
	public SlowZonePointItemClickListener(SlowZoneEditActivity activity, List items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Depending on the selected coordinate format, call the proper point edit activity
		Intent intent;
		// Only the exact strings dms and dd are matched; any other value opens the DDM editor.
		if (activity.coordFormat.equals("dms"))
			intent = new Intent(view.getContext(), SlowZonePointEditActivityDMS.class);
		else if (activity.coordFormat.equals("dd"))
			intent = new Intent(view.getContext(), SlowZonePointEditActivityDD.class);
		else
			intent = new Intent(view.getContext(), SlowZonePointEditActivityDDM.class);
		
		intent.putExtra("kmlFileName", activity.zoneFileName);
		// The last row maps to point 0. For example, with five rows, position 4 sends pointId 0,
		// while positions 0 to 3 are passed unchanged.
		intent.putExtra("pointId", (position == items.size()-1 ? 0 : position)); // the last item opens the first point
		activity.startActivity(intent);
	}

}
