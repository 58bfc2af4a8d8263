package com.valtarel.paid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.util.GribParamFileDownload;
import com.valtarel.util.ServerUrl;

import org.apache.log4j.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.SailGribGribDownloadTask;
import unnamed.IgnoreDialogListener;
import unnamed.WifiSettingsListener;

/**
 * Sends a GRIB request to the SailGrib GRIB server and downloads the answer: the server is first
 * checked for reachability, then SailGribGribDownloadTask posts the request parameters to the model's
 * script and saves the GRIB file under the GRIB directory. Everything starts from the constructor.
 */
public class SailGrib_GribRequestGet {
	private static final String logTag = SailGrib_GribRequestGet.class.getSimpleName();
	private static final Logger logger = Logger.getLogger(SailGrib_GribRequestGet.class);
	final int connectTimeout = 10000;  // 10 seconds
	final int readTimeout = 120000;  //  120 seconds

	private Activity activity;
	private Context context;
	private GribModel model;
	private String requestParams;
	private String requestInfo;
	private String requestUrl;
	private SharedPreferences prefs;
	private Toast toast;
	private CountDownTimer timer;
	private ProgressBar progressBar;
	private ProgressBar loadingBar;
	private boolean firstRun;

	/**
	 * Static accessors take the instance explicitly and expose its private fields to the download
	 * task and the dialog listeners, which receive this instance.
	 */
	public static String getLogTag() {
		return logTag;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static String getIPAddress(boolean useIPv4) {
		return GribParamFileDownload.getIPAddress(useIPv4);
	}

	public static Activity getActivity(SailGrib_GribRequestGet r) {
		return r.activity;
	}

	public static Context getContext(SailGrib_GribRequestGet r) {
		return r.context;
	}

	public static GribModel getModel(SailGrib_GribRequestGet r) {
		return r.model;
	}

	public static String getModelName(SailGrib_GribRequestGet r) {
		return r.model.getName();
	}

	/** the name of the GRIB file to write */
	public static String getRequestInfo(SailGrib_GribRequestGet r) {
		return r.requestInfo;
	}

	/** the request parameters, posted as the request body */
	public static String getRequestParams(SailGrib_GribRequestGet r) {
		return r.requestParams;
	}

	/** the local path the GRIB file is written to */
	public static String getRequestUrl(SailGrib_GribRequestGet r) {
		return r.requestUrl;
	}

	public static String setRequestUrl(SailGrib_GribRequestGet r, String requestUrl) {
		r.requestUrl = requestUrl;
		return requestUrl;
	}

	public static SharedPreferences getPrefs(SailGrib_GribRequestGet r) {
		return r.prefs;
	}

	public static Toast getToast(SailGrib_GribRequestGet r) {
		return r.toast;
	}

	public static Toast setToast(SailGrib_GribRequestGet r, Toast toast) {
		r.toast = toast;
		return toast;
	}

	public static CountDownTimer getTimer(SailGrib_GribRequestGet r) {
		return r.timer;
	}

	public static CountDownTimer setTimer(SailGrib_GribRequestGet r, CountDownTimer timer) {
		r.timer = timer;
		return timer;
	}

	public static ProgressBar getProgressBar(SailGrib_GribRequestGet r) {
		return r.progressBar;
	}

	public static ProgressBar getLoadingBar(SailGrib_GribRequestGet r) {
		return r.loadingBar;
	}

	public static ProgressBar setLoadingBar(SailGrib_GribRequestGet r, ProgressBar loadingBar) {
		r.loadingBar = loadingBar;
		return loadingBar;
	}

	public static boolean isFirstRun(SailGrib_GribRequestGet r) {
		return r.firstRun;
	}

	/** the user turned Wi-Fi off for the download and wants it back afterwards */
	public static boolean isOpenWifiSettings(SailGrib_GribRequestGet r) {
		return r.prefs.getBoolean("openBackWifiSettings", false);
	}

	/** the GRIB is requested for a weather routing, which runs once it is downloaded */
	public static boolean isForWeatherRouting(SailGrib_GribRequestGet r) {
		return r.prefs.getBoolean("for_weather_routing", false);
	}

	public SailGrib_GribRequestGet(Activity activity, Context context, GribModel model, String urlParams, String fileName) {
		this.activity = activity;
		this.context = context;
		this.model = model;
		this.requestParams = urlParams;
		this.requestInfo = fileName;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.firstRun = prefs.getBoolean("splash_first_run", true);

		progressBar = (ProgressBar) activity.findViewById(R.id.third_prog);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (isOnline()) {
			Log.v(logTag, "SailGrib grib request: " + model.getScript() + "?" + urlParams);
			new CanReachSailGribServerAsync(this).execute();
		} else {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			Toast.makeText(context, context.getString(R.string.network_connection_not_available), Toast.LENGTH_LONG).show();
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Starts the download, with a timer that reminds the user every 30 s that the server is still
	 * preparing the file; the task cancels it when the answer arrives.
	 */
	void startDownload() {
		timer = new CountDownTimer(readTimeout, 30000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (millisUntilFinished < readTimeout - 1000) {
					Toast.makeText(context, context.getString(R.string.sg_getting_grib_preparing_file) + "(" + model.getProvider()
							+ " - " + model.getName() + ")" + context.getString(R.string.sg_getting_grib_preparing_file_1), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
			}
		};
		timer.start();
		new SailGribGribDownloadTask(this).execute();
	}

	/**
	 * Checks that the GRIB server answers before the request is sent. When it does not (e.g. a
	 * Wi-Fi without internet on board), the user may open the Wi-Fi settings or ignore.
	 */
	public static class CanReachSailGribServerAsync extends AsyncTask<Void, Void, Boolean> {
		public final SailGrib_GribRequestGet gribRequestGet;

		public CanReachSailGribServerAsync(SailGrib_GribRequestGet gribRequestGet) {
			this.gribRequestGet = gribRequestGet;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			HttpURLConnection urlc = null;
			try {
				URL url = new URL(ServerUrl.of("http://weather-files.example") + "/");
				urlc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(gribRequestGet.connectTimeout);
				urlc.setReadTimeout(gribRequestGet.connectTimeout);
				return urlc.getResponseCode() == HttpURLConnection.HTTP_OK;
			} catch (IOException e) {
				Log.e(logTag, "Error checking if the grib server is online: " + e.getMessage());
				return false;
			} finally {
				if (urlc != null) {
					urlc.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean reachable) {
			if (reachable) {
				gribRequestGet.startDownload();
				return;
			}
			if (gribRequestGet.progressBar != null) {
				gribRequestGet.progressBar.setVisibility(View.GONE);
			}
			logger.debug("grib server not reachable");
			new AlertDialog.Builder(gribRequestGet.activity)
					.setTitle(gribRequestGet.context.getString(R.string.grib_server_unreachable_title))
					.setMessage(gribRequestGet.context.getString(R.string.grib_server_unreachable_message))
					.setNegativeButton(gribRequestGet.context.getString(R.string.grib_server_unreachable_ignore), new IgnoreDialogListener(this))
					.setPositiveButton(gribRequestGet.context.getString(R.string.grib_server_unreachable_wifi), new WifiSettingsListener(this))
					.show();
		}
	}
}
