package unnamed;

import android.view.View;

import com.valtarel.paid.MainActivity;

/**
 * Starts the external data service; the instruments panel, the boat and the AIS targets then
 * listen to it.
 */
public class ExternalServiceStartRunnable implements Runnable {

    final MainActivity activity;

    public ExternalServiceStartRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        MainActivity.getAisManager(activity).start();
        MainActivity.setExternalServiceStarted(activity, true);
        MainActivity.setToggleBusy(activity, false);
        if (MainActivity.getNmeaIndicator(activity) != null) MainActivity.getNmeaIndicator(activity).setVisibility(View.VISIBLE);
        if (MainActivity.getNmeaMenuItem(activity) != null) MainActivity.getNmeaMenuItem(activity).setVisible(true);
        if (MainActivity.getAisMenuItem(activity) != null) MainActivity.getAisMenuItem(activity).setVisible(true);
        if (MainActivity.getNmeaPanel(activity) != null) MainActivity.getNmeaPanel(activity).startListeningToNmea();
        // the boat on the map and the AIS targets come from the service too
        if (activity.myLocationOverlay != null) activity.myLocationOverlay.startListeningToNmea();
        if (MainActivity.getInfoMarker(activity) != null) MainActivity.getInfoMarker(activity).startListeningToNmea();
    }
}
