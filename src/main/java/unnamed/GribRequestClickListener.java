/*
 * Dialog handler that starts a weather routing request for a latitude/longitude box, together with
 * the activity's location overlay and current route.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.GribRequest;
import com.valtarel.paid.MainActivity;

public class GribRequestClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final double firstCoordinate;
    final double secondCoordinate;
    final double thirdCoordinate;
    final double fourthCoordinate;

    /**
     * Arguments are stored in the order lat1, lat2, lon1, lon2 and are passed to
     * startWeatherRoutingRequest in that same order.
     */
    public GribRequestClickListener(MainActivity activity, double lat1, double lat2, double lon1, double lon2) {
        this.activity = activity;
        firstCoordinate = lat1;
        secondCoordinate = lat2;
        thirdCoordinate = lon1;
        fourthCoordinate = lon2;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        GribRequest.startWeatherRoutingRequest(MainActivity.getActivity(activity), firstCoordinate, secondCoordinate, thirdCoordinate, fourthCoordinate, activity.myLocationOverlay, activity.route);
    }
}
