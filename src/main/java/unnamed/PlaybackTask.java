/*
 * Runs on the Timer's background thread and hands each tick to the UI thread, where a
 * SpinnerAdvanceRunnable moves the dates spinner.
 */
package unnamed;

import java.util.TimerTask;

class PlaybackTask extends TimerTask {

    final PlayToggleListener owner;

    PlaybackTask(PlayToggleListener playToggleListener) {
        this.owner = playToggleListener;
    }

    @Override public void run() {
        owner.activity.runOnUiThread(new SpinnerAdvanceRunnable(this));
    }
}
