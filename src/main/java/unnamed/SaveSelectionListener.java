/*
 * Stores the chooser's checked rows as the loaded zone files and returns RESULT_OK to the caller.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.View;

import com.valtarel.paid.NoGoZoneChooserActivity;

public class SaveSelectionListener implements View.OnClickListener {
    final NoGoZoneChooserActivity activity;

    public SaveSelectionListener(NoGoZoneChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadedFiles = "";
        SparseBooleanArray checkedItemPositions = activity.getListView().getCheckedItemPositions();
        for (int j = 0; j < checkedItemPositions.size(); j++) {
            if (checkedItemPositions.valueAt(j) == true) {
                // Each checked row's item is appended with a trailing comma, e.g. a.kml and c.kml
                // store "a.kml,c.kml,"; with nothing checked the value is empty.
                activity.loadedFiles = activity.loadedFiles
                        + activity.getListView().getItemAtPosition(
                        checkedItemPositions.keyAt(j)) + ",";
            }
        }

        // commit writes synchronously, so the value is stored before finish hands RESULT_OK back.
        SharedPreferences.Editor ed = activity.prefs.edit();
        ed.putString("loaded_nogozone_files", activity.loadedFiles);
        ed.commit();

        Intent resultIntent = new Intent();
        // Set result and finish this Activity. Set RESULT_OK so activity.onActivityResult is called on calling activity
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();

    }
}
