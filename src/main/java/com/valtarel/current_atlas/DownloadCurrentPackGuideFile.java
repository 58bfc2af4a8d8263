/*
 * Checks whether the current atlas guide PDF is already in the external storage download folder;
 * if it is, a non-cancelable dialog asks whether to download it again, and its two buttons are
 * handled by separate listener objects that receive this instance. Otherwise a download task
 * starts when a network connection is up, or a toast reports that there is none. The static
 * accessors give those listeners and the task the private context, progress, file path, logger and
 * tag. getAtlasGuideFile must run first, because it sets the file path that getFilePath and
 * openPdf rely on.
 */
package com.valtarel.current_atlas;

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

import unnamed.GuideFileClickHandler;
import unnamed.GuideFileDownloadClickListener;
import unnamed.PackGuideDownloadTask;

public class DownloadCurrentPackGuideFile {
	
  final String guideUrl = "http://guides.example/help/";
  private Activity activity;
  private Context context;
  final int connectTimeout = 10000;
  final int readTimeout = 120000; // 120 sec
  private int progress;
  final String downloadFolder = "download";
  private String filePath;
  
  private final static String TAG = DownloadCurrentPackGuideFile.class.getSimpleName();
  private static Logger LOG;

  static {
    LOG = Logger.getLogger(DownloadCurrentPackGuideFile.class);
  }

  // Accessors used by the dialog listeners and the download task
  public static int setProgress(DownloadCurrentPackGuideFile file, int progress) {
    // Returns the value it stored, so a caller can set the progress and use it in one expression.
    file.progress = progress;
    return progress;
  }

  public static Logger getLog() {
    return LOG;
  }

  public static void openPdf(DownloadCurrentPackGuideFile file) {
    file.openAtlasPdf();
  }

  public static Context getContext(DownloadCurrentPackGuideFile file) {
    return file.context;
  }

  public static String getTag() {
    return TAG;
  }

  public static int getProgress(DownloadCurrentPackGuideFile file) {
    return file.progress;
  }

  public static String getFilePath(DownloadCurrentPackGuideFile file) {
    return file.filePath;
  }
  
  /**
   * The activity owns the dialog, while the context supplies strings, toasts and the viewer
   * launch.
   */
  public DownloadCurrentPackGuideFile(Activity activity, Context context) {
  	this.activity = activity;
  	this.context = context; // used for starting activities
  }
  
  public void getAtlasGuideFile() {
  	
  	String guide_file_name = context.getString(R.string.guide_name_current_atlas);
  		
    // Recomputed on every call, so a changed resource name yields a new path; the result is kept
    // for openAtlasPdf.
    filePath = Environment.getExternalStorageDirectory() + "/" + downloadFolder + "/" + guide_file_name;
  	File file = new File(filePath); 
   
  	if(file.exists()) {
	    // file exists -> ask whether to download it again
      new AlertDialog.Builder( activity )
	    .setIcon(android.R.drawable.ic_dialog_alert)
		.setCancelable(false)
		.setTitle( context.getString(R.string.existing_guide) )
		.setMessage( context.getString(R.string.redownload_guide) )
		.setPositiveButton( context.getString(R.string.download_guide), new GuideFileDownloadClickListener( this) )	 
		.setNegativeButton( context.getString(R.string.cancel_guide), new GuideFileClickHandler( this ) ).show();  
    } else { // file does not exist
      // start download now
      if (isOnline() ) { 
        // The task receives this instance and reaches its state through the static accessors.
        new PackGuideDownloadTask(this).execute();  
      }  else {
        String msg = context.getString(R.string.no_network_alert);
  	    Toast.makeText(context,msg, Toast.LENGTH_LONG).show();	
        // display toast	
      }	
    }
  }
  
  
  
  public static boolean isOnline() {
    ConnectivityManager cm = (ConnectivityManager) SailGribApp.getAppContext()
	    .getSystemService(Context.CONNECTIVITY_SERVICE); 
	// A null active network counts as offline; the app context lets this static check run without
	// an instance.
	return(cm.getActiveNetworkInfo() != null && 
	       cm.getActiveNetworkInfo().isConnectedOrConnecting() );
  }
  
  private void openAtlasPdf() {
    // filePath is still null until getAtlasGuideFile has run.
    File file = new File(filePath); 
        
    // A missing file is ignored without any message to the user.
    if (file.exists()) {
      Uri path = Uri.fromFile(file);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // Required when starting an activity from a context that is not an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(path, "application/pdf");
      
      try {
        context.startActivity(intent);
        // throws an ActivityNotFoundException if no pdf viewer is installed
      } catch (ActivityNotFoundException e) {
        Toast.makeText(context, context.getString(R.string.no_pdf_viewer_alert), Toast.LENGTH_LONG).show();
      }
    }
  }
  
  
}
