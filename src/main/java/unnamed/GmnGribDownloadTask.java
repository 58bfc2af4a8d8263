/*
 * Downloads one grib file for a request object to external storage on a background thread and
 * reports the outcome through that request. download builds the target path from the request's
 * file name and the my_grib_directory preference. It then reads over HTTP with status handling, or
 * through a plain URLConnection for other schemes, publishing values that updateProgress shows in
 * a progress bar and in throttled toasts. The result is an HTTP status code or the file name;
 * handlePostExecute turns codes into toasts or a log line and stores a file name in preferences
 * for opening. Exceptions cancel the task, which routes the result to handleCancelled instead.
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
import com.valtarel.paid.GMN_GribRequestGet;
import com.valtarel.paid.R;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GmnGribDownloadTask extends AsyncTask {

	/**
	 * Content length in whole kilobytes, set by download on the worker thread and read by
	 * updateProgress for the toast text. It is 0 when the server sends no length, because -1/1024
	 * truncates to 0.
	 */
	private int totalKb;

	final GMN_GribRequestGet request;
	
	public GmnGribDownloadTask(GMN_GribRequestGet request) {
		this.request=request;
	}
	
	@Override
	protected void onCancelled(Object object) {
		// AsyncTask calls this instead of onPostExecute after cancel(true), with whatever download
		// returned.
		this.handleCancelled((String) object);
	}
	
	@Override
	protected void onProgressUpdate(Object[] items) {
		this.updateProgress((String[]) items);
	}
	
	@Override
    protected void onPostExecute(Object object) {
        this.handlePostExecute((String) object);
    }

	@Override
	protected Object doInBackground(Object[] items) {
		return download((String[])items);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * params are not read; the URL, file name, preferences and views all come from the request.
	 */
	protected String download(String... params) {  
        String fileName=GMN_GribRequestGet.getGribFileName(request);
		String downloadDirectoryName = GMN_GribRequestGet.getPreferences(request).getString("my_grib_directory", "");
		// An empty preference falls back to a folder named download. The folder is not created
		// here, so if it is missing the FileOutputStream throws and the task is cancelled.
		if (downloadDirectoryName.length()==0) downloadDirectoryName ="download";
		String sdCardPath = Environment.getExternalStorageDirectory()+"/"+downloadDirectoryName+"/"+fileName;
	
		// Only the first four characters are compared, case ignored, so https URLs also take this
		// branch; a URL shorter than four characters throws StringIndexOutOfBoundsException.
		if (GMN_GribRequestGet.getUrl(request).substring(0, 4).equalsIgnoreCase("http")) {  
			HttpURLConnection connection = null;
			FileOutputStream f = null;
			InputStream in = null;

			try {
				// instrument wraps the connection for Firebase Performance network tracing; the
				// cast to HttpURLConnection relies on the http prefix check above.
				connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(GMN_GribRequestGet.getUrl(request))).openConnection());
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(10000);
				// Connecting may take up to 10 s and each read may block up to 120 s. A timeout
				// raises an IOException, which cancels the task.
				connection.setReadTimeout(120000); // milliseconds

				// listed error codes are returned as the result; 200 keeps the file name, others cancel
				switch (connection.getResponseCode()) {
				case HttpURLConnection.HTTP_BAD_REQUEST:
					fileName = "400";
					break; 
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					fileName ="401";
					break;
				case HttpURLConnection.HTTP_FORBIDDEN:
					fileName ="403";
					break;
				case 444:
					fileName ="444";
					break;
				case HttpURLConnection.HTTP_UNSUPPORTED_TYPE: 
					fileName ="415";
					break;
				case HttpURLConnection.HTTP_OK:
					// A first value of 0 makes updateProgress swap the spinner for the download
					// bar and skip the toast.
					publishProgress( new String[] { "0" } );					
					f = new FileOutputStream(new File(sdCardPath));
					in = connection.getInputStream();
					long total = connection.getContentLength();
					totalKb = (int)(total / 1024);

					byte[] buffer = new byte[1024]; 
					int len1 = 0;
					long total2 = 0;
					// This value is the size in KB, for example 2048 for a 2 MB file, and
					// updateProgress applies it to the bar like the percentages that follow.
					publishProgress( new String[] { totalKb+"" } ); 
					while ( (len1 = in.read(buffer)) > 0 ) {
						total2 = total2 + len1;
						if (total > 0) {
							// Percentage of bytes received: 307200 of 1228800 bytes gives
							// 307200*100/1228800 = 25. Multiplying before dividing keeps integer
							// precision, and long arithmetic avoids overflow. When there is no
							// Content-Length (total -1), no percentages are published.
							publishProgress( new String[] { String.valueOf((int)((total2*100)/total)) } );
							if (GMN_GribRequestGet.isCanceled(request)) Log.v(GMN_GribRequestGet.getLogTag(), "dowloading file:"+(int)((total2*100)/total)+"% done");
						}

						f.write(buffer,0, len1);
					}

					f.close();
					break;
				// Codes with no case here cancel the task, so no file name is stored.
				case HttpURLConnection.HTTP_INTERNAL_ERROR:
					// "Internal server error"
					fileName ="500";
					break;
				default:
					cancel(true);
					break;
				}
			} catch (MalformedURLException e) {
				Log.e(GMN_GribRequestGet.getLogTag(), "MalformedURLException: "+e.getMessage(), e);		
				GMN_GribRequestGet.getLogger(request).error(GMN_GribRequestGet.getLogTag()+" MalformedURLException: "+e.getMessage());	
				// Any exception while opening, reading or writing cancels the task the same way,
				// even after part of the file has been written.
				cancel(true);
			} catch (IOException e) {
				Log.e(GMN_GribRequestGet.getLogTag(), "IOException: "+e.getMessage(), e);		
				GMN_GribRequestGet.getLogger(request).error(GMN_GribRequestGet.getLogTag()+" IOException: "+e.getMessage());	
				cancel(true);
			} finally {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(f);
			}
			connection.disconnect();
		} 
		else {
			// non-HTTP URL
			FileOutputStream f = null;
			InputStream in = null;
			try {
				URL url = new URL(GMN_GribRequestGet.getUrl(request));
				URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				// In this branch the output file is created before the connection is read, so a
				// failed read leaves an empty or partial file.
				f = new FileOutputStream(new File(sdCardPath));

				in = connection.getInputStream();
				long total = connection.getContentLength();
				totalKb = (int)(total / 1024);
				// With an unknown length, 1 is published instead. It is not 0, so it still
				// triggers the first toast but does not swap the spinner for the bar.
				if (total > 0)
					publishProgress( new String[] { totalKb+"" } ); 
				else
					publishProgress( new String[] { "1" } ); 
		
				byte[] buffer = new byte[1024]; 
				int len1a = 0; 
				long total2a = 0;
				while ( (len1a = in.read(buffer)) > 0 ) {
					total2a+=len1a;
					if (total > 0) {
						publishProgress( new String[] { String.valueOf((int)((total2a*100)/total)) } );
						if (GMN_GribRequestGet.isCanceled(request)) Log.v(GMN_GribRequestGet.getLogTag(), "dowloading file:"+(int)((total2a*100)/total)+"% done");
					}
					f.write(buffer,0, len1a);
				}

				f.close();
			} catch (MalformedURLException e) {
				Log.e(GMN_GribRequestGet.getLogTag(), "MalformedURLException: "+e.getMessage(), e);		
				GMN_GribRequestGet.getLogger(request).error("ConnectToOtherGribServer doInBackground MalformedURLException: "+e.getMessage());	
				cancel(true);
			} catch (IOException e) {
				Log.e(GMN_GribRequestGet.getLogTag(), "IOException: "+e.getMessage(), e);		
				GMN_GribRequestGet.getLogger(request).error(GMN_GribRequestGet.getLogTag()+" IOException: "+e.getMessage());	
				cancel(true);
			} finally {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(f);
			}
		}        
		if (GMN_GribRequestGet.isCanceled(request)) Log.v(GMN_GribRequestGet.getLogTag(), "Disconnected from grib server");

		// After a 200 response or a non-HTTP copy this is the file name; after a listed error
		// status it is that code as text.
		return fileName;
	}

	/**
	 * Runs on the UI thread for each publishProgress call; every value download publishes is an
	 * integer string.
	 */
	protected void updateProgress(String... values) {
		long currentTime = System.currentTimeMillis();

		// set the progress bar if it exists and is not null
		if (GMN_GribRequestGet.getDownloadProgressBar(request) != null) { 
			// The bar is looked up again in the parent activity and stored back in the request,
			// but only when the request already holds one, so a request without a bar never gets
			// one here.
			GMN_GribRequestGet.setDownloadProgressBar(request, (ProgressBar) GMN_GribRequestGet.getParentActivity(request).findViewById(R.id.progressBarDownload2));
			if (Integer.parseInt(values[0]) == 0) {
				// download starting: swap the spinner for the progress bar
				GMN_GribRequestGet.getProgressBar(request).setVisibility(View.GONE);
				GMN_GribRequestGet.getDownloadProgressBar(request).setVisibility(View.VISIBLE);
			}
			GMN_GribRequestGet.getDownloadProgressBar(request).setProgress(Integer.parseInt(values[0]));
		}

		// only show this toast if the update is happening > 2000ms since the last
		if ((currentTime - lastToastTime > 2000)&&(Integer.parseInt(values[0]) != 0)) {
			// Reached at most once per 2 s, and never for a 0 value. lastToastTime starts at 0, so
			// the first nonzero update shows a toast. After a toast at time t, an update at t+1500
			// ms shows none and one at t+2001 ms shows the next.
			String toastText = GMN_GribRequestGet.getContext(request).getString(R.string.great_circle_downloading) + GMN_GribRequestGet.getGribFileName(request) +" / ";
			// totalKb is 0 when no length was sent, and the text then reads "? kb".
			if (totalKb > 0)
				toastText = toastText + totalKb +" kb";
			else
				toastText = toastText + "? kb";

			//set toast msg
			Toast toastMsg = Toast.makeText(GMN_GribRequestGet.getContext(request), toastText, Toast.LENGTH_SHORT);
			toastMsg.show();
			lastToastTime = currentTime;
		}
	}

	/**
	 * Time in milliseconds of the last progress toast; only updateProgress reads and writes it, on
	 * the UI thread.
	 */
	long lastToastTime = 0;

	/**
	 * Hides the spinner only; no toast is shown and no preference is written, so a cancelled
	 * download is never opened.
	 */
	protected void handleCancelled(String result) {		
		GMN_GribRequestGet.getProgressBar(request).setVisibility(View.GONE);
		if (GMN_GribRequestGet.isCanceled(request)) Log.v(GMN_GribRequestGet.getLogTag(), "Download task was canceled");	
	}

	protected void handlePostExecute(String result) {
		try {
			// A null spinner is caught and logged so that the result handling below still runs.
			GMN_GribRequestGet.getProgressBar(request).setVisibility(View.GONE);
		} catch (NullPointerException e) {
			Log.e(GMN_GribRequestGet.getLogTag(), "IOException: "+e.getMessage(), e);		
			GMN_GribRequestGet.getLogger(request).error(GMN_GribRequestGet.getLogTag()+" IOException: "+e.getMessage());	
		}

		if (GMN_GribRequestGet.getDownloadProgressBar(request) != null) {
			try {
				GMN_GribRequestGet.getDownloadProgressBar(request).setVisibility(View.GONE);
			} catch (NullPointerException e) {
				Log.e(GMN_GribRequestGet.getLogTag(), "IOException: "+e.getMessage(), e);		
				GMN_GribRequestGet.getLogger(request).error(GMN_GribRequestGet.getLogTag()+" IOException: "+e.getMessage());	
			}
		}

		//error messages
		if (result.equals("400")) {
			Toast.makeText(GMN_GribRequestGet.getContext(request), GMN_GribRequestGet.getContext(request).getString(R.string.great_circle_downloading), Toast.LENGTH_LONG).show();}
		else if (result.equals("401")) {
			Toast.makeText(GMN_GribRequestGet.getContext(request), GMN_GribRequestGet.getContext(request).getString(R.string.great_circle_error_401), Toast.LENGTH_LONG).show();}
		else if (result.equals("403")) {
			Toast.makeText(GMN_GribRequestGet.getContext(request), GMN_GribRequestGet.getContext(request).getString(R.string.great_circle_error_403), Toast.LENGTH_LONG).show();}
		else if (result.equals("415")) {
			Toast.makeText(GMN_GribRequestGet.getContext(request), GMN_GribRequestGet.getContext(request).getString(R.string.great_circle_error_415), Toast.LENGTH_LONG).show();}
		else if (result.equals("444")) {
			Toast.makeText(GMN_GribRequestGet.getContext(request), GMN_GribRequestGet.getContext(request).getString(R.string.great_circle_error_444), Toast.LENGTH_LONG).show();}
		else if (result.equals("500")) {
			// A 500 status is only logged; the user gets no toast.
			Log.e(GMN_GribRequestGet.getLogTag(), "Server error: "+result);}
		else {
			// any other result is taken as the grib file name
			SharedPreferences.Editor e = GMN_GribRequestGet.getPreferences(request).edit();
			// Any result other than the six listed codes is stored as the grib file to open;
			// commit writes the values synchronously.
			e.putBoolean("open_gc_grib_file",true);
			e.putString("gc_grib_file_name",result);//file name		
			e.commit();
		}
	}
}
