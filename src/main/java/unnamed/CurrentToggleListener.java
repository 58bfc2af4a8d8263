/*
 * Stores the current-display switch state under the "display_current" preference whenever it
 * changes, and commits at once so the value is written to storage synchronously.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.LayerFragment;

public class CurrentToggleListener implements CompoundButton.OnCheckedChangeListener {
    final LayerFragment fragment;

    public CurrentToggleListener(LayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LayerFragment.getEditor(fragment).putBoolean("display_current", isChecked);
        LayerFragment.getEditor(fragment).commit();
    }
}
