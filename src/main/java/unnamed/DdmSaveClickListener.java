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
import com.valtarel.paid.RouteWaypointEditActivityDDM;

import java.io.File;
import java.io.IOException;

/**
 * Writes the name, position and altitude choice back into the edited waypoint, then rewrites the
 * route's KML file and closes the screen.
 */
public class DdmSaveClickListener
        implements View.OnClickListener
{
    public DdmSaveClickListener(RouteWaypointEditActivityDDM paramMyWaypointEditActivityDDM, EditText paramEditText, RadioGroup paramRadioGroup1, RadioGroup paramRadioGroup2, NumberPicker paramNumberPicker1, NumberPicker paramNumberPicker2, NumberPicker paramNumberPicker3, NumberPicker paramNumberPicker4, NumberPicker paramNumberPicker5, NumberPicker paramNumberPicker6, RadioGroup paramRadioGroup3)
    {
        this.ddm = paramMyWaypointEditActivityDDM;
        this.nameText = paramEditText;
        this.latHemisphereGroup = paramRadioGroup1;
        this.lonHemisphereGroup = paramRadioGroup2;
        this.latDegPicker = paramNumberPicker1;
        this.latMinPicker = paramNumberPicker2;
        this.latSecPicker = paramNumberPicker3;
        this.lonDegPicker = paramNumberPicker4;
        this.lonMinPicker = paramNumberPicker5;
        this.lonSecPicker = paramNumberPicker6;
        this.altitudeGroup = paramRadioGroup3;
    }

    @Override
    public void onClick(View paramView)
    {
        this.ddm.route.getWaypoints().get(this.ddm.waypointId).setName(this.nameText.getText().toString());
        int i = this.latHemisphereGroup.getCheckedRadioButtonId();
        int j = this.latHemisphereGroup.indexOfChild(this.latHemisphereGroup.findViewById(i));
        // The checked button's label text is passed on as the hemisphere, so the labels must match
        // what GeoMath accepts. Each hemisphere group needs a checked button, otherwise
        // getChildAt(-1) yields null here.
        String str1 = ((RadioButton)this.latHemisphereGroup.getChildAt(j)).getText().toString();
        int k = this.lonHemisphereGroup.getCheckedRadioButtonId();
        int m = this.lonHemisphereGroup.indexOfChild(this.lonHemisphereGroup.findViewById(k));
        String str2 = ((RadioButton)this.lonHemisphereGroup.getChildAt(m)).getText().toString();
        double d1 = GeoMath.convertLatitudeDegMinToDecimal(this.latDegPicker.getValue(), this.latMinPicker.getValue(), this.latSecPicker.getValue(), str1);
        double d2 = GeoMath.convertLongitudeDegMinToDecimal(this.lonDegPicker.getValue(), this.lonMinPicker.getValue(), this.lonSecPicker.getValue(), str2);

        this.ddm.route.getWaypoints().get(this.ddm.waypointId).setLatitude(d1);
        this.ddm.route.getWaypoints().get(this.ddm.waypointId).setLongitude(d2);

        int n = this.altitudeGroup.getCheckedRadioButtonId();
        int i1 = this.altitudeGroup.indexOfChild(this.altitudeGroup.findViewById(n));
        // Same index mapping as the altitude listener: 0 gives 0.0, 1 gives 1.0 and 2 gives -1.0.
        // Any other index leaves the stored altitude unchanged.
        if (i1 == 0)
            this.ddm.route.getWaypoints().get(this.ddm.waypointId).setAltitude(0.0D);
        else if (i1 == 1)
            this.ddm.route.getWaypoints().get(this.ddm.waypointId).setAltitude(1.0D);
        else if (i1 == 2)
            this.ddm.route.getWaypoints().get(this.ddm.waypointId).setAltitude(-1.0D);

        // Runs after the waypoint is updated, so the length reflects the new position.
        this.ddm.route.calcShortestRouteLength();
        // The whole waypoint list is rewritten to kmlFileName under sailgrib/route on external
        // storage.
        File localFile = new File(Environment.getExternalStorageDirectory() + "/sailgrib/route/" + this.ddm.kmlFileName);
        try
        {
            RouteKmlFileWriter.writeKmlRouteFile(this.ddm.route.getName(), this.ddm.route.getWaypoints(), localFile);
        }
        catch (IOException localIOException)
        {
            // A failed write is logged and shown to the user. The in-memory route keeps the edits
            // and the screen stays open.
            Log.e("com.sailgrib.MyWaypointEditActivity", "IOException: " + localIOException.getMessage(), localIOException);
            RouteWaypointEditActivityDDM.getLogger(this.ddm).error("MyWaypointEditActivity onCreate IOException: " + localIOException.getMessage());
            Toast.makeText(this.ddm, "Route could not be saved: " + localIOException.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        this.ddm.finish();
    }

    final RadioGroup altitudeGroup;
    final RouteWaypointEditActivityDDM ddm;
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
