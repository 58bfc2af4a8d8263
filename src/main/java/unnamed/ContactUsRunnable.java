/*
 * Opens ContactUsActivity and passes the path from MainActivity.getScreenshotPath as the
 * "screenshotPath" extra.
 */
package unnamed;

import android.content.Intent;

import com.valtarel.paid.ContactUsActivity;
import com.valtarel.paid.MainActivity;

public class ContactUsRunnable implements Runnable {
    final MainActivity activity;

    public ContactUsRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // The path is read when the runnable runs, not when it is built.
        String screenshotPath = MainActivity.getScreenshotPath(activity);
        Intent intent = new Intent(MainActivity.getActivity(activity), ContactUsActivity.class);
        intent.putExtra("screenshotPath", screenshotPath);
        activity.startActivity(intent);
    }
}
