/*
 * When a waypoint is picked in the nav panel's spinner, makes it the active waypoint and refreshes
 * the panel's bearing (BTW) and distance (DTW) fields from the last known position. The VMC, TTG
 * and ETA fields are reset to bare labels. Any exception is logged and swallowed, so a failed
 * update leaves the panel as it was from that point on.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valtarel.paid.NavPanel;
import com.valtarel.paid.R;
import com.valtarel.util.AutoFitTextView;

import org.osmdroid.util.GeoPoint;

public class WaypointSelectionListener implements AdapterView.OnItemSelectedListener {

    final NavPanel panel;

    public WaypointSelectionListener(NavPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            this.panel.setActiveWaypointFromPosition(position);

            // With no active waypoint after the call there is nothing to compute, and the fields
            // keep their old text.
            if ( (NavPanel.getActiveWaypointOf(this.panel)) == null) {
                return;
            }

            GeoPoint lastPoint = NavPanel.getLastKnownPointOf(this.panel);
            // A latitude of exactly 0 on either point stops the update, leaving the old values
            // shown.
            if (lastPoint.getLatitude() == 0 || NavPanel.getActiveWaypointOf(this.panel).getLatitude() == 0) {
                return;
            }

            AutoFitTextView navInfoLayout = (AutoFitTextView) NavPanel.getPanelLayoutOf(this.panel).findViewById(R.id.autoFitTextView_btw);

            navInfoLayout.setEnableSizeCache(false);

            // Below a scaled width of 480 the label prefix is dropped; the bearing is rounded to
            // whole degrees with grouping, e.g. 273.6 shows as 274°.
            if (NavPanel.getScaledWidthOf(this.panel) < 480) {
                navInfoLayout.setText(String.format("%1$,.0f\u00B0", NavPanel.getActiveWaypointOf(this.panel).getBearingToWaypoint(lastPoint.getLatitude(), NavPanel.getLastKnownPointOf(this.panel).getLongitude())));
            } else {
                navInfoLayout.setText(String.format("BTW: %1$,.0f\u00B0", NavPanel.getActiveWaypointOf(this.panel).getBearingToWaypoint(lastPoint.getLatitude(), NavPanel.getLastKnownPointOf(this.panel).getLongitude())));
            }
            navInfoLayout = (AutoFitTextView) NavPanel.getPanelLayoutOf(this.panel).findViewById(R.id.autoFitTextView_dtw);
            // Distance keeps one decimal with an nm suffix, e.g. 12.34 shows as 12.3nm, or DTW:
            // 12.3nm on wider panels.
            if (NavPanel.getScaledWidthOf(this.panel) < 480) {
                navInfoLayout.setText(String.format("%1$,.1fnm", NavPanel.getActiveWaypointOf(this.panel).getDistanceToWaypoint(lastPoint.getLatitude(), lastPoint.getLongitude())));
            } else {
                navInfoLayout.setText(String.format("DTW: %1$,.1fnm", NavPanel.getActiveWaypointOf(this.panel).getDistanceToWaypoint(lastPoint.getLatitude(), lastPoint.getLongitude())));
            }
            navInfoLayout.setEnableSizeCache(false);
            ((AutoFitTextView) NavPanel.getPanelLayoutOf(this.panel).findViewById(R.id.autoFitTextView_vmc)).setText("VMC:");
            ((TextView) NavPanel.getPanelLayoutOf(this.panel).findViewById(R.id.textView_ttg)).setText("TTG:");
            ((TextView) NavPanel.getPanelLayoutOf(this.panel).findViewById(R.id.textView_eta)).setText("ETA:");

        }
        catch (Exception e) {
            // The "" prefix turns a null message into the text null.
            Log.e(NavPanel.getLogTag(), "" + e.getMessage());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
