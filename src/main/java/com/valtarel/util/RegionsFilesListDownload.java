package com.valtarel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.SailGribApp;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.RegionsFileDownloadTask;

/**
 * Holds the query, names and paths for one region file download. Each getRegionsFiles call
 * overwrites them, so one instance serves one download at a time.
 */
public class RegionsFilesListDownload
{
	private static String logTag = "RegionsFilesListDownload";

	final String baseUrl = "http://gribserver.example/cgi-bin/";
	private String filePath;// sdcard/folder/file.ext
	private String tempFileName;// tmp_file.ext
	private String fileName;// file.ext
	private String folderName;
	private String query;
	final int connectTimeout = 10000;
	final int readTimeout = 120000;
	/* Authentication parameter for server requests */
	final String authQuery = "request_auth=YOUR_REQUEST_AUTH_KEY";

	public static String getLogTag()
	{
		return logTag;
	}

	public static String getQuery(RegionsFilesListDownload instance)
	{
		return instance.query;
	}

	/**
	 * Stores the name and returns the stored value.
	 */
	public static String setFileName(RegionsFilesListDownload instance, String value)
	{
		instance.fileName = value;
		return instance.fileName;
	}

	public static String getFilePath(RegionsFilesListDownload instance)
	{
		return instance.filePath;
	}

	public static String getFileName(RegionsFilesListDownload instance)
	{
		return instance.fileName;
	}

	public static String getFolderName(RegionsFilesListDownload instance)
	{
		return instance.folderName;
	}

	public static String getTempFileName(RegionsFilesListDownload instance)
	{
		return instance.tempFileName;
	}

	public RegionsFilesListDownload()
	{
		super();
	}

	/**
	 * Records the request, derives the paths and starts the task in the background. fileName
	 * "regions.txt" gives temp name "tmp_regions.txt". Returns true even when offline or when the
	 * folder cannot be created; in those cases nothing is started.
	 */
	public boolean getRegionsFiles(String query, String fileName, String folderName)
	{
		this.query = query;
		this.fileName = fileName;
		this.folderName = folderName;

		// Get preferences, UMS...
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());

		// Temporary file for the download
		tempFileName = "tmp_" + fileName;

		// Create export folder in sdcard if it does not exists
		boolean success = true;
		File folder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
		// mkdir makes only the last directory; a failure leaves success false and blocks the
		// download.
		if (!folder.exists()) success = folder.mkdir();
		// For example, folderName "sailgrib" and fileName "regions.txt" give "<external
		// storage>/sailgrib/regions.txt".
		filePath = Environment.getExternalStorageDirectory() + "/" + folderName + "/" + fileName;

		if (isOnline() && success)
		{
			// The thread pool executor runs this task in parallel with other AsyncTasks rather
			// than on the serial default. The caller gets control back before the download
			// finishes.
			new RegionsFileDownloadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			Log.d(logTag, "Downloading region files");
		}
		return true;
	}

	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) SailGribApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline; a connecting network already counts as online.
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Gives the first non-loopback address of the chosen family, upper-cased. Gives "" if none is
	 * found or enumeration throws. For IPv6 the "%zone" suffix is removed, so "FE80::1%WLAN0"
	 * becomes "FE80::1".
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

	// Read file from "sailgrib" folder
	public static String[] readRegionfileNames(String fileName)
	{
		// List of region names
		ArrayList<String> names = new ArrayList<String>();

		// Location of the region file on user's device
		String fullPathToRegionfile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/";

		// Read file with region name and coordinates
		FileInputStream fstream = null;
		// Opens <external storage>/sailgrib/fileName. Each line is a name, bounds and size, split
		// by single spaces.
		try
		{
			fstream = new FileInputStream(fullPathToRegionfile + fileName);
		}
		catch (FileNotFoundException e)
		{
			Log.e(logTag, "FileNotFoundException: " + e.getMessage(), e);
		}

		// Null means the file could not be opened. A later read error still returns the names read
		// before it.
		if (fstream == null) return null;

		try
		{
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			// Read file line by line
			while ((strLine = br.readLine()) != null)
			{
				strLine = strLine.trim();
				if (strLine.length() == 0)
				{// Do nothing
				}
				else
				{
					// Blank lines are skipped and only the leading token is kept, so "Biscay
					// -10,0,43,48 12" gives "Biscay".
					String[] valueList = strLine.split(" ");
					String name = valueList[0];
					names.add(name);
				}

			}
			// Close the input stream
			in.close();
		}
		catch (Exception e)
		{
			Log.e(logTag, "Exception: " + e.getMessage(), e);
		}

		String[] names_array = new String[names.size()];
		names.toArray(names_array);
		return names_array;
	}

	// Read file from "sailgrib" folder
	public static String[] readRegionfileCoordinates(String fileName)
	{
		// Get preferences, UMS...
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		// List of region coordinates
		ArrayList<String> coordinates = new ArrayList<String>();

		// Location of the region file on user's device
		String fullPathToRegionfile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/";

		// Read file with region name and coordinates
		FileInputStream fstream = null;
		try
		{
			fstream = new FileInputStream(fullPathToRegionfile + fileName);
		}
		catch (FileNotFoundException e)
		{
			Log.e(logTag, "FileNotFoundException: " + e.getMessage(), e);
		}

		// Null only for an unopenable file; lines read before a later error are kept.
		if (fstream == null) return null;

		try
		{
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			String coordUnit = prefs.getString("unit_coordinates", "ddm"); // Display
			// dd.ddddd
			// or
			// dd°mm.mm
			// or
			// dd°mm'ss"

			// Read file line by line
			while ((strLine = br.readLine()) != null)
			{
				strLine = strLine.trim();
				if (strLine.length() == 0)
				{// Do nothing
				}
				else
				{
					// A missing bounds token or fewer than four values throws and stops the read.
					// The result can then be shorter than the names array, so index pairing breaks
					// from that line.
					String[] valueList = strLine.split(" ");

					// Output lists latitude (indices 2, 3) before longitude (0, 1). "Biscay
					// -10,0,43,48" shows Lat 43 - 48 / Lon -10 - 0.
					String[] valueListList = valueList[1].split(",");
					// Format: minlon,maxlon,minlat,maxlat

					// Convert Dec coordinates to "dd°mm.mm" format
					String coordinates_string = " Lat:  " + GeoMath.convertLatitudeDectoDegMin(Double.parseDouble(valueListList[2])) + " - " + GeoMath.convertLatitudeDectoDegMin(Double.parseDouble(valueListList[3])) + " / Lon: "
							+ GeoMath.convertLongitudeDectoDegMin(Double.parseDouble(valueListList[0])) + " - " + GeoMath.convertLongitudeDectoDegMin(Double.parseDouble(valueListList[1]));
					// The degree-minute string built first is kept for every unit except "dd" and
					// "dms", so the "ddm" default keeps it too.
					if (coordUnit.equals("dd"))
					{// Convert Dec coordinates to "dd.ddddd" format
						coordinates_string = " Lat:  " + GeoMath.convertLatitudeDectoDec(Double.parseDouble(valueListList[2])) + " - " + GeoMath.convertLatitudeDectoDec(Double.parseDouble(valueListList[3])) + " / Lon: "
								+ GeoMath.convertLongitudeDectoDec(Double.parseDouble(valueListList[0])) + " - " + GeoMath.convertLongitudeDectoDec(Double.parseDouble(valueListList[1]));
					}
					else if (coordUnit.equals("dms"))
					{// Convert Dec coordinates to "dd°mm'ss"
						coordinates_string = " Lat:  " + GeoMath.convertLatitudeDectoDegMinSec(Double.parseDouble(valueListList[2])) + " - " + GeoMath.convertLatitudeDectoDegMinSec(Double.parseDouble(valueListList[3])) + " / Lon: "
								+ GeoMath.convertLongitudeDectoDegMinSec(Double.parseDouble(valueListList[0])) + " - " + GeoMath.convertLongitudeDectoDegMinSec(Double.parseDouble(valueListList[1]));
					}
					coordinates.add(coordinates_string);
				}

			}
			// Close the input stream
			in.close();
		}
		catch (Exception e)
		{
			Log.e(logTag, "Exception: " + e.getMessage(), e);
		}

		finally
		{
			IOUtils.closeQuietly(fstream);
		}

		String[] coordinates_array = new String[coordinates.size()];;
		coordinates.toArray(coordinates_array);
		return coordinates_array;
	}

	// Read file from "sailgrib" folder
	public static int getRegionfileSize(String fileName, String regionName)
	{
		// Get preferences, UMS...
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());

		// Default returned when the file is missing, the region is not listed, its line lacks a
		// third token, or reading or parsing fails.
		int file_size = 55;

		// Location of the region file on user's device
		String fullPathToRegionfile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sailgrib/";

		// Read file with region name and coordinates
		FileInputStream fstream = null;
		try
		{
			fstream = new FileInputStream(fullPathToRegionfile + fileName);
		}
		catch (FileNotFoundException e)
		{
			Log.e(logTag, "FileNotFoundException: " + e.getMessage(), e);
		}

		if (fstream == null) return file_size;

		try
		{
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			int size = file_size;

			// Read file line by line; on error the default size is kept
			try
			{
				while ((strLine = br.readLine()) != null)
				{
					strLine = strLine.trim();
					if (strLine.length() == 0)
					{// Do nothing
					}
					else
					{
						String[] readLine = strLine.split(" ");
						// The comparison ignores case and the loop continues, so the last matching
						// line decides.
						if (readLine[0].equalsIgnoreCase(regionName))
						{
							if (readLine.length >= 3)
							{
								size = Integer.parseInt(readLine[2]);
							}
						}
					}

				}
				// Assigned only after the full file is read, so a parse error on any line drops a
				// match found earlier.
				file_size = size;
			}
			catch (Exception e)
			{
				Log.e(logTag, "" + e.getMessage());
			}
			// Close the input stream
			in.close();
		}
		catch (Exception e)
		{
			Log.e(logTag, "Exception: " + e.getMessage(), e);
		}
		return file_size;
	}

}
