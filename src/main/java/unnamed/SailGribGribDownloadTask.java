/*
 * Downloads one GRIB file for a SailGrib_GribRequestGet and shows its progress and outcome.
 * onPreExecute shows a preparing toast. doInBackground writes the request parameters to the
 * model's server script, streams a 200 response into a file under the chosen GRIB directory, and
 * returns the file name, or the HTTP code as text for a handled error. onProgressUpdate drives the
 * loading bar, and onPostExecute turns the result into an error toast or records the file in
 * preferences, then sets the Wi-Fi, weather routing and NMEA flags. All shared state is read and
 * written through the request's static accessors.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.SailGrib_GribRequestGet;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Progress values are integers sent as strings and parsed again on the UI thread.
 */
public class SailGribGribDownloadTask extends AsyncTask<String, String, String> {
	/**
	 * Time in ms of the last size toast. Because it starts at 0, the first non-zero progress
	 * update always shows a toast.
	 */
	long			lastToastTime		= 0;
	/**
	 * Set on the worker thread from Content-Length before the size is published, and read on the
	 * UI thread for the toast text; a length of -1 gives 0.
	 */
	private int		fileSizeKb;
	final SailGrib_GribRequestGet request;
	
	public SailGribGribDownloadTask(SailGrib_GribRequestGet request) {
		super();
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Cancels any toast still showing from an earlier request, so the preparing message
		// appears at once.
		if (SailGrib_GribRequestGet.getToast(request) != null) {
			SailGrib_GribRequestGet.getToast(request).cancel();
		}
		SailGrib_GribRequestGet.setToast(request, Toast.makeText(SailGrib_GribRequestGet.getContext(request),
				SailGrib_GribRequestGet.getContext(request).getString(R.string.sg_getting_grib_preparing_file) + "(" + SailGrib_GribRequestGet.getModel(request).getProvider()
				+ " - " + SailGrib_GribRequestGet.getModelName(request) + ")" + SailGrib_GribRequestGet.getContext(request).getString(R.string.sg_getting_grib_preparing_file_1), Toast.LENGTH_LONG));
		SailGrib_GribRequestGet.getToast(request).show();
	}

	/**
	 * Runs on a worker thread. args are not read; every input comes from the request.
	 */
	@Override
	protected String doInBackground(String... args) {	        
        String requestInfo = SailGrib_GribRequestGet.getRequestInfo(request);
        // An empty my_grib_directory falls back to download. For example, directory gribs and name
        // x.grb give gribs/x.grb under external storage.
        String gribDirName =SailGrib_GribRequestGet.getPrefs(request).getString("my_grib_directory", "");
    	if(gribDirName.length() == 0)
    		gribDirName = "download";
    	String gribPath = Environment.getExternalStorageDirectory()+"/"+gribDirName+"/"+requestInfo;
    	// The request's URL slot holds the local file path, and both the 200 branch and
    	// onPostExecute open the file through it.
    	SailGrib_GribRequestGet.setRequestUrl(request, gribPath);
		// the file name on success, the HTTP error code otherwise
		String result = requestInfo;
		// Declared outside the try so the finally block can close it.
		OutputStreamWriter outputStreamWriter = null;
		URL url;
		HttpURLConnection conn = null;
		try {

			//create request with parameters
			 final String myUrl =  com.valtarel.util.ServerUrl.of("http://meteo-server.example") + "/cgi-bin/"+SailGrib_GribRequestGet.getModel(request).getScript()+"?";
			url = new URL(myUrl);
			// 2. open a connection
			conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			// 3. Add request header and payload
			conn.setRequestMethod("GET");
            conn.setDoOutput(true);
            // Connecting may take up to 10 s and each read up to 120 s. A timeout throws an
            // IOException, which cancels the task.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(120000);
            conn.setRequestProperty("connection","close");
			outputStreamWriter = new OutputStreamWriter(conn.getOutputStream());
			
	        // The parameters are sent as the body and flushed before getResponseCode, which sends
	        // the request and blocks until the status arrives.
	        outputStreamWriter.write(SailGrib_GribRequestGet.getRequestParams(request));
	        outputStreamWriter.flush();
	           
	        int mCode = conn.getResponseCode(); // this will return HTTP response code

	        // Once a status code is received, the request's timer is cancelled and cleared.
	        if(SailGrib_GribRequestGet.getTimer(request) != null)
	        {
	        	SailGrib_GribRequestGet.getTimer(request).cancel();
	        	SailGrib_GribRequestGet.setTimer(request, null);
	        }	
	        
	        switch(mCode){
	            case HttpURLConnection.HTTP_OK: // 200
	            	int count;

	            	// A value of 0 tells onProgressUpdate to hide the progress bar and show the
	            	// loading bar before the size is known.
	            	publishProgress("0");
 					// Failing to open the file throws FileNotFoundException, an IOException, so
 					// the task is cancelled.
 					FileOutputStream output = new FileOutputStream(new File(SailGrib_GribRequestGet.getRequestUrl(request)));
 					InputStream input = null;
 					try {
 						input = conn.getInputStream();
 						// Content-Length is -1 when the server sends none; in that case no
 						// percentages are published.
 						long lenghtOfFile = conn.getContentLength();
 						long total = 0;
 						fileSizeKb = (int) (lenghtOfFile/1024);
 						SailGrib_GribRequestGet.getLogger().debug("connected to Meteo Server - ip: "+SailGrib_GribRequestGet.getIPAddress(true) + " - mCode; "+ mCode+" / FileLength: "+fileSizeKb);
 						if(SailGrib_GribRequestGet.isFirstRun(request))
						{
							Log.d(SailGrib_GribRequestGet.getLogTag(),"connected to Meteo Server - ip: "+SailGrib_GribRequestGet.getIPAddress(true) + " - mCode; "+ mCode+" / FileLength: "+fileSizeKb);
						}
						// The size in kB is published as a progress value as well, so a 300 kB
						// file briefly passes 300 to the bar and, being non-zero, shows the size
						// toast.
						publishProgress(""+fileSizeKb);
 						byte data[] = new byte[1024];
 						// Copies the body in 1 kB chunks until read returns -1, publishing the
 						// percentage after each chunk; 512 of 2048 bytes gives 25.
 						while ((count = input.read(data)) > 0) {
 							total += count;
 							// publishing the progress....

 							if (lenghtOfFile > 0) {
 								publishProgress(String.valueOf((int)((total*100)/lenghtOfFile)));
 							}

 							// writing data to file
 							output.write(data, 0, count);
 						}
 					} finally {
 						// The file is closed first and the input in the inner finally, so the
 						// input is closed even if closing the file throws.
 						try {
 							output.close();
 						} finally {
 							if (input != null) {
 								input.close();
 							}
 						}
 					}
	                break;
	            // Each handled error code is returned as its digits for onPostExecute. An unlisted
	            // code leaves result as the file name, so onPostExecute treats it as a download
	            // and checks the file's size.
	            case HttpURLConnection.HTTP_INTERNAL_ERROR:
	            	result = "500";
	            	SailGrib_GribRequestGet.getLogger().debug("connected to Meteo Server - ip: "+SailGrib_GribRequestGet.getIPAddress(true) + " - mCode; "+ mCode);
                    break;
	            case HttpURLConnection.HTTP_BAD_REQUEST:
	            	result = "400";
	            	SailGrib_GribRequestGet.getLogger().debug("connected to Meteo Server - ip: "+SailGrib_GribRequestGet.getIPAddress(true) + " - mCode; "+ mCode);
                    break;
	            // 444 has no HttpURLConnection constant, so it is matched by number.
	            case 444:
	            	result = "444";
	            	SailGrib_GribRequestGet.getLogger().debug("connected to Meteo Server - ip: "+SailGrib_GribRequestGet.getIPAddress(true) + " - mCode; "+ mCode);
                    break;
	            case HttpURLConnection.HTTP_NOT_FOUND:
	            	result = "404";
	            	SailGrib_GribRequestGet.getLogger().debug("connected to Meteo Server - ip: "+SailGrib_GribRequestGet.getIPAddress(true) + " - mCode; "+ mCode);
                    break;
	            case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
	            	result = "415";
	            	SailGrib_GribRequestGet.getLogger().debug("connected to Meteo Server - ip: "+SailGrib_GribRequestGet.getIPAddress(true) + " - mCode; "+ mCode);
                    break;
	            case HttpURLConnection.HTTP_FORBIDDEN:
	            	result = "403";
	            	SailGrib_GribRequestGet.getLogger().debug("connected to Meteo Server - ip: "+SailGrib_GribRequestGet.getIPAddress(true) + " - mCode; "+ mCode);
                    break;
	            case HttpURLConnection.HTTP_UNAUTHORIZED:
	            	result = "401";
	            	SailGrib_GribRequestGet.getLogger().debug("connected to Meteo Server - ip: "+SailGrib_GribRequestGet.getIPAddress(true) + " - mCode; "+ mCode);
                    break;
	            default:
	            	SailGrib_GribRequestGet.getLogger().debug("connected to Meteo Server - unknown mCode; "+ mCode);
	            	break;
	            }
			
	    }

	    catch(MalformedURLException ex)
	    {
	        // Log exception
	        Log.e(SailGrib_GribRequestGet.getLogTag(), "MalformedURLException "+ex.getMessage(), ex);
			SailGrib_GribRequestGet.getLogger().error("SailGrib_GribRequestGet doInBackground MalformedURLException "+ex.getMessage());
	        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which shows
	        // the server error toast and skips the preference updates.
	        cancel(true);
	    }

	    catch(EOFException ex)
	    {
	        // Log exception
	    	Log.e(SailGrib_GribRequestGet.getLogTag(), "EOFException: "+ex.getMessage(), ex);
			SailGrib_GribRequestGet.getLogger().error("SailGrib_GribRequestGet doInBackground EOFException "+ex.getMessage());
	        cancel(true);
	    }
	    catch(IOException ex)
	    {
	        // Log exception
	    	Log.e(SailGrib_GribRequestGet.getLogTag(), "IOException: "+ex.getMessage(), ex);
			SailGrib_GribRequestGet.getLogger().error("SailGrib_GribRequestGet doInBackground IOException "+ex.getMessage());
	        cancel(true);
	    } 
	    finally
	    {
	        try 
	        { 
	        	// Runs on every path. If the writer was never created, the resulting exception is
	        	// caught below and the task is cancelled as well.
	        	outputStreamWriter.close();
	        	if(SailGrib_GribRequestGet.isFirstRun(request))
				{
					Log.v(SailGrib_GribRequestGet.getLogTag(),"Writer closed");
				}
	        }
	        catch(Exception ex) 
	        { 
	        	Log.e(SailGrib_GribRequestGet.getLogTag(),"Exception "+ex.getMessage());
	        	cancel(true);
	        }
	    }
	    conn.disconnect();
	    // The disconnect log is written only on the request's first run.
	    if(SailGrib_GribRequestGet.isFirstRun(request))
		{
			Log.v(SailGrib_GribRequestGet.getLogTag(),"Disconnected from grib server");
		}

		
		// A file name on 200 or an unlisted code, otherwise the code digits; after a cancel,
		// AsyncTask passes this value to onCancelled.
		return result;
	}
	/**
	 * Runs on the UI thread once for each published value, and looks up the loading bar in the
	 * activity's layout again each time.
	 */
	protected void onProgressUpdate(String... progress) {

		long timeNow = System.currentTimeMillis();

		SailGrib_GribRequestGet.setLoadingBar(request, (ProgressBar)SailGrib_GribRequestGet.getActivity(request).findViewById(R.id.grib_loading_bar));

		//If progress = 0, hide the progress bar and show the loading bar
		if (Integer.parseInt(progress[0])==0) {
			if(SailGrib_GribRequestGet.getProgressBar(request) != null)
			{
				SailGrib_GribRequestGet.getProgressBar(request).setVisibility(View.GONE);
			}
			SailGrib_GribRequestGet.getLoadingBar(request).setVisibility(View.VISIBLE);
		}


		// At most one size toast every 2 s: an update 1.5 s after the last toast shows none, while
		// one 2.1 s after shows one and resets the clock. A value of 0 never shows a toast and
		// leaves the clock unchanged.
		if(timeNow - lastToastTime > 2000)
		{
			if (Integer.parseInt(progress[0])!=0)
			{
				String message = SailGrib_GribRequestGet.getContext(request).getString(R.string.grib_err_400);
				message += SailGrib_GribRequestGet.getRequestInfo(request)+" / ";
				message += fileSizeKb+" kb";
				Toast.makeText(SailGrib_GribRequestGet.getContext(request), message, Toast.LENGTH_SHORT).show();

				//save the time of this toast
				lastToastTime = timeNow;
			}
		}
		
		// Every value, whether a percentage or the kB size, becomes the bar's progress.
		SailGrib_GribRequestGet.getLoadingBar(request).setProgress(Integer.parseInt(progress[0]));

	}

	@Override
	protected void onCancelled(String fileName)
	{
		// Shown for every cancellation, whatever caused it.
		Toast.makeText(SailGrib_GribRequestGet.getContext(request), SailGrib_GribRequestGet.getContext(request).getString(R.string.grib_err_500), Toast.LENGTH_LONG).show();
		if(SailGrib_GribRequestGet.getProgressBar(request) != null)
		{
			SailGrib_GribRequestGet.getProgressBar(request).setVisibility(View.GONE);
		}
		if(SailGrib_GribRequestGet.isFirstRun(request))
		{
			Log.v(SailGrib_GribRequestGet.getLogTag(),"Download task was canceled");
		}

	}

	@Override
	protected void onPostExecute(String fileName) {

		// CLean up
		try {

			// Both bars are hidden. A NullPointerException here is logged, and the result is still
			// handled.
			if(SailGrib_GribRequestGet.getProgressBar(request) != null)
			{
				SailGrib_GribRequestGet.getProgressBar(request).setVisibility(View.GONE);
			}
			if (SailGrib_GribRequestGet.getLoadingBar(request) != null) {
				SailGrib_GribRequestGet.getLoadingBar(request).setVisibility(View.GONE);
			}
		} 
		catch (NullPointerException ex) {
			// Log exception
			Log.e(SailGrib_GribRequestGet.getLogTag(), "NullPointerException: " + ex.getMessage(), ex);
			SailGrib_GribRequestGet.getLogger().error("SailGrib_GribRequestGet onPostExecute NullPointerException: " + ex.getMessage());
		}

		String result;
		// Each error code maps to its own message string and a long toast.
		if(fileName.equals("400"))
		{
			result = SailGrib_GribRequestGet.getContext(request).getString(R.string.grib_err_400);
			Toast.makeText(SailGrib_GribRequestGet.getContext(request), result, Toast.LENGTH_LONG).show();
		}
		else if(fileName.equals("401"))
		{
			result = SailGrib_GribRequestGet.getContext(request).getString(R.string.grib_err_401);
			Toast.makeText(SailGrib_GribRequestGet.getContext(request), result, Toast.LENGTH_LONG).show();
		}
		else if(fileName.equals("403"))
		{
			result = SailGrib_GribRequestGet.getContext(request).getString(R.string.grib_err_403);
			Toast.makeText(SailGrib_GribRequestGet.getContext(request), result, Toast.LENGTH_LONG).show();
		}
		else if(fileName.equals("404"))
		{
			result = SailGrib_GribRequestGet.getContext(request).getString(R.string.grib_err_404);
			Toast.makeText(SailGrib_GribRequestGet.getContext(request), result, Toast.LENGTH_LONG).show();
		}
		else if(fileName.equals("415"))
		{
			result = SailGrib_GribRequestGet.getContext(request).getString(R.string.grib_err_415);
			Toast.makeText(SailGrib_GribRequestGet.getContext(request), result, Toast.LENGTH_LONG).show();
		}
		else if(fileName.equals("444"))
		{
			result = SailGrib_GribRequestGet.getContext(request).getString(R.string.grib_err_444);
			Toast.makeText(SailGrib_GribRequestGet.getContext(request), result, Toast.LENGTH_LONG).show();
		}
		else if(fileName.equals("500"))
		{
			result = SailGrib_GribRequestGet.getContext(request).getString(R.string.grib_err_500);
			Toast.makeText(SailGrib_GribRequestGet.getContext(request), result, Toast.LENGTH_LONG).show();
		}
		else
		{
			// check file size
			File inputFile = new File(SailGrib_GribRequestGet.getRequestUrl(request));
			// Any other result is taken as a file name and checked at the download path.
			Log.v(SailGrib_GribRequestGet.getLogTag(),"File: "+SailGrib_GribRequestGet.getRequestInfo(request)+" / size: "+inputFile.length()/1024+"kb");
			// A zero-length file, which includes one that was never written, shows the file error
			// toast. A non-empty file sets open_gc_grib_file and stores its name.
			if(inputFile.length() == 0)
			{
				Toast.makeText(SailGrib_GribRequestGet.getContext(request), SailGrib_GribRequestGet.getContext(request).getString(R.string.grib_error_file), Toast.LENGTH_LONG).show();
			}
			else
			{
				SharedPreferences.Editor editor = SailGrib_GribRequestGet.getPrefs(request).edit();
				editor.putBoolean("open_gc_grib_file", true);
				editor.putString("gc_grib_file_name", fileName);
				editor.commit();
			}

		}

		if (SailGrib_GribRequestGet.isOpenWifiSettings(request) && ! SailGrib_GribRequestGet.isForWeatherRouting(request)) { //do not reopen wifi settings if download finish in weather routing mode
			Context appContext = SailGribApp.getAppContext();
			String title = appContext.getString(R.string.title_wifi_auto_reconnect);
			String message = appContext.getString(R.string.message_wifi_auto_reconnect);
			String buttonNo = appContext.getString(R.string.no_enableNMEA);
			String buttonYes = appContext.getString(R.string.yes_enableNMEA);

			// The dialog is attached to the request's activity, while its strings come from the
			// application context. No only closes it; Yes turns Wi-Fi on.
			new AlertDialog.Builder(SailGrib_GribRequestGet.getActivity(request))
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton(buttonNo, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//do nothing
						}
					})
					.setPositiveButton(buttonYes, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Turn Wi-Fi back on
							WifiManager wm = (WifiManager) SailGrib_GribRequestGet.getContext(request).getSystemService(Context.WIFI_SERVICE);
							wm.setWifiEnabled(true);
						}
					}).show();
		}

		// Cleared on every normal finish, whatever the result.
		SharedPreferences.Editor editor = SailGrib_GribRequestGet.getPrefs(request).edit();
		editor.putBoolean("openBackWifiSettings", false);
		editor.commit();

		// In weather routing mode, the run flag is set and the mode flag cleared even when the
		// result was an error code. The same editor is reused, and each commit writes
		// synchronously.
		if(SailGrib_GribRequestGet.isForWeatherRouting(request)){
			editor.putBoolean("run_wr_after_grib_download", true);
			editor.putBoolean("for_weather_routing", false);
			editor.commit();
		}
		// Set after every normal finish, including error results.
		editor.putBoolean("force_nmea_restart", true);
		editor.commit();
	    }
}
