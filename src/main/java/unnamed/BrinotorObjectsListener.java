/*
 * Receives the map objects found at a tapped point and, for the first one only, requests its
 * details and hands completion to ObjectDetailsCompleteListener, which builds the info marker.
 */
package unnamed;

import com.brinotor.android.nms.NMSGeoObject;
import com.brinotor.android.nms.BrinotorMobileServices$OnObjectsAtPointListener;
import com.valtarel.paid.MainActivity;

import java.util.List;

public class BrinotorObjectsListener
implements BrinotorMobileServices$OnObjectsAtPointListener {

    final MainActivity activity;

    //constructor
    public BrinotorObjectsListener(final MainActivity activity) {
        this.activity = activity;
    }

    // Arguments:
    //   objects - a list of NMSGeoObject istances
    public void objectsAtPoint(List<NMSGeoObject> objects) {
        // An empty list does nothing, and objects after index 0 are never looked at.
        if (objects.size() > 0) {
            NMSGeoObject geoObject = objects.get(0);
            geoObject.loadDetails();
            geoObject.setOnComplete(new ObjectDetailsCompleteListener(this, geoObject));
        }
    }
}
