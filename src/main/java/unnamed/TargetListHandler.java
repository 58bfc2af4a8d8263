/*
 * Feeds service messages into the target list activity's own-ship state. Each message marks the
 * activity as listening and, outside log mode, sets its log time to the current clock.
 * Course/speed and position messages copy their bundle values; position-time messages set the log
 * time only in log mode, so during replay the log time follows replayed timestamps instead of the
 * wall clock.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.valtarel.nmea.AISTargetListActivity;
import com.valtarel.nmea.ExternalDataService;

public class TargetListHandler extends Handler {
	final AISTargetListActivity activity;
	public TargetListHandler(AISTargetListActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message message) {
		AISTargetListActivity.setListening(activity, true);		
		Message.obtain();
		if (!AISTargetListActivity.isLogMode(activity)) // outside log replay, track the current time
		{
			AISTargetListActivity.setLogTime(activity, System.currentTimeMillis());
		}		
		// Any other message code changes nothing beyond the listening flag and log time set above.
		switch (message.what) {

		case ExternalDataService.MSG_OVER_GROUND:	
			AISTargetListActivity.setOwnCourse(activity, message.getData().getDouble("COG"));
			AISTargetListActivity.setOwnSpeed(activity, message.getData().getDouble("SOG"));			
			break;
		case ExternalDataService.MSG_POSITION:
			AISTargetListActivity.setOwnLatitude(activity, message.getData().getDouble("LAT"));
			AISTargetListActivity.setOwnLongitude(activity, message.getData().getDouble("LON"));
			break;

		case ExternalDataService.MSG_POS_TIME:
			if (AISTargetListActivity.isLogMode(activity))
				AISTargetListActivity.setLogTime(activity, message.getData().getLong("TIME_MILLI"));

			break;	
		}
	}
}
