/*
 * Toggles log playback on each click: it flips LogReader's running flag, saves it as
 * log_play_button, then either shows the pause icon, sets start_nmea_service and calls start(), or
 * shows the play icon and calls pause().
 */
package unnamed;

import com.valtarel.paid.R;
import android.util.Log;
import android.view.View;

import com.valtarel.nmea.LogReader;

public class PlayButtonListener implements View.OnClickListener {
   public PlayButtonListener(LogReader sgLogReader) {
      this.reader = sgLogReader;
   }

   public void onClick(View v) {
       LogReader.setRunning(this.reader,! LogReader.isRunning2(this.reader));
      LogReader.getPrefsEditor(this.reader).putBoolean("log_play_button", LogReader.isRunning2(this.reader));
      LogReader.getPrefsEditor(this.reader).commit();
      if (LogReader.isRunning2(this.reader)) {
         LogReader.getPlayButton().setImageResource(R.drawable.ic_media_pause_white_24dp);
         LogReader.getPrefsEditor(this.reader).putBoolean("start_nmea_service", true);
         LogReader.getPrefsEditor(this.reader).commit();
         Log.d(LogReader.getTag(), "start_nmea_service set tu True - line 169 LogReader - starting external data " + "service");
         this.reader.start();
         return;
      }
      LogReader.getPlayButton().setImageResource(R.drawable.ic_media_play_white_24dp);
      this.reader.pause();
   }
 final LogReader reader;
}
