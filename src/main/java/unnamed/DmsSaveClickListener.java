/*
 * Stores the screen's edits into the activity's selected waypoint and persists the route. A click
 * sets the name, converts the hemisphere labels and the degree, minute and second pickers into
 * decimal coordinates through GeoMath, and maps the altitude choice to 0, 1 or -1. It then
 * recomputes the route and rewrites its KML file. The activity finishes only once that write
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
import com.valtarel.paid.RouteWaypointEditActivityDMS;

import java.io.File;
import java.io.IOException;

public class DmsSaveClickListener
        implements View.OnClickListener
{
    /**
     * The widget references are kept as they are, and the values are read at click time. The saved
     * data therefore matches what the screen shows when Save is pressed.
     */
    public DmsSaveClickListener(RouteWaypointEditActivityDMS dms, EditText nameText, RadioGroup latHemisphereGroup, RadioGroup lonHemisphereGroup, NumberPicker latDegPicker, NumberPicker latMinPicker, NumberPicker latSecPicker, NumberPicker lonDegPicker, NumberPicker lonMinPicker, NumberPicker lonSecPicker, RadioGroup altitudeGroup)
    {
        this.dms = dms;
        this.nameText = nameText;
        this.latHemisphereGroup = latHemisphereGroup;
        this.lonHemisphereGroup = lonHemisphereGroup;
        this.latDegPicker = latDegPicker;
        this.latMinPicker = latMinPicker;
        this.latSecPicker = latSecPicker;
        this.lonDegPicker = lonDegPicker;
        this.lonMinPicker = lonMinPicker;
        this.lonSecPicker = lonSecPicker;
        this.altitudeGroup = altitudeGroup;
    }

    @Override
    public void onClick(View view)
    {
        // Each setter re-reads the waypoint from the route's list at position waypointId, which
        // must still exist at save time.
        this.dms.route.getWaypoints().get(this.dms.waypointId).setName(this.nameText.getText().toString());
        int latCheckedId = this.latHemisphereGroup.getCheckedRadioButtonId();
        int latIndex = this.latHemisphereGroup.indexOfChild(this.latHemisphereGroup.findViewById(latCheckedId));
        // GeoMath receives the label text of the checked hemisphere button, so changing those
        // labels changes the conversion. Both hemisphere groups need a checked button.
        String latHemisphere = ((RadioButton)this.latHemisphereGroup.getChildAt(latIndex)).getText().toString();
        int lonCheckedId = this.lonHemisphereGroup.getCheckedRadioButtonId();
        int lonIndex = this.lonHemisphereGroup.indexOfChild(this.lonHemisphereGroup.findViewById(lonCheckedId));
        String lonHemisphere = ((RadioButton)this.lonHemisphereGroup.getChildAt(lonIndex)).getText().toString();
        // Degrees, minutes and seconds from the pickers, with the hemisphere text, become one
        // decimal value per axis.
        double latitude = GeoMath.convertLatitudeDegMinSecToDecimal(this.latDegPicker.getValue(), this.latMinPicker.getValue(), this.latSecPicker.getValue(), latHemisphere);
        double longitude = GeoMath.convertLongitudeDegMinSecToDecimal(this.lonDegPicker.getValue(), this.lonMinPicker.getValue(), this.lonSecPicker.getValue(), lonHemisphere);

        // Both coordinates are stored together, after both conversions have finished.
        this.dms.route.getWaypoints().get(this.dms.waypointId).setLatitude(latitude);
        this.dms.route.getWaypoints().get(this.dms.waypointId).setLongitude(longitude);

        int altitudeCheckedId = this.altitudeGroup.getCheckedRadioButtonId();
        // The button's position selects the stored value: 0 gives 0.0, 1 gives 1.0 and 2 gives
        // -1.0, in step with the icons shown by the altitude listener. With nothing checked the
        // index is -1 and the altitude is left alone.
        int altitudeIndex = this.altitudeGroup.indexOfChild(this.altitudeGroup.findViewById(altitudeCheckedId));
        if (altitudeIndex == 0)
            this.dms.route.getWaypoints().get(this.dms.waypointId).setAltitude(0.0D);
        else if (altitudeIndex == 1)
            this.dms.route.getWaypoints().get(this.dms.waypointId).setAltitude(1.0D);
        else if (altitudeIndex == 2)
            this.dms.route.getWaypoints().get(this.dms.waypointId).setAltitude(-1.0D);

        // This is placed after all setters and before the write, so it and the file both use the
        // edited waypoint.
        this.dms.route.calcShortestRouteLength();
        // The file path is a fixed route folder under external storage joined with the activity's
        // kmlFileName. The full waypoint list is written.
        File kmlFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + this.dms.kmlFileName);
        try
        {
            RouteKmlFileWriter.writeKmlRouteFile(this.dms.route.getName(), this.dms.route.getWaypoints(), kmlFile);
        }
        catch (IOException e)
        {
            // A failed write is logged and shown to the user. The in-memory route keeps the edits
            // and the screen stays open.
            Log.e("com.sailgrib.MyWaypointEditActivity", "IOException: " + e.getMessage(), e);
            RouteWaypointEditActivityDMS.getLogger(this.dms).error("MyWaypointEditActivity onCreate IOException: " + e.getMessage());
            Toast.makeText(this.dms, "Route could not be saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // Only a successful write reaches this line.
        this.dms.finish();
    }

    final RadioGroup altitudeGroup;
    final RouteWaypointEditActivityDMS dms;
    final NumberPicker latDegPicker;
    final RadioGroup latHemisphereGroup;
    final NumberPicker latMinPicker;
    final NumberPicker latSecPicker;
    final NumberPicker lonDegPicker;
    final RadioGroup lonHemisphereGroup;
    final NumberPicker lonMinPicker;
    final NumberPicker lonSecPicker;
    final EditText nameText;
}
