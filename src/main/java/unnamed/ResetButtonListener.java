/*
 * Ends log playback and restores the settings in use before it started. A click stops the reader,
 * clears the AIS position report log, resets the line, read and total counters to 0, and asks the
 * NMEA service to stop.
 */
package unnamed;

import com.valtarel.paid.R;
import android.util.Log;
import android.view.View;

import com.valtarel.nmea.DB_AIS_Target;
import com.valtarel.nmea.LogReader;

public class ResetButtonListener implements View.OnClickListener {
   public ResetButtonListener(LogReader sgLogReader) {
      this.reader = sgLogReader;
   }

   public void onClick(View v) {
       // Clearing the flag first makes a running playback loop stop at its next line check.
       LogReader.setRunning(this.reader,false);
      this.reader.stop();
      new DB_AIS_Target().clearPositionReportLog();
      LogReader.setLineNumber(this.reader,0);
      LogReader.setReadCount(this.reader,0);
      LogReader.setTotalLines(this.reader,0);
      LogReader.getPrefsEditor(this.reader).putBoolean("stop_nmea_service", true);
      LogReader.getPrefsEditor(this.reader).commit();
      // Each backed-up *_back value (source, protocol, server address, port) is copied back to its
      // live key; a missing backup falls back to the resource default.
      LogReader.getPrefsEditor(this.reader).putString("nmea_source", LogReader.getPrefs(this.reader).getString("nmea_source_back", LogReader.getContext(this.reader).getString(R.string.settings_nmea_source_entry_value_simulation)));
      LogReader.getPrefsEditor(this.reader).putString("protocol", LogReader.getPrefs(this.reader).getString("protocol_back", LogReader.getContext(this.reader).getString(R.string.settings_network_protocol_entry_value)));
      LogReader.getPrefsEditor(this.reader).putString("server_ip_address", LogReader.getPrefs(this.reader).getString("server_ip_address_back", LogReader.getContext(this.reader).getString(R.string.settings_network_server_ip_address_default)));
      LogReader.getPrefsEditor(this.reader).putString("port", LogReader.getPrefs(this.reader).getString("port_back", LogReader.getContext(this.reader).getString(R.string.settings_network_port_address_default)));
      LogReader.getPrefsEditor(this.reader).commit();
      // Leaves log reader mode and drops the restore flag so the restored network settings are not
      // overwritten.
      LogReader.getPrefsEditor(this.reader).putBoolean("nmea_log_reader_restore_nmea_state", false);
      LogReader.getPrefsEditor(this.reader).putBoolean("nmea_log_reader_mode", false);
      LogReader.getPrefsEditor(this.reader).commit();
      LogReader.getPrefsEditor(this.reader).putInt("stateButtonNavPanel", 0);
      LogReader.getPrefsEditor(this.reader).putInt("stateButtonAIS", 0);
      LogReader.getPrefsEditor(this.reader).commit();
      Log.d(LogReader.getTag(), "initResetButton stateButtonNavPanel = 0");
      // The main panel takes the full layout weight while the log panel is hidden.
      LogReader.getPanelLayoutParams().weight = 100.0f;
      LogReader.getMainPanel().setLayoutParams(LogReader.getPanelLayoutParams());
      LogReader.getLogPanel().setVisibility(View.GONE);
   }
 final LogReader reader;
}
