/*
 * Writes the pressure switch state to the "display_pressure" preference on every change and
 * commits it right away, so the layer setting persists without a separate save.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.LayerFragment;

public class PressureToggleListener implements CompoundButton.OnCheckedChangeListener {
    final LayerFragment fragment;

    public PressureToggleListener(LayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LayerFragment.getEditor(fragment).putBoolean("display_pressure", isChecked);
        LayerFragment.getEditor(fragment).commit();
    }

}
