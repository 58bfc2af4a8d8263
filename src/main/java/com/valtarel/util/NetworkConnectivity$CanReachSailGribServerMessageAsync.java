package com.valtarel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.DataUsageClickListener;
import unnamed.DismissClickListener2;

/**
 * Checks the weather server over HTTP and, on a 200 response, asks the user through a yes/no
 * dialog.
 */
public class NetworkConnectivity$CanReachSailGribServerMessageAsync extends AsyncTask<Void, Void, Boolean> {
		final NetworkConnectivity connectivity;
		Context context = SailGribApp.getAppContext();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		public NetworkConnectivity$CanReachSailGribServerMessageAsync(NetworkConnectivity connectivity) {
			this.connectivity = connectivity;
		}

		/**
		 * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
		 */
		@Override
		protected Boolean doInBackground(Void... arg) {
			boolean ret = false;
			HttpURLConnection urlc = null;
			try {
				urlc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL("http://weather-files.example").openConnection());
				urlc.setRequestProperty("User-Agent", "Test");
				// Asks the server to close the connection, so it is not kept alive for reuse.
				urlc.setRequestProperty("Connection", "close");
				// Only the connect phase is bounded by this timeout.
				urlc.setConnectTimeout(connectivity.timeout);
				urlc.connect();
				// Only status 200 counts as reachable; any other status gives false.
				ret = (urlc.getResponseCode() == 200);
			} catch (IOException e) {
				Log.e(NetworkConnectivity.getLogTag(), "Error checking if SailGrib server is online",e);
				ret = false;
			} finally {
				if (urlc != null) {
					urlc.disconnect();
				}
			}
			return ret;
		}

		/**
		 * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
		 */
		@Override
		protected void onPostExecute(Boolean isOnline) {
			// doInBackground never returns null, so unboxing here cannot throw. The dialog is
			// built on the activity last stored in NetworkConnectivity, if it is still alive.
			Activity activity = NetworkConnectivity.getActivity();
			if ( isOnline && activity != null && !activity.isFinishing()) {
				final Context appContext = SailGribApp.getAppContext();
				final String titleText = appContext.getString(R.string.server_title_text);
				final String msgText= appContext.getString(R.string.server_message_text);
				final String negativeBtnText = appContext.getString(R.string.common_no_string);
				final String positiveBtnText = appContext.getString(R.string.common_yes_string);

				new AlertDialog.Builder(activity).setTitle(titleText).setMessage(msgText)
						.setNegativeButton(negativeBtnText, new DismissClickListener2(this)) 
						.setPositiveButton(positiveBtnText, new DataUsageClickListener(this))
						.show();

		   }
		}
	}
