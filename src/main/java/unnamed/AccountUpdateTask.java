/*
 * Downloads a user-account file over HTTP into external storage, then saves the account's validity
 * and subscription in the default shared preferences and shows a toast about the result. AsyncTask
 * runs doInBackground on a worker thread, which calls fetchAccountFile. The Long it returns is
 * passed to onPostExecute on the UI thread, which calls showAccountStatus. The two halves share
 * state through the updater: fetchAccountFile stores the file path and File on it, and
 * showAccountStatus later reads that same path, so the fetch must run first.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.GreatCircle_Update_User_Acount;
import com.valtarel.paid.GreatCircle_Verify_User_Account;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountUpdateTask extends AsyncTask<String, String, Long>{
	/**
	 * Owner whose context, credentials, logger and file fields this task reads and writes through
	 * static accessors.
	 */
	final GreatCircle_Update_User_Acount updater;
	public AccountUpdateTask(GreatCircle_Update_User_Acount updater){
		super();
		this.updater = updater;
	}
	
	protected Long doInBackground(String... urls) {
		return fetchAccountFile(urls);
	}
	protected void onPostExecute(Long result) {
		showAccountStatus(result);
	}
	protected void onProgressUpdate(String... progress) {
		updateProgress(progress);		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
	}
	
	/**
	 * Returns the byte length of the saved file, for example 2048 for a 2048-byte body. It returns
	 * -1 when the response code is invalid or any caught exception occurs, because fileTime is
	 * only assigned after the copy completes.
	 */
	protected Long fetchAccountFile(String... urls) {
		long fileTime = -1;
		
		// set the account file path
		String filePath = Environment.getExternalStorageDirectory() 
				+ "/sailgrib/greatcircle/"
					+ GreatCircle_Update_User_Acount.getFileName(this.updater);
		// The path is stored on the updater before any network work, so showAccountStatus has a
		// path to read even when the download fails.
		GreatCircle_Update_User_Acount.setFilePath(this.updater, filePath);
		GreatCircle_Update_User_Acount.setFile(this.updater, new File(GreatCircle_Update_User_Acount.getFilePath(this.updater)));
		
		try {
			
			// The base comes from the "great_circle_account_url" preference or a built-in default
			// ending in "?", so the first parameter attaches directly and the rest are joined with
			// "&".
			URL url = new URL(PreferenceManager.getDefaultSharedPreferences(GreatCircle_Update_User_Acount.getContext(this.updater)).getString("great_circle_account_url", "https://grib-server.example/app/user_account_get.php?") + "email=" 
					+ GreatCircle_Update_User_Acount.getEmail(this.updater) + "&password=" + GreatCircle_Update_User_Acount.getPassword(this.updater) + "&include_models=" + GreatCircle_Update_User_Acount.getIncludeModels(this.updater) +"&soft_key=" + GreatCircle_Update_User_Acount.getSoftKey(this.updater) +"&version=1" );
			
			// Authenticator.setDefault is process-wide, so any later authentication challenge in
			// the app is answered with this updater's user and password until another default
			// replaces it.
			Authenticator.setDefault(new AccountAuthenticator(this));
			
		    // The instrumented connection is still an HttpURLConnection, and its traffic is
		    // recorded by Firebase Performance Monitoring.
		    HttpURLConnection huc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		    huc.setRequestMethod("GET");
 		    
		    huc.setDoOutput(true);
		    
		    // ready, go !
		    huc.connect();

		    // getResponseCode gives -1 when the reply is not valid HTTP; nothing is written in
		    // that case.
		    if(huc.getResponseCode() == -1){
		    	return fileTime;
		    }
		    
		 // save the new file
		    File sailgrib_file_dir = new File(Environment.getExternalStorageDirectory() + "/sailgrib/greatcircle");
			if(!sailgrib_file_dir.exists()){
				sailgrib_file_dir.mkdirs();
			}
		    
		    // download the file 
            FileOutputStream fos = new FileOutputStream(GreatCircle_Update_User_Acount.getFile(this.updater));
            InputStream is = huc.getInputStream();
            byte[] buffer = new byte[1024];
            int byteRead;
            // Copies in chunks of up to 1024 bytes; read returns -1 at end of stream, which ends
            // the loop.
            while ((byteRead = is.read(buffer)) > 0) {
                  fos.write(buffer,0, byteRead);
            }
		    fos.close();
		    huc.disconnect();
			Log.v("gct", "Disconnected");
		    
		    // Measured after the stream is closed, so the length counts every written byte.
		    fileTime = GreatCircle_Update_User_Acount.getFile(this.updater).length();

		} catch (MalformedURLException e) {
			Log.e(GreatCircle_Update_User_Acount.getTag(),"MalformedURLException", e);
			GreatCircle_Update_User_Acount.getLogger(this.updater).error("GreatCircle_Update_User_Acount doInBackGround, MalformedURLException: " + e.getMessage());	
		} catch (ProtocolException e) {
			Log.e(GreatCircle_Update_User_Acount.getTag(),"ProtocolException", e);
			GreatCircle_Update_User_Acount.getLogger(this.updater).error("GreatCircle_Update_User_Acount doInBackGround, ProtocolException: " + e.getMessage());
		} catch (FileNotFoundException e) {
			// This handler comes before the IOException handler because FileNotFoundException is
			// its subclass; here it arises when the output file cannot be opened.
			Log.e(GreatCircle_Update_User_Acount.getTag(),"FileNotFoundException", e);
			GreatCircle_Update_User_Acount.getLogger(this.updater).error("GreatCircle_Update_User_Acount doInBackGround, FileNotFoundException: " + e.getMessage());
		} catch (IOException e) {
			Log.e(GreatCircle_Update_User_Acount.getTag(), "IOException",e);
			GreatCircle_Update_User_Acount.getLogger(this.updater).error("GreatCircle_Update_User_Acount doInBackGround, IOException: " + e.getMessage());
		}
		return fileTime;
	}
	protected void updateProgress(String... progress) {
		 
	}
	/**
	 * The result argument is not read; validity and subscription always come from whatever file is
	 * at the stored path.
	 */
	protected void showAccountStatus(Long result) {
		// update the preferences with the account validity
		long validity = -1;
		String subscription = "";
		// If either read throws, the defaults remain, so a validity of -1 and an empty
		// subscription are saved.
		try {
			validity = GreatCircle_Verify_User_Account.getUserAccountValidityDate(GreatCircle_Update_User_Acount.getFilePath(this.updater));
			subscription = GreatCircle_Verify_User_Account.getUserAccountSubscriptionType(GreatCircle_Update_User_Acount.getFilePath(this.updater));
		}catch(NumberFormatException e){
			Log.e(GreatCircle_Update_User_Acount.getTag(), " NumberFormatException " + e.getMessage());
			GreatCircle_Update_User_Acount.getLogger(this.updater).error("GreatCircle_Update_User_Acount onPostExecute, NumberFormatException: " + e.getMessage());
		} catch (IOException e) {
			Log.e(GreatCircle_Update_User_Acount.getTag(), " IOException " + e.getMessage());
			GreatCircle_Update_User_Acount.getLogger(this.updater).error("GreatCircle_Update_User_Acount onPostExecute, IOException: " + e.getMessage());
		} 
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GreatCircle_Update_User_Acount.getContext(this.updater));
		// Read before the new value is written, so a changed date can be detected below; it is
		// stored as a string that defaults to "0".
		long previous_validity = Long.parseLong(settings.getString("great_circle_validity", "0"));
			
		SharedPreferences.Editor editor = settings.edit(); 
		editor.putString("great_circle_validity", Long.toString(validity));
		editor.putString("great_circle_subscription", subscription);
		// The update moment is kept in milliseconds, while validity is in seconds, as the *1000
		// conversions below show.
		editor.putLong("great_circle_account_update", System.currentTimeMillis());
		editor.commit(); 
		
		// alert
		long d = validity - (System.currentTimeMillis()/1000);
		// Checked first because -1 marks a failed read, which would otherwise land in the expired
		// branch as a negative d.
		if(validity == -1){
			 String ok = GreatCircle_Update_User_Acount.getContext(this.updater).getString(2131690249);
				Toast.makeText(GreatCircle_Update_User_Acount.getContext(this.updater), ok,Toast.LENGTH_SHORT).show();
		}else if(d > 0){
			// The new date is announced only when it differs from the stored one, so repeated
			// updates with the same validity stay silent.
			if(previous_validity - validity != 0){
				SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM yyyy");
				 String ok = GreatCircle_Update_User_Acount.getContext(this.updater).getString(2131690252)
							+ dateformat.format(new Date(validity*1000));
					Toast.makeText(GreatCircle_Update_User_Acount.getContext(this.updater), ok,Toast.LENGTH_SHORT).show();
			 }
		}else if(d < 0){
			// The expired message uses a year-month-day date, unlike the day, month-name, year
			// format used in the valid branch.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			 String ok = GreatCircle_Update_User_Acount.getContext(this.updater).getString(2131690251)
						+ dateformat.format(new Date(validity*1000));
				Toast.makeText(GreatCircle_Update_User_Acount.getContext(this.updater), ok,Toast.LENGTH_SHORT).show();
		}else{
			 // Reached only when d is exactly zero, that is, when validity equals the current
			 // second.
			 String ok = GreatCircle_Update_User_Acount.getContext(this.updater).getString(2131690253);
				Toast.makeText(GreatCircle_Update_User_Acount.getContext(this.updater), ok,Toast.LENGTH_SHORT).show();
		} 
		
	}
}
