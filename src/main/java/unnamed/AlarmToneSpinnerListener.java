/*
 * Stores the selected tone position for one alarm slot under alarm_tone_ plus its index. Writes
 * happen only after the activity's setup is complete.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.nmea.AlarmActivity;

public class AlarmToneSpinnerListener implements AdapterView.OnItemSelectedListener
{

    final AlarmActivity activity;
    final int index;

    public AlarmToneSpinnerListener(AlarmActivity alarmActivity, int alarmIndex)
    {
        activity = alarmActivity;
        index = alarmIndex;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Selection events that arrive while isSetupComplete is false are neither written nor
        // logged. As a result, setting the spinner from stored values during setup does not
        // rewrite prefs.
        if(AlarmActivity.isSetupComplete(activity))
        {
            AlarmActivity.getPrefsEditor(activity).putInt("alarm_tone_" + index, position);
            AlarmActivity.getPrefsEditor(activity).commit();
            Log.d(AlarmActivity.getLogTag(), "alarm_tone_" + index + " set to " + position);
        }
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
