/*
 * Polls for the Daisy manager: message 101 starts it when it is not running and re-posts 101 to
 * the activity's poll handler after 5000 ms.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.valtarel.paid.MainActivity;

public class DaisyManagerPollHandler extends Handler {

    final MainActivity activity;

    //constructor
    public DaisyManagerPollHandler(final MainActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                // Once isRunningDaisyManager reports true nothing is re-posted, so the polling
                // loop ends; other message codes go to Handler's default handling.
                if (!MainActivity.getDaisyManager(activity).isRunningDaisyManager()) {
                    MainActivity.startDaisyManager(activity);
                    MainActivity.getPollHandler(activity).sendEmptyMessageDelayed(101, 5000);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
