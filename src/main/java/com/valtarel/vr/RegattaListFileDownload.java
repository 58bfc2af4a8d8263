/*
 * Prepares a local path for the regatta list file in a sailgrib folder on external storage. When
 * the device is online, it starts a background download task that is given this instance. The
 * static accessors expose the private file names, folder and path, all of which are null until
 * getRegattaListFile assigns them. If the device is offline, nothing is started and no message is
 * shown.
 */
package com.valtarel.vr;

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

import unnamed.RegattaListDownloadTask;

public class RegattaListFileDownload {
    private String tag = RegattaListFileDownload.class.getSimpleName();
    final String serverUrl = "http://files.example/cgi-bin/";
    final int connectTimeout = 10000;
    final int readTimeout = 120000;
    private String fileName;
    private String tempFileName;
    private String folderPath;
    private String regattaListFilePath;
    /**
     * requestAuth and scriptName are assigned in the only constructor, so every instance has the
     * same values.
     */
    final String requestAuth;
    final String scriptName;

    /**
     * Null until getRegattaListFile has run.
     */
    public static String getRegattaListFilePath(RegattaListFileDownload download) {
        return download.regattaListFilePath;
    }

    public static String setFileName(RegattaListFileDownload download, String fileName) {
        download.fileName = fileName;
        return download.fileName;
    }

    public static String getTag(RegattaListFileDownload download) {
        return download.tag;
    }

    public static String getFileName(RegattaListFileDownload download) {
        return download.fileName;
    }

    public static String getFolderPath(RegattaListFileDownload download) {
        return download.folderPath;
    }

    public static String getTempFileName(RegattaListFileDownload download) {
        return download.tempFileName;
    }

    public RegattaListFileDownload() {
        requestAuth = "request_auth=REQUEST_AUTH_PLACEHOLDER";
        scriptName = "get_regattalist.pl";
    }

    public boolean getRegattaListFile() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((SailGribApp.getAppContext()));

        boolean result = true;

        // tempFileName is not read in this class; other code reaches it through getTempFileName.
        tempFileName = "regattalist_temp.txt";
        fileName = "regattalist.txt";
        folderPath ="/sailgrib";

        // See if file and folder exists
        boolean file_exist = true;
        File folder = new File(Environment.getExternalStorageDirectory()+ folderPath);
        // mkdir creates a single level only, which is enough here because folderPath sits directly
        // under the storage root. file_exist becomes false only if that creation fails.
        if(!folder.exists()){
            file_exist = folder.mkdir();
        }

        // With a storage root of /storage/emulated/0 this gives
        // "/storage/emulated/0//sailgrib/regattalist.txt".
        regattaListFilePath = Environment.getExternalStorageDirectory()+"/"+folderPath+"/"+fileName;

        // Both operands are evaluated, and the task starts only when the device is online and the
        // folder exists.
        if (isOnline() & file_exist)
        {
            RegattaListDownloadTask rlft = new RegattaListDownloadTask(this);
            rlft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.d(tag, "Downloading regattalist.txt file");
        }
        // Returns true whether or not the task was started.
        return result;
    }

    /**
     * No active network means offline; a connection that is still being set up counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)SailGribApp.getAppContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        return  cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Returns the first non-loopback address of the requested family, with any IPv6 zone suffix
     * removed. It returns "" when nothing matches or when any exception is thrown.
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
