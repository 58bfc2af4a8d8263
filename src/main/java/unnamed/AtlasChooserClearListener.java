/*
 * Clears every atlas selection in the chooser on a click, unchecking the list rows and then
 * setting all atlas statuses to unchecked in the database.
 */
package unnamed;

import android.view.View;

import com.valtarel.current_atlas.CurrentAtlasChooserActivity;

public class AtlasChooserClearListener implements View.OnClickListener
{
    final CurrentAtlasChooserActivity activity;

    public AtlasChooserClearListener(CurrentAtlasChooserActivity a)
    {
        activity = a;
    }

    public void onClick(View v)
    {
        // Rows are addressed by position, from 0 to statusList.size() - 1.
        for (int i = 0; i < activity.statusList.size(); i++) activity.getListView().setItemChecked(i, false);
        activity.atlasDb.updateAllAtlasStatusToUnchecked();
    }
}
