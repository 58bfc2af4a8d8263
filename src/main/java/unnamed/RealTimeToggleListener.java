/*
 * Toggles real-time animation of the chart from the floating action button, pushes the new state
 * to every chart item and swaps the button icon to match.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.valtarel.graph.RealtimeMultiLineChartActivity;
import com.valtarel.paid.R;

public class RealTimeToggleListener implements View.OnClickListener {
    final RealtimeMultiLineChartActivity activity;

    public RealTimeToggleListener(RealtimeMultiLineChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The flag is flipped first, so the loop and the icon choice below both read the new
        // value.
        RealtimeMultiLineChartActivity.setAnimateEntries(activity, !RealtimeMultiLineChartActivity.isAnimateEntries(activity));

        // set new real-time flag to the chart items
        for(int i = 0; i < RealtimeMultiLineChartActivity.getChartAdapter(this.activity).getCount(); i++) {
            (RealtimeMultiLineChartActivity.getChartAdapter(this.activity)).getItem(i).setRealTime(RealtimeMultiLineChartActivity.isAnimateEntries(activity));
        }

        // While animating, the button shows a pause icon; when stopped, it shows a play icon.
        if (RealtimeMultiLineChartActivity.isAnimateEntries(activity)) {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_pause_circle_outline_white_24dp);
            RealtimeMultiLineChartActivity.getFab(activity).setImageDrawable(drawable);
        } else {
            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.ic_play_circle_outline_white_24dp);
            RealtimeMultiLineChartActivity.getFab(activity).setImageDrawable(drawable);
        }

    }
}
