/*
 * Lets the user scrub through forecast dates with a seek bar whose progress is treated as a
 * percentage. While the bar is dragged, the spinner moves to the proportional entry and a text
 * view, shown in the spinner's place, gives a date interpolated between the first and last
 * entries. On release the views swap back, the spinner is rebuilt around the interpolated date and
 * the time of the user action is stored. The progress field carries the last value from
 * onProgressChanged to onStopTrackingTouch.
 */
package unnamed;

import android.view.View;
import android.widget.SeekBar;

import com.valtarel.paid.DateSpinner;
import com.valtarel.paid.MainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * User moved the date seek bar.
 */

public class DateSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final MainActivity activity;
    /**
     * Last progress reported, read on release; it starts at 0, so releasing before any change
     * interpolates to the first date.
     */
    int progress;

    public DateSeekBarListener(MainActivity activity) {
        this.activity = activity;
        progress = 0;
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        progress = progressValue;
        if (fromUser) {
            int spinnerNumPositions = activity.datesSpinner.getCount();
            // Example: progress 50 with 7 entries gives round(3.5) = 4. The clamps below keep the
            // index within 0 to count-1, so progress 100 gives 7, which is then clamped to 6.
            int spinnerDestPos = (int) (Math.round((((double) progress / 100.0) * (double) spinnerNumPositions)));
            spinnerDestPos = Math.max(0, spinnerDestPos);
            spinnerDestPos = Math.min(spinnerDestPos, spinnerNumPositions - 1);
            activity.datesSpinner.setSelection(spinnerDestPos);
            DateTime dateTime0 = new DateTime(DateSpinner.convertDateInStringToLong(activity.datesSpinner.getItemAtPosition(0).toString()));
            long date0 = dateTime0.getMillis();
            DateTime dateTime1 = new DateTime(DateSpinner.convertDateInStringToLong(activity.datesSpinner.getItemAtPosition(spinnerNumPositions - 1).toString()));
            long date1 = dateTime1.getMillis();
            // Linear interpolation between the first and last spinner dates: at progress 25 with
            // dates 0 and 400000 ms this gives 100000 ms.
            long date = (long) (date0 + ((double) progress / 100) * (date1 - date0));
            activity.dateTextView.setText(DateSpinner.convertLongDateToDateInString(date));
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
        activity.dateTextView.setVisibility(View.VISIBLE);
        activity.datesSpinner.setVisibility(View.GONE);
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        activity.dateTextView.setVisibility(View.GONE);
        activity.datesSpinner.setVisibility(View.VISIBLE);
        int spinnerNumPositions = activity.datesSpinner.getCount();
        DateTime dateTime0 = new DateTime(DateSpinner.convertDateInStringToLong(activity.datesSpinner.getItemAtPosition(0).toString()));
        long date0 = dateTime0.getMillis();
        DateTime dateTime1 = new DateTime(DateSpinner.convertDateInStringToLong(activity.datesSpinner.getItemAtPosition(spinnerNumPositions - 1).toString()));
        long date1 = dateTime1.getMillis();
        long selectedDate = (long) (date0 + (progress / 100.0) * (date1 - date0));

        int selectedPosition;
        // use the grib file timestamps database when one is available
        if (MainActivity.getTimestampsDbHelper(activity) != null) {
            selectedPosition = DateSpinner.populateDatesSpinner(
                    activity.datesSpinner,
                    MainActivity.getTimestampsDbHelper(activity).getDb(),
                    selectedDate);
        } else {
            selectedPosition = DateSpinner.populateDatesSpinner(activity.datesSpinner, selectedDate);
        }
        // populateDatesSpinner returns the position to select for selectedDate, so the selection
        // is made only after the spinner's contents are rebuilt.
        activity.datesSpinner.setSelection(selectedPosition);
        // The UTC time of this user action is stored under user_action_timestamp and committed.
        MainActivity.getPrefsEditor(activity).putLong("user_action_timestamp", new DateTime(DateTimeZone.UTC).getMillis());
        MainActivity.getPrefsEditor(activity).commit();
    }
}
