/*
 * Opens the weather routing settings activity and records the click time as UTC milliseconds in
 * "user_action_timestamp" through the fragment's preference editor.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.valtarel.paid.GribActionFragment;
import com.valtarel.paid.SetWeatherRoutingActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class OpenWeatherRoutingClickListener implements View.OnClickListener {

		final GribActionFragment fragment;

		public OpenWeatherRoutingClickListener(GribActionFragment fragment){
			this.fragment = fragment;
		}
		// open the weather routing interface 
		public void onClick(View v) {
			 
			Intent myIntent_SetWeatherRoutingActivity = new Intent(fragment.getActivity(), SetWeatherRoutingActivity.class);
			
			// Started from the fragment without a request code, so no result returns; the
			// timestamp is written after the launch call.
			fragment.startActivity(myIntent_SetWeatherRoutingActivity);
			// log timestamp
			GribActionFragment.getEditor(this.fragment).putLong("user_action_timestamp", new DateTime(DateTimeZone.UTC).getMillis()); 
			GribActionFragment.getEditor(this.fragment).commit();
		}
		
	}
