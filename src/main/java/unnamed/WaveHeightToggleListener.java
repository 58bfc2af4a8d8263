/*
 * Saves the wave height switch state into "display_wave_height" whenever it flips, committing at
 * once so the stored layer choice matches what the switch shows.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.LayerFragment;

public class WaveHeightToggleListener implements CompoundButton.OnCheckedChangeListener{

    final LayerFragment fragment;

    public WaveHeightToggleListener(LayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LayerFragment.getEditor(fragment).putBoolean("display_wave_height", isChecked);
        LayerFragment.getEditor(fragment).commit();
    }
}
