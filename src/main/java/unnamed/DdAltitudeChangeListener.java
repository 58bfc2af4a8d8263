/*
 * Reacts to a new pick in the waypoint's three-way altitude group by showing the matching icon. It
 * then checks the route's intermediary waypoint count against the activity's stored altitude. Past
 * the limit it warns with a toast and re-checks the activity's default radio button. Neither the
 * route nor the waypoint is changed here.
 */
package unnamed;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.RouteWaypointEditActivityDD;

public class DdAltitudeChangeListener
        implements RadioGroup.OnCheckedChangeListener
{
    public DdAltitudeChangeListener(RouteWaypointEditActivityDD activity, RadioGroup group)
    {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
    {
        // The checked id is turned into the button's position in the group, so the layout order
        // decides the choice. Positions 0, 1 and 2 pick the white, green and red icons, and any
        // other index leaves the icon as it was.
        int index = this.group.indexOfChild(this.group.findViewById(checkedId));
        ImageView altitudeImageView = (ImageView)this.activity.findViewById(R.id.waypointAltitudeImageView);
        if (index == 0)
            altitudeImageView.setImageResource(R.drawable.waypoint_color_white);
        else if (index == 1)
            altitudeImageView.setImageResource(R.drawable.waypoint_green);
        else if (index == 2)
            altitudeImageView.setImageResource(R.drawable.waypoint_red);

        // too many non-default waypoints: warn and fall back to the default choice
        if (((this.activity.route.getIntermediaryWaypointsCount() >= 5) && (this.activity.altitude == 0.0) && (index != 0)) ||
        ((this.activity.route.getIntermediaryWaypointsCount() > 5) && (this.activity.altitude != 0.0) && (index != 0)))
        {
            // This is reached only for a non-default pick when the count is at least 5 with a
            // stored altitude of 0, or above 5 with a non-zero one. With a count of 5, a waypoint
            // stored at 0 is refused, while one already non-zero may still switch. At 6, both are
            // refused.
            Toast toast = Toast.makeText(this.activity.getApplicationContext(),
                    this.activity.getString(R.string.warning_too_many_icons), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            // Only the on-screen choice is reset. The save listener later reads whichever button
            // is checked in the group.
            this.activity.defaultRadio.setChecked(true);
        }
    }

    final RouteWaypointEditActivityDD activity;
    final RadioGroup group;
}
