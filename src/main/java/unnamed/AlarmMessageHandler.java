/*
 * Receives data messages, stores each reading in the activity through its numbered setters, and
 * then redraws all visible alarm slots from the stored values. Each message type writes only its
 * own fields, so a slot shows the latest value received for its parameter, whichever message
 * carried it. Time values are kept in their own units and converted to milliseconds only when
 * shown. Most branches also call refreshAlarmColor with the slot's comparison spinner and the raw
 * value. TTG and T2LL only write text, and TIME is handled like AlarmDisplayUpdater.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.valtarel.paid.R;
import com.valtarel.nmea.AlarmActivity;
import com.valtarel.nmea.ExternalDataService;
import com.valtarel.util.StringUtil;
import com.valtarel.util.TimeMath;

public class AlarmMessageHandler extends Handler {
    final AlarmActivity activity;

    public AlarmMessageHandler(AlarmActivity alarmActivity) {
        activity = alarmActivity;
    }

    /**
     * Messages that arrive while AlarmActivity.isRunning is false are dropped without storing
     * anything. The values then remain as they were until the next message after the activity runs
     * again.
     */
    public void handleMessage(Message message) {
        Message.obtain();
        if (!AlarmActivity.isRunning(activity))
            return;
        // Both MSG_OVER_GROUND and MSG_FULL_POSITION carry COG and SOG. Both MSG_WAYPOINT and
        // MSG_ACTIVE_WPT set DTW, BTW and TTG, but they read different bundle keys.
        switch (message.what) {
            // The true wind fields are split across three slots: speed goes to value7, direction
            // to value9 and angle to value8. The display branches below read them back under TWS,
            // TWD and TWA.
            case ExternalDataService.MSG_TRUE_WIND:
                AlarmActivity.setValue7(activity, message.getData().getDouble("TWS"));
                AlarmActivity.setValue9(activity, message.getData().getDouble("TWD"));
                AlarmActivity.setValue8(activity, message.getData().getDouble("TWA"));
                break;

            case ExternalDataService.MSG_OVER_GROUND:
                AlarmActivity.setValue2(activity, message.getData().getDouble("COG"));
                AlarmActivity.setValue1(activity, message.getData().getDouble("SOG"));
                break;

            case ExternalDataService.MSG_SPEED_THROUGH_WATER:
                AlarmActivity.setValue3(activity, message.getData().getDouble("STW"));
                break;

            case ExternalDataService.MSG_COURSE_THROUGH_WATER:
                AlarmActivity.setValue4(activity, message.getData().getDouble("HDM"));
                break;

            case ExternalDataService.MSG_APPARENT_WIND:
                AlarmActivity.setValue5(activity, message.getData().getDouble("AWS"));
                AlarmActivity.setValue6(activity, message.getData().getDouble("AWA"));
                break;

            // The reading stored under the bundle key DEPTH is displayed under the parameter name
            // DBT.
            case ExternalDataService.MSG_DEPTH:
                AlarmActivity.setValue10(activity, message.getData().getDouble("DEPTH"));
                break;

            case ExternalDataService.MSG_FULL_POSITION:
                AlarmActivity.setValue2(activity, message.getData().getDouble("COG"));
                AlarmActivity.setValue1(activity, message.getData().getDouble("SOG"));
                break;

            case ExternalDataService.MSG_WAYPOINT:
                AlarmActivity.setValue12(activity, message.getData().getDouble("RANGE"));
                AlarmActivity.setValue11(activity, message.getData().getDouble("BEARING"));
                // TTG is stored as received here, so it is read as seconds, just like the value
                // converted under MSG_ACTIVE_WPT.
                AlarmActivity.setValue13(activity, message.getData().getDouble("TTG"));
                break;

            // Stored as received and shown later with the activity's percent format.
            case ExternalDataService.MSG_PERFORMANCE_EFFICIENCY:
                AlarmActivity.setValue16(activity, message.getData().getDouble("STW_EFF"));
                break;

            case ExternalDataService.MSG_ACTIVE_WPT:
                // TTG arrives in hours here, stored in seconds
                AlarmActivity.setValue12(activity, message.getData().getDouble("DTW"));
                AlarmActivity.setValue11(activity, message.getData().getDouble("BTW"));
                // A TTG of 1.5 hours becomes 1.5 × 3600 = 5400 seconds, which the TTG branch below
                // shows as 5,400,000 ms.
                AlarmActivity.setValue13(activity, message.getData().getDouble("TTG") * 60D * 60D);
                break;

            // The layline time is stored in hours as received and converted only by the T2LL
            // branch below.
            case ExternalDataService.MSG_LAYLINE_WAYPOINT:
                AlarmActivity.setValue14(activity, message.getData().getDouble("LAYLINE_DISTANCE"));
                AlarmActivity.setValue15(activity, message.getData().getDouble("LAYLINE_HOURS_TO"));
                break;
        }
        // The redraw runs after every message, including ones whose type matched no case above.
        // Slot layouts are resolved by id name, ll_alarm_1 to ll_alarm_6, and hidden slots are
        // skipped.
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
                // The spinner items are compared as exact strings. A selection that matches no
                // branch, including an empty one, leaves the value text unchanged.
                if (parameterSpinner.getSelectedItem().equals("TIME")) {
                    EditText limitText = (EditText) view.findViewById(R.id.limit_value_edittext);
                    // Same condition as the countdown in AlarmDisplayUpdater: switch on,
                    // comparison position 0, limit field not empty, and a numeric stored limit.
                    if (alarmSwitch.isChecked() && comparisonSpinner.getSelectedItemPosition() == 0 && limitText.length() > 0 && StringUtil.isNumeric(AlarmActivity.getPrefs(activity).getString("alarm_limit_" + i, ""))) {
                        double limitMinutes = Double.parseDouble(AlarmActivity.getPrefs(activity).getString("alarm_limit_" + i, ""));
                        // The stored start time plus limit minutes, minus now. With a 10 minute
                        // limit started 4 minutes ago, remaining is 600000 - 240000 = 360000 ms.
                        long remaining = (AlarmActivity.getPrefs(activity).getLong("alarm_timestamp_" + i, 0L) + (long) (limitMinutes * 60D * 1000D)) - System.currentTimeMillis();
                        valueView.setText(TimeMath.getTimeStringDDHHMMSS(remaining));
                    }
                } else if (parameterSpinner.getSelectedItem().equals("SOG")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getValue1(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue1(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("COG")) {
                    valueView.setText(AlarmActivity.getNumberFormat(activity).format(AlarmActivity.getValue2(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue2(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("STW")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getValue3(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue3(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("HDM")) {
                    valueView.setText(AlarmActivity.getNumberFormat(activity).format(AlarmActivity.getValue4(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue4(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("AWS")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getValue5(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue5(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("AWA")) {
                    valueView.setText(AlarmActivity.getNumberFormat(activity).format(AlarmActivity.getValue6(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue6(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("TWS")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getValue7(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue7(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("TWA")) {
                    valueView.setText(AlarmActivity.getNumberFormat(activity).format(AlarmActivity.getValue8(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue8(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("TWD")) {
                    valueView.setText(AlarmActivity.getNumberFormat(activity).format(AlarmActivity.getValue9(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue9(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("DBT")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getValue10(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue10(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("BTW")) {
                    valueView.setText(AlarmActivity.getNumberFormat(activity).format(AlarmActivity.getValue11(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue11(activity), parameterSpinner.getSelectedItem().toString());
                }
                else if (parameterSpinner.getSelectedItem().equals("DTW")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getValue12(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue12(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("TTG")) {
                    // value13 holds seconds, so it is multiplied by 1000 for the time formatter. A
                    // zero or negative TTG blanks the field instead of showing a time, and no
                    // colour refresh is done for TTG.
                    long ttgMillis = (long) (AlarmActivity.getValue13(activity) * 1000D);
                    if (ttgMillis > 0)
                        valueView.setText(TimeMath.getTimeStringDDHHMMSS(ttgMillis));
                    else
                        valueView.setText("");
                } else if (parameterSpinner.getSelectedItem().equals("D2LL")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getValue14(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue14(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("T2LL")) {
                    // Hours are converted to milliseconds. For example, 0.25 h gives 0.25 × 3600 ×
                    // 1000 = 900,000 ms. Unlike TTG, no check for zero or negative values is made
                    // here.
                    long laylineMillis = (long) (AlarmActivity.getValue15(activity) * 60D * 60D * 1000D);
                    valueView.setText(TimeMath.getTimeStringDDHHMMSS(laylineMillis));
                } else if (parameterSpinner.getSelectedItem().equals("STW_EFF")) {
                    valueView.setText(AlarmActivity.getPercentFormat(activity).format(AlarmActivity.getValue16(activity)));
                    AlarmActivity.refreshAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getValue16(activity), parameterSpinner.getSelectedItem().toString());
                }
            }
        }
    }
}
