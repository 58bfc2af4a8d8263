/*
 * Fetches a PDF guide into the download folder of external storage and opens it in a PDF viewer.
 * getAtlasGuideFile is the entry point: it fixes filePath, then asks the user through a yes/no
 * dialog when the file is already there, starts AtlasGuideDownloadTask when there is a network, or
 * shows a toast when there is none. The listeners and the task receive this instance and reach
 * downloadPct and filePath through the static accessors, and openDownloadedFile is their route to
 * openPdf.
 */
package com.valtarel.chart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.File;

import org.apache.log4j.Logger;

import unnamed.AtlasGuideDialogListener;
import unnamed.AtlasGuideDownloadListener;
import unnamed.AtlasGuideDownloadTask;

public class DownloadAtlasGuideFile {

    /**
     * Progress value stored by setDownloadPct and read by getDownloadPct; nothing else in this
     * class changes it.
     */
    private int downloadPct;
    /**
     * Null until getAtlasGuideFile runs, so openPdf and getFilePath depend on that call coming
     * first.
     */
    private String filePath;


    private Activity activity;
    private Context context;

    private static final String TAG = DownloadAtlasGuideFile.class.getSimpleName();
    private static Logger logger = Logger.getLogger(DownloadAtlasGuideFile.class);

    final String baseUrl = "http://files.example/help/";
    final int connectTimeout = 10000;
    final int readTimeout = 120000;

    final String folderName = "download";


    public DownloadAtlasGuideFile(Activity act, Context ctx) {
        activity = act;
        context = ctx;
    }

    // Accessors used by the dialog listeners and the download task
    public static int setDownloadPct(DownloadAtlasGuideFile file, int downloadPct) {
        file.downloadPct = downloadPct;
        return downloadPct;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void openDownloadedFile(DownloadAtlasGuideFile file) {
        file.openPdf();
    }

    public static Context getContext(DownloadAtlasGuideFile file) {
        return file.context;
    }

    public static String getTag() {
        return TAG;
    }

    public static int getDownloadPct(DownloadAtlasGuideFile file) {
        return file.downloadPct;
    }

    public static String getFilePath(DownloadAtlasGuideFile file) {
        return file.filePath;
    }

    public void getAtlasGuideFile() {
        final String fileName = context.getString(R.string.user_manual_file);

        filePath = Environment.getExternalStorageDirectory() + "/" + folderName + "/" + fileName;
        // check if file exists
        File fileToDownload = new File(filePath);

        // An existing file is not opened straight away: the positive button gets an
        // AtlasGuideDownloadListener and the negative one an AtlasGuideDialogListener, and
        // setCancelable(false) stops the back key from dismissing the dialog.
        if (fileToDownload.exists()) {
            new AlertDialog.Builder(activity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.download_atlas_guide_title))
                    .setMessage(context.getString(R.string.file_exists))
                    .setPositiveButton(context.getString(R.string.yes), new AtlasGuideDownloadListener(this))
                    .setNegativeButton(context.getString(R.string.no),
                            new AtlasGuideDialogListener(this))
                    .show();

        } else {
            // The connectivity check runs only when no file exists, so the dialog branch never
            // checks the network here.
            if (isOnline()) {
                new AtlasGuideDownloadTask(this).execute();
            }
            else {
                String textToDisplay = context.getString(R.string.noconnection);
                Toast.makeText(context, textToDisplay, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static and based on the application context, so it needs no instance; true only when an
     * active network exists and is connected or connecting.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) SailGribApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    private void openPdf() {
        File file = new File(filePath);
        // A missing file is ignored silently, with no toast.
        if (file.exists()) {
            Uri path = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context needs the new-task flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(path, "application/pdf");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no app able to view PDFs the user gets a toast instead of an uncaught
                // exception.
                Toast.makeText(context, context.getString(R.string.no_pdf_viewer), Toast.LENGTH_LONG).show();
            }
        }
    }

}
