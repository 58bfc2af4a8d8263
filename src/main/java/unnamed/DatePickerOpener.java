/*
 * Click handler that opens a date picker seeded with the activity's selected date and hands the
 * choice to the given listener.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.view.View;

import com.valtarel.tide.TideShowActivity;

public class DatePickerOpener implements View.OnClickListener {
	final TideShowActivity activity;
	final DatePickerDialog.OnDateSetListener listener;
	
	public DatePickerOpener(TideShowActivity activity, DatePickerDialog.OnDateSetListener listener)
	{
		this.activity = activity;
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// The dialog counts months from zero while selectedDate counts from one, so one is
		// subtracted here and must be added back by the listener.
		new DatePickerDialog(activity, listener, activity.selectedDate.getYear(), activity.selectedDate.getMonthOfYear() - 1, activity.selectedDate.getDayOfMonth()).show();
	}
}
