/*
 * Handles the splash screen tap: with permissions granted it shows the progress spinner and, after
 * one second, opens help on first run or the main screen otherwise; without them it starts the
 * permission check.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.valtarel.paid.R;
import com.valtarel.paid.SplashActivity;

public class SplashClickListener implements View.OnClickListener {

    final SplashActivity outer;

    public SplashClickListener(SplashActivity splashActivity) {
        super();
        outer = splashActivity;
    }

    @Override
    public void onClick(View v) {
        // Check permissions to see if they've been granted
        if (SplashActivity.isPermissionsGranted(outer)) {
            ProgressBar spinner = (ProgressBar) outer.findViewById(R.id.progressBar);
            spinner.setVisibility(View.VISIBLE);
            // A Handler made here binds to the calling thread's looper, so the delayed runnables
            // run on the UI thread.
            Handler handler = new Handler();

            Long delay = 1000L; //milliseconds

            // The splash_first_run preference defaults to true, so a missing key sends the user to
            // help.
            if (SplashActivity.getPrefs(outer).getBoolean("splash_first_run", true)) {
                handler.postDelayed(new HelpLaunchRunnable(SplashClickListener.this), delay);
            } else {
                handler.postDelayed(new MainLaunchRunnable(SplashClickListener.this), delay);
            }

        } else {
            SplashActivity.runPermissionCheck(outer);
        }
    }


}
