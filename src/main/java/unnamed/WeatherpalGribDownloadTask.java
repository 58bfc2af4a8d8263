/*
 * Downloads a GRIB file over HTTP in the background and reports back on the UI thread.
 * downloadGrib sends a GET request to the screen's URL, streams a 200 response into a file under
 * external storage while publishing progress, and returns either the target file name or an error
 * status as text. updateProgress swaps the busy indicator for a download bar and shows throttled
 * toasts. showResult turns known error codes into toasts or log entries and otherwise saves the
 * file name in shared preferences. Unlisted statuses and I/O failures cancel the task, so
 * showCancelled runs instead.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.Other_GribDownload;
import com.valtarel.paid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class WeatherpalGribDownloadTask extends AsyncTask<String, String, String> {

	/**
	 * Content length in kb, set in the background and read by updateProgress for toast text;
	 * 2,500,000 bytes gives 2441, and an unknown length of -1 gives 0.
	 */
	private int fileSizeKb;

	final Other_GribDownload download;

	public WeatherpalGribDownloadTask(Other_GribDownload download) {
		this.download = download;
	}

	/**
	 * Time in ms of the last progress toast, used to keep toasts at least 2 seconds apart.
	 */
	long lastToastTime = 0;

	//	checks from time to time the status of the Async Task:
	//		1. start running doInBackground()
	//		2. periodically makes call to onProgressUpdate() on main UI thread
	//		3. stops running doInBackground()
	//		4. calls onPostExecute() to receive value result and process it on main UI thread
	@Override
	protected String doInBackground(String... params) {
		return downloadGrib(params);
	}

	@Override
	protected void onCancelled(String result) {
		// AsyncTask calls this instead of onPostExecute once cancel was requested, so a cancelled
		// download never stores a file name.
		showCancelled(result);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		updateProgress(progress);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * result starts as the target file name and keeps it on a 200 response; the listed error
	 * statuses replace it with the code as text.
	 */
	protected String downloadGrib(String... o) {
		//prepare the target file
		String result = Other_GribDownload.getTargetName(download);

		SharedPreferences sharedPref = Other_GribDownload.getPreferences(download);
		String directory = sharedPref.getString("my_grib_directory", "");
		// An empty directory preference falls back to a "download" folder under external storage.
		if (directory.length() == 0) directory = "download";

		String fullFileName = Environment.getExternalStorageDirectory() + "/" + directory + "/" + result;
		HttpURLConnection connection = null;
		try {
			// 1. open a HTTP connection to the URL
			URL url = new URL(Other_GribDownload.getUrl(download));
			URLConnection urlConnection = url.openConnection();
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlConnection);
			// 2. use a GET request
			connection.setRequestMethod("GET");

			//3. set time out to 10 seconds (10.000 milliseconds)
			connection.setConnectTimeout(10 * 1000);

			//4. set read time out to 120 seconds
			connection.setReadTimeout(120 * 1000);
			connection.connect();

			// check HTTP answer from server
			long fileLength = 0;
			// Only the codes listed below replace result; any other status cancels the task, so no
			// file name is stored.
			switch (connection.getResponseCode()) {
				// "0" is published first so that updateProgress swaps the busy indicator for the
				// download bar.
				case HttpURLConnection.HTTP_OK:
					//publish progress
					publishProgress("0");

					File tempFile = new File(fullFileName);
					// The stream is closed in finally even when reading fails; the IOException
					// then reaches the outer catch and cancels the task.
					FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
					try {
						InputStream inputStream = connection.getInputStream();

						long total = 0;
						byte[] buffer = new byte[1024];
						int bufferLength;

						// getContentLength returns -1 when the server sends no length, and in that
						// case no percentages are published.
						fileLength = connection.getContentLength();
						fileSizeKb = (int) (fileLength / 1024);

						publishProgress("" + fileSizeKb);

						while ((bufferLength = inputStream.read(buffer)) > 0) {
							total += bufferLength;
							// The percentage is computed after each buffer read, so 512000 of
							// 1024000 bytes gives 50.
							if (fileLength > 0) publishProgress(String.valueOf((int) (100 * total / fileLength)));
							fileOutputStream.write(buffer, 0, bufferLength);
						}
					} finally {
						fileOutputStream.close();
					}
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					result = "401";
					break;
				case HttpURLConnection.HTTP_BAD_REQUEST:
					result = "400";
					break;
				case HttpURLConnection.HTTP_FORBIDDEN:
					result = "403";
					break;
				case HttpURLConnection.HTTP_BAD_METHOD:
					result = "405";
					break;
				case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
					result = "415";
					break;
				// 444 has no HttpURLConnection constant, so it is matched as a literal.
				case 444:
					result = "444";
					break;
				case HttpURLConnection.HTTP_INTERNAL_ERROR:
					result = "500";
					break;
				// Any other status, such as 404, cancels the task, and the returned file name is
				// then ignored.
				default:
					cancel(true);
					break;
			}
		} catch (MalformedURLException e) {
			Log.e(Other_GribDownload.getTag(), "MalformedURLException: " + e.getMessage(), e);
			Other_GribDownload.getLogger(download).error("ConnectToOtherGribServer doInBackground MalformedURLException: " + e.getMessage());
			cancel(true);
		} catch (IOException e) {
			Log.e(Other_GribDownload.getTag(), "IOException: " + e.getMessage(), e);
			Other_GribDownload.getLogger(download).error("ConnectToOtherGribServer doInBackground IOException: " + e.getMessage());
			cancel(true);
		}
		// Disconnect runs after a success and after any caught exception.
		if (connection != null) connection.disconnect();
		if (Other_GribDownload.isDebug(download)) Log.v(Other_GribDownload.getTag(), "Disconnected from grib server");
		return result;
	}

	protected void updateProgress(String... progress) {

		//progress[0] is 0 at start, then the file size in kb, then the percentage downloaded
		//update progress bar for download
		long currentTimeMillis = System.currentTimeMillis();

		// The bar is looked up again from the parent view on each update.
		Other_GribDownload.setDownloadBar(download, (ProgressBar) Other_GribDownload.getParent2(download).findViewById(R.id.downloading_progressBar));

		if (Integer.parseInt(progress[0]) == 0) {
			(Other_GribDownload.getProgressBar(download)).setVisibility(View.GONE);
			Other_GribDownload.getDownloadBar(download).setVisibility(View.VISIBLE);
		}

		//show a notification at most every 2 seconds
		if ((currentTimeMillis - lastToastTime > 2000) && (Integer.parseInt(progress[0]) != 0)) {
			String msg = Other_GribDownload.getContext(download).getString(R.string.downloading) + Other_GribDownload.getTargetName(download) + " / ";
			msg += fileSizeKb + " kb";
			Toast.makeText(Other_GribDownload.getContext(download), msg, Toast.LENGTH_SHORT).show();
			lastToastTime = currentTimeMillis;
		}
		// Every value is set as the bar's progress, including the kb size published once before
		// the percentages.
		Other_GribDownload.getDownloadBar(download).setProgress(Integer.parseInt(progress[0]));
	}

	protected void showCancelled(String result) {
		// Only the busy indicator is hidden here.
		Other_GribDownload.getProgressBar(download).setVisibility(View.GONE);
		if (Other_GribDownload.isDebug(download)) Log.v(Other_GribDownload.getTag(), "Download task was canceled");
	}

	protected void showResult(String result) {


		// updateProgress is the only code here that assigns the download bar, and error responses
		// publish no progress, so the bar may be unset; the resulting null pointer is logged.
		try {
			Other_GribDownload.getDownloadBar(download).setVisibility(View.GONE);
		} catch (NullPointerException e) {
			Log.e(Other_GribDownload.getTag(), "IOException: " + e.getMessage(), e);
			Other_GribDownload.getLogger(download).error("ConnectToOtherGribServer onPostExecute IOException: " + e.getMessage());
		}

		// Codes 400, 401, 403, 415 and 444 become long toasts, while 405 and 500 are only logged.
		if (result.equals("400")) {
			Toast.makeText(Other_GribDownload.getContext(download), Other_GribDownload.getContext(download).getString(R.string.other_grib_file_not_found), Toast.LENGTH_LONG).show();
		} else if(result.equals("401")) {
			Toast.makeText(Other_GribDownload.getContext(download), Other_GribDownload.getContext(download).getString(R.string.other_grib_unauthorized_access), Toast.LENGTH_LONG).show();
		}else if(result.equals("403")) {
			Toast.makeText(Other_GribDownload.getContext(download), Other_GribDownload.getContext(download).getString(R.string.other_grib_no_permission_to_access), Toast.LENGTH_LONG).show();
		} else if(result.equals("415")) {
			Toast.makeText(Other_GribDownload.getContext(download), Other_GribDownload.getContext(download).getString(R.string.other_grib_unsupported_media_type), Toast.LENGTH_LONG).show();
		} else if(result.equals("444")) {
			Toast.makeText(Other_GribDownload.getContext(download), Other_GribDownload.getContext(download).getString(R.string.other_grib_page_not_found), Toast.LENGTH_LONG).show();
		} else if(result.equals("405") || result.equals("500")) {
			Other_GribDownload.getLogger(download).error("ConnectToOtherGribServer onPostExecute server returned " + result);
		} else {
			// Any other result is the downloaded file name, which is stored with the open flag
			// set.
			SharedPreferences.Editor prefEditor = Other_GribDownload.getPreferences(download).edit();
			prefEditor.putBoolean("open_gc_grib_file", true); // Storing boolean - true/false
			prefEditor.putString("gc_grib_file_name", result); // Storing filename
			prefEditor.commit(); // commit changes
		}
	}
}
