/*
 * Requests a grib file from a GMN web service. The constructor appends the caller's query
 * parameters to a fixed base URL, shows a progress bar, and, when a network is up, starts a
 * GmnGribDownloadTask with this instance. The static accessors take an instance and return its
 * fields, so code holding the instance can read the URL, target file name, preferences, views and
 * context. When offline, the progress bar is hidden again and a long toast reports the missing
 * connection.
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

import unnamed.GmnGribDownloadTask;

public class GMN_GribRequestGet {
	private static final String logTag = GMN_GribRequestGet.class.getSimpleName();
	
	private Logger logger = Logger.getLogger(GMN_GribRequestGet.class);
	/**
	 * urlParams is appended straight after the trailing ?, so callers pass only the query part,
	 * without a leading ?.
	 */
	final String baseUrl = com.valtarel.util.ServerUrl.of("http://gribs2.gmn-usa.com") + "/cgi-bin/weather_fetchdev.pl?";
    final int connectTimeout = 10000;  // 10 seconds
    final int readTimeout = 120000;  //  120 seconds
final String defaultDirectory = "download";
	private String url;
	private String gribFileName;
	private SharedPreferences prefs;
	private Boolean canceled = false;
	private Activity parent;
	private ProgressBar downloadProgressBar;
	private Context context;
	
	private ProgressBar progressBar;
	
	public static ProgressBar setDownloadProgressBar(GMN_GribRequestGet gmn_GribRequestGet, ProgressBar downloadProgressBar) {
		gmn_GribRequestGet.downloadProgressBar = downloadProgressBar;
		return downloadProgressBar;
	}
	
	public static String getLogTag() {
		return logTag;
	}

	
	public static String getGribFileName(GMN_GribRequestGet gmn_GribRequestGet) {
		return gmn_GribRequestGet.gribFileName;
	}


	public static SharedPreferences getPreferences(GMN_GribRequestGet gmn_GribRequestGet) {
		return gmn_GribRequestGet.prefs;
	}


	public static String getUrl(GMN_GribRequestGet gmn_GribRequestGet) {
		return gmn_GribRequestGet.url;
	}


	public static Boolean isCanceled(GMN_GribRequestGet gmn_GribRequestGet) {
		return gmn_GribRequestGet.canceled;
	}

	
	public static Logger getLogger(GMN_GribRequestGet gmn_GribRequestGet) {
		return gmn_GribRequestGet.logger;
	}


	public static ProgressBar getDownloadProgressBar(GMN_GribRequestGet gmn_GribRequestGet) {
		return gmn_GribRequestGet.downloadProgressBar;
	}


	public static Activity getParentActivity(GMN_GribRequestGet gmn_GribRequestGet) {
		return gmn_GribRequestGet.parent;
	}

	

	public static ProgressBar getProgressBar(GMN_GribRequestGet gmn_GribRequestGet) {
		return gmn_GribRequestGet.progressBar;
	}


	public static Context getContext(GMN_GribRequestGet gmn_GribRequestGet) {
		return gmn_GribRequestGet.context;
	}

	
	/**
	 * Work starts in the constructor, so creating the object is the request. context is stored
	 * before isOnline runs because isOnline reads it. Any exception during setup is logged and the
	 * progress bar hidden.
	 */
	public GMN_GribRequestGet(Activity activity, Context context, String urlParams, String outputFileName){
		setParent(activity);
		this.context = context;
		this.gribFileName = outputFileName;
		 
		try {
			url = baseUrl + urlParams;
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The bar is looked up in the activity's layout by R.id.third_prog and made visible
			// before the connectivity check.
			progressBar = (ProgressBar) activity.findViewById(R.id.third_prog);
			progressBar.setVisibility(View.VISIBLE);
			if (isOnline()){
				Log.v(logTag, "GMN grib file URL:" + url);
				new GmnGribDownloadTask(this).execute(new String[] { url });
			} else {
				progressBar.setVisibility(View.GONE);
				Toast toast = Toast.makeText(context, context.getString(R.string.network_connection_not_available), Toast.LENGTH_LONG);
				toast.show();
			}
		} catch (Exception e) {
			logger.error(logTag+" "+e.getMessage());
			Log.v(logTag, e.getMessage()+"");
			progressBar.setVisibility(View.GONE);
			if (canceled){
				 Log.v(logTag, "Download task was canceled");
			}
		} 

	} 
	
	/**
	 * True only when an active network exists and is connected or connecting; no active network
	 * gives false.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo() != null && 
	       cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	public Activity getParent() {
		return parent;
	}

	public void setParent(Activity parent) {
		this.parent = parent;
	}



}
