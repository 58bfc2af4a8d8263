/*
 * Maintains the settings activity's NMEA debug statistics. Each sentence message increments the
 * shared update count and rewrites two preference summaries: one holding rates and a lag figure,
 * the other a rolling history of sentences. Position-time messages record the fix timestamps that
 * the lag figure uses. The count, start time, fix times and history all live on the activity and
 * are read and written through its static accessors.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.nmea.NMEASettingsActivity;

public class NmeaStatsHandler extends Handler {
    final NMEASettingsActivity activity;

    public NmeaStatsHandler(NMEASettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Message.obtain();
        switch (msg.what) {
            case ExternalDataService.MSG_SENTENCE:
                NMEASettingsActivity.incrementUpdateCount(activity);
                double msgPerMilliSec = (double) NMEASettingsActivity.getUpdateCount(activity) / (double) (System.currentTimeMillis()
                        - NMEASettingsActivity.getStartTimeMillis(activity) + 1);
                double msgPerMinute = msgPerMilliSec * 1000 * 60;
                // The lag figure is the last fix time minus the event time, divided by the elapsed
                // milliseconds plus one; for example, fixes at 1000 and then 61000 with 59999 ms
                // elapsed give 60000/60000, shown as 1.0.
                double msgLagRate = (double) (NMEASettingsActivity.getLastFixMillis(activity) - NMEASettingsActivity.getLastEventMillis(activity)) / (double) (System.currentTimeMillis() - NMEASettingsActivity.getStartTimeMillis(activity) + 1);
                NMEASettingsActivity.getDebugStatsPref(activity).setSummary("Msg: "
                        + NMEASettingsActivity.getUpdateCount(activity) + " - Msg/Sec: "
                        + String.format("%1$,.2f", (msgPerMilliSec * 1000)) + " - Msg/Min: "
                        + String.format("%1$,.0f", msgPerMinute)
                        + " - * " + String.format("%1$,.1f", msgLagRate)
                );

                NMEASettingsActivity.setLastSentence(activity, msg.getData().getString("TXT_SENTENCE") + "\n"
                        + NMEASettingsActivity.getLastSentence(activity));
                // The newest sentence is added to the front of the history, which is then cut to
                // its first 1500 characters, so the oldest text falls off.
                NMEASettingsActivity.setLastSentence(activity, NMEASettingsActivity.getLastSentence(activity)
                        .substring(0, Math.min(NMEASettingsActivity.getLastSentence(activity).length(), 1500)));
                NMEASettingsActivity.getDebugSentencesPref(activity).setSummary(NMEASettingsActivity.getLastSentence(activity));
                break;
            case ExternalDataService.MSG_POS_TIME:
                // A last-fix time of zero marks the first fix, which also sets the event time, so
                // the lag difference starts at zero and grows with each later fix.
                if (NMEASettingsActivity.getLastFixMillis(activity) == 0L) {
                    NMEASettingsActivity.setLastEventMillis(activity, msg.getData().getLong("TIME_MILLI"));
                }
                NMEASettingsActivity.setLastFixMillis(activity, msg.getData().getLong("TIME_MILLI"));
                break;
            default:
                break;
        }
    }
}
