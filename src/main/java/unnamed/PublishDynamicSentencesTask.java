/*
 * Publishes a batch of NKE sentences on a background thread, one every 50 ms, and logs completion
 * on the UI thread when debug logging is on.
 */
package unnamed;

import static com.valtarel.nmea.ExternalDataService.getTag2;
import static com.valtarel.nmea.ExternalDataService.isDebugLogging;

import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.nmea.ExternalDataService;

public class PublishDynamicSentencesTask extends AsyncTask {

    final ExternalDataService service;

    public PublishDynamicSentencesTask(ExternalDataService ds) {
        service = ds;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs execute to receive a real String[]; an Object[] holding strings would
        // throw ClassCastException.
        return publishDynamicSentences((String[]) params);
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
     * Exactly the first eight elements are sent. Fewer throw ArrayIndexOutOfBoundsException,
     * extras are ignored, and an interrupt drops the rest.
     */
    protected String publishDynamicSentences(String... sentence) {
        int index;
        try {
            for (index = 0; index < 8; index++) {
                service.publishNKE(sentence[index]);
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
            Log.d(getTag2(), "Published dynamic sentences 1 to 8 in async task");
        }
    }
}
