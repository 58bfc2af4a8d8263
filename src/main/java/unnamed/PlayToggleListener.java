/*
 * Starts or stops automatic playback of forecast dates from one button. The stored "play" flag is
 * flipped and committed together with the action timestamp, and the branch then uses the flag's
 * previous value. Starting shows the pause icon and schedules a PlaybackTask every second, after a
 * one-second delay, on a new shared Timer. Stopping cancels that timer and restores the play icon.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * User tapped on the play/pause button in action bar
 */

public class PlayToggleListener implements View.OnClickListener {

    final MainActivity activity;

    public PlayToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        boolean current_state = MainActivity.getPrefs(activity).getBoolean("play", false);

        MainActivity.getPrefsEditor(activity).putBoolean("play", !current_state);
        MainActivity.getPrefsEditor(activity).putLong("user_action_timestamp", new DateTime(DateTimeZone.UTC).getMillis());
        MainActivity.getPrefsEditor(activity).commit();

        if (!current_state) {
            Drawable myIcon = activity.getResources().getDrawable(R.drawable.ic_pause_white_48dp);
            MainActivity.getPlayButton(activity).setImageDrawable(myIcon);
            // Each start stores a new Timer in place of the previous one.
            MainActivity.setPlayTimer(new Timer());
            MainActivity.getPlayTimer().scheduleAtFixedRate(new PlaybackTask(this), 1000, 1000);
        } else {
            if (MainActivity.getPlayTimer() != null) {
                MainActivity.getPlayTimer().cancel();
            }
            Drawable myIcon = activity.getResources().getDrawable(R.drawable.ic_play_arrow_white_48dp);
            MainActivity.getPlayButton(activity).setImageDrawable(myIcon);
        }
    }
}
