/*
 * Stores the cloud cover layer switch state in display_cloud_cover, writing and committing through
 * the fragment's editor each time the switch is toggled.
 */
package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.LayerFragment;

public class CloudCoverToggleListener
implements CompoundButton.OnCheckedChangeListener {

    final LayerFragment fragment;

    //constructor
    public CloudCoverToggleListener(final LayerFragment fragment) {
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton CompoundButton, boolean isChecked) {
        LayerFragment.getEditor(fragment).putBoolean("display_cloud_cover", isChecked);
        LayerFragment.getEditor(fragment).commit();
    }
}
