/*
 * Opens the atlas chooser from the info screen, passing the info activity's centre latitude and
 * longitude as the centerLat and centerLon extras. Request code 1 identifies the chooser's result
 * when it returns.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.valtarel.current_atlas.CurrentAtlasChooserActivity;
import com.valtarel.current_atlas.CurrentAtlasInfoActivity;

public class AtlasInfoChooseListener implements View.OnClickListener
{
    final CurrentAtlasInfoActivity activity;

    public AtlasInfoChooseListener(CurrentAtlasInfoActivity a)
    {
        activity = a;
    }

    public void onClick(View v)
    {
        Intent i = new Intent(activity, CurrentAtlasChooserActivity.class);
        i.putExtra("centerLat", activity.centerLat);
        i.putExtra("centerLon", activity.centerLon);
        activity.startActivityForResult(i, 1);
    }
}
