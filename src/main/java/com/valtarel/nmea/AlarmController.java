/*
 * Wraps one MediaPlayer that loops an alarm sound on the alarm audio stream. The constructor
 * remembers that stream's current volume. playSound loads a URI string, falling back to the
 * default ringtone URI, and raises the stream to its maximum. stopSound restores the saved volume
 * and resets the player so playSound can run again, while releasePlayer ends the player for good.
 */
package com.valtarel.nmea;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;

/**
 *
 * A media player for playing a repeating alarm sound during NMEA-alarm condition
 *
 */
public class AlarmController {

    public MediaPlayer player;
    AudioManager audioManager;
    Context context;
    int savedVolume;

    public AlarmController(Context context) {

        // audio manager used to change the alarm volume
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        player = new MediaPlayer();
    }

    public void playSound(String alarmUri) {

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        Uri audioUri;
        try {
            audioUri = Uri.parse(alarmUri);

            if (audioUri == null) {
                audioUri = sound;
            }

        } catch (Exception e) {
            // reverts back to OS default sound in case of error
            audioUri = sound;
        }

        try {

            // While already playing, setup is skipped and only the volume is raised again.
            if (!player.isPlaying()) {
                player.setDataSource(context, audioUri);
                player.setAudioStreamType(AudioManager.STREAM_ALARM);
                player.setLooping(true);
                player.prepare();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        mp.start();

                    }
                });
            }

        } catch (IOException e) {
            Toast.makeText(context, "Your alarm sound was unavailable.", Toast.LENGTH_LONG).show();
        }

        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                AudioManager.FLAG_PLAY_SOUND);
    }

    public void stopSound() {

        // restores volume setting to pre alarm state
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume,
                AudioManager.FLAG_PLAY_SOUND);
        player.stop();
        // reset returns the player to its idle state, which the next setDataSource call in
        // playSound requires.
        player.reset();
    }

    public void releasePlayer() {
        player.release();
    }

}
