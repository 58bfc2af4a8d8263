/*
 * Prepares the local path of a GRIB parameter table under external storage and, when a network is
 * up and the folder exists, starts GribParamDownloadTask on the thread pool with this instance.
 * The path and name fields are set only by getGribParamFile, so the static accessors return null
 * before it runs. The class also carries a connectivity check and a lookup of the device's first
 * non-loopback IP address.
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

import unnamed.GribParamDownloadTask;

public class GribParamFileDownload {
	private String logTag = GribParamFileDownload.class.getSimpleName();
	   
	  final String serverUrl = "http://weather-files.example/cgi-bin/";
	  final int connectTimeout = 10000;
	  final int readTimeout = 120000;
	  final String scriptName = "get_gribparamtable.pl";
	  final String authQuery = "request_auth=REQUEST_AUTH_PLACEHOLDER";
	  
	  private String tempFileName;
	  private String downloadDir;
	  private String fileName;
	  private String paramFilePath;

	  /**
	   * Static accessors read or set the instance's fields; setFileName also returns the name it
	   * stored.
	   */
	  public static String getParamFilePath(GribParamFileDownload download) {
		  return download.paramFilePath;
	  }

	  public static String setFileName(GribParamFileDownload download, String fileName) {
		  download.fileName = fileName;
		  return fileName;
	  }

	  public static String getLogTag(GribParamFileDownload download) {
		  return download.logTag;
	  }

	  public static String getFileName(GribParamFileDownload download) {
		  return download.fileName;
	  }

	  public static String getDownloadDir(GribParamFileDownload download) {
		  return download.downloadDir;
	  }

	  public static String getTempFileName(GribParamFileDownload download) {
		  return download.tempFileName;
	  }
	  
	  public GribParamFileDownload() {
		  
	  }
	  public boolean getGribParamFile(){
		  Context context = SailGribApp.getAppContext();
		  SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
			// temporary download file name
			this.tempFileName = "gribparamtable_temp.txt";
		    this.fileName = "gribparamtable.txt";
		    this.downloadDir = "/sailgrib";
		    boolean haveDir = true;
		    // The folder is created only one level deep with mkdir; if creation fails, haveDir is
		    // false and no download starts.
		    File folder = new File(Environment.getExternalStorageDirectory() + this.downloadDir);
		    if (!folder.exists())
		    {
		    	haveDir = folder.mkdir();
		    }
			
		    paramFilePath = Environment.getExternalStorageDirectory() + "/" + this.downloadDir + "/" + this.fileName;
		    
		    
		      // The task is only started here and runs asynchronously; a missing network or folder
		      // skips it without any log or error.
		      if (isOnline() && haveDir) {
		    		new GribParamDownloadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		           Log.d(this.logTag, "Downloading grib parameter table file");	        	   
		      } 
		    
		    // Returns true in every case, so the result does not tell whether a download was
		    // started or succeeded.
		    return true;
	  }
	  
		/**
		 * True when the active network is connected or connecting; this does not prove a server
		 * can be reached.
		 */
		public boolean isOnline() {
	        ConnectivityManager cm = (ConnectivityManager) SailGribApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    }
		
		/**
		 * Scans interfaces and addresses in enumeration order and returns the first non-loopback
		 * address of the requested family; returns an empty string when none matches or any
		 * exception occurs.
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
		                            // Upper-casing happens first, so "fe80::1%wlan0" becomes
		                            // "FE80::1%WLAN0" and is cut to "FE80::1".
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
