/*
 * Opens the GRIB parameter screen for a fixed rectangular area and records when the user acted.
 * The corner coordinates are captured at construction and copied into intent extras on each click.
 * The current UTC time in milliseconds is then stored under "user_action_timestamp" through the
 * fragment's editor and committed.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.valtarel.paid.GribActionFragment;
import com.valtarel.paid.SetGribParametersActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class GribParamsClickListener implements View.OnClickListener {

		final GribActionFragment fragment;
		/**
		 * Top-left and bottom-right corners as latitude and longitude; they are final, so a
		 * different area needs a new listener.
		 */
		final double topLeftLat;
		final double topLeftLon;
		final double bottomRightLat;
		final double bottomRightLon;
	
		
		public GribParamsClickListener(GribActionFragment fragment,
											double topLeftLat, double topLeftLon,
											double bottomRightLat, double bottomRightLon){
			this.fragment = fragment;
			this.topLeftLat = topLeftLat;
			this.topLeftLon = topLeftLon;
			this.bottomRightLat = bottomRightLat;
			this.bottomRightLon = bottomRightLon;

		}
		public void onClick(View v) {
			 
				Intent myIntent = new Intent(fragment.getActivity(), SetGribParametersActivity.class);
				// The extra keys match the field names and the values are doubles, so the
				// receiving activity must read these keys as doubles.
				myIntent.putExtra("topLeftLat", this.topLeftLat);
				myIntent.putExtra("topLeftLon", this.topLeftLon);
				myIntent.putExtra("bottomRightLat", this.bottomRightLat);
				myIntent.putExtra("bottomRightLon", this.bottomRightLon);
			
			fragment.startActivity(myIntent);
			// log timestamp
			GribActionFragment.getEditor(this.fragment).putLong("user_action_timestamp", new DateTime(DateTimeZone.UTC).getMillis()); 
			// The timestamp is written after startActivity returns and is persisted synchronously
			// by commit.
			GribActionFragment.getEditor(this.fragment).commit();
		}
		
	}
