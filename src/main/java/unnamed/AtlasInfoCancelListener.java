/*
 * Cancels the atlas info screen: a click unchecks every atlas in the database, then reports
 * RESULT_CANCELED and finishes, so the selection is cleared rather than kept.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.valtarel.current_atlas.CurrentAtlasInfoActivity;

public class AtlasInfoCancelListener implements View.OnClickListener
{
    final CurrentAtlasInfoActivity activity;

    public AtlasInfoCancelListener(CurrentAtlasInfoActivity a)
    {
        activity = a;
    }

    public void onClick(View v)
    {
        activity.atlasDb.updateAllAtlasStatusToUnchecked();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
