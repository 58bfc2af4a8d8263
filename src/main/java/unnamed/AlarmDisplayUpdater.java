/*
 * Refreshes the countdown text of alarm slots set to TIME, then schedules the activity's update
 * task again. Each of the six slot layouts is found by resolving the id names ll_alarm_1 to
 * ll_alarm_6, and hidden slots are skipped. The limit and start time are read from the shared
 * preferences that AlarmLimitTextWatcher and AlarmToggleListener write, not from the widgets.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.valtarel.paid.R;
import com.valtarel.nmea.AlarmActivity;
import com.valtarel.util.StringUtil;
import com.valtarel.util.TimeMath;

public class AlarmDisplayUpdater implements Runnable {

    final AlarmActivity activity;

    public AlarmDisplayUpdater(AlarmActivity alarmActivity) {
        activity = alarmActivity;
    }

    public void run() {
        String layoutName = "";
        for (int i = 1; i <= 6; i++) {
            layoutName = "ll_alarm_" + i;
            int identifier = activity.getResources().getIdentifier(layoutName, "id", activity.getPackageName());
            View view = activity.findViewById(identifier);
            if (view.getVisibility() == View.VISIBLE) {
                Spinner parameterSpinner = (Spinner) view.findViewById(R.id.alarm_parameter_spinner);
                TextView valueView = (TextView) view.findViewById(R.id.alarm_current_tv);
                Spinner comparisonSpinner = (Spinner) view.findViewById(R.id.alarm_comparison_spinner);
                Switch alarmSwitch = (Switch) view.findViewById(R.id.enable_switch);
                if (parameterSpinner.getSelectedItem().equals("TIME")) {
                    EditText limitText = (EditText) view.findViewById(R.id.limit_value_edittext);
                    // A countdown is written only when the switch is on, the comparison spinner is
                    // at position 0, the limit field is not empty and the stored limit passes
                    // StringUtil.isNumeric. Otherwise the previous text stays.
                    if (alarmSwitch.isChecked() && comparisonSpinner.getSelectedItemPosition() == 0 && limitText.length() > 0 && StringUtil.isNumeric(AlarmActivity.getPrefs(activity).getString("alarm_limit_" + i, ""))) {
                        double limitMinutes = Double.parseDouble(AlarmActivity.getPrefs(activity).getString("alarm_limit_" + i, ""));
                        // Remaining time is the stored start time plus the limit in minutes, minus
                        // now. A limit of 15 started at t gives t + 900000 - now, which is 840000
                        // ms one minute later. The value goes negative once the limit has passed.
                        long remaining = (AlarmActivity.getPrefs(activity).getLong("alarm_timestamp_" + i, 0L) + (long) (limitMinutes * 60D * 1000D)) - System.currentTimeMillis();
                        valueView.setText(TimeMath.getTimeStringDDHHMMSS(remaining));
                    }
                }
            }
        }

        // The task is reposted with a 1000 ms delay at the end of every run, whether or not any
        // slot was updated.
        AlarmActivity.getHandler(activity).postDelayed(AlarmActivity.getUpdateTask(activity), 1000L);
    }
}
