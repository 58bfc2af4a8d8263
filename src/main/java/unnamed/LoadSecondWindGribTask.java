package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;
import com.valtarel.paid.SetWeatherRoutingActivity;

import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.NoSuchElementException;

import net.sourceforge.jgrib.GribRecord;
import net.sourceforge.jgrib.NoValidGribException;
import net.sourceforge.jgrib.NotSupportedException;

/**
 * Loads the records of the current GRIB file into the database on a background thread, then ticks
 * the activity's check box and closes the activity.
 */
public class LoadSecondWindGribTask extends AsyncTask {
	final SetWeatherRoutingActivity activity;
	
	public LoadSecondWindGribTask(SetWeatherRoutingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object[] prm) {
		// The parameters passed to execute() end up here; loadGribRecords does not read them and
		// always returns null.
		return loadGribRecords();
	}

	@Override
	protected void onPostExecute(Object obj) {
		finishLoad((String)obj);
	}

    /**
     * Inserts the records of the GRIB file into the database.
     */
    protected String loadGribRecords(final String...params) {
		// Records are numbered from 1 to lim inclusive, so progress reaches 100 on the last one.
		// For example, lim = 8 gives 12, 25, 37 ... 100.
		final int lim = SetWeatherRoutingActivity.getSecondWindGribFile(activity).getRecordCount();   	
    	long loadGribTimeLimit = 0;
    	boolean transactionOpen = false;
    	 final SharedPreferences prefs = PreferenceManager
         .getDefaultSharedPreferences(SailGribApp.getAppContext());
    	 // The stored preference is a string, so it must hold only digits for parseLong to accept
    	 // it.
    	 loadGribTimeLimit = Long.parseLong(prefs.getString("beta_out_date_milli", "1357430400000"));
    	 // Every inserted record is tagged with this file name.
    	 String gribFileName = prefs.getString("wind_gribfile_2_name", "");

		try {  	
			// get time: 
			long startTimeInMs=SetWeatherRoutingActivity.getSecondWindGribFile(activity).getRecord(1).getTime().getTimeInMillis();
			// All inserts share one transaction, which is committed only after the whole loop
			// finishes, or by the finally block below if a read fails partway.
			SetWeatherRoutingActivity.getSecondWindDb(activity).mBeginTransaction();
			transactionOpen = true;
			// Stays empty until the first "ugrd" record is seen, so any records before that one
			// are inserted with an empty start time.
			String startTime = "";
			
			for(int i=1;i<(lim+1);i++) {
				GribRecord rec = SetWeatherRoutingActivity.getSecondWindGribFile(activity).getRecord(i);
				// Compared against startTimeInMs plus 2*24*3600*1000 = 172,800,000 ms (48 h). That
				// product fits in an int before it is widened to long.
				long nextMeasureTimeMs=rec.getTime().getTimeInMillis();

				// Each "ugrd" record resets startTime to its own time, and the following records
				// carry that value, formatted in UTC to match the '+00:00' suffix.
				if(rec.getType().equalsIgnoreCase("ugrd")) {
					// get start time of grib file
				 	Format f;
			    	f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
			    	((SimpleDateFormat) f).setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
			    	startTime = f.format(rec.getTime().getTime());
				}
				
				// records later than 48 hours after the first one are only kept after a purchase or during the beta period
				if((nextMeasureTimeMs <= (startTimeInMs + 2 * 24 *3600 * 1000)) || (SetWeatherRoutingActivity.getSailgribFreePaid(activity) == 1) || (System.currentTimeMillis() <= loadGribTimeLimit)) { 
				   // insert
					SetWeatherRoutingActivity.getSecondWindDb(activity).insert(i, rec, gribFileName, startTime);
				}
			
				//publish to progress bar
				publishProgress(""+(i*100)/lim);
			}
			// Reached only if every record was read and inserted without an exception.
			SetWeatherRoutingActivity.getSecondWindDb(activity).mCommitTransaction();
			transactionOpen = false;
		} catch (NoSuchElementException e) {
			// Each failure is logged twice, once to logcat and once to the app logger. The task
			// still returns null and finishLoad still runs.
			Log.e(SetWeatherRoutingActivity.getLogTag(), "NoSuchElementException: " + e.getMessage(), e);
			SetWeatherRoutingActivity.getLogger().error("SetWeatherRoutingActivity LoadCurrentGribFile NoSuchElementException: " + e.getMessage());	
		} catch (IOException e) {
			Log.e(SetWeatherRoutingActivity.getLogTag(), "IOException: " + e.getMessage(), e);
			SetWeatherRoutingActivity.getLogger().error("SetWeatherRoutingActivity LoadCurrentGribFile IOException: " + e.getMessage());	
		} catch (NoValidGribException e) {
			Log.e(SetWeatherRoutingActivity.getLogTag(), "NoValidGribException: " + e.getMessage(), e);
			SetWeatherRoutingActivity.getLogger().error("SetWeatherRoutingActivity LoadCurrentGribFile NoSNoValidGribExceptionuchElementException: " + e.getMessage());	
		} catch (NotSupportedException e) {
			Log.e(SetWeatherRoutingActivity.getLogTag(), "NotSupportedException: " + e.getMessage(), e);
			SetWeatherRoutingActivity.getLogger().error("SetWeatherRoutingActivity LoadCurrentGribFile NotSupportedException: " + e.getMessage());	
		} finally {
			if (transactionOpen) {
				SetWeatherRoutingActivity.getSecondWindDb(activity).mCommitTransaction();
			}
		}

		return null;
	}

	// Runs only on UI thread so NEVER do slow operations in here
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        	
        // ask the user to wait while the grib data is loaded
        Toast
		.makeText(SetWeatherRoutingActivity.getActivityContext(), SetWeatherRoutingActivity.getActivityContext().getString(R.string.weather_wait), Toast.LENGTH_LONG)
		.show();
    }

    /**
     * Runs on the UI thread after the load, whether it succeeded or not. The result is always null
     * and is not used.
     */
    protected void finishLoad(String result) {
    	SetWeatherRoutingActivity.getRunWrPreference().setChecked(true);
    	((Activity) SetWeatherRoutingActivity.getActivityContext()).finish();
    }
}
