/*
 * Copies the precipitation layer switch into display_precipitation on each change, committing
 * straight away through the fragment's editor so the preference matches the switch.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.LayerFragment;

public class PrecipitationToggleListener
implements CompoundButton.OnCheckedChangeListener {

    final LayerFragment fragment;

    //constructor
    public PrecipitationToggleListener(final LayerFragment fragment) {
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LayerFragment.getEditor(fragment).putBoolean("display_precipitation", isChecked);
        LayerFragment.getEditor(fragment).commit();
    }
}
