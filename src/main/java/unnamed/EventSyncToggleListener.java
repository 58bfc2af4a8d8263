/*
 * Copies an event-sync switch's state into the anemomind_activate_event preference and commits
 * each change; unlike the datalog toggle, it schedules no sync, so only the saved flag changes.
 */
package unnamed;

import android.util.Log;
import android.widget.CompoundButton;

import com.valtarel.anemomind.AnemomindLoginActivity;

public class EventSyncToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final AnemomindLoginActivity activity;

    public EventSyncToggleListener(AnemomindLoginActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The toggle is enabled
            Log.d(AnemomindLoginActivity.getLogTag(), "Anemomind event syncronisation activated");
            // commit writes synchronously and returns whether it succeeded; that result is ignored
            // here.
            AnemomindLoginActivity.getPrefEditor(activity).putBoolean("anemomind_activate_event", true);
            AnemomindLoginActivity.getPrefEditor(activity).commit();
        } else {
            // The toggle is disabled
            Log.d(AnemomindLoginActivity.getLogTag(), "Anemomind event syncronisation stopped");
            AnemomindLoginActivity.getPrefEditor(activity).putBoolean("anemomind_activate_event", false);
            AnemomindLoginActivity.getPrefEditor(activity).commit();
        }
    }
}
