/*
 * Fetches one race's list file from the server named in the vr_races_server_url preference on
 * AsyncTask's worker thread. On the UI thread it then reads the file line by line and asks each
 * polar to fetch itself for that line. downloadRaceList streams a 200 response to the race file
 * path, or stores the HTTP status as the race file name. Its result goes to processDownloadedFile
 * through onPostExecute, unless an IO failure called cancel(true), in which case onCancelled gets
 * it. Paths, names and log tags all come from the Race passed in.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.vr.Polar;
import com.valtarel.vr.Race;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

// Download list file of all polar files for a given Regatta
public
class RaceListDownloadTask extends AsyncTask {

  /**
   * Supplies the file path, file name and log tag for every step; error responses overwrite its
   * file name with the status code text.
   */
  final Race race;
  /**
   * Response size in whole KiB, set in downloadRaceList and also published as progress.
   */
  private int          totalKb;

  public
  RaceListDownloadTask(Race race)
  {
    super();
    this.race = race;
  }

  protected
  Object doInBackground(Object[] objects)
  {
    // started without parameters: the raw task hands an Object[], which is no String[]
    return downloadRaceList();
  }

  protected
  void onCancelled(Object o)
  {
    onCancelledMessage((String) o);
  }

  protected
  void onPostExecute(Object o)
  {
    processDownloadedFile((String) o);
  }

  /**
   * publishProgress gets each new String[] as its varargs array, so objects is a String[] at
   * runtime and the cast holds.
   */
  protected
  void onProgressUpdate(Object[] objects)
  {
    onProgressText((String[]) objects);
  }

  protected
  void onPreExecute()
  {
    super.onPreExecute();
  }

  /**
   * Sends request_auth in the request body, then branches on the status code. The returned race
   * file name is what onPostExecute or onCancelled receives, so after an error code it is that
   * code as text, such as "403".
   */
  protected
  String downloadRaceList(String... arg0)
  {
    OutputStreamWriter wr = null;
    HttpURLConnection conn = null;
    try
    {
      // open connection to server
      URL url = new URL(PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).getString("vr_races_server_url", "http://gribserver.example/cgi-bin/get_races_s3.pl?"));
      conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
      conn.setRequestMethod("GET");
      conn.setDoOutput(true);
      // Allows 10 s to connect and 120 s for each read before an IOException ends the download.
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(120000);
      conn.setRequestProperty("connection", "close");
      // getOutputStream needs the setDoOutput(true) above; the body is written first, and
      // getResponseCode then sends the request and waits for the status.
      wr = new OutputStreamWriter(conn.getOutputStream());

      String request_auth = "YOUR_REQUEST_AUTH";
      wr.write("request_auth=" + request_auth);
      wr.flush();

      int mCode = conn.getResponseCode();
      switch (mCode)
      {
	// Only 200 writes a file; progress goes out as 0, then the size in KiB, then percentages.
	case HttpURLConnection.HTTP_OK:
	  // create file to write download to
	  publishProgress(new String[]{"0"});
	  // Opened before the try so the finally below closes it even if reading fails; an existing
	  // file at this path is overwritten.
	  FileOutputStream fos = new FileOutputStream(new File(Race.getRaceFilePath(race)));
	  InputStream is = null;
	  try
	  {
	  is = conn.getInputStream();

	  long total = conn.getContentLength();
	  // The cast applies to total before dividing, so 2048 bytes gives 2, 5000 gives 4, and an
	  // unknown length of -1 gives 0.
	  totalKb = (int) total / (1024);
	  long progress = 0;
	  // update progress bar
	  publishProgress(new String[]{"" + totalKb});

	  byte[] buffer = new byte[1024];
	  int mLength;
	  // read returns -1 at the end of the stream, which ends the loop.
	  while ((mLength = is.read(buffer)) > 0)
	  {
	    progress += mLength;
	    // publish progress as percentage of file downloaded
	    if (total > 0)
	      publishProgress(new String[]{"" + (int) ((progress * 100) / total)});
	    fos.write(buffer, 0, mLength);
	  }
	  }
	  finally
	  {
	  //close the output stream when complete //
	  fos.close();
	  if (is != null)
	    is.close();
	  }
	  break;
	// Each known error code is stored as the race file name so it reaches onPostExecute as the
	// result; no file is written.
	case HttpURLConnection.HTTP_FORBIDDEN:
	  Race.setRaceFileName(race, "403");
	  Log.d(Race.getTag(race),
		"connected to WindChart Server - ip: " + Race.getIPAddress(true) + " - mCode; " + mCode);
	  break;
	case HttpURLConnection.HTTP_BAD_REQUEST:
	  Race.setRaceFileName(race, "400");
	  Log.d(Race.getTag(race),
		"connected to WindChart Server - ip: " + Race.getIPAddress(true) + " - mCode; " + mCode);
	  break;
	case HttpURLConnection.HTTP_UNAUTHORIZED:
	  Race.setRaceFileName(race, "401");
	  Log.d(Race.getTag(race),
		"connected to WindChart Server - ip: " + Race.getIPAddress(true) + " - mCode; " + mCode);
	  break;
	case HttpURLConnection.HTTP_INTERNAL_ERROR:
	  Race.setRaceFileName(race, "500");
	  Log.d(Race.getTag(race),
		"connected to WindChart Server - ip: " + Race.getIPAddress(true) + " - mCode; " + mCode);
	  break;
	case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
	  Race.setRaceFileName(race, "415");
	  Log.d(Race.getTag(race),
		"connected to WindChart Server - ip: " + Race.getIPAddress(true) + " - mCode; " + mCode);
	  break;
	// 444 has no HttpURLConnection constant, so it is matched as a literal.
	case 444:
	  Race.setRaceFileName(race, "444");
	  Log.d(Race.getTag(race),
		"connected to WindChart Server - ip: " + Race.getIPAddress(true) + " - mCode; " + mCode);
	  break;
	// Other codes leave the race file name unchanged and only log.
	default:
	  Log.d(Race.getTag(race), "connected to WindChart Server - unknown mCode; " + mCode);
      }
    }
    catch (MalformedURLException e)
    {
      Log.e(Race.getTag(race), "MalformedURLException: " + e.getMessage(), e);
      // cancel(true) makes AsyncTask call onCancelled with the returned name instead of
      // onPostExecute, so processDownloadedFile does not run.
      cancel(true);
    }
    catch (IOException e)
    {
      Log.e(Race.getTag(race), "IOException: " + e.getMessage(), e);
      cancel(true);
    }
    finally
    {
      try
      {
	wr.close();
      }
      catch (Exception e)
      {
	Log.e(Race.getTag(race), "Exception", e);
	cancel(true);
      }
    }
    // The connection is dropped after the writer is closed, whichever path was taken.
    if (conn != null)
      conn.disconnect();
    return Race.getRaceFileName(race);
  }

  /**
   * Runs on the UI thread, which lets it show Toasts directly; it rereads the file from the race
   * path.
   */
  protected
  void processDownloadedFile(String fileName)
  {
    try
    {
      File raceList = new File(Race.getRaceFilePath(race));
      Log.v(Race.getTag(race), "File: " +
					       Race.getRaceFileName(race) +
					       " / size: " + raceList.length() + " b");
      // File.length is 0 both for an empty file and for a missing one, so either case is reported
      // as a regatta that does not exist.
      if (raceList.length() == 0)
      {
	// Regatta doesn't exist
	Context context = SailGribApp.getAppContext();
	Toast.makeText(context, context.getString(R.string.regatta_does_not_exist), Toast.LENGTH_LONG).show();
      } else
      {
	// download all polars
	FileInputStream fstream = null;
	try
	{

	  fstream = new FileInputStream(Race.getRaceFilePath(race));

	  BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

	  String sail_name = "";

	  // Each line is one sail name, and every line gets a new DownloadPolarList of eight polars
	  // tried with that name, so three lines make 24 calls.
	  while ((sail_name = br.readLine()) != null)
	  {
	    // try each known polar and the polar named on this line
	    DownloadPolarList download_polar_list = new DownloadPolarList(this, sail_name);
	    for (Polar polar : download_polar_list)
	    {
	      // Only polars whose downloadPolarFromSG returns true get the pause and the log line.
	      if (polar.downloadPolarFromSG(sail_name))
	      {
		// wait 2 ms before going on
		Thread.sleep(2);
		Log.i(Race.getTag(race), "Started downloading " + sail_name + " - " + polar.getSailName() + ", waiting for 5 ms");
	      }
	    }
	  }
	  // The stream is closed before the list file is deleted; closeQuietly in the finally then
	  // repeats the close without effect.
	  fstream.close();
	  // delete the race list file
	  File file_to_delete = new File(Race.getRaceFilePath(race));
	  file_to_delete.delete();
	  Log.i(Race.getTag(race), "Done downloading polar files");
	  Context context = SailGribApp.getAppContext();
	  Toast.makeText(context, context.getString(R.string.regatta_found), Toast.LENGTH_SHORT).show();

	}
	catch (FileNotFoundException e)
	{
	  Log.e(Race.getTag(race), "FileNotFoundException " + e.getMessage());
	}
	catch (IOException e)
	{
	  Log.e(Race.getTag(race), "IOException " + e.getMessage());
	}
	finally
	{
	  IOUtils.closeQuietly(fstream);
	}
      }
    }
    catch (NullPointerException e)
    {
      // Both catches only log, so control still reaches the flag update below.
      Log.e(Race.getTag(race), "NullPointerException: " + e.getMessage(), e);
    }
    catch (Exception e)
    {
      Log.e(Race.getTag(race), "Exception: " + e.getMessage(), e);
    }

    // done downloading - mark polar files as updated
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).edit();
    // Stored after the try, so the flag is true even when the list was empty or reading failed.
    editor.putBoolean("vr_polar_files_updated", true);
    editor.commit();
  }

  /**
   * Receives the result when the task is cancelled; it does nothing here, so a failed download
   * shows no message.
   */
  protected
  void onCancelledMessage(String result)
  {
  }

  /**
   * Receives each progress value as text: 0, the size in KiB, then percentages. Nothing is shown
   * here.
   */
  protected
  void onProgressText(String... values)
  {
  }
}
