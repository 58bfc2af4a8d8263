/*
 * Downloads the list of available GRIB models from the forecast server on a background thread and
 * swaps it into place afterwards. downloadModelList sends the parameter string in the body of a
 * request to the get_models.pl script. On status 200 it streams the body to the owner's file path,
 * publishing progress strings. Other known status codes are passed to the owner's setFileName and
 * logged. Every catch block cancels the task; if it was not cancelled, onPostExecute renames the
 * temp file under external storage to the owner's file name.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.util.SailGribModelListFileDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Progress values and the result are Strings; the result is the owner's file name read at the end
 * of downloadModelList.
 */
public class SailGribModelListDownloadTask extends AsyncTask<String, String, String> {

	/**
	 * Length from the last 200 response, cast to int; it is 0 if none arrived and -1 if the server
	 * sent no length, and it is only used in the log line of onPostExecute.
	 */
	private int contentLength;
	/**
	 * Supplies the target path, file names, folder and log tag, all read through static accessors
	 * on its class.
	 */
	final SailGribModelListFileDownload owner;

	public SailGribModelListDownloadTask(SailGribModelListFileDownload aOwner) {

		owner = aOwner;
	}

	@Override
	protected String doInBackground(String... params) {

		return downloadModelList(params);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	/**
	 * Gets every published progress value on the UI thread through onProgressUpdate; it is empty
	 * here.
	 */
	protected void onProgressValues(String... values) {

	}

	/**
	 * Background-thread work that returns the owner's file name whether or not the request
	 * succeeded.
	 */
	protected String downloadModelList(String[] params) {

		// Codes the switch treats specially; any other status is just logged.
		final int responseCodeOk = 200;
		final int responseCodeBad = 400;
		final int responseCodeUnauhorized = 401;
		final int responseCodeForbidden = 403;
		final int responseCodeContentType = 415;
		final int responseCodeServerError = 500;
		final int responseCodeNoResponse = 444;

		final int networkTimeout = 10000; // in millisec
		final int socketTimeout = 120000; // in millisec

		URL url = null;
		HttpURLConnection connection = null;
		OutputStreamWriter outWriter = null;
		try {
			String urlParameters = "request_auth=YOUR_REQUEST_AUTH_TOKEN";

			// The script path is fixed; the trailing question mark carries no query, since the
			// parameters go in the body.
			url = new URL(com.valtarel.util.ServerUrl.of("http://files.example") + "/cgi-bin/get_models.pl?");
			// The Firebase Performance wrapper records timing for this request; casting it back
			// assumes an http URL.
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			connection.setRequestMethod("GET");

			// Output must be enabled for getOutputStream below to send the parameter string.
			connection.setDoOutput(true);

			// sets a specified timeout value, in milliseconds
			// on the socket to be used for connection
			// used when opening a communications link to the resource
			connection.setConnectTimeout(networkTimeout);

			// sets the read timeout to a specified timeout, in milliseconds
			// if the timeout expires before there is data available for read
			connection.setReadTimeout(socketTimeout);

			// Requests a non-persistent connection.
			connection.setRequestProperty("connection", "close");

			// send the form data to server
			outWriter = new OutputStreamWriter(connection.getOutputStream());
			outWriter.write(urlParameters);
			// The flush sends the parameters before getResponseCode completes the exchange.
			outWriter.flush();
			// get the respose code of the connection
			int mCode = connection.getResponseCode();

			switch (mCode) {
			case responseCodeOk:
				// everything is ok, normal server response

				publishProgress("0"); // Starting progress
				// Opening the file before the input stream means a missing folder shows up as an
				// IOException in the catch below.
				FileOutputStream mOutput = new FileOutputStream(new File(
						SailGribModelListFileDownload.getFilePath(owner)));

				InputStream input = null;
				try {
					input = connection.getInputStream();

					// this will be used to know the progress of the download
					long total = 0;
					// The value is -1 when the length is unknown, which turns off the percentage
					// updates.
					long lengthOfFile = connection.getContentLength();

					contentLength = (int) (lengthOfFile / 1);
					// Publishes "0", then the size, then per-chunk percentages; with a 4096-byte
					// body read in four full 1024-byte chunks, these are 25, 50, 75 and 100.
					publishProgress("" + contentLength); // Sending full file size

					byte[] buffer = new byte[1024];
					int count;
					while ((count = input.read(buffer)) > 0) {

						total += count;
						// The long multiply keeps total*100 from overflowing int for large files.
						if (lengthOfFile > 0)
							publishProgress("" + (int) ((total * 100) / lengthOfFile));

						// writing buffer to file
						mOutput.write(buffer, 0, count);
					}
				} finally {
					// Closes the input, then the output, even when closing the input throws.
					try {
						if (input != null) {
							input.close();
						}
					} finally {
						// close output stream
						mOutput.close();
					}
				}
				break;

			// Each listed error status is passed as a string to setFileName on the owner and
			// logged with the device IP.
			case responseCodeBad:
				SailGribModelListFileDownload
						.setFileName(owner, "400");
				// response code is 400
				Log.d(SailGribModelListFileDownload.getLogTag(owner), "connected to Forecast Server - ip: "
						+ SailGribModelListFileDownload.getIPAddress(true) + " - mCode; " + mCode);

				break;

			case responseCodeUnauhorized:
				SailGribModelListFileDownload
						.setFileName(owner, "401");
				// response code is 401
				Log.d(SailGribModelListFileDownload.getLogTag(owner), "connected to Forecast Server - ip: "
						+ SailGribModelListFileDownload.getIPAddress(true) + " - mCode; " + mCode);

				break;

			case responseCodeForbidden:
				SailGribModelListFileDownload
						.setFileName(owner, "403");
				// response code is 403
				Log.d(SailGribModelListFileDownload.getLogTag(owner), "connected to Forecast Server - ip: "
						+ SailGribModelListFileDownload.getIPAddress(true) + " - mCode; " + mCode);

				break;

			case responseCodeServerError:
				SailGribModelListFileDownload
						.setFileName(owner, "500");
				// response code is 500
				Log.d(SailGribModelListFileDownload.getLogTag(owner), "connected to Forecast Server - ip: "
						+ SailGribModelListFileDownload.getIPAddress(true) + " - mCode; " + mCode);

				break;

			case responseCodeContentType:
				SailGribModelListFileDownload
						.setFileName(owner, "415");
				// mCode is 415
				Log.d(SailGribModelListFileDownload.getLogTag(owner), "connected to Forecast Server - ip: "
						+ SailGribModelListFileDownload.getIPAddress(true) + " - mCode; " + mCode);

				break;

			case responseCodeNoResponse:
				SailGribModelListFileDownload
						.setFileName(owner, "444");
				// mCode is 444
				Log.d(SailGribModelListFileDownload.getLogTag(owner), "connected to Forecast Server - ip: "
						+ SailGribModelListFileDownload.getIPAddress(true) + " - mCode; " + mCode);

				break;

			// There is no setFileName call here, so the owner keeps its current name.
			default:
				Log.d(SailGribModelListFileDownload.getLogTag(owner), "connected to Forecast Server - unknown mCode; "
						+ mCode);

			}
		} catch (MalformedURLException mE) {
			Log.e(SailGribModelListFileDownload.getLogTag(owner), "MalformedURLException: " + mE.getMessage(), mE);
			// cancel(true) makes AsyncTask run onCancelled rather than onPostExecute, so the
			// rename is skipped.
			this.cancel(true);
		} catch (IOException iE) {
			Log.e(SailGribModelListFileDownload.getLogTag(owner), "IOException: " + iE.getMessage(), iE);
			this.cancel(true);
		} finally {
			// Closing the writer runs on every path, and any exception while closing is logged and
			// also cancels the task.
			try {
				outWriter.close();
			} catch (Exception silente) {
				Log.e(SailGribModelListFileDownload.getLogTag(owner),
						"Exception", silente);
				this.cancel(true);
			}
		}

		// Reached after caught exceptions as well, so the connection is released in those cases
		// too.
		if (connection != null)
			connection.disconnect();

		return SailGribModelListFileDownload.getFileName(owner);

	}

	@Override
	protected void onProgressUpdate(String... values) {
		onProgressValues(values);
	}

	/**
	 * Runs only when the task was not cancelled; fName is ignored, and the owner's accessors are
	 * used instead.
	 */
	@Override
	protected void onPostExecute(String fName) {

		Log.d(SailGribModelListFileDownload.getLogTag(owner), "Downloaded list of available grib models file of size: "
				+ contentLength + "b");

		// once the download is finished
		// replace the real version with the new one that has been downloaded
		File tempFile = new File(
				Environment.getExternalStorageDirectory()
						+ SailGribModelListFileDownload.getFolderName(owner)
						+ "/"
						+ SailGribModelListFileDownload.getTempFileName(owner));

		File newOne = new File(
				Environment.getExternalStorageDirectory()
						+ SailGribModelListFileDownload.getFolderName(owner)
						+ "/"
						+ SailGribModelListFileDownload.getFileName(owner));
		// The temp file must exist and exceed 10 bytes before renameTo swaps it in; otherwise the
		// current file stays and nothing is logged.
		if (tempFile.exists() &&		
			tempFile.length() > 10 &&
			tempFile.renameTo(newOne)) {
				Log.d(SailGribModelListFileDownload.getLogTag(owner),
						"Replaced server_models.json file with new downloaded one");
		}
	}

	/**
	 * Cancellation hook reached through onCancelled; it is empty in this class.
	 */
	protected void onCancelledEvent(String fN) {
		return;
	}

	@Override
	protected void onCancelled(String fN) {
		onCancelledEvent(fN);
	}
}
