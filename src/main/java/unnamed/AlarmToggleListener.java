/*
 * Keeps an alarm slot's prefs in line with its enable switch. Turning the switch on is refused,
 * with a dialog, while the prefs flag nmea_service_started is false. Otherwise it arms the slot by
 * storing the limit text, the active flag, a cleared raised flag and, once setup is complete, the
 * start time. Turning the switch off clears the active flag, the raised flag and the timestamp.
 * Every branch commits before logging.
 */
package unnamed;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.valtarel.paid.R;
import com.valtarel.nmea.AlarmActivity;

public class AlarmToggleListener implements CompoundButton.OnCheckedChangeListener
{

    final AlarmActivity activity;
    final Switch alarmSwitch;
    final int index;
    final View alarmView;

    public AlarmToggleListener(AlarmActivity alarmActivity, Switch alarmSwitch, int alarmIndex, View view)
    {
        activity = alarmActivity;
        this.alarmSwitch = alarmSwitch;
        index = alarmIndex;
        alarmView = view;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        buttonView.getId();
        if (isChecked)
        {
            // The flag is read from prefs with a default of false, so a missing entry counts as
            // not started.
            if (!AlarmActivity.getPrefs(activity).getBoolean("nmea_service_started", false))
            {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                final AlertDialog dlg = builder.create();
                dlg.setTitle(activity.getString(R.string.alarm_dlg_title));
                dlg.setMessage(activity.getString(R.string.alarm_dlg_message));
                dlg.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.alarm_dlg_button), new DismissDialogListener(this));
                dlg.show();
                // The switch is unchecked and the three slot prefs are reset in the same state as
                // the off branch below.
                alarmSwitch.setChecked(false);
                AlarmActivity.getPrefsEditor(activity).putBoolean("alarm_active_" + index, false);
                AlarmActivity.getPrefsEditor(activity).putBoolean("alarm_raised_" + index, false);
                AlarmActivity.getPrefsEditor(activity).putLong("alarm_timestamp_" + index, 0L);
                AlarmActivity.getPrefsEditor(activity).commit();
                Log.d(AlarmActivity.getLogTag(), "alarm_active_" + index + " set to false as service not started");
            } else
            {
                // The limit is copied from the field at the moment of arming, so prefs match the
                // text even if no edit event was seen.
                EditText limitEdit = (EditText)alarmView.findViewById(R.id.limit_value_edittext);
                AlarmActivity.getPrefsEditor(activity).putString("alarm_limit_" + index, limitEdit.getText().toString());
                AlarmActivity.getPrefsEditor(activity).putBoolean("alarm_active_" + index, true);
                AlarmActivity.getPrefsEditor(activity).putBoolean("alarm_raised_" + index, false);
                // While isSetupComplete is false, the timestamp is left untouched, so any start
                // time already in prefs is kept. Otherwise arming restarts the TIME countdown from
                // now.
                if (AlarmActivity.isSetupComplete(activity))
                {
                    AlarmActivity.getPrefsEditor(activity).putLong("alarm_timestamp_" + index, System.currentTimeMillis());
                }
                AlarmActivity.getPrefsEditor(activity).commit();
                Log.d(AlarmActivity.getLogTag(), "alarm_active_" + index + " set to true");
            }
        } else
        {
            // A timestamp of 0 marks the slot as not started.
            AlarmActivity.getPrefsEditor(activity).putBoolean("alarm_active_" + index, false);
            AlarmActivity.getPrefsEditor(activity).putBoolean("alarm_raised_" + index, false);
            AlarmActivity.getPrefsEditor(activity).putLong("alarm_timestamp_" + index, 0L);
            AlarmActivity.getPrefsEditor(activity).commit();
            Log.d(AlarmActivity.getLogTag(), "alarm_active_" + index + " set to false");
        }
    }
}
