/*
 * Turns the checked rows of the chooser list into two comma-terminated lists of file names, one
 * for .mbtiles and one for .sgtiles. It saves both lists to shared preferences and closes the
 * chooser with an OK result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.View;

import com.valtarel.chart.ChartChooserActivity;

/**
 * Listener class for button clicks to confirm the chart selection.
 */
public class ConfirmSelectionClickListener implements View.OnClickListener {
    final ChartChooserActivity activity;

    public ConfirmSelectionClickListener(ChartChooserActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // set charts as loaded
        ChartChooserActivity.setLoadedMbtiles(activity, "");
        // Both lists are cleared first so that a chart unchecked since the last confirm drops out.
        // Each match then appends its name plus a comma, so a.mbtiles and b.mbtiles give
        // "a.mbtiles,b.mbtiles,".
        ChartChooserActivity.setLoadedSgtiles(activity, "");
        // The array can also hold positions whose state was set to false, so valueAt filters those
        // out.
        SparseBooleanArray checked = activity.getListView().getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if(checked.valueAt(i)) {
                // The extension test lowercases the name, so A.MBTILES counts too, and a name
                // holding both extensions lands in both lists.
                if (activity.getListView().getItemAtPosition(checked.keyAt(i)).toString().toLowerCase().contains(".mbtiles")) {
                    ChartChooserActivity.setLoadedMbtiles(activity, ChartChooserActivity.getLoadedMbtiles(activity) + activity.getListView().getItemAtPosition(checked.keyAt(i)) + ",");
                }
                if (activity.getListView().getItemAtPosition(checked.keyAt(i)).toString().toLowerCase().contains(".sgtiles")) {
                    ChartChooserActivity.setLoadedSgtiles(activity, ChartChooserActivity.getLoadedSgtiles(activity) + activity.getListView().getItemAtPosition(checked.keyAt(i)) + ",");
                }
            }
        }
        // Write chart list to shared preferences
        SharedPreferences.Editor editor = ChartChooserActivity.getPreferences(activity).edit();
        editor.putString("loaded_mbtiles_charts", ChartChooserActivity.getLoadedMbtiles(activity));
        editor.putString("loaded_sgtiles_charts", ChartChooserActivity.getLoadedSgtiles(activity));
        editor.commit();
        // Reset the offline chart disclosure flag when the selection is not empty
        if (checked.size() > 0) {
            // This second commit writes only the flag, because the chart lists were already
            // committed above.
            editor.putBoolean("offline_chart_disclosure_shown", false);
            editor.commit();
        }
        Intent data = new Intent();
        activity.setResult(Activity.RESULT_OK, data);
        // Close the activity
        activity.finish();
    }
}
