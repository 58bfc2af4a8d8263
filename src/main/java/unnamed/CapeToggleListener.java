/*
 * Mirrors the cape layer switch into the display_cape preference, committing on every change so no
 * separate save step is needed.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.LayerFragment;

public class CapeToggleListener
implements CompoundButton.OnCheckedChangeListener {

    final LayerFragment fragment;

    //constructor
    public CapeToggleListener(final LayerFragment fragment) {
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton CompoundButton, boolean isChecked) {
        LayerFragment.getEditor(fragment).putBoolean("display_cape", isChecked);
        LayerFragment.getEditor(fragment).commit();
    }
}
