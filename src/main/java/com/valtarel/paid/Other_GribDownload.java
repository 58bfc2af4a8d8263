/*
 * Starts a GRIB file download for a screen. The constructor records the hosting activity, the
 * context, the source URL and the target name, and loads the default shared preferences. It then
 * shows the activity's progress bar and starts one of two download tasks, passing this instance to
 * it; when offline it hides the bar and shows a connection toast instead. The static getters give
 * read access to each private field of a given instance. The download bar is filled in only
 * through setDownloadBar.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.apache.log4j.Logger;

import unnamed.WeatherpalGribDownloadTask;
import unnamed.OtherGribDownloadTask;

public class Other_GribDownload {
	private static final String TAG = Other_GribDownload.class.getSimpleName();
	private Logger logger = Logger.getLogger(Other_GribDownload.class);
	
	private Context context;
	private ProgressBar progressBar , downloadBar;
	private String url;
	private String targetName;
	private SharedPreferences prefs;
	private boolean debug = false;
	/**
	 * Stores the bar on the given instance and returns that same bar, so a caller can assign it
	 * and use it in one expression.
	 */
	public static ProgressBar setDownloadBar(Other_GribDownload other_GribDownload, ProgressBar downloadBar) {
		other_GribDownload.downloadBar = downloadBar;
		return downloadBar;
	}
	public static String getTag() {
		return TAG;
	}


	public static String getTargetName(Other_GribDownload other_GribDownload) {
		return other_GribDownload.targetName;
	}

	public static SharedPreferences getPreferences(Other_GribDownload other_GribDownload) {
		return other_GribDownload.prefs;
	}


	public static String getUrl(Other_GribDownload other_GribDownload) {
		return other_GribDownload.url;
	}


	public static boolean isDebug(Other_GribDownload other_GribDownload) {
		return other_GribDownload.debug;
	}


	public static Logger getLogger(Other_GribDownload other_GribDownload) {
		return other_GribDownload.logger;
	}


	public static Activity getParent2(Other_GribDownload other_GribDownload) {
		return other_GribDownload.parent;
	}
	public static ProgressBar getProgressBar(Other_GribDownload other_GribDownload) {
		return other_GribDownload.progressBar;
	}
	public static ProgressBar getDownloadBar(Other_GribDownload other_GribDownload) {
		return other_GribDownload.downloadBar;
	}
	public static Context getContext(Other_GribDownload other_GribDownload) {
		return other_GribDownload.context;
	}
	private Activity parent;
	final int connectTimeout = 10000; final int readTimeout = 120000; final String downloadType = "download";
	
	/**
	 * Each field read by the getters, apart from the download bar, is assigned before a task is
	 * created, so the task receives a populated instance. The activity's layout must contain a
	 * progressbar view, or findViewById yields null and setVisibility throws.
	 */
	public Other_GribDownload(Activity act, Context ctx, String url, String name) {
		setParent(act);
		this.context = ctx;
		this.url = url;
		this.targetName = name;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		progressBar = (ProgressBar) act.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.VISIBLE);

		if (isOnline()) {
			// URLs containing this string go to WeatherpalGribDownloadTask; every other URL goes to
			// OtherGribDownloadTask.
			if(url.contains("weatherpal")){
				new WeatherpalGribDownloadTask(this).execute();
			} else {
				new OtherGribDownloadTask(this).execute();
			}
		} else {
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, context.getString(R.string.toast_internet_connection), Toast.LENGTH_LONG).show();
		}
		if(debug) Log.v("othergr", "mURL:" + url);
	}

	/**
	 * True only when an active network exists and reports connected or connecting; a null active
	 * network gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	public Activity getParent() {
		return parent;
	}

	public void setParent(Activity parent) {
		this.parent = parent;
	}

}
