/*
 * Starts the player as soon as it reports that it is prepared, so playback begins only after
 * preparation has finished.
 */
package unnamed;

import android.media.MediaPlayer;

import com.valtarel.nmea.AlarmController;

public class AlarmSoundPreparedListener implements MediaPlayer.OnPreparedListener {

    final AlarmController controller;

    public AlarmSoundPreparedListener(AlarmController alarmController) {
        controller = alarmController;
    }

    public void onPrepared(MediaPlayer player) {
        player.start();
    }
}
