package com.valtarel.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.SailGribApp;
import com.valtarel.util.SailGribModelListFileDownload;

import java.io.File;

import unnamed.ChartListDownloadTask;

/**
 * Downloads the offline chart list (chartlist.csv, 19 columns) from the chart server to
 * /sailgrib/chartlist.csv; the task then reloads the charts table and their ownership
 * (ChartInventory). The server address is the preference chart_server_url.
 */
public class ChartListFileDownload {

	public static final String LOG_TAG = ChartListFileDownload.class.getSimpleName();

	public static final String DEFAULT_SERVER_URL = "http://charts.example/cgi-bin/get_chartlist_s2.pl?";
	/* Authentication parameter for server requests */
	final String authQuery = "request_auth=YOUR_REQUEST_AUTH_KEY";

	private String chartListFileName = "chartlist.csv";
	private final String tempFileName = "chartlist_temp.csv";
	private final String folderName = "/sailgrib";
	private String serverUrl;
	private String requestParams;

	public ChartListFileDownload() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		serverUrl = prefs.getString("chart_server_url", DEFAULT_SERVER_URL);
		String version = prefs.getString("sailgrib_free_paid", "0");
		requestParams = authQuery + "&version=" + version;
	}

	/**
	 * Starts the download when online; returns false when offline or the folder cannot be made.
	 */
	public boolean getChartListFile() {
		File folder = new File(Environment.getExternalStorageDirectory() + folderName);
		boolean success = folder.exists() || folder.mkdirs();
		if (isOnline() && success) {
			new ChartListDownloadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			Log.d(LOG_TAG, "Downloading the chart list from " + serverUrl);
			return true;
		}
		return false;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) SailGribApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	public static String getServerUrl(ChartListFileDownload download) {
		return download.serverUrl;
	}

	public static String getRequestParams(ChartListFileDownload download) {
		return download.requestParams;
	}

	public static String getTempFilePath(ChartListFileDownload download) {
		return Environment.getExternalStorageDirectory() + download.folderName + "/" + download.tempFileName;
	}

	public static String getChartListPath(ChartListFileDownload download) {
		return Environment.getExternalStorageDirectory() + download.folderName + "/chartlist.csv";
	}

	/**
	 * The file name, or the server's error code (400, 401, 403, 415, 444, 500) when it refused.
	 */
	public static String getChartListFileName(ChartListFileDownload download) {
		return download.chartListFileName;
	}

	public static void setChartListFileName(ChartListFileDownload download, String name) {
		download.chartListFileName = name;
	}

	public static String getIPAddress(boolean useIPv4) {
		return SailGribModelListFileDownload.getIPAddress(useIPv4);
	}
}
