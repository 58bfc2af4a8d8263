/*
 * Reads the map view's centre and, when the activity has an AIS service, sends it as a Message
 * with code 2019 that carries LAT and LON doubles in its Bundle. As a Runnable, it leaves the
 * thread and timing of the send to its caller. A RemoteException from the send is only logged, and
 * no send happens while getAisService returns null.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.valtarel.paid.MainActivity;

import org.osmdroid.util.GeoPoint;

public class AisMapCenterSender implements Runnable {
    final MainActivity activity;

    public AisMapCenterSender(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {

        if (MainActivity.getAisService(this.activity) != null) {
            //send the chart's center to the AIS service
            GeoPoint gp = (GeoPoint) activity.mapView.getMapCenter();
            Message msgUpdateCoursePosition = Message.obtain(null, 2019);
            Bundle b = new Bundle();
            b.putDouble("LAT", gp.getLatitude());
            b.putDouble("LON", gp.getLongitude());
            msgUpdateCoursePosition.setData(b);

            try {
                MainActivity.getAisService(this.activity).send(msgUpdateCoursePosition);
                Log.d(MainActivity.getTag(), "setMapCenterforAisOverInternet " + "latitude = " + gp.getLatitude() + " | longitude = " + gp.getLongitude());
            } catch (RemoteException e) {
                Log.e(MainActivity.getTag(), " " + e.getMessage());
            }
        }

    }
}
