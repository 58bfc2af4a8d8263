/*
 * Finishes the held activity whenever the view this listener is attached to is clicked; nothing is
 * saved first.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.NoGoZonePointEditActivityDMS;

public class FinishButtonListener implements View.OnClickListener {
    final NoGoZonePointEditActivityDMS activity;

    public FinishButtonListener(NoGoZonePointEditActivityDMS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
