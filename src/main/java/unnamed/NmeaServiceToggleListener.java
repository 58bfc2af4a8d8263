/*
 * Turns the NMEA data service on or off from a switch and keeps preferences, service mode and
 * menus in step, also showing a one-time prompt on the first toggle. Two branches, chosen by mode
 * 0 without premium versus every other case, repeat the same start and stop steps, and each does
 * nothing while isToggleBusy reports true. When the Daisy manager is already running, it is
 * stopped first and the started state is applied 6000 ms later by DelayedNmeaStartRunnable or
 * RetryNmeaStartRunnable; otherwise it is applied at once.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.valtarel.paid.MainActivity;

public class NmeaServiceToggleListener
implements CompoundButton.OnCheckedChangeListener {

    /**
     * Package-visible so the delayed runnables can reach the activity through this listener.
     */
    final MainActivity activity;

    //constructor
    public NmeaServiceToggleListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton CompoundButton, boolean isChecked) {
        // show the NMEA service prompt only once
        if (MainActivity.getPreferences(activity).getBoolean("showPrompt_nmea_service_started", true)) {
            // The prompt flag defaults to true, so the prompt shows on the first toggle and is
            // then stored as false; it runs before the busy check, so it also fires when the rest
            // of the change is skipped.
            MainActivity.getFabPrompt(activity).showFabPromptnmea_service_started();
            MainActivity.getEditor(activity).putBoolean("showPrompt_nmea_service_started", false);
            MainActivity.getEditor(activity).commit();
        }

        // if we enable navigation mode, we need to start external service
        if ((activity.mode == 0) && (!MainActivity.isPremium(activity))) {
            if (isChecked) {
                // if the service is already running, stop it first and delay the start
                if (!MainActivity.isToggleBusy(activity)) {
                    // When the Daisy manager runs, stopExternalService is called now and the
                    // started state is deferred by 6000 ms instead of following the stop
                    // immediately.
                    if (MainActivity.getDaisyManager(activity).isRunning()){
                        MainActivity.stopExternalService(activity);
                        Log.d(MainActivity.getLogTag(), "onCheckedChanged() line 1859 - service is runnaing for AIS, stopping first the external service");
                        // new Handler() binds to the looper of the thread running
                        // onCheckedChanged, so the delayed runnable executes on that same thread.
                        Handler delayHandler1 = new Handler();
                        delayHandler1.postDelayed(new DelayedNmeaStartRunnable(this), 6000);
                    }
                    else {
                        // setServiceStarted plus the two committed preferences form the started
                        // state; both delayed runnables apply exactly these steps.
                        MainActivity.setServiceStarted(activity, true);
                        MainActivity.getEditor(activity).putBoolean("nmea_service_started", true);
                        MainActivity.getEditor(activity).putBoolean("in_navigation", true);
                        MainActivity.getEditor(activity).commit();
                        Log.d(MainActivity.getLogTag(), "onCheckedChanged() line 1878 - starting external service with no delay");
                    }
                    // Service mode is set to 0 right away in this branch, even while the started
                    // state is still pending behind the delay.
                    MainActivity.setServiceMode(activity, 0);
                }
            } else {
                if (!MainActivity.isToggleBusy(activity)) {
                    // stop the service
                    MainActivity.stopExternalService(activity);
                    // Stopping clears both nmea_service_started and in_navigation, then hides the
                    // NMEA and AIS menu items if the activity has created them.
                    MainActivity.getEditor(activity).putBoolean("nmea_service_started", false);
                    MainActivity.getEditor(activity).putBoolean("in_navigation", false);
                    MainActivity.getEditor(activity).commit();
                    MainActivity.setServiceMode(activity, 0);
                    //menu... display or not
                    if (MainActivity.getNmeaMenuItem(activity) != null) {
                        MainActivity.getNmeaMenuItem(activity).setVisible(false);
                    }

                    if (MainActivity.getAisMenuItem(activity) != null) {
                        MainActivity.getAisMenuItem(activity).setVisible(false);
                    }
                }
            }
        }
        else {
            // Same start logic as the first branch, but a deferred start is handed to
            // RetryNmeaStartRunnable.
            if (isChecked) {
                // activate external service
                if (!MainActivity.isToggleBusy(activity)) {

                    //start external service
                    Log.d(MainActivity.getLogTag(), "onCheckedChanged() line 1856 - starting external service");
                    if (MainActivity.getDaisyManager(activity).isRunning()){
                        MainActivity.stopExternalService(activity);
                        Log.d(MainActivity.getLogTag(), "onCheckedChanged() line 1859 - service is runnaing for AIS, stopping first the external service");
                        Handler delayHandler2 = new Handler();
                        delayHandler2.postDelayed(new RetryNmeaStartRunnable(this), 6000);
                    }
                    else {
                        MainActivity.setServiceStarted(activity, true);
                        MainActivity.getEditor(activity).putBoolean("nmea_service_started", true);
                        MainActivity.getEditor(activity).putBoolean("in_navigation", true);
                        MainActivity.getEditor(activity).commit();
                        Log.d(MainActivity.getLogTag(), "onCheckedChanged() line 1878 - starting external service with no delay");
                    }

                    //force internal mode if free user
                    if ((activity.mode == 0) && (!MainActivity.isPremium(activity))) {
                        MainActivity.setServiceMode(activity, 0);
                    } else {
                        MainActivity.setServiceMode(activity, 1);
                    }
                }
            } else {
                if (!MainActivity.isToggleBusy(activity)) {
                    // stop the service
                    MainActivity.stopExternalService(activity);

                    MainActivity.getEditor(activity).putBoolean("nmea_service_started", false);
                    MainActivity.getEditor(activity).putBoolean("in_navigation", false);
                    MainActivity.getEditor(activity).commit();
                    MainActivity.setServiceMode(activity, 0);
                    // Unlike the first branch, stopping here also hides the NMEA indicator view.
                    MainActivity.getNmeaIndicator(activity).setVisibility(View.GONE);

                    if (MainActivity.getNmeaMenuItem(activity) != null) {
                        //menu update
                        MainActivity.getNmeaMenuItem(activity).setVisible(false);
                    }

                    if (MainActivity.getAisMenuItem(activity) != null) {
                        //menu update
                        MainActivity.getAisMenuItem(activity).setVisible(false);
                    }

                    // With stateButtonAIS stored as 1 and ais_over_internet on (default true), the
                    // service is marked started again right after stopping, for AIS over the
                    // internet; in_navigation stays false, and an AIS update is scheduled with 300
                    // as its argument.
                    if ((MainActivity.getPreferences(activity).getInt("stateButtonAIS", 0) == 1) &&
                            (MainActivity.getPreferences(activity).getBoolean("ais_over_internet", true))){
                        //start AIS over Internet
                        Log.d(MainActivity.getLogTag(), "onCheckedChanged() line 1911 - starting external service for AIS OverInternet");
                        MainActivity.setServiceStarted(activity, true);
                        MainActivity.getEditor(activity).putBoolean("nmea_service_started", true);
                        MainActivity.getEditor(activity).commit();

                        //update AIS
                        MainActivity.scheduleAisUpdate(activity, 300L);

                        // The info marker may not exist yet, so it is checked for null before
                        // being enabled.
                        if (MainActivity.getInfoMarker(activity) != null) {
                            MainActivity.getInfoMarker(activity).setEnabled(true);
                        }
                    }
                }
            }
        }
    }
}
