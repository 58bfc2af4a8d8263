/*
 * Seeks within the log with a 0-100 seek bar. Touching the bar pauses playback, updates the play
 * button and clears the AIS position log; only user moves change the line the next run starts
 * from.
 */
package unnamed;

import android.widget.SeekBar;

import com.valtarel.nmea.DB_AIS_Target;
import com.valtarel.nmea.LogReader;

public class TrackSeekListener implements SeekBar.OnSeekBarChangeListener {
   int progress;

   public TrackSeekListener(LogReader sgLogReader) {
       this.reader = sgLogReader;
       this.progress = 0;
   }

   public void onProgressChanged(SeekBar seekBar, int progress2, boolean fromUser) {
      this.progress = progress2;
      if (fromUser) {
          // The old position is kept so a backward seek can be detected below.
          LogReader.setReadCount(this.reader,LogReader.getLineNumber(this.reader));
          // Percent to line, e.g. 40 of 250 lines: round(0.40 * 250) = 100, then clamped to
          // 0..totalLines-1.
          LogReader.setLineNumber(this.reader,(int) Math.round(((((double) this.progress) / 100.0d) * ((double) LogReader.getTotalLines(this.reader)))));
          LogReader.setLineNumber(this.reader,Math.min(Math.max(0,LogReader.getLineNumber(this.reader)),LogReader.getTotalLines(this.reader) -1));
         // A seek to an earlier line sets nmea_log_reader_reset_track.
         if (LogReader.getLineNumber(this.reader) < LogReader.getReadCount(this.reader)) {
            LogReader.getPrefsEditor(this.reader).putBoolean("nmea_log_reader_reset_track", true);
            LogReader.getPrefsEditor(this.reader).commit();
         }
      }
   }

   public void onStartTrackingTouch(SeekBar seekBar) {
      LogReader.setRunning(this.reader,false);
      this.reader.pause();
      this.reader.setPlayButtonImage();
      new DB_AIS_Target().clearPositionReportLog();
   }

   public void onStopTrackingTouch(SeekBar seekBar) {
   }
 final LogReader reader;
}
