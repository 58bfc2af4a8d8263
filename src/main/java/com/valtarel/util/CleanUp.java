package com.valtarel.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.File;

import org.apache.log4j.Logger;

public class CleanUp {
	private static final String logTag = CleanUp.class.getSimpleName();
	private static Logger logger = Logger.getLogger(CleanUp.class);
	/**
	 * Deletes the old KML no-go zones files from users' storage
	 */
	public static void cleanUpOldNogoZoneFiles() {
		final Context appContext = SailGribApp.getAppContext();
		String downloadDir = appContext.getString( R.string.download_dir);
			// Every name below is resolved against this directory, e.g.
			// "<storage>/<download_dir>/55_south_east.kml".
			String kmlFilePath1 = Environment.getExternalStorageDirectory() + "/" + downloadDir + "/";
			safeFileDelete( kmlFilePath1 + "55_south_east.kml");
			safeFileDelete( kmlFilePath1 + "55_south_west.kml");
			safeFileDelete( kmlFilePath1 + "60_south_east.kml");
			safeFileDelete( kmlFilePath1 + "60_south_west.kml");
			safeFileDelete( kmlFilePath1 + "vg2016_zea_e.kml");
			safeFileDelete( kmlFilePath1 + "vg2016_zea_e2.kml");
			safeFileDelete( kmlFilePath1 + "vg2016_zea_full.kml");
			safeFileDelete( kmlFilePath1 + "vg2016_zea_w.kml");
			safeFileDelete( kmlFilePath1 + "vg2016_zea_w2.kml");
			safeFileDelete( kmlFilePath1 + "vg2016_zea_e3.kml");
			safeFileDelete( kmlFilePath1 + "vg2016_zea_w3.kml");
			safeFileDelete( kmlFilePath1 + "vg2016_zea_20161207_E.kml");
			safeFileDelete( kmlFilePath1 + "vg2016_zea_20161207_W.kml");
	}

	/**
	 * Delete a file safely by using the delete method. Check prior the existence of the file to avoid exception
	 * @param file The absolute File path to delete
	 * @return true if the file was deleted
	 */
	public static boolean safeFileDelete( final String file ) {
		// Returns true only when the file existed and was removed. A missing file returns false
		// without a log line. Any exception is logged and also gives false, so callers never see
		// it thrown.
		try {
			File fDelete = new File(file);
			if (fDelete.exists()) {
				// A failed delete is only logged at debug level and falls through to return false.
				if (!fDelete.delete()) Log.d(logTag, file + ": delete operation failed");
				else {
					Log.d(logTag, fDelete.getName() + " was deleted");
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(logTag, file + ": delete operation failed with an exception " + e.getMessage() );
		}
		return false;
	}
}
