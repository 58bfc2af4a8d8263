/*
 * Keeps the stored limit of one alarm slot in step with its text field. Before every edit the
 * slot's enable switch is turned off, and after the edit the new text is committed to prefs under
 * alarm_limit_ plus the slot index.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Switch;

import com.valtarel.paid.R;
import com.valtarel.nmea.AlarmActivity;

public class AlarmLimitTextWatcher implements TextWatcher
{

    final AlarmActivity activity;
    final View alarmView;
    final int index;

    public AlarmLimitTextWatcher(AlarmActivity alarmActivity, View view, int alarmIndex)
    {
        activity = alarmActivity;
        alarmView = view;
        index = alarmIndex;
    }

    public void afterTextChanged(Editable editable)
    {
        // The raw text is stored even when it is empty or not a number. Readers such as the
        // countdown code check it with StringUtil.isNumeric before parsing.
        AlarmActivity.getPrefsEditor(activity).putString("alarm_limit_" + index, editable.toString());
        AlarmActivity.getPrefsEditor(activity).commit();
        Log.d(AlarmActivity.getLogTag(), "alarm_limit_" + index + " set to " + editable.toString());
    }

    /**
     * Turning the switch off on each edit means a changed limit never stays armed. If
     * AlarmToggleListener is attached to that switch, this also resets the slot's active flag and
     * timestamp.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        ((Switch)alarmView.findViewById(R.id.enable_switch)).setChecked(false);
        Log.d(AlarmActivity.getLogTag(), "alarm_active_" + index + " set to false - beforeTextChanged");
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
