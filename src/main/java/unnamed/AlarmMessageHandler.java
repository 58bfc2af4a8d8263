package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.valtarel.R;
import com.valtarel.nmea.AlarmActivity;
import com.valtarel.util.StringUtil;
import com.valtarel.util.TimeMath;

/**
 * Stores incoming navigation values on the activity and then refreshes the readouts of the visible
 * alarm slots. Messages are ignored while the activity is not running.
 */
public class AlarmMessageHandler extends Handler {
    final AlarmActivity activity;

    public AlarmMessageHandler(AlarmActivity alarmActivity) {
        activity = alarmActivity;
    }

    public void handleMessage(Message message) {
        Message.obtain();
        if (!AlarmActivity.isRunning(activity))
            return;
        // Both 10 and 14 carry COG and SOG. Both 9 and 301 set DTW, BTW and TTG, but they read
        // different bundle keys.
        switch (message.what) {
            case 7:
                AlarmActivity.setTws(activity, message.getData().getDouble("TWS"));
                AlarmActivity.setTwd(activity, message.getData().getDouble("TWD"));
                AlarmActivity.setTwa(activity, message.getData().getDouble("TWA"));
                break;

            case 10:
                AlarmActivity.setCog(activity, message.getData().getDouble("COG"));
                AlarmActivity.setSog(activity, message.getData().getDouble("SOG"));
                break;

            case 6:
                AlarmActivity.setStw(activity, message.getData().getDouble("STW"));
                break;

            case 5:
                AlarmActivity.setHdm(activity, message.getData().getDouble("HDM"));
                break;

            case 8:
                AlarmActivity.setAws(activity, message.getData().getDouble("AWS"));
                AlarmActivity.setAwa(activity, message.getData().getDouble("AWA"));
                break;

            case 4:
                AlarmActivity.setDepth(activity, message.getData().getDouble("DEPTH"));
                break;

            case 14:
                AlarmActivity.setCog(activity, message.getData().getDouble("COG"));
                AlarmActivity.setSog(activity, message.getData().getDouble("SOG"));
                break;

            case 9:
                AlarmActivity.setDtw(activity, message.getData().getDouble("RANGE"));
                AlarmActivity.setBtw(activity, message.getData().getDouble("BEARING"));
                // TTG is stored as received here, so it is read as seconds, just like the value
                // converted under 301.
                AlarmActivity.setTtg(activity, message.getData().getDouble("TTG"));
                break;

            case 201:
                AlarmActivity.setStwEff(activity, message.getData().getDouble("STW_EFF"));
                break;

            case 301:
                // TTG arrives in hours here, stored in seconds
                AlarmActivity.setDtw(activity, message.getData().getDouble("DTW"));
                AlarmActivity.setBtw(activity, message.getData().getDouble("BTW"));
                // Example: 1.5 hours becomes 5400 seconds.
                AlarmActivity.setTtg(activity, message.getData().getDouble("TTG") * 60D * 60D);
                break;

            case 302:
                AlarmActivity.setLaylineDistance(activity, message.getData().getDouble("LAYLINE_DISTANCE"));
                AlarmActivity.setLaylineHoursTo(activity, message.getData().getDouble("LAYLINE_HOURS_TO"));
                break;
        }
        String layoutName = "";
        // Slots are found by the resource names ll_alarm_1 to ll_alarm_6. The upper bound must
        // match the number of slots in the layout.
        for (int i = 1; i <= 6; i++) {
            layoutName = (new StringBuilder()).append("ll_alarm_").append(i).toString();
            int identifier = activity.getResources().getIdentifier(layoutName, "id", activity.getPackageName());
            View view = activity.findViewById(identifier);
            if (view.getVisibility() == View.VISIBLE) {
                Spinner parameterSpinner = (Spinner) view.findViewById(R.id.alarm_parameter_spn);
                TextView valueView = (TextView) view.findViewById(R.id.alarm_current_tv);
                Spinner comparisonSpinner = (Spinner) view.findViewById(R.id.alarm_comparison_spn);
                Switch alarmSwitch = (Switch) view.findViewById(R.id.alarm_swt);
                // TIME shows the time left, not a sensor value. It needs the switch on, comparison
                // position 0, a non-empty field and a numeric stored limit.
                if (parameterSpinner.getSelectedItem().equals("TIME")) {
                    EditText limitText = (EditText) view.findViewById(R.id.alarm_limit_et);
                    if (alarmSwitch.isChecked() && comparisonSpinner.getSelectedItemPosition() == 0 && limitText.length() > 0 && StringUtil.isNumeric(AlarmActivity.getPrefs(activity).getString((new StringBuilder()).append("alarm_limit_").append(i).toString(), ""))) {
                        double limitMinutes = Double.parseDouble(AlarmActivity.getPrefs(activity).getString((new StringBuilder()).append("alarm_limit_").append(i).toString(), ""));
                        // Remaining time is start + limit - now, in milliseconds. Example: a 15
                        // minute limit adds 900,000 ms. The result goes negative once the limit
                        // has passed.
                        long remaining = (AlarmActivity.getPrefs(activity).getLong((new StringBuilder()).append("alarm_timestamp_").append(i).toString(), 0L) + (long) (limitMinutes * 60D * 1000D)) - System.currentTimeMillis();
                        valueView.setText(TimeMath.getTimeStringDDHHMMSS(remaining));
                    }
                } else if (parameterSpinner.getSelectedItem().equals("SOG")) {
                    // Speeds, distances, depth and efficiency use their own formats, and angles
                    // use the number format. Each is then colored against the slot's comparison.
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getSog(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getSog(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("COG")) {
                    valueView.setText(AlarmActivity.getNumberFormat(activity).format(AlarmActivity.getCog(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getCog(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("STW")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getStw(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getStw(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("HDM")) {
                    valueView.setText(AlarmActivity.getNumberFormat(activity).format(AlarmActivity.getHdm(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getHdm(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("AWS")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getAws(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getAws(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("AWA")) {
                    valueView.setText(AlarmActivity.getNumberFormat(activity).format(AlarmActivity.getAwa(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getAwa(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("TWS")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getTws(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getTws(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("TWA")) {
                    valueView.setText(AlarmActivity.getNumberFormat(activity).format(AlarmActivity.getTwa(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getTwa(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("TWD")) {
                    valueView.setText(AlarmActivity.getNumberFormat(activity).format(AlarmActivity.getTwd(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getTwd(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("DBT")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getDepth(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getDepth(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("BTW")) {
                    valueView.setText(AlarmActivity.getNumberFormat(activity).format(AlarmActivity.getBtw(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getBtw(activity), parameterSpinner.getSelectedItem().toString());
                }
                else if (parameterSpinner.getSelectedItem().equals("DTW")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getDtw(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getDtw(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("TTG")) {
                    // TTG is held in seconds and shown in milliseconds. A value of 0 or less shows
                    // blank, and it is never colored.
                    long ttgMillis = (long) (AlarmActivity.getTtg(activity) * 1000D);
                    if (ttgMillis > 0)
                        valueView.setText(TimeMath.getTimeStringDDHHMMSS(ttgMillis));
                    else
                        valueView.setText("");
                } else if (parameterSpinner.getSelectedItem().equals("D2LL")) {
                    valueView.setText(AlarmActivity.getDecimalFormat(activity).format(AlarmActivity.getLaylineDistance(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getLaylineDistance(activity), parameterSpinner.getSelectedItem().toString());
                } else if (parameterSpinner.getSelectedItem().equals("T2LL")) {
                    // Example: 0.25 hours to the layline is 900,000 ms. T2LL, like TIME and TTG,
                    // is not colored.
                    long laylineMillis = (long) (AlarmActivity.getLaylineHoursTo(activity) * 60D * 60D * 1000D);
                    valueView.setText(TimeMath.getTimeStringDDHHMMSS(laylineMillis));
                } else if (parameterSpinner.getSelectedItem().equals("STW_EFF")) {
                    valueView.setText(AlarmActivity.getPercentFormat(activity).format(AlarmActivity.getStwEff(activity)));
                    AlarmActivity.updateAlarmColor(activity, i, comparisonSpinner, valueView, AlarmActivity.getStwEff(activity), parameterSpinner.getSelectedItem().toString());
                }
            }
        }
    }
}
