/*
 * Stops the alarm controller's sound when the activity has a controller. When the controller is
 * null, running this does nothing.
 */
package unnamed;

import com.valtarel.nmea.AlarmActivity;

public class SoundStopRunnable
    implements Runnable
{

    final AlarmActivity activity;

    public SoundStopRunnable(AlarmActivity alarmActivity)
    {
        activity = alarmActivity;
    }

    public void run()
    {
        if(AlarmActivity.getAlarmController(activity) != null)
        {
            AlarmActivity.getAlarmController(activity).stopSound();
        }
    }
}
