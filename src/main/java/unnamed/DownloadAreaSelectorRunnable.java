/*
 * Runnable that switches on the download area selector of the mobile services library through one
 * static call when run.
 */
package unnamed;

import com.brinotor.android.nms.BrinotorMobileServices;
import com.valtarel.paid.MainActivity;

public class DownloadAreaSelectorRunnable implements Runnable {
    final MainActivity activity;

    public DownloadAreaSelectorRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        BrinotorMobileServices.enableDownloadAreaSelector();
    }
}
