/*
 * Persists the air temperature layer switch: each check change writes display_air_temperature
 * through the fragment's shared preference editor and commits it at once.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.LayerFragment;

public class AirTemperatureToggleListener
implements CompoundButton.OnCheckedChangeListener {

    final LayerFragment fragment;

    //constructor
    public AirTemperatureToggleListener(final LayerFragment fragment) {
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton CompoundButton, boolean isChecked) {
        // commit() writes synchronously, so the stored flag is updated before this callback
        // returns.
        LayerFragment.getEditor(fragment).putBoolean("display_air_temperature", isChecked);
        LayerFragment.getEditor(fragment).commit();
    }
}
