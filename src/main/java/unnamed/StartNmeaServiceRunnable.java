/*
 * Runnable that marks the external data service as started, both on the activity and as the
 * committed nmea_service_started preference. Only after that does it start the service, passing 0.
 */
package unnamed;

import android.util.Log;

import com.valtarel.paid.MainActivity;

public class StartNmeaServiceRunnable
        implements Runnable
{

    public StartNmeaServiceRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        Log.d(MainActivity.getTag(), "setAISButtonState() line 8472 - starting external service");
        MainActivity.setExternalServiceStarted(activity, true);
        MainActivity.getEditor(activity).putBoolean("nmea_service_started", true);
        MainActivity.getEditor(activity).commit();
        MainActivity.startExternalDataService(activity, 0L);
    }

    final MainActivity activity;
}
