/*
 * Builds a support message that carries diagnostic files and device details, hands it to the
 * user's chosen sending app, and then closes. onCreate reads the default shared preferences, which
 * both name the files to attach and are themselves logged and exported. It then collects the paths
 * of existing files in a fixed order, refreshes the logcat dump and the preferences export before
 * checking for them, turns every path into a file URI and starts a chooser. The launching intent
 * must supply a screenshotPath extra. An error while gathering files is logged and the chooser is
 * not started, but the activity still finishes.
 */
package com.valtarel.paid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.util.SharedPreferencesBackup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContactUsActivity extends BaseActivity {

	private static final String logTag = "ContactUsActivity";
	/**
	 * Directories under the external storage root, resolved once when the class loads; each ends
	 * with a slash so that file names can be appended directly.
	 */
	private static final String sailgribDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/";
	private static final String routeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/route/";
	private static final String routingDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/routing/";
	private static final String polarDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/polar/";
	
	private Logger logger = Logger.getLogger(ContactUsActivity.class);	
	private String screenshotPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		boolean isDebugLog4j = sharedPrefs.getBoolean("log4jdebug", false);
		// Runs before the try block, so the launching intent must carry extras; the path read here
		// is attached at the end of the list if the file exists.
		screenshotPath = this.getIntent().getExtras().getString("screenshotPath");

		// default VM policy, so that file:// URIs can be handed to the mail app
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		
		String myPackageName = "";
		String myVersionName = "";
		String myVersionCode = "";
		PackageInfo pInfo;
		// If the package lookup fails, the three strings stay empty and the subject is still built
		// from them.
		try {
			PackageManager pManager = getApplicationContext().getPackageManager();
			pInfo = pManager.getPackageInfo(getPackageName(), 0);
			myPackageName = (String) pManager.getApplicationLabel(pManager.getApplicationInfo(getPackageName(), 0));
			myVersionName = pInfo.versionName;
			myVersionCode = Integer.toString(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(logTag," " + e.getMessage());
		}

		// The subject line takes the form "<label> <versionName> vc<versionCode> - <MODEL>
		// (<DEVICE>) - Android <RELEASE>".
		String myAppInfo = myPackageName + " " + myVersionName + " vc" + myVersionCode;
		String myDeviceInfo = myAppInfo + " - " + android.os.Build.MODEL + " (" + android.os.Build.DEVICE + ")";
		String androidInfo = myDeviceInfo + " - " + "Android " + android.os.Build.VERSION.RELEASE;

		
		String androidID = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// A three-letter ISO 639-2 code, for example "eng" for an English locale.
		String mLocale = Locale.getDefault().getISO3Language();
		String extraTxt = "Android_id" + ": " + androidID + "\n"
		+ "mLocale" + ": " + mLocale + "\n";


		final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, androidInfo);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, extraTxt);

		try {
			
			// Collects attachment paths in the order they are found; they are converted to URIs
			// only after every check has run.
			List<String> pathArray = new ArrayList<String>(); 
			ArrayList<Uri> itemArray = new ArrayList<Uri>(); 

			
			// Writes every preference to the log4j logger at debug level, so the values also reach
			// the log file when debug output is enabled.
			Map<String,?> truckedAppSharedPrefs = sharedPrefs.getAll();
			logger.debug("=== sharedPrefs ===");
			for (java.util.Map.Entry<String, ?> entry : truckedAppSharedPrefs.entrySet()) {
				logger.debug("sharedPrefs: " + entry.getKey() + ": " + entry.getValue().toString());
			}
			logger.debug("=== sharedPrefs ===");
			
			
			File sgFilePath = new File(sailgribDir);
			if (new File(sgFilePath, "valtaRel.log").exists()) {
				pathArray.add(sailgribDir + "valtaRel.log");
			}
			
			File routingFilePath = new File(routingDir);
			String last_calculated_routing_file = sharedPrefs.getString("last_calculated_routing_file", "");
			// The length test is needed because new File(dir, "") names the routing directory
			// itself, which exists; without the test an unset preference would attach the
			// directory.
			if (new File(routingFilePath, last_calculated_routing_file).exists() && last_calculated_routing_file.length() > 0) {
				pathArray.add(routingDir + last_calculated_routing_file);
			}
			
			File routeFilePath = new File(routeDir);
			String route = sharedPrefs.getString("route", "");
			if (new File(routeFilePath, route).exists() && route.length() > 0) {
				pathArray.add(routeDir + route);
			}
			
			File polarFilePath = new File(polarDir);
			// When the preference is unset, this falls back to a default polar file name, so that
			// file is attached only if it is present.
			String polar = sharedPrefs.getString("polar", "sunfast3200.pol");
			if (new File(polarFilePath, polar).exists() && polar.length() > 0) {
				pathArray.add(polarDir + polar);
			}
			
			// Unlike the files above, this preference holds a full path and is checked as it
			// stands.
			String windGribFile = sharedPrefs.getString("wind_gribfile_name", "");
			if (new File(windGribFile).exists()) {
				pathArray.add(windGribFile);
			}
			
			boolean is_grib_current = sharedPrefs.getBoolean("grib_current", false);
			boolean is_constant_current = sharedPrefs.getBoolean("constant_current", false);
			// A current GRIB file is attached only when GRIB currents are on and constant current
			// is off; its directory is taken relative to the external storage root and defaults to
			// "download".
			if (is_grib_current && !is_constant_current) {
				String myGribDir = sharedPrefs.getString("my_grib_directory", "download");	
				String gribCurrentFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + myGribDir;			
				String gribCurrentFile = gribCurrentFilePath + "/" + sharedPrefs.getString("grib_current_file", "");
				if (new File(gribCurrentFile).exists()) {
					pathArray.add(gribCurrentFile);
				}
			}
			
			//attach logcat
			String logcatFilePath = Environment.getExternalStorageDirectory() + "/sailgrib/logcat.txt";
			File logcatFile = new File(logcatFilePath);
			if (logcatFile.exists()){
				//check file size
				double file_size = logcatFile.length() / (1024.0 * 1024.0);
				// The value is in MiB, so a file of 3,145,728 bytes gives 3.0 and is deleted
				// before the new dump writes to the same path.
				if (file_size > 2.0) {
					logcatFile.delete();
				}
			}
			//dump logcat to file
			dumpLogcat(logcatFilePath);
			if (new File(logcatFilePath).exists()) {
				pathArray.add(logcatFilePath);
			}

			//attach shared preferences
			String sharedPrefFilePath = Environment.getExternalStorageDirectory() + "/sailgrib/sharedpreferences.txt";
			File sharedPrefFile = new File(sharedPrefFilePath);
			// The old export is removed first, so the existence check after the save reflects only
			// this run.
			if (sharedPrefFile.exists()){
				sharedPrefFile.delete();
			}
			SharedPreferencesBackup.saveSharedPreferencesToFile(sharedPrefFile);
			if (new File(sharedPrefFilePath).exists()) {
				pathArray.add(sharedPrefFilePath);
			}


			if (new File(screenshotPath).exists()) {
				pathArray.add(screenshotPath);
			}
			
			
			for (String path : pathArray) {
				File send_file = new File(path);
				itemArray.add(Uri.fromFile(send_file));
			}

			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, itemArray);

			// The chooser lets the user pick the sending app; this activity does not wait for a
			// result.
			startActivity(Intent.createChooser(intent, "email ..."));
			
			if (new File(screenshotPath).exists()) {
				pathArray.remove(screenshotPath);
			}

		} catch (Exception e) {
			Log.e(logTag, "Exception: " + e.getMessage(), e);
			logger.error("ContactUsActivity, Exception: " + e.getMessage());
		}

        // Runs whether or not an exception was caught, so the activity never stays on screen.
        finish();
	}

	/**
	 * Dump logcat to file
	 *
	 * @param path filename to dump the logs (logcat.txt) into sailgrib dir.
	 */
	private static void dumpLogcat(String path) {
		// "-d" dumps the current buffer and exits, "-v time" prefixes each line with a timestamp,
		// and "-f" writes to the given path; waitFor blocks the calling thread until the process
		// ends.
		try {
			Runtime.getRuntime().exec("logcat -d -v time -f " + path).waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it; the caller then finds the file
			// only if logcat had already written it.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	
}
