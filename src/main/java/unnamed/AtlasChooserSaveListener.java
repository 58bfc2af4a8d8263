/*
 * Writes the chooser's checkmarks back to the atlas database, flags the current atlas for
 * reloading in shared preferences, and returns RESULT_OK. In mode 1 or the paid version, each
 * checked entry is saved as checked and each other entry as unchecked. In any other case, only
 * index 1 may be saved as checked and every other entry is saved as unchecked.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.View;

import com.valtarel.current_atlas.CurrentAtlasChooserActivity;

public class AtlasChooserSaveListener implements View.OnClickListener
{
    final CurrentAtlasChooserActivity activity;

    public AtlasChooserSaveListener(CurrentAtlasChooserActivity a)
    {
        activity = a;
    }

    public void onClick(View v)
    {
        SparseBooleanArray checkedList = activity.getListView().getCheckedItemPositions();
        if (activity.mode == 1 || CurrentAtlasChooserActivity.isPaidVersion(activity))
            for (int i = 0; i < checkedList.size(); i++)
            {
                if (checkedList.valueAt(i))
                {
                    activity.atlasDb.updateAtlasStatusToChecked(activity.atlasIds.get(i));
                }
                else
                {
                    activity.atlasDb.updateAtlasStatusToUnChecked(activity.atlasIds.get(i));
                }
            }
        else
            for (int i = 0; i < checkedList.size(); i++)
            {
                // Example: entries [true,true,false] save atlasIds.get(1) as checked and the ids
                // at 0 and 2 as unchecked.
                if (checkedList.valueAt(i) && i == 1)
                {
                    activity.atlasDb.updateAtlasStatusToChecked(activity.atlasIds.get(i));
                }
                else
                {
                    activity.atlasDb.updateAtlasStatusToUnChecked(activity.atlasIds.get(i));
                }
            }
        SharedPreferences.Editor editor = activity.prefs.edit();
        // Setting request_to_load_current_atlas true and current_atlas_loaded false asks for the
        // current atlas to be loaded again. commit writes both synchronously before the activity
        // finishes.
        editor.putBoolean("request_to_load_current_atlas", true);
        editor.putBoolean("current_atlas_loaded", false);
        editor.commit();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
