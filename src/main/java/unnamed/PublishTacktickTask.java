/*
 * Sends four Tacktick sentences through service.publishTacktick on a background thread, 50 ms
 * apart, and logs completion on the UI thread when debug logging is on.
 */
package unnamed;

import static com.valtarel.nmea.ExternalDataService.getTag2;
import static com.valtarel.nmea.ExternalDataService.isDebugLogging;

import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.nmea.ExternalDataService;

public class PublishTacktickTask extends AsyncTask {

    final ExternalDataService service;

    public PublishTacktickTask(ExternalDataService ds) {
        service = ds;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Works only when execute receives an actual String[], not an Object[] of strings.
        return publishTacktickSentences((String[]) params);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Object[] params) {
        updateProgress((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        logPublished((String) result);
    }

    /**
     * Only elements 0 to 3 are used. A shorter array throws ArrayIndexOutOfBoundsException, and an
     * interrupt abandons the remaining sends.
     */
    protected String publishTacktickSentences(String... sentence) {
        int index;
        try {
            for (index = 0; index < 4; index++) {
                service.publishTacktick(sentence[index]);
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The null result reaches logPublished, which ignores it.
        return null;
    }

    protected void updateProgress(Void... params) {
    }

    protected void logPublished(String result) {
        if (isDebugLogging(service)) {
            Log.d(getTag2(), "Published Tacktick dynamic sentences 1 to 4 in async task");
        }
    }
}
