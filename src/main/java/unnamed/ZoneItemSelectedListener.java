/*
 * Keeps the zone editor in step with its file spinner: picking a row sets the current zone and
 * file name for that row and asks the activity to show it. Errors, such as a position past the end
 * of a list, are logged and ignored.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.paid.NoGoZoneEditActivity;

public class ZoneItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final NoGoZoneEditActivity activity;

    public ZoneItemSelectedListener(NoGoZoneEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        try {

            // pos indexes noGoZones while fileName uses the spinner's selected position, so both
            // lists must share one order.
            activity.currentZone = activity.noGoZones.get(pos);
            activity.fileName = activity.fileNames[activity.fileSpinner.getSelectedItemPosition()];
            NoGoZoneEditActivity.showZone(activity,activity.fileSpinner.getSelectedItemPosition());

        } catch (Exception e) {
            Log.e("NoGoZoneEditActivity", String.valueOf(e.getMessage()));
            NoGoZoneEditActivity.getLogger(activity).error("NoGoZoneEditActivity " + e.getMessage());

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
