/*
 * Mirrors the wind switch into the "display_wind" preference on each change and commits straight
 * away, so other code reading preferences sees the new value.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.LayerFragment;

public class WindToggleListener implements CompoundButton.OnCheckedChangeListener{

    final LayerFragment fragment;

    public WindToggleListener(LayerFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LayerFragment.getEditor(fragment).putBoolean("display_wind", isChecked);
        LayerFragment.getEditor(fragment).commit();
    }
}
