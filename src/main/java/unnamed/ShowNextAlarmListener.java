/*
 * Each click reveals the first of the six slot layouts whose stored parameter name is empty, then
 * stops. If every slot has a parameter, nothing changes.
 */
package unnamed;

import android.view.View;

import com.valtarel.nmea.AlarmActivity;

public class ShowNextAlarmListener implements View.OnClickListener
{

    final AlarmActivity activity;

    public ShowNextAlarmListener(AlarmActivity alarmActivity)
    {
        activity = alarmActivity;
    }

    public void onClick(View view)
    {
        for(int i = 1; i <= 6; i++)
        {
            String layoutName = "ll_alarm_" + i;
            int identifier = activity.getResources().getIdentifier(layoutName, "id", activity.getPackageName());
            View alarmLayout = activity.findViewById(identifier);
            // Slots are chosen by their prefs, not their visibility. A slot that is already shown
            // but still has no parameter is picked again, so no further slot appears.
            if(AlarmActivity.getPrefs(activity).getString("alarm_parameter_" + i, "").length() == 0)
            {
                alarmLayout.setVisibility(View.VISIBLE);
                return;
            }
        }

    }
}
