/*
 * Date picker callback for the tide screen. It copies the chosen date into the activity's selected
 * date, then refreshes the date text and the tides.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.tide.TideShowActivity;

import org.joda.time.MutableDateTime;

public class TideDateSetListener implements DatePickerDialog.OnDateSetListener {
	final TideShowActivity activity;
	
	public TideDateSetListener(TideShowActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		activity.selectedDate.setYear(year);
		// The picker reports months from zero and the date counts from one, so 0 (January) becomes
		// 1.
		activity.selectedDate.setMonthOfYear(monthOfYear + 1);
		activity.selectedDate.setDayOfMonth(dayOfMonth);
		
		
		// In paid mode 0 without premium, the chosen date is replaced by the current time in the
		// activity's time zone and a toast says the option is for paid users; the refresh below
		// then shows that date.
		if(activity.paidMode == 0 && !TideShowActivity.isPremium(activity))
		{
			activity.selectedDate = new MutableDateTime(activity.timeZone);
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.this_option_is_reserved_for_paid_users), duration);
			toast.show();
		}
		TideShowActivity.refreshDateText(activity);
		TideShowActivity.refreshTides(activity);
	}

}
