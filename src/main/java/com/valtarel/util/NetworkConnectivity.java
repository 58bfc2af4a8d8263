package com.valtarel.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.valtarel.paid.SailGribApp;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkConnectivity {
	
	private static final String logTag = NetworkConnectivity.class.getSimpleName();
	/**
	 * Set by canReachSailGribServerMessage and read when the dialog is built. The last caller's
	 * activity wins.
	 */
	private static WeakReference<Activity> activityRef;
	/**
	 * Captured once, when the class is loaded.
	 */
	private static  Context appContext = SailGribApp.getAppContext();
	/**
	 * Used as the HTTP connect timeout of the server check (10 s).
	 */
	final int timeout = 10*1000;
	
	public static String getLogTag() {
		return logTag;
	}

	public static Activity getActivity() {
		return activityRef == null ? null : activityRef.get();
	}

	/**
	 * Check if the android network is available, wifi or data. Note: it doesn't check for internet availability!
	 * @return true if available
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Check if there is any wifi connection available. Note: it doesn't check for internet availability!
	 * @return true if available
	 */
	public boolean hasWifiConnection() {
		boolean wifiConnected = false;
		ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Matches the type name case-insensitively. True if any matching network is connected.
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					wifiConnected = true;
		}
		return wifiConnected;
	}
	/**
	 * Check if there is any mobile connection available. Note: it doesn't check for internet availability!
	 * @return true if available
	 */
	public boolean hasMobileConnection() {
		boolean mobileConnected = false;
		ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					mobileConnected = true;
		}
		return mobileConnected;
	}
	/**
	 * Check if internet is available
	 */
	public static boolean isInternetReachable() {
		boolean isNetworkAvailable = isNetworkAvailable();
		if ( !isNetworkAvailable ) {
			Log.d(logTag, "isInternetReachable - no network available");
			Log.d(logTag, "isInternetReachable - Android version: " + Build.VERSION.SDK_INT + " | isInternet: " + false);
			return false;
		}
		else {
			// On API 23+, NET_CAPABILITY_VALIDATED means the system has confirmed internet access
			// on the active network. capabilities is null when there is no active network.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				ConnectivityManager mConnMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				Network network = mConnMgr.getActiveNetwork();
				NetworkCapabilities capabilities = mConnMgr.getNetworkCapabilities(network);

				if (capabilities != null
						&& capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
						&& capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {

					Log.d(logTag, "isInternetReachable - Android version: " + Build.VERSION.SDK_INT + " | isInternet: " + true);
					return true;
				}

				Log.d(logTag, "isInternetReachable - Android version: " + Build.VERSION.SDK_INT + " | isInternet: " + false);
				return false;
			} else {
				try {
					Socket sock = new Socket();
					sock.connect(new InetSocketAddress("8.8.8.8", 53), 1000);
					sock.close();
					Log.d(logTag, "isInternetReachable - Android version: " + Build.VERSION.SDK_INT + " | isInternet: " + true);
					return true;
				} catch (IOException e) {
					Log.d(logTag, "isInternetReachable - Android version: " + Build.VERSION.SDK_INT + " | isInternet: " + false);
					return false;
				}
			}
		}
	}

	/**
	 * Check if a given address is reachable by TCP
	 * @param host If you specify "null", we will use Google DNS address "8.8.8.8"
	 * @param port The port to use. If you specify host as "null", we will use port "53"
	 * @param timeoutMs Timeout value in milliseconds.
	 * @return True if the connection to the server was successful within the timeout, "false" otherwise
	 */
	public static boolean isReachableByTcp(String host, int port, int timeoutMs) {
		// A null host replaces the port as well, whatever port was passed.
		if(host == null) {host="8.8.8.8";port=53;}
		try {
	        Socket sock = new Socket();
	        sock.connect(new InetSocketAddress(host, port), timeoutMs);
	        sock.close();
	        return true;
	    } catch (IOException e) {
	        return false;
	    }
	}
	
	/**
	 * Stores the activity, then checks the server off the main thread. The dialog appears only if
	 * the server answers 200.
	 */
	public void canReachSailGribServerMessage(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		/* Shows a dialog if the server can be reached */
		new NetworkConnectivity$CanReachSailGribServerMessageAsync(this).execute();
		
	}

}
