/*
 * Saves the atlas selection from the info screen and asks for the current atlas to be reloaded.
 * Outside mode 1 and the paid version, it checks only the atlas with id 2 and shows a toast;
 * otherwise it checks every atlas. It then sets the reload flags, returns RESULT_OK and finishes.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.valtarel.current_atlas.CurrentAtlasInfoActivity;
import com.valtarel.paid.R;

public class AtlasInfoSaveListener implements View.OnClickListener
{
    final CurrentAtlasInfoActivity activity;

    public AtlasInfoSaveListener(CurrentAtlasInfoActivity a)
    {
        activity = a;
    }

    public void onClick(View v)
    {
        if (activity.mode != 1 && !CurrentAtlasInfoActivity.isPaidVersion(activity))
        {
            // All atlases are cleared first so that id 2 is the only atlas left checked.
            activity.atlasDb.updateAllAtlasStatusToUnchecked();
            activity.atlasDb.updateAtlasStatusToChecked(2);
            Toast.makeText(activity.context, activity.getString(R.string.only_one_atlas_in_lite), Toast.LENGTH_LONG).show();
        }
        else
        {
            activity.atlasDb.updateAllAtlasStatusToChecked();
        }

        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("request_to_load_current_atlas", true);
        editor.putBoolean("current_atlas_loaded", false);
        editor.commit();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
