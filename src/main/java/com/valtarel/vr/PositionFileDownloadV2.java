/*
 * Reads the boat and regatta preferences once at construction. downloadPositionFile() then creates
 * the target folder, resets the per-download fields and runs a PositionFileDownloadTask on the
 * thread pool, while a Timer cancels that same task after TIMEOUT_MILLIS. The task receives this
 * object, and the public static ...Of accessors expose its private fields (context, prefs, names,
 * server URL, file name, timer, result) to code outside the class. getPositionFile() returns
 * whatever was last passed to setPositionFileOf, and null before that.
 */
package com.valtarel.vr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.apache.log4j.Logger;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.PositionFileDownloadTask;

/**
 * Downloads the VR position file of the boat (preference vr_boat_name) in the regatta
 * (preference vr_regatta_list, the regatta's address) with PositionFileDownloadTask, which reads
 * it into a PositionFile (getPositionFile()) and sets the preference positionFileDownloaded.
 * The request is authenticated by the MD5 of regatta address + boat name + salt.
 */
public class PositionFileDownloadV2 {
    private static final String TAG = PositionFileDownloadV2.class.getSimpleName();
    private static final Logger LOGGER = Logger.getLogger(PositionFileDownloadV2.class);
    static final String FILE_NAME = "vr_position.xml";
    /**
     * Time after which a download that got no answer is cancelled.
     */
    static final long TIMEOUT_MILLIS = 130000;

    private final Context context;
    private final SharedPreferences prefs;
    private final String regattaListAddress;
    private final String boatName;
    private final boolean enabled;
    private String serverUrl = "";
    private String fileName = FILE_NAME;
    private Timer timer;
    private PositionFile positionFile;
    private PositionFileDownloadTask task;

    public PositionFileDownloadV2(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both values are read only here, so a preference changed later is seen only by a new
        // instance. An unset preference gives an empty string, which downloadPositionFile rejects.
        this.regattaListAddress = prefs.getString("vr_regatta_list", "");
        this.boatName = prefs.getString("vr_boat_name", "");
        // debug logging (and the downloaded file is kept)
        this.enabled = prefs.getBoolean("vr_position_debug", false);
    }

    /**
     * Starts the download; false when no boat or regatta is set.
     */
    public boolean downloadPositionFile() {
        if (regattaListAddress.length() == 0 || boatName.length() == 0) {
            return false;
        }
        // Creates the sailgrib/vrtools folder under external storage before the task runs; mkdirs
        // returns false without throwing when the folder already exists.
        new File(getPositionFilePath()).getParentFile().mkdirs();
        // Reset so that a file name or server URL set during an earlier download on this object
        // does not carry into this one.
        fileName = FILE_NAME;
        serverUrl = "";
        task = new PositionFileDownloadTask(this);
        // The timer closes over this local rather than the field, so if a later call replaces
        // task, an older timer still cancels only the task it was started with.
        final PositionFileDownloadTask current = task;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread after 130000 ms (130 s); cancel(true) may
                // interrupt the task's worker and has no effect once the task has finished.
                current.cancel(true);
            }
        }, TIMEOUT_MILLIS);
        // The thread pool executor lets this download run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    public PositionFile getPositionFile() {
        return positionFile;
    }

    static String getPositionFilePath() {
        return Environment.getExternalStorageDirectory() + "/sailgrib/vrtools/" + FILE_NAME;
    }

    /**
     * Lower-case hex MD5 of the text (32 characters).
     */
    public static String MD5_Hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // BigInteger(1, ...) reads the 16 digest bytes as a positive number, and %032x pads it
            // to 32 digits, so a digest starting with byte 0x0a keeps its leading zero.
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Returns an empty string instead of throwing when MD5 or UTF-8 is unavailable.
            return "";
        }
    }

    public static String getIPAddress(boolean useIPv4) {
        return Race.getIPAddress(useIPv4);
    }

    public static String getTag() {
        return TAG;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static String getRegattaListAddressOf(PositionFileDownloadV2 d) {
        return d.regattaListAddress;
    }

    public static String getBoatNameOf(PositionFileDownloadV2 d) {
        return d.boatName;
    }

    public static void setServerUrlOf(PositionFileDownloadV2 d, String serverUrl) {
        d.serverUrl = serverUrl;
    }

    public static String getServerUrlOf(PositionFileDownloadV2 d) {
        return d.serverUrl;
    }

    public static boolean isEnabledOf(PositionFileDownloadV2 d) {
        return d.enabled;
    }

    public static Timer getTimerOf(PositionFileDownloadV2 d) {
        return d.timer;
    }

    public static void setTimer(PositionFileDownloadV2 d, Timer timer) {
        d.timer = timer;
    }

    public static String getFilePathOf(PositionFileDownloadV2 d) {
        // Ignores d, so every instance gets the same fixed path.
        return getPositionFilePath();
    }

    public static void setFileNameOf(PositionFileDownloadV2 d, String fileName) {
        d.fileName = fileName;
    }

    public static String getFileNameOf(PositionFileDownloadV2 d) {
        return d.fileName;
    }

    public static Context getContextOf(PositionFileDownloadV2 d) {
        return d.context;
    }

    public static void setPositionFileOf(PositionFileDownloadV2 d, PositionFile positionFile) {
        d.positionFile = positionFile;
    }

    public static PositionFile getPositionFileOf(PositionFileDownloadV2 d) {
        return d.positionFile;
    }

    public static SharedPreferences getPrefsOf(PositionFileDownloadV2 d) {
        return d.prefs;
    }
}
