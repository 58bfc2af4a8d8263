/*
 * Holds a user's account details and, once built, starts an account update in the background or
 * tells the user there is no connection. The constructor stores six strings and the context, reads
 * the soft key from the default shared preferences, then checks connectivity with isOnline. If a
 * network is up it hands this instance to an AccountUpdateTask and executes it. Otherwise it shows
 * a short toast. The static accessors take the instance as an argument and read or write its
 * private fields. Several of them return the same field under two names, such as getAuthUser and
 * getUserId, or getFile and getDownloadedFile.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;

import org.apache.log4j.Logger;

import unnamed.AccountUpdateTask;

public class GreatCircle_Update_User_Acount {
    /**
     * Returned by both getLogTag and getTag, so the two always give the same simple class name.
     */
    private static final String logTag = GreatCircle_Update_User_Acount.class.getSimpleName();
    private Logger logger = Logger.getLogger(GreatCircle_Update_User_Acount.class);

    final String url = "https://grib-server.example/sailgrib/user_account_get.php?";
    final String path = "sailgrib/greatcircle";
    private Context context;
    /**
     * Only the constructor assigns these, and there are no setters for them, so they keep their
     * constructor values for the life of the instance.
     */
    private String userId, userKey, userEmail, userDevice, userLanguage, userVersion, softKey;
    /**
     * Stays null until setAccountContent is called; getAccountContent returns whatever was stored
     * last.
     */
    private String accountContent;
    /**
     * Stays null until setDownloadedFile or setFile stores a file; both paths write this one
     * field.
     */
    private File downloadedFile;

    /**
     * Returns its argument, so a caller can store the file and use it in the same expression.
     */
    public static File setDownloadedFile(GreatCircle_Update_User_Acount account, File file) {
        account.downloadedFile = file;
        return file;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static String getUserVersion(GreatCircle_Update_User_Acount account) {
        return account.userVersion;
    }

    /**
     * Like setDownloadedFile, this returns the stored value unchanged.
     */
    public static String setAccountContent(GreatCircle_Update_User_Acount account, String content) {
        account.accountContent = content;
        return content;
    }

    public static String getAccountContent(GreatCircle_Update_User_Acount account) {
        return account.accountContent;
    }

    public static String getUserEmail(GreatCircle_Update_User_Acount account) {
        return account.userEmail;
    }

    public static String getUserDevice(GreatCircle_Update_User_Acount account) {
        return account.userDevice;
    }

    public static String getUserLanguage(GreatCircle_Update_User_Acount account) {
        return account.userLanguage;
    }

    public static String getSoftKey(GreatCircle_Update_User_Acount account) {
        return account.softKey;
    }

    public static String getUserId(GreatCircle_Update_User_Acount account) {
        return account.userId;
    }

    public static String getUserKey(GreatCircle_Update_User_Acount account) {
        return account.userKey;
    }

    public static File getDownloadedFile(GreatCircle_Update_User_Acount account) {
        return account.downloadedFile;
    }

    public static Logger getLogger(GreatCircle_Update_User_Acount account) {
        return account.logger;
    }

    public static Context getContext(GreatCircle_Update_User_Acount account) {
        return account.context;
    }

    // The callers pass (context, authUser, authPassword, email, password, includeModels, fileName)
    // in the places of the constructor's parameters: the accessors below read them by position.
    private String filePath;

    /**
     * Returns userId, the second constructor argument, and so always matches getUserId.
     */
    public static String getAuthUser(GreatCircle_Update_User_Acount account) {
        return account.userId;
    }

    /**
     * Returns userKey, the third constructor argument, the same value getUserKey gives.
     */
    public static String getAuthPassword(GreatCircle_Update_User_Acount account) {
        return account.userKey;
    }

    public static String getEmail(GreatCircle_Update_User_Acount account) {
        return account.userEmail;
    }

    public static String getPassword(GreatCircle_Update_User_Acount account) {
        return account.userDevice;
    }

    public static String getIncludeModels(GreatCircle_Update_User_Acount account) {
        return account.userLanguage;
    }

    /**
     * Returns userVersion, the seventh constructor argument, the same field getUserVersion reads.
     */
    public static String getFileName(GreatCircle_Update_User_Acount account) {
        return account.userVersion;
    }

    public static String getTag() {
        return logTag;
    }

    public static File getFile(GreatCircle_Update_User_Acount account) {
        return account.downloadedFile;
    }

    /**
     * Delegates to setDownloadedFile, so getFile and getDownloadedFile always see the same file.
     */
    public static File setFile(GreatCircle_Update_User_Acount account, File file) {
        return setDownloadedFile(account, file);
    }

    public static String getFilePath(GreatCircle_Update_User_Acount account) {
        return account.filePath;
    }

    /**
     * filePath has no other writer in this class and stays null until this is called.
     */
    public static String setFilePath(GreatCircle_Update_User_Acount account, String filePath) {
        account.filePath = filePath;
        return account.filePath;
    }

    /**
     * Building an instance has a side effect: it may start network work at once, so every field
     * the task can read must be assigned before the execute call below.
     */
    public GreatCircle_Update_User_Acount(Context context, String userId, String userKey, String userEmail, String userDevice, String userLanguage, String userVersion) {
        this.context = context;
        this.userId = userId;
        this.userKey = userKey;
        this.userEmail = userEmail;
        this.userDevice = userDevice;
        this.userLanguage = userLanguage;
        this.userVersion = userVersion;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The given default is what softKey holds when the preference has never been stored.
        softKey = sharedPreferences.getString("great_circle_soft_key", "YOUR_SOFT_KEY");

        // The task starts only when isOnline is true; when offline the toast is shown instead and
        // this class makes no retry.
        if (isOnline()) {
            new AccountUpdateTask(this).execute();
        } else {
            Toast.makeText(context, context.getString(R.string.user_account_update_connection_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false when there is no active network, and never calls isConnectedOrConnecting on a
     * null result, because the first test short-circuits.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
