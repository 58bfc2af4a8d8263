/*
 * Background task that copies every record of the GRIB file held by SetWeatherRoutingActivity into
 * its current-data database. It makes one insert per record inside a single transaction and
 * publishes a percentage after each. Both the file and the database come from static getters, so
 * they must be set before the task runs. Read errors are logged to logcat and to the app logger
 * and end the loop early, and the finally block then commits the records inserted so far.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.paid.DB_current;
import com.valtarel.paid.SetWeatherRoutingActivity;

import java.io.IOException;
import java.util.NoSuchElementException;

import net.sourceforge.jgrib.GribFile;
import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.NoValidGribException;
import net.sourceforge.jgrib.NotSupportedException;

/**
 * Loads the records of the current GRIB file opened by SetWeatherRoutingActivity.OpenCurrentGribFile
 * into the current database on a background thread, in one transaction.
 */
public class LoadCurrentGribTask extends AsyncTask<Void, Integer, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		GribFile gribFile = SetWeatherRoutingActivity.getCurrentGribFile();
		DB_current db = SetWeatherRoutingActivity.getCurrentDb();
		boolean transactionOpen = false;
		try {
			int lim = gribFile.getRecordCount();
			db.mBeginTransaction();
			transactionOpen = true;
			// Records are numbered 1 to lim inclusive. With lim 0 the loop does not run, and the
			// empty transaction is committed.
			for (int i = 1; i < (lim + 1); i++) {
				GribRecord rec = gribFile.getRecord(i);
				db.insert(i, rec);
				// This is an integer percentage: for example, i = 3 of lim = 8 gives 37, and the
				// last record gives 100.
				publishProgress((i * 100) / lim);
			}
			db.mCommitTransaction();
			transactionOpen = false;
		} catch (NoSuchElementException e) {
			Log.e(SetWeatherRoutingActivity.getLogTag(), "NoSuchElementException: " + e.getMessage(), e);
			SetWeatherRoutingActivity.getLogger().error("SetWeatherRoutingActivity LoadCurrentGribTask NoSuchElementException: " + e.getMessage());
		} catch (IOException e) {
			Log.e(SetWeatherRoutingActivity.getLogTag(), "IOException: " + e.getMessage(), e);
			SetWeatherRoutingActivity.getLogger().error("SetWeatherRoutingActivity LoadCurrentGribTask IOException: " + e.getMessage());
		} catch (NoValidGribException e) {
			Log.e(SetWeatherRoutingActivity.getLogTag(), "NoValidGribException: " + e.getMessage(), e);
			SetWeatherRoutingActivity.getLogger().error("SetWeatherRoutingActivity LoadCurrentGribTask NoValidGribException: " + e.getMessage());
		} catch (NotSupportedException e) {
			Log.e(SetWeatherRoutingActivity.getLogTag(), "NotSupportedException: " + e.getMessage(), e);
			SetWeatherRoutingActivity.getLogger().error("SetWeatherRoutingActivity LoadCurrentGribTask NotSupportedException: " + e.getMessage());
		} finally {
			// The flag is set only between begin and commit, so this commits a partial load after
			// an exception and never commits twice.
			if (transactionOpen) {
				db.mCommitTransaction();
			}
		}
		return null;
	}
}
