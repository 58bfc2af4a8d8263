/*
 * Posted by the splash click handler once first run is over, it opens the main screen and then
 * finishes the splash activity.
 */
package unnamed;

import android.content.Intent;

import com.valtarel.paid.MainActivity;

class MainLaunchRunnable implements Runnable {

    final SplashClickListener outer;

    MainLaunchRunnable(SplashClickListener splashClickListener) {
        super();
        outer = splashClickListener;
    }

    public void run() {
        Intent nextScreen = new Intent(outer.outer, MainActivity.class);
        outer.outer.startActivity(nextScreen);
        // Finishing the splash activity keeps Back from returning to it.
        outer.outer.finish();
    }
}
