package unnamed;

import android.view.View;

import com.valtarel.slow_zone.SlowZonePointEditActivityDD;

/*
 Listener activated when the user clicks on the cancel button.
 */
public class DdCancelListener implements View.OnClickListener {
    final SlowZonePointEditActivityDD activity;

    public DdCancelListener(SlowZonePointEditActivityDD activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // Closes the editor without saving. Picker values never reach the zone.
        activity.finish();
    }
}
