package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.valtarel.paid.MainActivity;

/**
 * User picked a date in the dates spinner: the GRIB layers and the tides are drawn for it and the
 * seek bar follows.
 */
public class DateSelectedListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;

    public DateSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (MainActivity.getGrib(activity) != null) {
            MainActivity.refreshGribOverlay(activity, true);
        }
        if (MainActivity.isShowTides(activity)) {
            MainActivity.refreshTides(activity);
        }
        int count = parent.getCount();
        if (count > 1) {
            MainActivity.getTimeSeekBar(activity).setProgress((int) Math.round(100.0 * position / (count - 1)));
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
    }
}
