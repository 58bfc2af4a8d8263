/*
 * Selects all atlases when mode is 1 or the app is the paid version, checking every row and
 * marking every atlas checked in the database. Otherwise it marks only the atlas with id 2 as
 * checked in the database, leaves the list rows unchanged, and shows the only_one_atlas_in_lite
 * toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.valtarel.current_atlas.CurrentAtlasChooserActivity;
import com.valtarel.paid.R;

public class AtlasChooserSelectAllListener implements View.OnClickListener
{
    final CurrentAtlasChooserActivity activity;

    public AtlasChooserSelectAllListener(CurrentAtlasChooserActivity a)
    {
        activity = a;
    }

    public void onClick(View v)
    {
        if (activity.mode == 1 || CurrentAtlasChooserActivity.isPaidVersion(activity))
        {
            for (int i = 0; i < activity.statusList.size(); i++)
            {
                activity.getListView().setItemChecked(i, true);
                activity.atlasDb.updateAllAtlasStatusToChecked();
            }
        }
        else
        {
            activity.atlasDb.updateAtlasStatusToChecked(2);
            Toast.makeText(activity.context, activity.getString(R.string.only_one_atlas_in_lite), Toast.LENGTH_LONG).show();
        }
    }
}
