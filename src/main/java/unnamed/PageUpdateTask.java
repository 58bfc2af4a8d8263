/*
 * Timer task that, while the fragment's update flag is set, posts the fragment's update runnable
 * to its handler, so the page change runs on that handler's thread and not on the timer thread.
 */
package unnamed;

import android.util.Log;

import com.valtarel.skulist.AcquireFragment;

import java.util.TimerTask;

public class PageUpdateTask extends TimerTask {

    final AcquireFragment fragment;

    public PageUpdateTask(final AcquireFragment fragment) {
        super();
        this.fragment = fragment;


    }

    public void run() {
        if (AcquireFragment.isUpdateEnabled(fragment)) {
            Log.d("AcquireFragment", "handler.post(Update) has been called.");
            AcquireFragment.getUpdateHandler(fragment).post(AcquireFragment.getUpdateTask(fragment));
        }
    }
}
