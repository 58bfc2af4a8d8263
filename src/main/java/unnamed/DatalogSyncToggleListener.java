/*
 * Turns datalog syncing on or off from a switch: the checked state is written to the
 * anemomind_activate_datalog preference and committed, and switching on also asks the login
 * activity to schedule a sync.
 */
package unnamed;

import android.util.Log;
import android.widget.CompoundButton;

import com.valtarel.anemomind.AnemomindLoginActivity;

public class DatalogSyncToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final AnemomindLoginActivity activity;

    public DatalogSyncToggleListener(AnemomindLoginActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The toggle is enabled
            Log.d(AnemomindLoginActivity.getLogTag(), "Anemomind datalog syncronisation activated");
            AnemomindLoginActivity.getPrefEditor(activity).putBoolean("anemomind_activate_datalog", true);
            AnemomindLoginActivity.getPrefEditor(activity).commit();
            // Scheduling comes after commit, which writes synchronously, so the stored flag is
            // already true when the sync is set up; switching off clears the flag and schedules
            // nothing here.
            AnemomindLoginActivity.scheduleSync(activity);
        } else {
            // The toggle is disabled
            Log.d(AnemomindLoginActivity.getLogTag(), "Anemomind datalog syncronisation stopped");
            AnemomindLoginActivity.getPrefEditor(activity).putBoolean("anemomind_activate_datalog", false);
            AnemomindLoginActivity.getPrefEditor(activity).commit();
        }
    }
}
