/*
 * Copies the edit screen's widget values into the activity's selected waypoint and saves the whole
 * route. A click sets the name and builds decimal latitude and longitude through GeoMath from the
 * hemisphere buttons and the degree and minute pickers. It maps the altitude choice to 0, 1 or -1,
 * then recomputes the route and rewrites its KML file. The screen closes only when the write
 * succeeds.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valtarel.paid.GeoMath;
import com.valtarel.paid.RouteKmlFileWriter;
import com.valtarel.paid.RouteWaypointEditActivityDD;

import java.io.File;
import java.io.IOException;

public class DdSaveClickListener
        implements View.OnClickListener
{
    /**
     * Only references to the widgets are kept here. Their values are read at the moment Save is
     * clicked, so the route gets whatever is on screen then.
     */
    public DdSaveClickListener(RouteWaypointEditActivityDD activity, EditText nameText, RadioGroup latHemisphereGroup, RadioGroup lonHemisphereGroup, NumberPicker latDegPicker, NumberPicker latMinPicker, NumberPicker lonDegPicker, NumberPicker lonMinPicker, RadioGroup altitudeGroup)
    {
        this.activity = activity;
        this.nameText = nameText;
        this.latHemisphereGroup = latHemisphereGroup;
        this.lonHemisphereGroup = lonHemisphereGroup;
        this.latDegPicker = latDegPicker;
        this.latMinPicker = latMinPicker;
        this.lonDegPicker = lonDegPicker;
        this.lonMinPicker = lonMinPicker;
        this.altitudeGroup = altitudeGroup;
    }

    @Override
    public void onClick(View view)
    {
        // Each setter below looks the waypoint up again by waypointId in the route's waypoint
        // list. That list must still hold an entry at that position when Save is clicked.
        this.activity.route.getWaypoints().get(this.activity.waypointId).setName(this.nameText.getText().toString());
        int latCheckedId = this.latHemisphereGroup.getCheckedRadioButtonId();
        int latIndex = this.latHemisphereGroup.indexOfChild(this.latHemisphereGroup.findViewById(latCheckedId));
        // The hemisphere goes to GeoMath as the checked button's label text, so the conversion
        // depends on those labels. A button must be checked in each hemisphere group.
        String latHemisphere = ((RadioButton)this.latHemisphereGroup.getChildAt(latIndex)).getText().toString();
        int lonCheckedId = this.lonHemisphereGroup.getCheckedRadioButtonId();
        int lonIndex = this.lonHemisphereGroup.indexOfChild(this.lonHemisphereGroup.findViewById(lonCheckedId));
        String lonHemisphere = ((RadioButton)this.lonHemisphereGroup.getChildAt(lonIndex)).getText().toString();
        // For each axis, the degree value, the minute value and the hemisphere label are combined
        // into one decimal coordinate.
        double latitude = GeoMath.convertLatitudeDegDecimalToDecimal(this.latDegPicker.getValue(), this.latMinPicker.getValue(), latHemisphere);
        double longitude = GeoMath.convertLongitudeDegDecimalToDecimal(this.lonDegPicker.getValue(), this.lonMinPicker.getValue(), lonHemisphere);

        // The coordinates are stored only after both are computed, so the waypoint never holds a
        // new latitude with an old longitude from this click.
        this.activity.route.getWaypoints().get(this.activity.waypointId).setLatitude(latitude);
        this.activity.route.getWaypoints().get(this.activity.waypointId).setLongitude(longitude);

        int altitudeCheckedId = this.altitudeGroup.getCheckedRadioButtonId();
        // Position in the group again picks the value: 0 stores 0.0, 1 stores 1.0 and 2 stores
        // -1.0, in step with the white, green and red icons. With nothing checked the index is -1
        // and the old altitude stays.
        int altitudeIndex = this.altitudeGroup.indexOfChild(this.altitudeGroup.findViewById(altitudeCheckedId));
        if (altitudeIndex == 0)
            this.activity.route.getWaypoints().get(this.activity.waypointId).setAltitude(0.0D);
        else if (altitudeIndex == 1)
            this.activity.route.getWaypoints().get(this.activity.waypointId).setAltitude(1.0D);
        else if (altitudeIndex == 2)
            this.activity.route.getWaypoints().get(this.activity.waypointId).setAltitude(-1.0D);

        // This runs after every field is set, so it works from the edited waypoint, and before the
        // write.
        this.activity.route.calcShortestRouteLength();
        // The file sits in a fixed route folder under external storage and is named by the
        // activity's kmlFileName. The whole waypoint list is written, not just the edited one.
        File kmlFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + this.activity.kmlFileName);
        try
        {
            RouteKmlFileWriter.writeKmlRouteFile(this.activity.route.getName(), this.activity.route.getWaypoints(), kmlFile);
        }
        catch (IOException e)
        {
            // A failed write is logged and shown to the user. The in-memory route keeps the edits
            // and the screen stays open.
            Log.e("com.sailgrib.MyWaypointEditActivity", "IOException: " + e.getMessage(), e);
            RouteWaypointEditActivityDD.getLogger(this.activity).error("MyWaypointEditActivity onCreate IOException: " + e.getMessage());
            Toast.makeText(this.activity, "Route could not be saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // This is reached only after a successful write.
        this.activity.finish();
    }

    final RadioGroup altitudeGroup;
    final RouteWaypointEditActivityDD activity;
    final NumberPicker latDegPicker;
    final RadioGroup latHemisphereGroup;
    final NumberPicker latMinPicker;
    final NumberPicker lonDegPicker;
    final RadioGroup lonHemisphereGroup;
    final NumberPicker lonMinPicker;
    final EditText nameText;
}
