/*
 * Rebuilds the chooser's checkmarks on a click. It first has the database recompute atlas statuses
 * around centerLat/centerLon, then reloads statusList and checks the rows whose status is 1.
 * Outside mode 1 and the paid version, only row 1 can be checked.
 */
package unnamed;

import android.view.View;

import com.valtarel.current_atlas.CurrentAtlasChooserActivity;

public class AtlasChooserRefreshListener implements View.OnClickListener
{
    final CurrentAtlasChooserActivity activity;

    public AtlasChooserRefreshListener(CurrentAtlasChooserActivity a)
    {
        activity = a;
    }

    public void onClick(View v)
    {
        activity.atlasDb.updateAtlasStatusAroundMe(activity.centerLat, activity.centerLon);
        activity.statusList = activity.atlasDb.getFreeAndBoughtAtlasesStatus();
        // Each row is unchecked first, so a row whose status is no longer 1 loses its earlier
        // check.
        for (int i = 0; i < activity.statusList.size(); i++)
            {
            activity.getListView().setItemChecked(i, false);
            if (activity.statusList.get(i) == 1)
                {
                // Example: unpaid with mode 0 and statuses [1,1,0] checks only row 1; unpaid with
                // mode 2 checks no row.
                if (activity.mode != 1 && !CurrentAtlasChooserActivity.isPaidVersion(activity))
                    {
                    if (activity.mode == 0 && !CurrentAtlasChooserActivity.isPaidVersion(activity) && i == 1)
                        activity.getListView().setItemChecked(i, true);
                }
                else
                    activity.getListView().setItemChecked(i, true);
            }
        }
    }
}
