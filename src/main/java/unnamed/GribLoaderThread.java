/*
 * Background thread that builds a Grib from the activity's file path and parameters, passes it the
 * handler for progress messages, loads it with the date spinner, and then publishes it app-wide.
 * If loading throws, the activity already holds the new Grib but the app-wide reference is not
 * updated. Any exception is written to both the Android log and the activity's logger.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.valtarel.paid.Grib;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.SailGribApp;

//Load the grib
public class GribLoaderThread extends Thread {
    Handler handler;
    final MainActivity activity;

    public GribLoaderThread(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void run() {
        try {
            MainActivity.setGrib(this.activity, new Grib(MainActivity.getStaticContext(), MainActivity.getGribFilePath(this.activity), handler, MainActivity.getGribParameters(this.activity)));

            MainActivity.getGrib(this.activity).LoadGrib(this.activity.dateSpinner);
            SailGribApp.setGrib(MainActivity.getGrib(this.activity));
        } catch (Exception e) {
            Log.e(MainActivity.getTag(), "Exception: " + e.getMessage(), e);
            MainActivity.getLogger().error("MainActivity run, Exception: " + e.getMessage());
        }
    }

    public void onProgress(int i) {
    }
}
