/*
 * Tide work runs in two steps: doInBackground builds one TidePoint per meteogram time from the
 * activity's latitude and longitude and stores the list on the activity, then onPostExecute pairs
 * the points in order with the table's data rows. Points and rows are matched by position only, so
 * the i-th data row gets the i-th time. The preparing_meteogram preference is cleared at the end
 * of onPostExecute whether or not any cell was filled.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtarel.meteogram.MeteogramActivity;
import com.valtarel.tide.TidePoint;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Computes the tide at the meteogram's harbour for every time of the meteogram in the background,
 * then fills the tide icon and height cells of the data rows (header rows, one per day, have no
 * image in the tide column and are skipped). Does nothing when no harbour is in range.
 */
public class MeteogramLoadTask extends AsyncTask<Void, Void, ArrayList<TidePoint>> {
    private static final String TAG = MeteogramLoadTask.class.getSimpleName();
    final MeteogramActivity activity;

    /**
     * The second argument is not stored or used.
     */
    public MeteogramLoadTask(MeteogramActivity activity, Object unused) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<TidePoint> doInBackground(Void... voids) {
        ArrayList<TidePoint> tidePoints = new ArrayList<>();
        if (!MeteogramActivity.isHarborInRange(activity)) {
            // setTidePoints is not called on this path.
            return tidePoints;
        }
        ArrayList dateTimes = MeteogramActivity.getDateTimes(activity);
        // An exception stops the loop, but the points built so far are still stored and returned.
        try {
            for (Object dt : dateTimes) {
                tidePoints.add(new TidePoint((DateTime) dt, MeteogramActivity.getLatitude(activity), MeteogramActivity.getLongitude(activity)));
            }
        } catch (Exception e) {
            Log.e(TAG, "tide points: " + e.getMessage());
        }
        MeteogramActivity.setTidePoints(activity, tidePoints);
        return tidePoints;
    }

    @Override
    protected void onPostExecute(ArrayList<TidePoint> tidePoints) {
        if (MeteogramActivity.isHarborInRange(activity) && !tidePoints.isEmpty()) {
            TableLayout table = MeteogramActivity.getDataTable(activity);
            int col = MeteogramActivity.getHarborColumnIndex(activity);
            int k = 0;
            // Stops when either the rows or the points run out.
            for (int r = 0; r < table.getChildCount() && k < tidePoints.size(); r++) {
                View child = table.getChildAt(r);
                if (!(child instanceof TableRow)) {
                    continue;
                }
                TableRow row = (TableRow) child;
                // A data row needs at least col + 2 cells with an ImageView at col; with col 3, a
                // row of four cells is skipped.
                if (row.getChildCount() <= col + 1 || !(row.getChildAt(col) instanceof ImageView)) {
                    continue; // header row
                }
                TidePoint tp = tidePoints.get(k++);
                String iconName = MeteogramActivity.getTideIconName(activity, tp);
                // getIdentifier returns 0 when no drawable has that name, and the icon is then
                // left unchanged.
                int resID = activity.getResources().getIdentifier(iconName, "drawable", activity.getPackageName());
                ImageView icon = (ImageView) row.getChildAt(col);
                if (resID != 0) {
                    icon.setImageResource(resID);
                    icon.setContentDescription(iconName);
                }
                // Locale.US keeps a dot as the separator, so 2.37 is shown as 2.4m; a null height
                // leaves the cell as it is.
                if (row.getChildAt(col + 1) instanceof TextView && tp.getTideHeight() != null) {
                    ((TextView) row.getChildAt(col + 1)).setText(String.format(Locale.US, "%.1fm", tp.getTideHeight()));
                }
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeteogramActivity.getAppContext(activity));
        prefs.edit().putBoolean("preparing_meteogram", false).commit();
    }
}
