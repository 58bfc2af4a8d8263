/*
 * Saves which routing files are checked in the chooser's list and closes it with RESULT_OK. The
 * checked items are joined into the activity's loadedFiles string and stored under the
 * loaded_routing_files preference. The result intent carries no data, so a caller must read the
 * preference.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.View;

import com.valtarel.paid.RoutingChooserActivity;

public class RoutingOkClickListener
        implements View.OnClickListener
{
    public RoutingOkClickListener(RoutingChooserActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // The list is reset first so that a repeated click does not append to an earlier result.
        this.activity.loadedFiles = "";
        SparseBooleanArray checkedPositions = this.activity.getListView().getCheckedItemPositions();
        // comma-separated list of the checked items
        for (int i = 0; i < checkedPositions.size(); i++)
        {
            // The array can also hold positions with a false value, from items that were
            // unchecked, so only true entries are added.
            if (checkedPositions.valueAt(i))
            {
                // Each item's string form is followed by a comma, so the string always ends in
                // one. With items A and C checked it becomes "A,C,"; with none checked it stays
                // empty.
                this.activity.loadedFiles = (this.activity.loadedFiles + this.activity.getListView().getItemAtPosition(checkedPositions.keyAt(i)) + ",");
            }
        }
        SharedPreferences.Editor editor = this.activity.preferences.edit();
        editor.putString("loaded_routing_files", this.activity.loadedFiles);
        // commit writes synchronously, so the preference is saved before finish.
        editor.commit();
        Intent resultIntent = new Intent();
        this.activity.setResult(Activity.RESULT_OK, resultIntent);
        this.activity.finish();
    }

    final RoutingChooserActivity activity;
}
