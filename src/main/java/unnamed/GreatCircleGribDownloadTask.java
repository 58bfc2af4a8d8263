/*
 * Posts a request to a GRIB server on a background thread and saves the returned file in a folder
 * on external storage. Progress is reported through Toasts and the request's progress bar.
 * postAndDownload returns either the file name taken from getGribTimes or an HTTP status code as a
 * string. showResult branches on that string: known codes show a message, and anything else is
 * stored in preferences as the file to open. Request fields, the progress bar and the context all
 * come from the GreatCircle_GribRequestPost passed in.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.GreatCircle_GribRequestPost;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class GreatCircleGribDownloadTask extends AsyncTask <String, String, String >{
	final GreatCircle_GribRequestPost request;
	/**
	 * Set from the Content-Length before the download loop and shown in each progress Toast.
	 */
	private int sizeKb;
    private boolean verbose = false;
    /**
     * Time in ms of the last progress Toast, used to space Toasts at least two seconds apart.
     */
    long lastToastTime = 0;
	public GreatCircleGribDownloadTask(GreatCircle_GribRequestPost grr){
		super();
		this.request = grr;
	}
	protected String doInBackground(String... urls) {
		return postAndDownload(urls);
	}
	protected void onPostExecute(String result) {
		showResult(result);
	}
	protected void onCancelled(String result) {
		if(GreatCircle_GribRequestPost.getProgressBar(this.request) != null){
			GreatCircle_GribRequestPost.getProgressBar(this.request).setVisibility(View.GONE);
		}
	}
	protected void onProgressUpdate(String... progress) {
		showProgress(progress);		
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
	}
	protected String postAndDownload(String... urls) {
		// The value from getGribTimes is both the name of the saved file and the default result.
		String  error = GreatCircle_GribRequestPost.getGribTimes(this.request);

		Context context = SailGribApp.getAppContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String folder = settings.getString("my_grib_directory", "");
		// An empty preference falls back to a folder named download.
		if(folder.length() == 0){
			folder = "download";
		}
		
		String filePath = Environment.getExternalStorageDirectory() 
			+ "/"
			+ folder 
			+ "/" 
			+ error;
		
		
		/***** POST ********/
		// Use the error String to store error codes instead of file name !
		OutputStreamWriter wr = null;
		HttpURLConnection huc = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {

			URL url = new URL(com.valtarel.util.ServerUrl.of("https://grib-server.example") + "/app/grib_request_post.php");
			
			// setDefault installs a process-wide Authenticator, so it also applies to later
			// connections elsewhere in the app.
			Authenticator.setDefault(new GribAuthenticator(this));
			
            // Send data
             huc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
             huc.setRequestMethod("POST");
             huc.setDoOutput(true);
             
 		     //Send request
             String data = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(GreatCircle_GribRequestPost.getGribModel(this.request), "UTF-8");
             data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(GreatCircle_GribRequestPost.getGribParams(this.request), "UTF-8");
             data += "&" + URLEncoder.encode("xml", "UTF-8") + "=" + URLEncoder.encode(GreatCircle_GribRequestPost.getGribResolution(this.request), "UTF-8");
    		
             // In verbose mode the body is rebuilt without encoding, and the log line leaves out
             // the password field.
             if(this.verbose){
            	 data = "email=" + GreatCircle_GribRequestPost.getGribModel(this.request) + "&password=" + GreatCircle_GribRequestPost.getGribParams(this.request)+ "&xml="+GreatCircle_GribRequestPost.getGribResolution(this.request);
            	 Log.v(GreatCircle_GribRequestPost.getTag(),"Post parameters: email=" + GreatCircle_GribRequestPost.getGribModel(this.request) + "&xml="+GreatCircle_GribRequestPost.getGribResolution(this.request));
             }
             
             wr = new OutputStreamWriter(huc.getOutputStream());
             wr.write(data);
             wr.flush();

             // getResponseCode completes the request and blocks until the server answers.
             int responseCode = huc.getResponseCode();

             // on an error the server's response code is returned instead of the file name
             switch (responseCode){
	             case HttpURLConnection.HTTP_OK: 
	            	 // the Grib file has been found 
		                 // download it
		                 fos = new FileOutputStream(new File(filePath));
		                 is = huc.getInputStream();
		                 // getContentLength returns -1 when the length is unknown. sizeKb is then
		                 // -1/1024 = 0, and no percentage is published.
		                 long fileSize = huc.getContentLength();
		                 
		                 long byteReadTot = 0;
		                 int byteRead;
		     			 sizeKb = (int)(fileSize / (long)1024);
		     			 this.publishProgress("" + sizeKb);
		                 byte[] buffer = new byte[1024];
		                 // The loop stops when read returns -1 at the end of the stream.
		                 while ((byteRead = is.read(buffer)) > 0) {
		     				byteReadTot += byteRead;
		     				if (fileSize > 0) {
		     					// This is the percentage of bytes read so far: for example, 512 of
		     					// 2048 bytes gives 25. The product is computed in long, so large
		     					// files do not overflow.
		     					this.publishProgress("" + (int)((byteReadTot * 100)/fileSize));
		     					if(this.verbose){
		     						Log.v("gct", "dowloading file:" + (int)((byteReadTot * 100)/fileSize)+ "% done");
		     					}
		     				}
		                     fos.write(buffer,0, byteRead);
		                 }
			    		 fos.close();
			    		 break;
	    		 case 444:
	    			error = "444";
	    			break;
	    		 case HttpURLConnection.HTTP_BAD_REQUEST:
	    			 error = "400";
	    			 break;
	    		 case HttpURLConnection.HTTP_UNAUTHORIZED:
	    			 error = "401";
	    			 break;
	    		 case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
	    			 error = "415";
	    			 break;
	    		 case HttpURLConnection.HTTP_FORBIDDEN:
	    			 error = "403";
	    			 break;
	    		 // Any other status cancels the task, so onCancelled hides the bar instead of
	    		 // onPostExecute running. error still holds the file name.
	    		 default:
	    			 cancel(true);
	    			 break;
						 
             }

		} catch (MalformedURLException e) {
			Log.e(GreatCircle_GribRequestPost.getTag(), "MalformedURLException", e);
			GreatCircle_GribRequestPost.getLogger(this.request).error("GreatCircle_GribRequestPost doInBackGround, MalformedURLException: " + e.getMessage());
		} catch (IOException e) {
			Log.e(GreatCircle_GribRequestPost.getTag(), "IOException", e);
			GreatCircle_GribRequestPost.getLogger(this.request).error("GreatCircle_GribRequestPost doInBackGround, IOException: " + e.getMessage());
		} finally {
			// The streams are closed whether or not an exception occurred, and closeQuietly
			// accepts null.
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(fos);
			try {
				wr.close();
			} catch (Exception e) {
				Log.e(GreatCircle_GribRequestPost.getTag(), "Exception", e);
			}
		}
		
		huc.disconnect();
		if(this.verbose){
			Log.v(GreatCircle_GribRequestPost.getTag(), "Disconnected from grib server");
		}
		
		return error;
	}
	protected void showResult(String result) {
		final Context context = SailGribApp.getAppContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		if(GreatCircle_GribRequestPost.getProgressBar(this.request) != null){
			GreatCircle_GribRequestPost.getProgressBar(this.request).setVisibility(View.GONE);
		}
		
		// Each known code maps to a long Toast, and 400 shows the downloading text.
		if(result.equals("444")){
	        Toast.makeText(context, context.getString(R.string.great_circle_error_444), Toast.LENGTH_LONG).show();	
		}else if(result.equals("401")){
	        Toast.makeText(context, context.getString(R.string.great_circle_error_401), Toast.LENGTH_LONG).show();	
		}else if(result.equals("403")){
	        Toast.makeText(context, context.getString(R.string.great_circle_error_403), Toast.LENGTH_LONG).show();	
		}else if(result.equals("415")){
	        Toast.makeText(context, context.getString(R.string.great_circle_error_415), Toast.LENGTH_LONG).show();	
		}else if(result.equals("400")){
	        Toast.makeText(context, context.getString(R.string.great_circle_downloading), Toast.LENGTH_LONG).show();						
		}else{
			// the grib file has been downloaded
			 SharedPreferences.Editor editor = settings.edit(); 
			 // Any other result is taken as the downloaded file's name and stored with a flag so
			 // the file gets opened.
			 editor.putBoolean("open_gc_grib_file", true); 
			 editor.putString("gc_grib_file_name", result);  
			 editor.commit(); 
		}

	}
	protected void showProgress(String... progress) {	
		
		long now = System.currentTimeMillis();
		// Toasts appear at most once every 2000 ms, while the bar is updated on every call.
		if(now - this.lastToastTime > 2000){
					
			Toast.makeText(GreatCircle_GribRequestPost.getContext(this.request), 
					GreatCircle_GribRequestPost.getContext(this.request).getString(R.string.great_circle_downloading)
						+ GreatCircle_GribRequestPost.getGribTimes(this.request)
						+" / " + this.sizeKb + " kb", Toast.LENGTH_SHORT).show();		
			this.lastToastTime = now;
		}
		// The first published value is the size in kb, so the bar briefly shows that number before
		// percentages arrive.
		GreatCircle_GribRequestPost.getProgressBar(this.request).setProgress(Integer.parseInt(progress[0]));
	}
}
