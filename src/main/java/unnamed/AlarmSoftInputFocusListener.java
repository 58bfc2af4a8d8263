/*
 * When the watched view loses focus, the listener sets the activity window's soft-input mode to
 * the value 3. Gaining focus changes nothing.
 */
package unnamed;

import android.view.View;

import com.valtarel.nmea.AlarmActivity;

public class AlarmSoftInputFocusListener implements View.OnFocusChangeListener
{

    final AlarmActivity activity;

    public AlarmSoftInputFocusListener(AlarmActivity alarmActivity)
    {
        activity = alarmActivity;
    }

    public void onFocusChange(View view, boolean hasFocus)
    {
        if(!hasFocus)
        {
            activity.getWindow().setSoftInputMode(3);
        }
    }
}
