/*
 * Hands its string arguments to ExternalDataService.sendSailcloudMessages on a background thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.valtarel.nmea.ExternalDataService;

public class PublishSentencesTask extends AsyncTask {

    final ExternalDataService service;

    public PublishSentencesTask(ExternalDataService ds) {
        service = ds;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Copying into a String[] accepts any Object[] of strings from execute; a non-string
        // element throws ArrayStoreException.
        return publishSentences(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    protected String publishSentences(String... sentences) {
        ExternalDataService.sendSailcloudMessages(service, sentences);
        return null;
    }

}
