/*
 * Downloads the regatta list on AsyncTask's worker thread from the server named in the
 * vr_races_server_url preference. A 200 response is written to the path from
 * getRegattaListFilePath; error codes are stored as the file name instead. On the UI thread
 * replaceRegattaFile then renames the temp file in the regatta folder to the list file name if it
 * holds more than 10 bytes. IO failures cancel the task, so the rename is skipped. The flow
 * mirrors RaceListDownloadTask, with a RegattaListFileDownload in place of the Race.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.SailGribApp;
import com.valtarel.vr.RegattaListFileDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public
class RegattaListDownloadTask extends AsyncTask
{
  /**
   * Holds the content length in bytes, not KiB, because it is divided by 1; it is -1 when the
   * server sends no length.
   */
  private int totalKb;
  /**
   * Supplies paths, file names and the log tag; error responses overwrite its file name with the
   * status code text.
   */
  final RegattaListFileDownload regattaListFileDownload;

  public
  RegattaListDownloadTask(RegattaListFileDownload regattaListFileDownload)
  {
    super();
    this.regattaListFileDownload = regattaListFileDownload;
  }

  protected
  Object doInBackground(Object[] objects)
  {
    return downloadRegattaList();
  }

  protected
  void onCancelled(Object o)
  {
    onCancelledMessage((String) o);
  }

  protected
  void onPostExecute(Object o)
  {
    replaceRegattaFile((String) o);
  }

  protected
  void onProgressUpdate(Object[] objects)
  {
    // publishProgress wraps each new String[] as its own varargs array, so the cast to String[]
    // holds.
    onProgressText((String[]) objects);
  }

  protected
  void onPreExecute()
  {
    super.onPreExecute();
  }

  /**
   * The returned file name reaches onPostExecute or onCancelled; after an error code it is that
   * code as text.
   */
  protected
  String downloadRegattaList(String... arg0)
  {
    OutputStreamWriter wr = null;
    HttpURLConnection conn = null;
    try
    {
      // open connection to server
      URL url = new URL(PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext()).getString("vr_races_server_url", "http://gribserver.example/cgi-bin/get_regattalist.pl?"));
      conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
      conn.setRequestMethod("GET");
      conn.setDoOutput(true);
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(120000);
      conn.setRequestProperty("connection", "close");
      // Needs setDoOutput(true) above; getResponseCode below sends the written body and waits for
      // the status.
      wr = new OutputStreamWriter(conn.getOutputStream());

      String request_auth = "YOUR_REQUEST_AUTH";
      wr.write("request_auth=" + request_auth);
      wr.flush();

      int mCode = conn.getResponseCode();
      switch (mCode)
      {
	case HttpURLConnection.HTTP_OK:
	  // create file to write download to
	  publishProgress(new String[]{"0"});
	  // An existing file at this path is overwritten; the finally closes it even if reading fails.
	  FileOutputStream fos = new FileOutputStream(new File(RegattaListFileDownload.getRegattaListFilePath(regattaListFileDownload)));
	  try
	  {
	  InputStream is = conn.getInputStream();

	  long total = conn.getContentLength();
	  // Dividing by 1 keeps the byte count, so 5000 stays 5000; replaceRegattaFile logs this
	  // value.
	  totalKb = (int) total / (1);
	  long progress = 0;
	  // update progress bar
	  publishProgress(new String[]{"" + totalKb});

	  byte[] buffer = new byte[1024];
	  int mLength;
	  while ((mLength = is.read(buffer)) > 0)
	  {
	    // Running byte count; with a known length, 1024 of 4096 bytes publishes 25.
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
	  }
	  break;
	// Known error codes become the file name so the result carries them; nothing is written to
	// disk.
	case HttpURLConnection.HTTP_FORBIDDEN:
	  RegattaListFileDownload.setFileName(regattaListFileDownload, "403");
	  Log.d(RegattaListFileDownload.getTag(regattaListFileDownload),
		"connected to WindChart Server - ip: " + RegattaListFileDownload.getIPAddress(true) + " - mCode; " + mCode);
	  break;
	case HttpURLConnection.HTTP_BAD_REQUEST:
	  RegattaListFileDownload.setFileName(regattaListFileDownload, "400");
	  Log.d(RegattaListFileDownload.getTag(regattaListFileDownload),
		"connected to WindChart Server - ip: " + RegattaListFileDownload.getIPAddress(true) + " - mCode; " + mCode);
	  break;
	case HttpURLConnection.HTTP_UNAUTHORIZED:
	  RegattaListFileDownload.setFileName(regattaListFileDownload, "401");
	  Log.d(RegattaListFileDownload.getTag(regattaListFileDownload),
		"connected to WindChart Server - ip: " + RegattaListFileDownload.getIPAddress(true) + " - mCode; " + mCode);
	  break;
	case HttpURLConnection.HTTP_INTERNAL_ERROR:
	  RegattaListFileDownload.setFileName(regattaListFileDownload, "500");
	  Log.d(RegattaListFileDownload.getTag(regattaListFileDownload),
		"connected to WindChart Server - ip: " + RegattaListFileDownload.getIPAddress(true) + " - mCode; " + mCode);
	  break;
	case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
	  RegattaListFileDownload.setFileName(regattaListFileDownload, "415");
	  Log.d(RegattaListFileDownload.getTag(regattaListFileDownload),
		"connected to WindChart Server - ip: " + RegattaListFileDownload.getIPAddress(true) + " - mCode; " + mCode);
	  break;
	// 444 has no HttpURLConnection constant and is matched as a literal.
	case 444:
	  RegattaListFileDownload.setFileName(regattaListFileDownload, "444");
	  Log.d(RegattaListFileDownload.getTag(regattaListFileDownload),
		"connected to WindChart Server - ip: " + RegattaListFileDownload.getIPAddress(true) + " - mCode; " + mCode);
	  break;
	// Other codes leave the file name unchanged and only log.
	default:
	  Log.d(RegattaListFileDownload.getTag(regattaListFileDownload), "connected to WindChart Server - unknown mCode; " + mCode);
      }

    }
    catch (MalformedURLException e)
    {
      Log.e(RegattaListFileDownload.getTag(regattaListFileDownload), "MalformedURLException: " + e.getMessage(), e);
      cancel(true);
    }
    catch (IOException e)
    {
      // Logs fixed text without the exception; cancel(true) then makes AsyncTask call onCancelled
      // instead of onPostExecute, so the list is not replaced.
      Log.e(RegattaListFileDownload.getTag(regattaListFileDownload),
	    "IOException: failed to connect to http://gribserver.example/cgi-bin/ after 10000ms");
      cancel(true);
    }
    finally
    {
      try
      {
	// wr is still null when the URL or the connection failed before the writer was opened.
	if (wr != null)
	{
	  wr.close();
	}
      }
      catch (Exception e)
      {
	Log.e(RegattaListFileDownload.getTag(regattaListFileDownload), "Exception", e);
	cancel(true);
      }
    }
    if (conn != null)
    {
      conn.disconnect();
    }
    // On an error code this is the code text, which replaceRegattaFile also reads back as the
    // target name.
    return RegattaListFileDownload.getFileName(regattaListFileDownload);
  }

  /**
   * Runs on the UI thread after a download that was not cancelled. Both paths join the external
   * storage root, the folder path, a slash and a file name; the target comes from getFileName, so
   * after an error response it is the code text.
   */
  protected
  void replaceRegattaFile(String result)
  {
    Log.d(RegattaListFileDownload.getTag(regattaListFileDownload), "Downloaded regattalist.txt file of size: " + totalKb + "b");
    File oldRegattaListFile = new File(Environment.getExternalStorageDirectory() +
					    RegattaListFileDownload.getFolderPath(regattaListFileDownload) + "/" +
					    RegattaListFileDownload.getTempFileName(regattaListFileDownload));

    File newRegattaListFile = new File(Environment.getExternalStorageDirectory() +
					    RegattaListFileDownload.getFolderPath(regattaListFileDownload) + "/" +
					    RegattaListFileDownload.getFileName(regattaListFileDownload));

    // A missing temp file, or one of 10 bytes or fewer, leaves the current list in place; a failed
    // renameTo logs nothing.
    if ((oldRegattaListFile.exists()) && (oldRegattaListFile.length() > 10))
    {
      // downloaded file is > 10 b - replace the existing list file
      if (oldRegattaListFile.renameTo(newRegattaListFile))
      {
	Log.d(RegattaListFileDownload.getTag(regattaListFileDownload), "Replaced regattalist.txt file");
      }
    }
  }

  /**
   * Receives the result when the task is cancelled; nothing is shown here.
   */
  protected
  void onCancelledMessage(String result)
  {
  }

  /**
   * Receives each progress value as text; nothing is shown here.
   */
  protected
  void onProgressText(String... values)
  {
  }
}
