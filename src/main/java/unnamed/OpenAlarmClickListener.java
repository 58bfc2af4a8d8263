/*
 * Opens the alarm activity from the action fragment, then stores the current UTC time in
 * milliseconds under "user_action_timestamp" and commits it at once.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.valtarel.nmea.AlarmActivity;
import com.valtarel.paid.GribActionFragment;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class OpenAlarmClickListener implements View.OnClickListener {

	final GribActionFragment fragment;

	public OpenAlarmClickListener(GribActionFragment fragment){
		this.fragment = fragment;
	}
	// open the alarm interface 
	public void onClick(View v) {

		// The fragment's activity is the intent context, so the fragment must be attached when the
		// click happens.
		Intent myIntent_SetAlarmActivity = new Intent(fragment.getActivity(), AlarmActivity.class);

		fragment.startActivity(myIntent_SetAlarmActivity);
		// log timestamp
		GribActionFragment.getEditor(this.fragment).putLong("user_action_timestamp", new DateTime(DateTimeZone.UTC).getMillis()); 
		GribActionFragment.getEditor(this.fragment).commit();
	}

}
