/*
 * Writes the hgt500 layer switch into display_hgt500 and commits it immediately, using the
 * fragment's shared editor, each time the check state changes.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.LayerFragment;

public class Hgt500ToggleListener
implements CompoundButton.OnCheckedChangeListener {

    final LayerFragment fragment;

    //constructor
    public Hgt500ToggleListener(final LayerFragment fragment) {
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton CompoundButton, boolean isChecked) {
        LayerFragment.getEditor(fragment).putBoolean("display_hgt500", isChecked);
        LayerFragment.getEditor(fragment).commit();
    }
}
