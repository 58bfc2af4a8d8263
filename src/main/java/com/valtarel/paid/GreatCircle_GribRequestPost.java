/*
 * Holds the parameters of one GRIB download and starts it on construction. The constructor stores
 * them and shows the parent activity's horizontal progress bar. When a network is connected or
 * connecting, it runs a GreatCircleGribDownloadTask given this instance; otherwise it hides the
 * bar and shows a toast asking for an internet connection. The static getters take an instance and
 * return its fields, which lets code holding the instance read the request.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.apache.log4j.Logger;

import unnamed.GreatCircleGribDownloadTask;

public class GreatCircle_GribRequestPost
{
	final String requestType = "download";
	final String url = "https://grib-server.greatcircle.be/sailgrib/grib_request_post.php";

	private Context context;
	private Activity activity;
	private Logger logger = Logger.getLogger(GreatCircle_GribRequestPost.class);
	private String gribTimes;
	private String gribRegion;
	private String gribDate;
	private String gribModel;
	private String gribParams;
	private String gribResolution;
	private ProgressBar progressBar;

	/**
	 * Reads tag, declared further down; as a static final constant it is set before any call.
	 */
	public static String getTag() {
		return tag;
	}

	public static String getGribTimes(GreatCircle_GribRequestPost greatCircle_GribRequestPost) {
		return greatCircle_GribRequestPost.gribTimes;
	}

	public static String getGribRegion(GreatCircle_GribRequestPost greatCircle_GribRequestPost) {
		return greatCircle_GribRequestPost.gribRegion;
	}

	public static String getGribDate(GreatCircle_GribRequestPost greatCircle_GribRequestPost) {
		return greatCircle_GribRequestPost.gribDate;
	}

	public static String getGribModel(GreatCircle_GribRequestPost greatCircle_GribRequestPost) {
		return greatCircle_GribRequestPost.gribModel;
	}

	public static String getGribParams(GreatCircle_GribRequestPost greatCircle_GribRequestPost) {
		return greatCircle_GribRequestPost.gribParams;
	}

	public static String getGribResolution(GreatCircle_GribRequestPost greatCircle_GribRequestPost) {
		return greatCircle_GribRequestPost.gribResolution;
	}

	public static Logger getLogger(GreatCircle_GribRequestPost greatCircle_GribRequestPost) {
		return greatCircle_GribRequestPost.logger;
	}

	public static Context getContext(GreatCircle_GribRequestPost greatCircle_GribRequestPost) {
		return greatCircle_GribRequestPost.context;
	}

	public static ProgressBar getProgressBar(GreatCircle_GribRequestPost greatCircle_GribRequestPost) {
		return greatCircle_GribRequestPost.progressBar;
	}

	private static final String tag = "GreatCircle_GribRequestPost";

	/**
	 * Constructing the object has visible effects and may start a download, so each new instance
	 * is a new request.
	 */
	public GreatCircle_GribRequestPost(Activity parentAct, Context ctx, String region, String date, String model, 
			String params, String resolution, String times) {
		this.setParent(parentAct);
		this.context = ctx;
		this.gribRegion = region;
		this.gribDate = date;
		this.gribModel = model;
		this.gribParams = params;
		this.gribResolution = resolution;
		this.gribTimes = times;
		// parentAct must contain a view with this id; findViewById returns null otherwise and the
		// next line would throw.
		this.progressBar = (ProgressBar) parentAct.findViewById(R.id.progressbar_Horizontal);
		progressBar.setVisibility(View.VISIBLE);	    
		
		// isOnline reads the context field, so context must be assigned before this check.
		if (isOnline()) {
			GreatCircleGribDownloadTask getRequestPostGrib = new GreatCircleGribDownloadTask(this);
			// The task is given this instance; execute receives an empty argument array.
			getRequestPostGrib.execute(new String[0]);
		}else{
			// Hide progress Bar
			progressBar.setVisibility(View.GONE);
			// display message
			Toast.makeText(this.context, this.context.getString(R.string.grib_needs_internet_connection), Toast.LENGTH_LONG).show();

		}
	}

	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection and yields false without calling
		// isConnectedOrConnecting.
		return cm.getActiveNetworkInfo() != null &&
				cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	public Activity getParent() {
		return activity;
	}

	public void setParent(Activity activity) {
		this.activity = activity;
	}

}
