/*
 * Replays a recorded NMEA log as UDP packets sent to the LogReader's host and port, paced by the
 * times recorded in the log. doInBackground skips lines already played, detects the log format
 * from the first line, then for each line parses a timestamp and a sentence, sleeps so the replay
 * matches recorded spacing divided by the speed multiplier, and sends a ZDA time sentence followed
 * by the sentence. Position, format and timing all live in LogReader fields through static
 * accessors, which lets the seek, play and reset listeners change them between runs.
 * publishProgress(0) signals an unsupported file and (1, percent) moves the seek bar.
 */
package unnamed;

import com.valtarel.paid.R;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.nmea.LogReader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import net.sf.marineapi.nmea.sentence.Checksum;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class LogPlaybackTask extends AsyncTask<Void, Integer, Void> {
   public LogPlaybackTask(LogReader sgLogReader) {
      this.reader = sgLogReader;
   }

   protected Void doInBackground(Void... voids) {
      // Cleared first so the finally block sees null, not an older socket, if opening a new one
      // fails.
      LogReader.setSocket(this.reader,(DatagramSocket) null);
      try {
          LogReader.setSocket(this.reader,new DatagramSocket());
         InetAddress destinationAddress = InetAddress.getByName(LogReader.getHost(this.reader));
          // Broadcast must be enabled for the host to be a broadcast address.
          LogReader.getSocket(this.reader).setBroadcast(true);
         try {
            DataInputStream in = new DataInputStream(LogReader.getLogStream(this.reader));
            BufferedReader brInput = new BufferedReader(new InputStreamReader(in));
            // Skip the lines already played
            for (int k = 0; k < LogReader.getLineNumber(this.reader); k++) {
               brInput.readLine();
            }
            while (true) {
               String thisLine = brInput.readLine();
               // Ends at end of file or when the running flag is cleared; lineNumber is not
               // advanced for this line, so the next run reads it again.
               if (thisLine == null || !LogReader.isRunning2(this.reader)) {
                  break;
               }
               if (LogReader.getLineNumber(this.reader) == 0) {
                  LogReader.setSentenceState(this.reader,LogReader.parseLine(this.reader,thisLine));
                  if (LogReader.getSentenceState(this.reader) == -1) {
                     publishProgress(0);
                     break;
                  }
               }
                LogReader.nextLineNumber(this.reader);
                LogReader.setSavedLine(this.reader,(int) ((((double) LogReader.getLineNumber(this.reader)) / (((double) LogReader.getTotalLines(this.reader)) + 1.0E-5d)) * 100.0d));
               publishProgress(1,LogReader.getSavedLine(this.reader));
               String thisLine2 = thisLine.trim();
               // Blank lines count toward progress but send nothing.
               if (thisLine2.length() == 0) {
                  continue;
               }
               try {
                  if (LogReader.getSentenceState(this.reader) == 0) {
                      LogReader.setSentences(this.reader, thisLine2.split(" "));
                      // Format 0 lines start with an ISO timestamp; a first token without ':' is
                      // not a timestamp and the line is skipped.
                      if (!LogReader.getSentences(this.reader)[0].contains(":")) {
                          continue;
                      }
                      // The second token is taken as the sentence; a line with one token throws
                      // here and is only logged by the catch below.
                      LogReader.setLastPlayed(this.reader,LogReader.getIsoFormatter(this.reader).parseDateTime(LogReader.getSentences(this.reader)[0]).getMillis());
                      LogReader.setCurrentDateTime(this.reader,new DateTime(LogReader.getLastPlayed(this.reader), DateTimeZone.UTC));
                      LogReader.setLastLine(this.reader,LogReader.getSentences(this.reader)[1]);
                  } else if ( LogReader.getSentenceState(this.reader) == 1) {
                     // The display banner line carries no data and is skipped.
                     if (thisLine2.equalsIgnoreCase("-- nke Display --")) {
                        continue;
                     }
                     // Header line carrying the log's start date and time
                     if (thisLine2.substring(0, 2).equalsIgnoreCase("- ")) {
                        int year = Integer.parseInt(thisLine2.substring(2, 4)) + 2000;
                        int month = Integer.parseInt(thisLine2.substring(5, 7));
                        int day = Integer.parseInt(thisLine2.substring(8, 10));
                        int hour = Integer.parseInt(thisLine2.substring(11, 13));
                        int minute = Integer.parseInt(thisLine2.substring(14, 16));
                        int second = Integer.parseInt(thisLine2.substring(17, 19));
                        LogReader.setNextDateTime(this.reader,new DateTime(year, month, day, hour, minute, second).withZone(DateTimeZone.UTC));
                        LogReader.setNextTime(this.reader,LogReader.getNextDateTime(this.reader).getMillis());
                        continue;
                     }
                      LogReader.setSentences(this.reader,thisLine2.split(" "));
                      // In format 1 the first token is seconds since the last header, e.g. "12.5"
                      // adds 12500 ms to the header time.
                      LogReader.setLastPlayed(this.reader,LogReader.getNextTime(this.reader)+ ((long) (Double.parseDouble(LogReader.getSentences(this.reader)[0]) * 1000.0d)));
                      LogReader.setCurrentDateTime(this.reader,new DateTime(LogReader.getLastPlayed(this.reader), DateTimeZone.UTC));
                     // The sentence is the first later token longer than one character; if there
                     // is none, lastLine keeps the previous sentence.
                     int i = 1;
                     while (true) {
                         if (i >= LogReader.getSentences(this.reader).length) {
                             break;
                         } else if ( LogReader.getSentences(this.reader)[i].length() > 1) {
                             LogReader.setLastLine(this.reader,LogReader.getSentences(this.reader)[i]);
                             break;
                         } else {
                             i++;
                         }
                     }
                  }

                  // elapsedMillis is 0 until the first sentence is sent, so that send is not
                  // delayed.
                  if (LogReader.getElapsedMillis(this.reader) != 0) {
                      // The speed multiplier is reread on every line, so moving the speed slider
                      // takes effect at once; the default comes from a string resource.
                      LogReader.setLineCount(this.reader,LogReader.getPrefs(this.reader).getInt("nmea_log_file_speed_multiplier", Integer.parseInt(LogReader.getContext(this.reader).getString(R.string.settings_nmea_log_file_speed_multiplier_default_value))));
                      LogReader.setLastTime(this.reader,System.currentTimeMillis());
                      LogReader.setPlaybackTime(this.reader,LogReader.getLastTime(this.reader)- LogReader.getFirstTime(this.reader));
                      LogReader.setSentenceTime(this.reader,LogReader.getLastPlayed(this.reader)- LogReader.getElapsedMillis(this.reader));
                      // Sleep = log gap since the last sent sentence / multiplier - wall time
                      // since that send, floored at 0. E.g. a 2000 ms gap at multiplier 4 with 100
                      // ms already passed: 2000 / 4 - 100 = 400 ms.
                      LogReader.setEndTime(this.reader,(long) Math.max(0.0d, (((double) LogReader.getSentenceTime(this.reader)) / (((double) LogReader.getLineCount(this.reader)) + 1.0E-7d)) - ((double) LogReader.getPlaybackTime(this.reader))));
                     Thread.sleep(LogReader.getEndTime(this.reader));
                     if (LogReader.isInitialized(this.reader)) {
                        Log.d(LogReader.getTag(), "sleeping millisToSleep: " +  LogReader.getEndTime(this.reader) + " / millisBetweenSentences: " +  LogReader.getSentenceTime(this.reader) + " / millisSpentReading: " +  LogReader.getPlaybackTime(this.reader) + " /nmea_log_file_speed_multiplier: " +  LogReader.getLineCount(this.reader));
                     }
                  }
                  // ZDA body built from the log time: time, two-digit day, two-digit month,
                  // four-digit year and a zero local zone offset.
                  LogReader.setNmeaDate(this.reader,"$IIZDA," + LogReader.getTimeFormatter(this.reader).print(LogReader.getLastPlayed(this.reader))  + "," + LogReader.getTwoDigitFormat(this.reader).format((long) LogReader.getCurrentDateTime(this.reader).getDayOfMonth()) + "," + LogReader.getTwoDigitFormat(this.reader).format((long) LogReader.getCurrentDateTime(this.reader).getMonthOfYear()) + "," + LogReader.getFourDigitFormat(this.reader).format((long) LogReader.getCurrentDateTime(this.reader).getYear()) + ",00,00");
                  // The NMEA checksum is appended after '*' on the next line.
                  LogReader.setNmeaTime(this.reader,Checksum.calculate(LogReader.getNmeaDate(this.reader)));
                  LogReader.setNmeaSentence(this.reader,LogReader.getNmeaDate(this.reader)+ "*" +LogReader.getNmeaTime(this.reader));
                  // Send a ZDA sentence with the log time before each sentence that is not itself a ZDA
                  if (!LogReader.getLastLine(this.reader).substring(3, 6).equalsIgnoreCase("ZDA")) {
                     DatagramPacket outPacket = new DatagramPacket(LogReader.getNmeaSentence(this.reader).getBytes(), LogReader.getNmeaSentence(this.reader).length(), destinationAddress, LogReader.getPort(this.reader));
                     LogReader.getSocket(this.reader).send(outPacket);
                     LogReader.setNmeaSentence(this.reader,LogReader.getLastLine(this.reader));
                     DatagramPacket outPacket2 = new DatagramPacket(LogReader.getNmeaSentence(this.reader).getBytes(), LogReader.getNmeaSentence(this.reader).length(), destinationAddress, LogReader.getPort(this.reader));
                     LogReader.getSocket(this.reader).send(outPacket2);
                     // Wall time and log time of this send, used to pace the next sentence.
                     LogReader.setFirstTime(this.reader,System.currentTimeMillis());
                     LogReader.setElapsedMillis(this.reader,LogReader.getLastPlayed(this.reader));
                     if (LogReader.isInitialized(this.reader)) {
                        Log.v(LogReader.getTag(), "Message sent: " + thisLine2);
                     }
                  }
               } catch (Exception e) {
                  // A bad line is logged and playback continues with the next one.
                  Log.e(LogReader.getTag(), e.getMessage() + "");
               }
            }
            in.close();
         } catch (Exception e2) {
            Log.e(LogReader.getTag(), "Exception: " + e2.getMessage());
         }
      } catch (Exception e3) {
         e3.printStackTrace();
      } finally {
         // Runs however the loop ends, so the socket is not left open between runs.
         if (LogReader.getSocket(this.reader) != null && !LogReader.getSocket(this.reader).isClosed()) {
            LogReader.getSocket(this.reader).close();
            Log.d(LogReader.getTag(), "Log reader DatagramSocket closed");
         }
      }
      return null;
   }

   /**
    * Runs on the UI thread: 0 shows the unsupported-file toast, replacing any current one; 1 sets
    * the seek bar to values[1] when the bar exists.
    */
   protected void onProgressUpdate(Integer... values) {
      if (values[0].intValue() == 0) {
         if (LogReader.getToast(this.reader) != null) {
            LogReader.getToast(this.reader).cancel();
         }
          LogReader.setToast(this.reader, Toast.makeText(LogReader.getContext(this.reader), R.string.error_nkeplayer_not_supported_file, Toast.LENGTH_LONG));
          LogReader.getToast(this.reader).show();
      } else if (values[0].intValue() == 1 && LogReader.getLogSeekBar() != null) {
         LogReader.getLogSeekBar().setProgress(values[1].intValue());
      }
   }

   protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      // Cleared whenever the task ends, whether at end of file, on pause or on error.
      LogReader.getPrefsEditor(this.reader).putBoolean("nmea_log_reader_started", false);
      LogReader.getPrefsEditor(this.reader).commit();
      Log.d(LogReader.getTag(), "nmea_log_reader_started set to false");
   }
   final LogReader reader;
}
