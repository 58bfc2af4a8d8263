/*
 * Finishing the activity is all this listener does, so a click writes nothing to the zone or to
 * its KML file.
 */
package unnamed;

import android.view.View;

import com.valtarel.slow_zone.SlowZonePointEditActivityDDM;

public class DdmCancelListener implements View.OnClickListener {
    final SlowZonePointEditActivityDDM activity;

    public DdmCancelListener(SlowZonePointEditActivityDDM activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        activity.finish();
    }

}
