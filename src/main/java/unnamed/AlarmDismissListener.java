/*
 * Handles the disable button of the alarm dialog: it records when the current alarm was dismissed,
 * marks that alarm inactive, asks for the alarm sound to stop, and sets the activity's
 * alarm-dialog-shown flag.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.MainActivity;

class AlarmDismissListener
        implements DialogInterface.OnClickListener {

    final MainActivityMessageHandler handler;


    AlarmDismissListener(MainActivityMessageHandler handler) {
        this.handler =  handler;
    }


    public void onClick(DialogInterface dialog, int button) {
        // Keys carry the alarm id, e.g. id 3 gives alarm_timestamp_3 and alarm_active_3; the id is
        // read from the activity's current alarm at click time, not when the dialog was built.
        MainActivity.getEditor(this.handler.activity).putLong("alarm_timestamp_" + MainActivity.getCurrentAlarm(this.handler.activity).getId(), System.currentTimeMillis());
        MainActivity.getEditor(this.handler.activity).putBoolean("alarm_stop_sound", true);
        MainActivity.getEditor(this.handler.activity).putBoolean("alarm_active_" + MainActivity.getCurrentAlarm(this.handler.activity).getId(), false);
        MainActivity.getEditor(this.handler.activity).commit();

        MainActivity.setAlarmDialogShown(this.handler.activity, true);
    }
}
