package unnamed;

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
        activity.setResult(0);
        activity.finish();
    }
}
