/*
 * Starts a download of the server's list of grib models as a JSON file into the "sailgrib" folder,
 * handing the work to a SailGribModelListDownloadTask on AsyncTask's shared thread pool. File and
 * folder names are fixed inside getModelListFile, so the static accessors return null on an
 * instance before that call. filePath points at the temporary file, while fileName holds the final
 * JSON name.
 */
package com.valtarel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.SailGribApp;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import unnamed.SailGribModelListDownloadTask;

public class SailGribModelListFileDownload
{
	/**
	 * Per instance here, unlike the sibling classes, so getLogTag takes the instance.
	 */
	private String logTag = SailGribModelListFileDownload.class.getSimpleName();

	final String baseUrl = "http://gribserver.example/cgi-bin/";
	final int    connectTimeout = 10000;
	final int    readTimeout = 120000;
	final String scriptName = "get_sailgrib_grib_models.pl";
	/* Authentication parameter for server requests */
	final String authQuery = "request_auth=YOUR_REQUEST_AUTH_KEY";

	private String filePath;// sdcard/folder/file.ext
	private String tempFileName;
	private String fileName;
	private String folderName;// /sailgrib

	public static String getFilePath(SailGribModelListFileDownload instance)
	{
		return instance.filePath;
	}

	/**
	 * Does not rebuild filePath, which stays on the temporary file name.
	 */
	public static String setFileName(SailGribModelListFileDownload instance, String value)
	{
		instance.fileName = value;
		return instance.fileName;
	}

	public static String getLogTag(SailGribModelListFileDownload instance)
	{
		return instance.logTag;
	}

	public static String getFileName(SailGribModelListFileDownload instance)
	{
		return instance.fileName;
	}

	public static String getFolderName(SailGribModelListFileDownload instance)
	{
		return instance.folderName;
	}

	public static String getTempFileName(SailGribModelListFileDownload instance)
	{
		return instance.tempFileName;
	}

	public SailGribModelListFileDownload()
	{
		super();
	}

	/**
	 * Returns true whether or not a download was started.
	 */
	public boolean getModelListFile()
	{
		// Get preferences, UMS...
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());

		// Files
		tempFileName = "sailgrib_grib_server_models_temp.json";
		fileName = "sailgrib_grib_server_models.json";
		// The leading "/" is why the concatenations below add no separator before the folder.
		folderName = "/sailgrib";

		// Create export folder in sdcard if it does not exists
		boolean success = true;
		File folder = new File(Environment.getExternalStorageDirectory() + folderName);
		if (!folder.exists()) success = folder.mkdir();
		// Built from tempFileName, not fileName, so it names the temporary download target.
		filePath = Environment.getExternalStorageDirectory() + folderName + "/" + tempFileName;

		if (isOnline() && success)
		{
			new SailGribModelListDownloadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			Log.d(logTag, "Downloading list of available grib models file");
		}
		return true;
	}

	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) SailGribApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Returns the first non-loopback address of the requested family, with any IPv6 zone suffix
	 * after '%' dropped; "" on no match or any exception.
	 */
	public static String getIPAddress(boolean useIPv4)
	{
		try
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces)
			{
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs)
				{
					if (!addr.isLoopbackAddress())
					{
						String sAddr = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = addr instanceof Inet4Address;
						if (useIPv4)
						{
							if (isIPv4) return sAddr;
						}
						else
						{
							if (!isIPv4)
							{
								int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
								return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		}
		catch (Exception ignored)
		{
		} // exceptions are ignored
		return "";
	}
}
