/*
 * Saves the wave direction switch state into the "display_wave_direction" preference whenever it
 * flips, committing immediately so the stored value matches the switch.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.LayerFragment;

public class WaveDirectionToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final LayerFragment fragment;

    public WaveDirectionToggleListener(LayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LayerFragment.getEditor(fragment).putBoolean("display_wave_direction", isChecked);
        LayerFragment.getEditor(fragment).commit();
    }
}
