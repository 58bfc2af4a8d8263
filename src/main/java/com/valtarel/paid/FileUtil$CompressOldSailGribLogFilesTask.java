package com.valtarel.paid;

import android.os.AsyncTask;

/**
 * Runs the log compression off the UI thread; the stored fileUtil is not used by the static call.
 */
public class FileUtil$CompressOldSailGribLogFilesTask extends AsyncTask<Void, Void, Void> {
	final FileUtil fileUtil;
	String directory;
	long daysOld;
	/** Compress the log files in directory that are more than daysOld days old
	 */
	public FileUtil$CompressOldSailGribLogFilesTask(FileUtil fileUtil, String directory, long daysOld) {
		super();
		this.fileUtil = fileUtil;
		this.directory = directory;
		this.daysOld = daysOld;
	}
	@Override
	protected Void doInBackground(Void... params) {
		FileUtil.compressOldSailGribLogFiles(directory, daysOld);
		return null;
	}
	
   

}
