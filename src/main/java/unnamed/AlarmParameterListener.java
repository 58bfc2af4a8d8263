/*
 * Reacts to a new parameter choice in one alarm slot. It stores the parameter name, picks the unit
 * text shown next to the value and the spoken unit, and commits both to prefs under the slot
 * index. A non-empty choice shows the enable switch, while an empty choice unchecks and hides it,
 * so an alarm cannot stay armed without a parameter. The speed and wind unit strings are supplied
 * by the constructor caller, and the other units come from fixed text or string resources.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.valtarel.paid.R;
import com.valtarel.nmea.AlarmActivity;

import java.util.Arrays;

public class AlarmParameterListener implements AdapterView.OnItemSelectedListener {

    final AlarmActivity activity;
    final int index;
    final View alarmView;
    final Spinner parameterSpinner;
    final String speedUnit;
    final String speedUnitTts;
    final String windUnit;
    final String windUnitTts;

    public AlarmParameterListener(AlarmActivity alarmActivity, int alarmIndex,
                                  View view, Spinner parameterSpinner, String speedUnit, String speedUnitTts,
                                  String windUnit, String windUnitTts) {
        activity = alarmActivity;
        index = alarmIndex;
        alarmView = view;
        this.parameterSpinner = parameterSpinner;
        this.speedUnit = speedUnit;
        this.speedUnitTts = speedUnitTts;
        this.windUnit = windUnit;
        this.windUnitTts = windUnitTts;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String unit = "";
        String unitTts = "";
        // The parameter name is committed before the unit lookup. ShowNextAlarmListener treats a
        // slot as free when this stored name is empty.
        AlarmActivity.getPrefsEditor(activity).putString("alarm_parameter_" + index, parent.getItemAtPosition(position).toString());
        AlarmActivity.getPrefsEditor(activity).commit();
        Log.d(AlarmActivity.getLogTag(), "alarm_parameter_" + index + " set to " + parent.getItemAtPosition(position).toString());
        Switch alarmSwitch = (Switch) alarmView.findViewById(R.id.enable_switch);
        TextView unitView = (TextView) alarmView.findViewById(R.id.tv_alarm_unit);
        if (parent.getItemAtPosition(position).toString().length() > 0) {
            alarmSwitch.setVisibility(View.VISIBLE);
            // The categories decide only the unit. HDG is listed with the angles here, so it gets
            // the degree sign.
            String speedParams[] = {
                    "SOG", "STW"
            };
            String angleParams[] = {
                    "COG", "HDG", "HDM", "AWA", "TWA", "TWD", "BTW"
            };
            String timeParams[] = {
                    "TIME", "TTG", "T2LL"
            };
            String windParams[] = {
                    "AWS", "TWS"
            };
            String distanceParams[] = {
                    "DTW", "D2LL"
            };
            String efficiencyParams[] = {
                    "STW_EFF"
            };
            // Category matching uses parameterSpinner's current selection, not the position
            // argument. The checks run in order and stop at the first list that contains it. For
            // example, TWA finds no match in the speed list, then matches the angle list and gets
            // "°" with the alarm_en_deg string.
            if (Arrays.asList(speedParams).contains(parameterSpinner.getSelectedItem())) {
                unitView.setText(speedUnit);
                unit = speedUnit;
                unitTts = speedUnitTts;
            } else
                if (Arrays.asList(angleParams).contains(parameterSpinner.getSelectedItem())) {
                    unitView.setText("°");
                    unit = "°";
                    unitTts = activity.getString(R.string.alarm_en_deg);
                } else
                    if (Arrays.asList(timeParams).contains(parameterSpinner.getSelectedItem())) {
                        unitView.setText("min");
                        unit = "min";
                        unitTts = activity.getString(R.string.alarm_en_min);
                    } else
                        if (Arrays.asList(windParams).contains(parameterSpinner.getSelectedItem())) {
                            unitView.setText(windUnit);
                            unit = windUnit;
                            unitTts = windUnitTts;
                        } else
                            if (Arrays.asList(distanceParams).contains(parameterSpinner.getSelectedItem())) {
                                unitView.setText("NM");
                                unit = "NM";
                                unitTts = activity.getString(R.string.alarm_nm);
                            } else
                                if (Arrays.asList(efficiencyParams).contains(parameterSpinner.getSelectedItem())) {
                                    unitView.setText("%");
                                    unit = "%";
                                    unitTts = activity.getString(R.string.alarm_en_percent);
                                }
            // If no list matched, unit and unitTts are still empty strings and are stored as such.
            // The unit TextView keeps whatever text it had before.
            AlarmActivity.getPrefsEditor(activity).putString("alarm_unit_" + index, unit);
            AlarmActivity.getPrefsEditor(activity).putString("alarm_unit_tts_" + index, unitTts);
            AlarmActivity.getPrefsEditor(activity).commit();
            Spinner comparisonSpinner = (Spinner) alarmView.findViewById(R.id.alarm_comparison_spinner);
            // TIME alarms only work with comparison position 0, which is what the countdown
            // display requires. The comparison spinner is moved there whenever TIME is chosen.
            if (parameterSpinner.getSelectedItem().equals("TIME")) {
                comparisonSpinner.setSelection(0);
            }
        } else {
            // The unit prefs are written only for non-empty choices, so clearing the parameter
            // leaves the last stored unit in place.
            alarmSwitch.setChecked(false);
            alarmSwitch.setVisibility(View.INVISIBLE);
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
