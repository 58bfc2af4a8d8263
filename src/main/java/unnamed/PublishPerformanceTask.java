/*
 * Formats performance values from a Double array into three $PNKEP sentences, 01, 03 and 05. It
 * publishes them through the service 100 ms apart on a background thread, then logs on the UI
 * thread when debug logging is on.
 */
package unnamed;

import static com.valtarel.nmea.ExternalDataService.getTag2;
import static com.valtarel.nmea.ExternalDataService.isDebugLogging;

import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.nmea.ExternalDataService;
import com.valtarel.paid.GeoMath;

import java.util.Locale;

public class PublishPerformanceTask extends AsyncTask {

    final ExternalDataService service;

    public PublishPerformanceTask(ExternalDataService ds) {
        service = ds;
    }

    @Override
    protected Object doInBackground(Object[] parameters) {
        // As with the other publishing tasks, execute must be given a real Double[] for this cast
        // to work.
        return publishPerformanceSentences((Double[]) parameters);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Void[]) values);
    }

    @Override
    protected void onPostExecute(Object result) {
        logPublished((String) result);
    }

    /**
     * Reads indexes 0 to 5, so d needs at least six elements. Every number uses one decimal and
     * the US locale, which keeps a dot as the decimal mark.
     */
    protected String publishPerformanceSentences(Double... d) {
        try {
            // Sentence 01 gives d[0] in knots and then converted by GeoMath.knotsToKmh; for
            // example, d[0]=6.24 starts "$PNKEP,01,6.2,N," before the km/h field.
            String s_1 = "$PNKEP,01," +
                    String.format(Locale.US, "%1$,.1f", d[0]) +
                    ",N," +
                    String.format(Locale.US, "%1$,.1f", GeoMath.knotsToKmh(d[0])) +
                    ",K"
                    ;

            service.publishNKE(s_1);
            Thread.sleep(100);
            // Sentence 03 carries d[2], then d[3] and d[1] each scaled by 100, so d[3]=0.85
            // becomes "85.0".
            String s_3 = "$PNKEP,03," +
                    String.format(Locale.US, "%1$,.1f", d[2]) +
                    "," +
                    String.format(Locale.US, "%1$,.1f", 100*d[3]) +
                    "," +
                    String.format(Locale.US, "%1$,.1f", 100*d[1])
                    ;

            service.publishNKE(s_3);
            Thread.sleep(100);
            // Sentence 05 puts d[5] first, then d[4] in knots and in km/h, mirroring the unit pair
            // used in sentence 01.
            String s_5 = "$PNKEP,05," +
                    String.format(Locale.US, "%1$,.1f", d[5]) +
                    "," +
                    String.format(Locale.US, "%1$,.1f", d[4]) +
                    ",N," +
                    String.format(Locale.US, "%1$,.1f", GeoMath.knotsToKmh(d[4])) +
                    ",K"
                    ;
            service.publishNKE(s_5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void updateProgress(Void... values) {
    }

    protected void logPublished(String result) {
        if (isDebugLogging(service)) {
            Log.d(getTag2(), "Published performance sentences 1 and 3 in async task");
        }
    }
}
