/*
 * Copies bundled asset files onto external storage, either directly or through background copy
 * tasks, and moves, copies, compresses or offers to delete user files there. Every path is built
 * from Environment.getExternalStorageDirectory() plus a relative folder, optionally under its
 * sailgrib folder. The asset-copy entry points first set the shared static appContext from
 * SailGribApp, because copyAssetsDirectory reads assets through it. Cleanup methods scan folders
 * with file filters and compare last-modified times against an expiry instant. They then either
 * show a confirmation dialog whose positive button hands the files to a listener, or, for log
 * files, compress them with no prompt. Import methods move or copy matching files into app folders
 * and report each result with a toast.
 */
package com.valtarel.paid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.valtarel.util.mFileUtils;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

import unnamed.AssetCopyTask;
import unnamed.DeleteOldGribFilesListener;
import unnamed.DeleteOldTextFilesListener;
import unnamed.DismissClickListener;
import unnamed.GribFileFilter;
import unnamed.KmzFileFilter;
import unnamed.NestedAssetCopyTask;
import unnamed.NoOpClickListener;
import unnamed.SuffixContainsFilter;
import unnamed.TextDataFileFilter;
import unnamed.TrackFileFilter;

public class FileUtil {
	private static final String logTag =  FileUtil.class.getSimpleName();
	private static Logger logger = Logger.getLogger(FileUtil.class);
	/**
	 * Set by each asset-copy entry point before use; copyAssetsDirectory relies on it and is only
	 * reached after such an assignment.
	 */
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}


	public static String getLogTag() {
		return logTag;
	}


	public static Logger getLogger() {
		return logger;
	}
	/**
	 * Chooses between an AssetCopyTask in the background and the serial copyAssetsDirectory. The
	 * task receives its flags as the strings "true"/"false", in the order dirname, sgDirectory,
	 * overwrite. For example ("x", true, false, true) runs copyAssetsDirectory at once into
	 * <external>/sailgrib/x, replacing existing files.
	 */
	public static void copyDirectoryFromAssets(String dirname, boolean sgDirectory, boolean parallel, boolean overwrite) {
		String replace = "false";
		// Must be set before the serial branch, since copyAssetsDirectory reads assets through
		// appContext.
		appContext =  SailGribApp.getAppContext();


		if (overwrite) {
			replace = "true";
		} 
		//copy assets in the background
		if (parallel) { 
			AssetCopyTask copyTask = new AssetCopyTask();
			if (sgDirectory){
				copyTask.execute(dirname, "true", replace);
			} else {
				copyTask.execute(dirname, "false", replace);
			}
			//Or serial
		} else {
			copyAssetsDirectory (dirname, sgDirectory, overwrite);
		}

	}	

	/**
	 * Same flow as copyDirectoryFromAssets, but the parallel branch runs a NestedAssetCopyTask;
	 * the serial branch is identical.
	 */
	public static void copyDirectoryFromAssets2(String dirname, boolean sgDirectory, boolean parallel, boolean overwrite) {
		String replace = "false";
		appContext =  SailGribApp.getAppContext();


		if (overwrite) {
			replace = "true";
		} 
		//copy assets in the background
		if (parallel) { 
			NestedAssetCopyTask copyTask = new NestedAssetCopyTask();
			if (sgDirectory){
				copyTask.execute(dirname, "true", replace);
			} else {
				copyTask.execute(dirname, "false", replace);
			}
			//Or serial
		} else {
			copyAssetsDirectory (dirname, sgDirectory, overwrite);
		}

	}	

	/**
	 * Copies every top-level entry of asset folder dirname into <external>/dirname, or
	 * <external>/sailgrib/dirname when sgDir is set. Nothing is copied when the target folder
	 * cannot be created (res false) or when listing the assets fails (fileList stays null). Each
	 * file is written only if absent or if overwrite is true, and one file's failure is logged
	 * without stopping the rest.
	 */
	private static void copyAssetsDirectory(String dirname, boolean sgDir, boolean overwrite){
		//make the copy serial
		if (sgDir){
			File sgDirFile = new File(Environment.getExternalStorageDirectory()+"/sailgrib");
			if (!sgDirFile.exists()){
				sgDirFile.mkdir();
			}
		}
		File outFile = null;
		if (sgDir) {
			outFile =  new File(Environment.getExternalStorageDirectory()+"/sailgrib/"+dirname);
		} else {
			outFile =  new File(Environment.getExternalStorageDirectory()+"/"+dirname);
		}
		// Stays true when the folder already exists; only a failed mkdir stops the copy.
		boolean res = true;
		if(!outFile.exists()){
			res = outFile.mkdir();  
		}
		String[] fileList = null;
		try {

			fileList = appContext.getAssets().list(dirname);
		} catch (IOException e) {
			Log.e(logTag, "IOException: " + e.getMessage(), e); 
			logger.error("MainActivity copyDirectoryFromAssets IOException: " + e.getMessage());
		}

		if(res && fileList != null){
			for (int i=0;i<fileList.length;i++){
				String outFileName = "";
				if (sgDir){
					outFileName = Environment.getExternalStorageDirectory().toString().concat("/sailgrib/")+dirname+"/"+fileList[i];
				} else {
					outFileName = Environment.getExternalStorageDirectory().toString().concat("/")+dirname+"/"+fileList[i];
				}
				InputStream in = null;
				OutputStream out = null;
				try {
					//Create a file if is not exists  
					File outputFile = new File(outFileName);  
					// Existing files are kept unless overwrite is set, so a repeated run without
					// it copies only assets not yet on disk.
					if (!outputFile.exists() || overwrite) { 
						in = appContext.getAssets().open(dirname +"/"+ fileList[i]);

						out = new FileOutputStream(outputFile);


						// Copies in 1 KB chunks until read reports no more bytes.
						byte[] buf = new byte[1024];
						int len;
						while ((len = in.read(buf)) > 0){
							out.write(buf, 0, len);
						}
						// The explicit closes flush output on success; the closeQuietly calls in
						// finally also release both streams when an exception leaves the loop
						// early.
						in.close();
						out.close();
					}
				} catch (FileNotFoundException fnfe1) {
					Log.e(logTag, "FileNotFoundException: " + fnfe1.getMessage(), fnfe1); 
					logger.error("MainActivity copyDirectoryFromAssets FileNotFoundException: " + fnfe1.getMessage());
					// A missing asset or an unopenable target is logged and skipped, as other I/O
					// errors are, and the loop goes on to the next entry.
				}catch (IOException ioe) {
					Log.e(logTag, "IOException: " + ioe.getMessage(), ioe); 
					logger.error("MainActivity copyDirectoryFromAssets IOException: " + ioe.getMessage());
				} finally {
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietly(out);
				}
			}
		}
	}
	
	/**
	 * Copies the single asset dirname/fileName to <external>/dirname/fileName, or to the same path
	 * under sailgrib when sgDirectory is set, creating the needed folders first. The file is
	 * written only when absent or when overwrite is true; I/O errors are logged, never thrown.
	 */
	public static void coyFileFromAsset(String dirname, String fileName, boolean sgDirectory, boolean overwrite) {
		appContext =  SailGribApp.getAppContext();
		if (sgDirectory){
			File sgDir = new File(Environment.getExternalStorageDirectory()+"/sailgrib");
			if (!sgDir.exists()){
				if (sgDir.mkdir()){
					Log.v(logTag, "directory sailgrib created");
				}
			}
		}
		File outFile = null;
		if (sgDirectory) {
			outFile =  new File(Environment.getExternalStorageDirectory()+"/sailgrib/"+dirname);
		} else {
			outFile =  new File(Environment.getExternalStorageDirectory()+"/"+dirname);
		}
		boolean res = true;
		if(!outFile.exists()){
			res = outFile.mkdir(); 
			if (res) {
				Log.v(logTag, "directory " + outFile.getName()+ " created");
			}
		}
		// A failed mkdir of the target folder skips the copy entirely.
		if (res) {
			String outFileName = "";
			if (sgDirectory){
				outFileName = Environment.getExternalStorageDirectory().toString().concat("/sailgrib/")+dirname+"/"+fileName;
			} else {
				outFileName = Environment.getExternalStorageDirectory().toString().concat("/")+dirname+"/"+fileName;
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				//Create a file if is not exists  
				File outputFile = new File(outFileName);  
				if (!outputFile.exists() || overwrite) { 
					in = appContext.getAssets().open(dirname +"/"+ fileName);

					out = new FileOutputStream(outputFile);


					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0){
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					Log.v(logTag, "File " + fileName + " copied.");  
				}
			} catch (FileNotFoundException fnfe1) {
				Log.e(logTag, "FileNotFoundException: " + fnfe1.getMessage(), fnfe1); 
				logger.error("MainActivity copyDirectoryFromAssets FileNotFoundException: " + fnfe1.getMessage());
				// As in the directory copy, a FileNotFoundException is only logged, as other I/O
				// errors are.
			}catch (IOException ioe) {
				Log.e(logTag, "IOException: " + ioe.getMessage(), ioe); 
				logger.error("MainActivity copyDirectoryFromAssets IOException: " + ioe.getMessage());
			} finally {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			}
		}

	}

	/**
	 * Works like the four-argument overload, but the target folder is newDirectoryName instead of
	 * the asset folder name. An empty newDirectoryName places the file directly in <external> or
	 * <external>/sailgrib. For example, dirname "a", fileName "f", sgDirectory true and
	 * newDirectoryName "" copy asset a/f to <external>/sailgrib/f.
	 */
	public static void coyFileFromAsset(String dirname, String fileName, boolean sgDirectory, String newDirectoryName, boolean overwrite) {
		appContext =  SailGribApp.getAppContext();
		if (sgDirectory){
			File sgDir = new File(Environment.getExternalStorageDirectory()+"/sailgrib");
			if (!sgDir.exists()){
				if (sgDir.mkdir()){
					Log.v(logTag, "directory sailgrib created");
				}
			}
		}


		File outFile = null;
		if (sgDirectory) {
			outFile =  new File(Environment.getExternalStorageDirectory()+"/sailgrib/" + newDirectoryName );
		} else {
			outFile =  new File(Environment.getExternalStorageDirectory()+"/" + newDirectoryName);
		}
		boolean res = true;
		if(!outFile.exists()){
			res = outFile.mkdir();  
			if (res) {
				Log.v(logTag, "directory " + outFile.getName()+ " created");
			}
		}
		if (res) {
			String outFileName = "";
			if (sgDirectory){
				// With an empty name the folder part is left out of the path, so the file lands in
				// the parent folder itself.
				if (newDirectoryName.length()>0) { 							
					outFileName = Environment.getExternalStorageDirectory().toString().concat("/sailgrib/")+newDirectoryName+"/"+fileName;
				} else {
					outFileName = Environment.getExternalStorageDirectory().toString().concat("/sailgrib/")+fileName;
				}
			} else {
				if (newDirectoryName.length()>0){
					outFileName = Environment.getExternalStorageDirectory().toString().concat("/")+newDirectoryName+"/"+fileName;
				} else {
					outFileName = Environment.getExternalStorageDirectory().toString().concat("/")+fileName;
				}
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				//Create a file if is not exists  
				File outputFile = new File(outFileName);  
				if (!outputFile.exists() || overwrite) { 
					in = appContext.getAssets().open(dirname +"/"+ fileName);

					out = new FileOutputStream(outputFile);


					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0){
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					Log.v(logTag, "File " + fileName + " copied.");  
				}
			} catch (FileNotFoundException fnfe1) {
				Log.e(logTag, "FileNotFoundException: " + fnfe1.getMessage(), fnfe1); 
				logger.error("GribView copyDirectoryFromAssets FileNotFoundException: " + fnfe1.getMessage());
			}catch (IOException ioe) {
				Log.e(logTag, "IOException: " + ioe.getMessage(), ioe); 
				logger.error("GribView copyDirectoryFromAssets IOException: " + ioe.getMessage());
			} finally {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
			}
		}

	}


	/**
	 * Reads two retention periods in days from default preferences and, for each, runs scans that
	 * may show dialogs. An empty preference string skips that scan, while a non-numeric one makes
	 * Long.parseLong throw NumberFormatException. Grib files are checked in six fixed folders, the
	 * first being the storage root itself (""), so up to six grib dialogs may appear, plus one for
	 * sailgrib/nmea.
	 */
	public static void deleteOldFiles(Activity activity){

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		//Grib files
		if (mPrefs.getString("days_before_deletion", "90").length()>0){
			long days = Long.parseLong(mPrefs.getString("days_before_deletion", "90"));	
			deleteOldGribFiles("", days, activity);	
			deleteOldGribFiles("download", days, activity);
			deleteOldGribFiles("Downloads", days, activity);
			deleteOldGribFiles("My Documents", days, activity);	
			deleteOldGribFiles("grb", days, activity);
			deleteOldGribFiles("GRIB", days, activity);
		}
		//Log files
		if (mPrefs.getString("days_before_log_files_deletion", "360").length()>0){
			long logDays = Long.parseLong(mPrefs.getString("days_before_log_files_deletion", "360"));	
			deleteOldTextFiles("sailgrib/nmea", logDays, activity);

		}
	}

	/**
	 * Lists grib-filtered files in <external>/directory and counts those modified before the
	 * expiry instant whose names end in .grb or .grb.bz2. A dialog is shown only when that count
	 * is above zero; the count fills $n and the folder name fills $d in the message. The whole
	 * matching array and expiryTime go to DeleteOldGribFilesListener, not only the counted files.
	 */
	private static void deleteOldGribFiles(String directory, long days, Activity activity){
		Context context = SailGribApp.getAppContext();

		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		//Find grib files
		File dir = new File(root + "/" + directory);
		GribFileFilter gribFileFilter = new GribFileFilter();
		File[] matchingFiles = dir.listFiles(gribFileFilter);
		
		// days is a long, so the product is computed in long arithmetic: 90 days gives
		// 7,776,000,000 ms, beyond int range, which is then subtracted from now.
		long expiryTime = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000);
        // listFiles returns null when the folder is missing or is not a directory, so such folders
        // are skipped quietly.
        if (matchingFiles == null){
        	return;
        }
		if (matchingFiles.length>0){
			int filesCount = 0;
			for (int i=0; i<matchingFiles.length; i++){
				if (matchingFiles[i].lastModified() < expiryTime){
					if (matchingFiles[i].getName().endsWith(".grb") || matchingFiles[i].getName().endsWith(".grb.bz2")){
						filesCount++;
					}
				}
			}
			//Dialog asking permission to delete the old files
			if (filesCount>0){
				String message = context.getString(R.string.delete_old_grib_files_dialog_message);
				message = message.replace("$n", Integer.toString(filesCount));
				message = message.replace("$d", directory);
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);

				alert.setTitle(context.getString(R.string.delete_old_grib_files_dialog_title));
				alert.setMessage(message);
				alert.setNegativeButton(context.getString(R.string.delete_old_grib_files_dialog_negative_button), new NoOpClickListener());
				alert.setPositiveButton(context.getString(R.string.delete_old_grib_files_dialog_positive_button), new DeleteOldGribFilesListener(matchingFiles, expiryTime, context));
				alert.show();
			}
		}

	}
	/**
	 * Same flow as deleteOldGribFiles for text data. Counted files are older than the expiry
	 * instant and end in .txt, .txt.bz2, .csv or .csv.bz2. The negative button uses
	 * DismissClickListener, and DeleteOldTextFilesListener gets the full matching array with
	 * expiryTime.
	 */
	private static void deleteOldTextFiles(String directory, long days, Activity activity){
		Context context = SailGribApp.getAppContext();

		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		//Find text files
		File dir = new File(root + "/" + directory);
		TextDataFileFilter textFileFilter = new TextDataFileFilter();
		File[] matchingFiles = dir.listFiles(textFileFilter);
		long expiryTime = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000);
		if (matchingFiles == null){
        	return;
        }
		if (matchingFiles.length>0){
			int filesCount = 0;
			for (int i=0; i<matchingFiles.length; i++){
				if (matchingFiles[i].lastModified() < expiryTime){
					if (matchingFiles[i].getName().endsWith(".txt") || matchingFiles[i].getName().endsWith(".txt.bz2")
							|| matchingFiles[i].getName().endsWith(".csv") || matchingFiles[i].getName().endsWith(".csv.bz2")){
						filesCount++;
					}
				}
			}
			//Dialog asking permission to delete the old files
			if (filesCount>0){
				String message = context.getString(R.string.delete_old_text_files_dialog_message);
				message = message.replace("$n", Integer.toString(filesCount));
				message =  message.replace("$d", directory);
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);

				alert.setTitle(context.getString(R.string.delete_old_text_files_dialog_title));
				alert.setMessage(message);
				alert.setNegativeButton(context.getString(R.string.delete_old_text_files_dialog_negative_button), new DismissClickListener());
				alert.setPositiveButton(context.getString(R.string.delete_old_text_files_dialog_positive_button), new DeleteOldTextFilesListener(matchingFiles, expiryTime, context));
				alert.show();
			}
		}

	}

	/**
	 * Runs on the calling thread; FileUtil$CompressOldSailGribLogFilesTask calls it from
	 * doInBackground. It works in <external>/sailgrib/directory on the files accepted by
	 * TrackFileFilter.
	 */
	public static void compressOldSailGribLogFiles(String directory, long days){
		/* Compress log files that are more than days old.
		 * No user approval is necessary.
		 * Compression is done using bzip2
		 */
		String root = Environment.getExternalStorageDirectory().getAbsolutePath()+"/sailgrib/";
		File dir = new File(root + directory);
		TrackFileFilter textFileFilter = new TrackFileFilter();
		File[] matchingFiles = dir.listFiles(textFileFilter);
		// Same expiry rule as the delete scans: days 30 puts the cutoff 2,592,000,000 ms before
		// now.
		long expiryTime = System.currentTimeMillis() - (days * 24 * 60 * 60 * 1000);
		if (matchingFiles == null){
			Log.d(logTag, "compressOldSailGribLogFiles - No file to compress in " + root + directory);
			return;
		}
		// The first pass only counts older files for the debug log; the second pass does the
		// compression.
		int filesCount = 0;
		int totalFiles = 0;
		for (int i=0; i<matchingFiles.length; i++){
			totalFiles++;

			if (matchingFiles[i].lastModified() < expiryTime){
				filesCount++;				
			}
		}
		Log.d(logTag, "compressOldSailGribLogFiles - Number of files to compress in " + root + directory + " is "+ filesCount + "/" +totalFiles);
		String inFileName = "";
		long startTime = 0;
		long totalTime = 0;

		// Each file modified before expiryTime is passed to mFileUtils.compressbz2 with true. An
		// IOException on one file is logged and the loop continues with the next.
		for (int i=0; i<matchingFiles.length; i++){
			if (matchingFiles[i].lastModified() < expiryTime){
				try {
					startTime = System.currentTimeMillis();
					inFileName = root + "/" + directory  + "/" + matchingFiles[i].getName();

					mFileUtils.compressbz2(inFileName, true);
					totalTime = System.currentTimeMillis()-startTime;
					Log.d(logTag, "compressOldSailGribLogFiles - Compressed file " + root + directory + matchingFiles[i].getName() + " in " + totalTime + " milliseconds");


				} catch (IOException e) {
					Log.d(logTag, "compressOldSailGribLogFiles - Failed to compress file " + root + directory + matchingFiles[i].getName());  
				}


			}

		}
	}

	/**
	 * Move the files that have the extension passed as an argument from the folder "download" <br>
	 * and from the user's grib directory into the folder "directory"
	 */
	public static void importFileType(Activity activity, String fileExtension, String fileNameMustContain, String fileNameToExclude, String directory){
		// The download folder is always scanned. The folder named by preference my_grib_directory
		// (default download) is scanned too, unless it equals download ignoring case, so the same
		// folder is not scanned twice.
		importFileTypeFromDirectory(activity, fileExtension, fileNameMustContain, fileNameToExclude, directory, "download");
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		String myGribDirectory = mPrefs.getString("my_grib_directory", "download");
		if (! myGribDirectory.equalsIgnoreCase("download")){
			importFileTypeFromDirectory(activity, fileExtension, fileNameMustContain, fileNameToExclude, directory, myGribDirectory);
		}
	}
	/**
	 * Same two-folder scan as the overload above, with a fixed exclusion name in place of
	 * fileNameToExclude.
	 */
	public static void importFileType(Activity activity, String fileExtension, String fileNameMustContain, String directory) {
		importFileTypeFromDirectory(activity, fileExtension, fileNameMustContain, "crapfilenametoexclude.crap", directory, "download");
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		String myGribDirectory = mPrefs.getString("my_grib_directory", "download");
		if (! myGribDirectory.equalsIgnoreCase("download")){
			importFileTypeFromDirectory(activity, fileExtension, fileNameMustContain, "crapfilenametoexclud.crap", directory, myGribDirectory);
		}
	}
	/**
	 * Passes fileExtension as both the extension and the must-contain argument, along with a fixed
	 * exclusion name.
	 */
	public static void importFileType(Activity activity, String fileExtension, String directory) {
		importFileTypeFromDirectory(activity, fileExtension, fileExtension, "crapfilenametoexclude.crap", directory, "download");
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
		String myGribDirectory = mPrefs.getString("my_grib_directory", "download");
		if (! myGribDirectory.equalsIgnoreCase("download")){
			importFileTypeFromDirectory(activity, fileExtension,  fileExtension, "crapfilenametoexclude.crap", directory, myGribDirectory);
		}
	}
	/**
	 * Move the files in the folder "fromDirectory" that have the extension passed as an argument <br>
	 * into the folder "directory"
	 */
	public static void importFileTypeFromDirectory(Activity activity, String fileExtension,
			String fileNameMustContain, String fileNameToExclude, String directory, String fromDirectory) {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();

		File dir = new File(root + "/"+ fromDirectory);
		SuffixContainsFilter fileFilter = new SuffixContainsFilter( fileExtension, fileNameMustContain, fileNameToExclude);

		// Files are chosen by a SuffixContainsFilter built from the extension, must-contain and
		// exclude arguments; a missing fromDirectory yields null and returns.
		File[] matchingFiles = dir.listFiles(fileFilter);
		if (matchingFiles == null){
        	return;
        }
		if (matchingFiles.length>0){

			for (int i=0; i<matchingFiles.length; i++){
				String filename = (matchingFiles[i]).getName();
				File sd = Environment.getExternalStorageDirectory();

				File from = new File(sd + "/"+ fromDirectory, filename);
				// The destination folder is created on demand for each file; mkdir creates only
				// its last element.
				File to = new File(sd + "/" + directory );
				if (!to.exists()){
					to.mkdir();
				}
				File dest = new File(sd + "/" + directory , filename);
				// renameTo moves the file and returns false instead of throwing when the move
				// fails, which selects the failure toast.
				boolean result = from.renameTo(dest);
				String successMessage = activity.getString(R.string.import_file_frag1)+
							filename + activity.getString(R.string.import_file_frag2_success);

				String notSuccessMessage = activity.getString(R.string.import_file_frag1)+
						filename +activity.getString(R.string.import_file_frag2);
				// The message pair is chosen by case, checked in order. A .pol file uses the
				// import_file_pol strings; a .kml whose exclude name contains wr_route uses
				// import_boat; a .kml whose must-contain text contains wr_route uses
				// import_wr_route; anything else keeps the generic pair. The exclude test comes
				// first, so a .kml with wr_route in both strings gets the import_boat texts.
				if (fileExtension.equalsIgnoreCase(".pol")){
					successMessage = activity.getString(R.string.import_file_pol_frag1)+
				filename + activity.getString(R.string.import_file_pol_frag2);
				notSuccessMessage = activity.getString(R.string.import_file_pol_frag1)+
				filename + activity.getString(R.string.import_file_pol_frag3);
				}
				
				else if (fileExtension.equalsIgnoreCase(".kml") && fileNameToExclude.contains("wr_route")){
					successMessage = activity.getString(R.string.import_boat_frag1)+
				filename + activity.getString(R.string.import_boat_frag2);
				notSuccessMessage = activity.getString(R.string.import_boat_frag1)+
				filename + activity.getString(R.string.import_file_pol_frag3);
				}
				else if (fileExtension.equalsIgnoreCase(".kml") && fileNameMustContain.contains("wr_route")){
					successMessage = activity.getString(R.string.import_wr_route_frag1)+
				filename + activity.getString(R.string.import_wr_route_frag2);
				notSuccessMessage = activity.getString(R.string.import_wr_route_frag1)+
				filename + activity.getString(R.string.import_file_pol_frag3);
				}
				// One short toast per file, placed bottom-centre and built with the application
				// context.
				if (result){
					Toast toast = Toast.makeText(SailGribApp.getAppContext(), successMessage, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 0);
					toast.show();
				}   else {
					Toast toast = Toast.makeText(SailGribApp.getAppContext(), notSuccessMessage, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 0);
					toast.show();
				} 
			}

		}

	}
	
	/**
	 * Copies from into to byte for byte, creating or truncating to, and passes any IOException to
	 * the caller. The input is opened before the try, so a missing source throws at once with
	 * nothing to close; once inside the try, finally releases both streams.
	 */
	public static void copy(File from, File to) 
			throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		in = new FileInputStream(from);
		try {
			out = new FileOutputStream(to);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}

	}

	/**
	 * Copies each Brinotor .kmz into sailgrib/route, unzips it and renames its doc.kml after the
	 * .kmz.
	 */
	public static void importBrinotorRouteFile(Activity activity){

		// Scans <external>/Brinotor/data/kmz with KmzFileFilter; a missing folder gives null and
		// the method returns.
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();


		File dir = new File(root + "/Brinotor/data/kmz");
		KmzFileFilter fileFilter = new KmzFileFilter();

		File[] matchingFiles = dir.listFiles(fileFilter);
		if (matchingFiles == null){
        	return;
        }
		if (matchingFiles.length>0){
			for (int i=0; i<matchingFiles.length; i++){
				String filename = (matchingFiles[i]).getName();
				File sd = Environment.getExternalStorageDirectory();

				File from = new File(sd + "/Brinotor/data/kmz", filename);

				File to = new File(sd + "/sailgrib/route" );
				if (!to.exists()){
					to.mkdir();
				}
				// A file is imported only when its copy in sailgrib/route is absent or older than
				// the source, so unchanged archives are not copied and unzipped again.
				File dest = new File(sd + "/sailgrib/route" , filename);
				//Was the file already imported?
				if (!dest.exists()  || (dest.lastModified() < from.lastModified())){
					//Copy the file
					try {
						// On copy failure the partial destination is deleted and the file skipped,
						// so a later run tries it again.
						copy(from, dest);
					} catch (IOException e) {
						e.printStackTrace();
						dest.delete();
						continue;
					}
					//Unzip the file 
					unzipFile(root+"/sailgrib/route", matchingFiles[i].getName());
					//Rename the unzipped file
					File newUnzippedFile = new File(root+"/sailgrib/route", "doc.kml");
					// The extracted doc.kml is renamed after the archive, so trip.kmz gives
					// trip.kml. Every archive extracts into the same folder, so renaming at once
					// keeps one archive's doc.kml from being replaced by the next; the rename runs
					// only if doc.kml exists.
					File finalRouteFile = new File(root+"/sailgrib/route", filename.replace(".kmz", ".kml"));
					if (newUnzippedFile.exists()){
						newUnzippedFile.renameTo(finalRouteFile);	    			 
					}
				}
			}

		}

	}

	/**
	 * Extracts every entry of directory/zipfileName into directory. It returns true, or false
	 * after printing the stack trace on the first IOException; entries written before the failure
	 * stay on disk.
	 */
	private static boolean unzipFile(String directory, String zipfileName) {
		ZipInputStream zis = null;
		FileOutputStream fout = null;
		try  { 
			FileInputStream fis = new FileInputStream(directory + "/" + zipfileName);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry ze;
			int count;
			byte[] buffer = new byte[1024];
			while ((ze = zis.getNextEntry()) != null)  {
				// A name such as ../x resolves outside directory and fails the prefix test. The
				// trailing separator also rejects a sibling such as route2 when directory is
				// route.
				String filename = ze.getName();

				// Skip entries that would be written outside the target directory
				if (!new File(directory, filename).getCanonicalPath()
						.startsWith(new File(directory).getCanonicalPath() + File.separator)) {
					zis.closeEntry();
					continue;
				}

				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) {
					// Directory entries are created with mkdirs, which also makes missing parents,
					// and no data is read for them.
					File fmd = new File(directory + "/" + filename);
					fmd.mkdirs();
					continue;
				}

				// An existing file of the same name is truncated and replaced.
				fout = new FileOutputStream(directory + "/" + filename);

				while ((count = zis.read(buffer)) != -1)  {
					fout.write(buffer, 0, count);             
				}

				// Closing after each entry lets fout be reused for the next one; finally covers a
				// stream left open by an exception.
				fout.close(); 
				zis.closeEntry();
			}

			zis.close(); 
		} catch(IOException e) {
			e.printStackTrace(); 
			return false;
		} finally {
			IOUtils.closeQuietly(fout);
			IOUtils.closeQuietly(zis);
		}

		return true;
	}

}
