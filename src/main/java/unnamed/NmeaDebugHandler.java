/*
 * Puts each NMEA sentence message at the top of the debug activity's log view and updates a
 * readout of messages per second and per minute; messages of any other type are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.nmea.NMEADebugActivity;

public class NmeaDebugHandler extends Handler {
    final NMEADebugActivity activity;

    public NmeaDebugHandler(NMEADebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Message.obtain();
        if (msg.what == ExternalDataService.MSG_SENTENCE) {

            String txt = msg.getData().getString("TXT_SENTENCE") + "\n"
                    + NMEADebugActivity.getFirstTextView(activity).getText();
            // Only the first 10000 characters are kept, so the oldest lines fall off the bottom as
            // new sentences arrive.
            txt = txt.substring(0, Math.min(txt.length(), 10000));
            NMEADebugActivity.getFirstTextView(activity).setText(txt);
            NMEADebugActivity.incrementCount(activity);
            // The rate is the count divided by the elapsed milliseconds plus one, and the plus one
            // keeps the divisor nonzero; for example, 120 messages after 59999 ms gives 0.002 per
            // ms, shown as 2.00 Msg/Sec and 120 Msg/Min.
            double dMsgPerMilliSec = (double) NMEADebugActivity.getCount(activity) / (double) (System.currentTimeMillis()
                    - activity.startTime + 1);
            double dMsgPerMinute = dMsgPerMilliSec * 1000 * 60;


            NMEADebugActivity.getSecondTextView(activity).setText("Msg/Sec: "
                    + String.format("%1$,.2f", (dMsgPerMilliSec * 1000)) + " - " + "Msg/Min: "
                    + String.format("%1$,.0f", dMsgPerMinute)
            );

        }
    }
}
