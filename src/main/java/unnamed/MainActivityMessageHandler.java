/*
 * Applies messages from the external data service and the map to the activity: map centre requests
 * are answered, position and COG/SOG are stored, and alarm messages rebuild the current alarm and
 * may open a non-cancelable dialog. That dialog's button is wired to AlarmDismissListener, which
 * reads back this handler's activity to clear the alarm.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valtarel.nmea.Alarm;
import com.valtarel.nmea.ExternalDataService;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

public class MainActivityMessageHandler extends Handler {

    /**
     * Shared with AlarmDismissListener, which reaches the activity through this field.
     */
    final MainActivity activity;

    //constructor
    public MainActivityMessageHandler(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Dispatches on msg.what: 2021 is the map centre request, then position, COG/SOG and an
     * alarm. Other codes are ignored.
     */
    public void handleMessage(Message msg){
        Message.obtain();

        switch(msg.what){
            case 2021:
                // Answers with the map centre, passing 0 and false as the extra arguments.
                MainActivity.sendMapCenterCoordinates(activity, 0, false);
                Log.d(MainActivity.getLogTag(), "Received MSG_REQUEST_MAP_CENTER_COORDINATES message");
                break;

            case ExternalDataService.MSG_POSITION:
                // Bundle.getDouble returns 0.0 for a missing key, so a message without LAT or LON
                // sets that coordinate to 0.
                MainActivity.setLatitude(activity, msg.getData().getDouble("LAT"));
                MainActivity.setLongitude(activity, msg.getData().getDouble("LON"));
                break;

            case ExternalDataService.MSG_OVER_GROUND:
                MainActivity.setCog(activity, msg.getData().getDouble("COG"));
                MainActivity.setSog(activity, msg.getData().getDouble("SOG"));

                break;

            case ExternalDataService.MSG_ALARM:
                // Every alarm message replaces the current alarm with a fresh object, so fields
                // absent from the bundle read as 0, 0.0 or null instead of keeping old values; a
                // missing COMPARATOR therefore reads as 0.
                MainActivity.setCurrentAlarm(activity, new Alarm());
                MainActivity.getCurrentAlarm(activity).setId(msg.getData().getInt("ID"));
                MainActivity.getCurrentAlarm(activity).setParameter(msg.getData().getString("PARAMETER"));
                MainActivity.getCurrentAlarm(activity).setComparator(msg.getData().getInt("COMPARATOR"));
                MainActivity.getCurrentAlarm(activity).setLimit(msg.getData().getDouble("LIMIT"));
                MainActivity.getCurrentAlarm(activity).setCurrent_value(msg.getData().getDouble("CURRENT_VALUE"));
                MainActivity.getCurrentAlarm(activity).setUnit(msg.getData().getString("UNIT"));

                // When the dialog is not allowed the alarm is still stored as current, but nothing
                // is shown.
                if (MainActivity.isAlarmDialogAllowed(activity)) {
                    Log.d(MainActivity.getLogTag(), "Displaying an alarm dialog for alarm on " + MainActivity.getCurrentAlarm(activity).getParameter());
                    MainActivity.getLogger().debug(MainActivity.getLogTag() + " Displaying an alarm dialog for alarm on " + MainActivity.getCurrentAlarm(activity).getParameter());

                    // The title template's $1 is replaced by the parameter name, e.g. TIME for a
                    // time alarm.
                    String dialogTextTitle = activity.getString(R.string.principal_activity_alarm_clock_dialog_text_title).replace("$1", MainActivity.getCurrentAlarm(activity).getParameter());
                    // Comparator 0 reads as over, any other value as under. For example, value
                    // 12.34 and limit 5 print as 12.3 and 5.0, with the unit appended directly.
                    String dialogTextBase = MainActivity.getCurrentAlarm(activity).getParameter() + " " + activity.getString(R.string.principal_activity_alarm_clock_dialog_text_value_is) + " " + String.format("%.1f", MainActivity.getCurrentAlarm(activity).getCurrent_value()) + MainActivity.getCurrentAlarm(activity).getUnit() + " ";
                    if (MainActivity.getCurrentAlarm(activity).getComparator() == 0) {
                        dialogTextBase += activity.getString(R.string.principal_activity_alarm_clock_dialog_text_above);
                    }
                    else {
                        dialogTextBase += activity.getString(R.string.principal_activity_alarm_clock_dialog_text_below);
                    }
                    // String.format uses the default locale, so the decimal separator may be a
                    // comma, e.g. 12,3.
                    dialogTextBase += " " + String.format("%.1f", MainActivity.getCurrentAlarm(activity).getLimit()) + MainActivity.getCurrentAlarm(activity).getUnit();

                    // we must convert some values to readable information
                    if (MainActivity.getCurrentAlarm(activity).getParameter().equals("TIME")){
                        // For TIME alarms the whole text is replaced, dropping the value,
                        // comparator and unit; only the limit is kept, e.g. limit 30 puts 30.0 in
                        // place of $1.
                        dialogTextBase = activity.getString(R.string.principal_activity_alarm_clock_dialog_text_another_way).replace("$1", String.format("%.1f", MainActivity.getCurrentAlarm(activity).getLimit()));
                    }

                    // Back presses and outside touches do not close it; the disable button runs
                    // AlarmDismissListener.
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                                            .setTitle(dialogTextTitle)
                            .setMessage(dialogTextBase)
                            .setNegativeButton(MainActivity.getContext(activity).getString(R.string.principal_activity_alarm_clock_dialog_text_disable), new AlarmDismissListener(this))
                                    .show();

                    // show() returns at once, so this flag is cleared while the dialog is still
                    // open; AlarmDismissListener sets it to true on the button press.
                    MainActivity.setAlarmDialogShown(activity, false);
                }

                // Codes other than the four cases leave the switch without any action.
                break;
        }
    }
}
