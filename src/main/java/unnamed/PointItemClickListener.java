/*
 * List click listener that opens the point editor matching the zone editor's coordinateUnit. It
 * passes the editor the zone's file name and the index of the point to edit.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.paid.NoGoZoneEditActivity;
import com.valtarel.paid.NoGoZonePointEditActivityDD;
import com.valtarel.paid.NoGoZonePointEditActivityDDM;
import com.valtarel.paid.NoGoZonePointEditActivityDMS;

import java.util.List;

public class PointItemClickListener implements AdapterView.OnItemClickListener {
	final NoGoZoneEditActivity activity;
	final List items;

	public PointItemClickListener(NoGoZoneEditActivity activity, List items) {
		super();
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {

		Intent i;
		// "dms" and "dd" pick their own editors, and any other unit value opens the DDM editor.
		if (activity.coordinateUnit.equals("dms")) {
			i = new Intent(v.getContext(), NoGoZonePointEditActivityDMS.class);
		}
		else if (activity.coordinateUnit.equals("dd")) {
			i = new Intent(v.getContext(), NoGoZonePointEditActivityDD.class);
		}
		else {
			i = new Intent(v.getContext(), NoGoZonePointEditActivityDDM.class);
		}
		// Each point editor reads its file name and point index from these extras.
		i.putExtra("kmlFileName", activity.fileName);
		// the last item closes the polygon and stands for the first point
		if (position == items.size() - 1)
			i.putExtra("pointId", 0);
		else
			i.putExtra("pointId", position);
		activity.startActivity(i);

	}

}
