package unnamed;

import android.content.Intent;
import android.view.View;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.RouteEditActivity;

/**
 * User want to edit a route
 */

public class RouteEditClickListener implements View.OnClickListener {

    final MainActivity activity;

    public RouteEditClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        Intent routeEditIntent = new Intent(MainActivity.getActivityContext(activity), RouteEditActivity.class);
        // REQUEST_ROUTE_EDIT identifies this edit in the activity's results. The redraw is posted
        // right away, before any result arrives.
        activity.startActivityForResult(routeEditIntent, MainActivity.REQUEST_ROUTE_EDIT);
        activity.mapView.postInvalidate();
    }
}
