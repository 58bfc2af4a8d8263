/*
 * Saves the speed seek bar's position as nmea_log_file_speed_multiplier, at least 1, so position 0
 * is stored as 1; the playback task rereads this value before pacing each line.
 */
package unnamed;

import android.widget.SeekBar;

import com.valtarel.nmea.LogReader;

public class PlaybackSpeedListener implements SeekBar.OnSeekBarChangeListener {
   int progress;

   public PlaybackSpeedListener(LogReader sgLogReader) {
       this.reader = sgLogReader;
       this.progress = 0;
   }

   public void onProgressChanged(SeekBar seekBar, int progress2, boolean fromUser) {
      LogReader.getPrefsEditor(this.reader).putInt("nmea_log_file_speed_multiplier", Math.max(1, progress2));
      LogReader.getPrefsEditor(this.reader).commit();
   }

   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   public void onStopTrackingTouch(SeekBar seekBar) {
   }
 final LogReader reader;
}
