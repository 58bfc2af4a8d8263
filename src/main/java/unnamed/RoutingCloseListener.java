/*
 * Click handler that finishes the routing activity, closing that screen when the bound view is
 * tapped.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.ShowRoutingActivity;

public class RoutingCloseListener implements View.OnClickListener {

    final ShowRoutingActivity activity;

    public RoutingCloseListener(ShowRoutingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
