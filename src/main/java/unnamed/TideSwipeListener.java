/*
 * Swipe handler for the tide screen. A right swipe steps the selected date one day back and a left
 * swipe one day forward. It then refreshes the date text, toasts the new day and reloads the
 * tides. Unless paid mode is 1 or the user is premium, both swipes only show a paid-only toast and
 * leave the date alone.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.valtarel.paid.OnSwipeTouchListener;
import com.valtarel.paid.R;
import com.valtarel.tide.TideShowActivity;

public class TideSwipeListener extends OnSwipeTouchListener {
	final TideShowActivity activity;
	
	public TideSwipeListener(TideShowActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
	}
	
    public void onSwipeRight() {
    	if(activity.paidMode == 1 || TideShowActivity.isPremium(activity))
    	{
	    	// addDays changes selectedDate in place, so the date object the activity reads moves;
	    	// for example, a Tuesday becomes Monday.
	    	activity.selectedDate.addDays(-1);
			TideShowActivity.refreshDateText(activity);
	    	// The pattern prints the full weekday, two-digit day, full month name and four-digit
	    	// year.
	    	Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.dayDetailsFor)+ activity.selectedDate.toString("EEEE dd-MMMM-yyyy"), Toast.LENGTH_SHORT).show();
	    	TideShowActivity.refreshTides(activity);
    	}
		else
		{
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.this_option_is_reserved_for_paid_users), duration);
			toast.show();
		}
    }
    public void onSwipeLeft() {
    	if(activity.paidMode == 1 || TideShowActivity.isPremium(activity))
    	{
	    	// Same as the right swipe, but one day forward; for example, a Tuesday becomes
	    	// Wednesday.
	    	activity.selectedDate.addDays(1);
			TideShowActivity.refreshDateText(activity);
	    	Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.dayDetailsFor)+ activity.selectedDate.toString("EEEE dd-MMMM-yyyy"), Toast.LENGTH_SHORT).show();
			TideShowActivity.refreshTides(activity);
    	}
		else
		{
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.this_option_is_reserved_for_paid_users), duration);
			toast.show();
		}
    }
}
