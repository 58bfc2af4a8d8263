/*
 * Saves the chosen comparison position for one alarm slot under alarm_comparator_ plus its index.
 * When the slot's parameter is TIME, the comparison is held at position 0, which the countdown
 * display needs.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.valtarel.nmea.AlarmActivity;

public class ComparatorSpinnerListener implements AdapterView.OnItemSelectedListener
{

    final AlarmActivity activity;
    final Spinner parameterSpinner;
    final Spinner comparisonSpinner;
    final int index;

    public ComparatorSpinnerListener(AlarmActivity alarmActivity, Spinner parameterSpinner, Spinner comparisonSpinner, int alarmIndex)
    {
        activity = alarmActivity;
        this.parameterSpinner = parameterSpinner;
        this.comparisonSpinner = comparisonSpinner;
        index = alarmIndex;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The position argument, not the forced one, is stored in this call. For TIME, a non-zero
        // choice is written first, and the selection callback that follows setSelection(0) then
        // stores 0.
        if(parameterSpinner.getSelectedItem().equals("TIME"))
        {
            comparisonSpinner.setSelection(0);
        }
        AlarmActivity.getPrefsEditor(activity).putInt("alarm_comparator_" + index, position);
        AlarmActivity.getPrefsEditor(activity).commit();
        Log.d(AlarmActivity.getLogTag(), "alarm_comparator_" + index + " set to " + position);
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
