/*
 * Keeps a race's id, credentials and list of polars, and fetches the race file.
 * downloadPolarsFromVR asks each polar to download itself with the stored user name and password.
 * getRaceFile clears a preference flag and prepares a folder and path on external storage. If the
 * device is online, it then starts a background task that is given this Race. The static accessors
 * let other classes read the private name, path and tag, so getRaceFile has to run before
 * raceFilePath is read.
 */
package com.valtarel.vr;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.PolarList;
import unnamed.RacePolarList;
import unnamed.RaceListDownloadTask;

public class Race {

	/**
	 * Returns null until getRaceFile has run, because raceFilePath is assigned only there.
	 */
	public static String getRaceFilePath(Race race) {
		return race.raceFilePath;
	}

	/**
	 * Returns the value it has just stored, so a caller can assign the name and use it in one
	 * expression.
	 */
	public static String setRaceFileName(Race race, String raceFileName) {
		race.raceFileName = raceFileName;
		return race.raceFileName;
	}

	public static String getTag(Race race) {
		return race.tag;
	}

	public static String getRaceFileName(Race race) {
		return race.raceFileName;
	}

	private String tag = Race.class.getSimpleName();
	final String serverUrl = "http://files.example/cgi-bin/";
	private String raceId;
	private ArrayList<Polar> polars;
	private String userName;
	private String password;

	final int connectTimeout = 10000;
	final int readTimeout = 120000;

	final String scriptName = "get_races_s3.pl";
	final String requestAuth = "request_auth=REQUEST_AUTH_PLACEHOLDER";

	private String raceFileName;
	private String raceFolderPath;
	private String raceFilePath;

	/**
	 * With this constructor, the polar list is a RacePolarList bound to this race.
	 */
	public Race(String raceId, String userName, String password) {
		this.raceId = raceId;
		this.userName = userName;
		this.password = password;
		polars = new RacePolarList(this);
	}


	/**
	 * Only the password is set, so raceId and userName stay null, and the polar list is a
	 * PolarList instead.
	 */
	public Race(String password) {
		this.password = password;
		polars = new PolarList(this);
	}

	/**
	 * Keeps going after a failed polar so the remaining downloads are still tried. It returns
	 * false if any download failed, and true otherwise, including when the list is empty.
	 */
	public boolean downloadPolarsFromVR() {
		boolean ok = true;

		for (Polar polar : polars) {
			boolean result = polar.downloadPolarFromVR(userName, password);
			if (!result) {
				ok = false;
			}
		}

		return ok;
	}
 	public boolean getRaceFile() {
		final Context context = SailGribApp.getAppContext();
		// Update "polar files updated from VR" status in preferences
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes the cleared flag synchronously, so it is saved before the download is
		// started.
		SharedPreferences.Editor prefs_editor = prefs.edit();
		prefs_editor.putBoolean("vr_polar_files_updated", false);
		prefs_editor.commit();

		boolean result = true;

		raceFileName = "race_v3.txt";
		raceFolderPath ="/sailgrib/vrtools";
		// See if file and folder exists
		boolean file_exist = true;

		File directory = new File(Environment.getExternalStorageDirectory()+raceFolderPath);
		// file_exist turns false only if the folder is missing and mkdirs cannot create it.
		if(!directory.exists()){			
			// mkdirs also creates any missing parent folders such as /sailgrib.
			file_exist = directory.mkdirs();
		}

		// The folder path already starts with a slash, so with a storage root of
		// /storage/emulated/0 this gives "/storage/emulated/0//sailgrib/vrtools/race_v3.txt".
		raceFilePath = Environment.getExternalStorageDirectory()+"/"+raceFolderPath+"/"+raceFileName;

		// The non-short-circuit & always calls isOnline. The task starts only when the device is
		// online and the folder exists; otherwise a toast is shown.
		if (isOnline() & file_exist)
		{
			RaceListDownloadTask rlft = new RaceListDownloadTask(this);
			// The thread-pool executor lets this task run alongside other AsyncTasks instead of
			// waiting in the default serial queue.
			rlft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			Log.v(tag, "Downloading race file");
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.connection_para_not_active), Toast.LENGTH_LONG).show();
		}
		// Returns true on every path, so it does not tell the caller whether the download was
		// started or succeeded.
		return result;
	}

	/**
	 * No active network counts as offline, while a connection that is still being set up counts as
	 * online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager)SailGribApp.getAppContext().
				getSystemService(Context.CONNECTIVITY_SERVICE);
		return  cm.getActiveNetworkInfo() != null &&
				cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}
	/**
	 * Returns the first non-loopback address of the requested family across all interfaces. For
	 * IPv6, "fe80::1%wlan0" becomes "FE80::1%WLAN0" and then "FE80::1". It returns "" if nothing
	 * matches or if any exception is thrown.
	 */
	public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (useIPv4) {
                            if (isIPv4) 
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { } // exceptions are ignored
        return "";
    }

}
