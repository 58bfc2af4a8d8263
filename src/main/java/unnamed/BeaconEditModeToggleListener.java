package unnamed;

import android.widget.CompoundButton;

import com.valtarel.paid.MainActivity;

/**
 * Stores the drawer's edit-beacon-mode switch as "bBeaconEditMode", which BeaconItemizedOverlay
 * reads before it lets a mark be dragged.
 */
public class BeaconEditModeToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    public BeaconEditModeToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainActivity.getPrefsEditor(activity).putBoolean("bBeaconEditMode", isChecked).commit();
    }
}
