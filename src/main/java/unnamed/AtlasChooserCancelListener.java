/*
 * Closes the atlas chooser without saving: a click reports RESULT_CANCELED to the calling activity
 * and finishes it, leaving the atlas database unchanged.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.valtarel.current_atlas.CurrentAtlasChooserActivity;

public class AtlasChooserCancelListener implements View.OnClickListener
{
    final CurrentAtlasChooserActivity activity;

    public AtlasChooserCancelListener(CurrentAtlasChooserActivity a)
    {
        activity = a;
    }

    public void onClick(View v)
    {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
