/*
 * Posted by the splash click handler on first run, it opens the top-level help screen from the
 * splash activity and expects a result back.
 */
package unnamed;

import android.content.Intent;

import com.valtarel.paid.ShowHelpTopLevelActivity;

class HelpLaunchRunnable implements Runnable {

    final SplashClickListener outer;

    HelpLaunchRunnable(SplashClickListener splashClickListener) {
        super();
        outer = splashClickListener;
    }

    public void run() {
        Intent nextScreen = new Intent(outer.outer, ShowHelpTopLevelActivity.class);
        // Request code 99 tags this launch when its result comes back to the splash activity.
        outer.outer.startActivityForResult(nextScreen, 99);
    }
}
