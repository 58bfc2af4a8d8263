/*
 * Turns the loaded details of one map object into an osmdroid marker at the object's position,
 * titled with the detail values, then opens its info window unless another info marker is showing
 * or the text contains an ignored keyword.
 */
package unnamed;

import android.util.Log;

import com.brinotor.android.nms.NMSGeoObject;
import com.brinotor.android.nms.NMSGeoObject$OnCompleteListener;
import com.valtarel.paid.MainActivity;

import java.util.Map;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;

class ObjectDetailsCompleteListener
implements NMSGeoObject$OnCompleteListener
{
    /**
     * The owning listener supplies the activity and its map view.
     */
    final BrinotorObjectsListener owner;
    final NMSGeoObject object;


    ObjectDetailsCompleteListener(BrinotorObjectsListener owner, NMSGeoObject object) {
        this.owner = owner;
        this.object = object;
    }

    public void onComplete() {
        boolean isToBeIgnored = false;
        final Marker nodeMarker = new Marker(owner.activity.mapView);

        nodeMarker.setPosition(new GeoPoint(this.object.getPosition().getLatitude(), this.object.getPosition().getLongitude()));
        nodeMarker.setInfoWindowAnchor(Marker.ANCHOR_RIGHT, Marker.ANCHOR_TOP);

        String previous = "";
        String strDetails = "";
        // display the information about each object
        for (Map.Entry<String, Object> entry : this.object.getDetails().entrySet()) {
            Log.d(MainActivity.getLogTag(), "Brinotor object details: " + String.format("%s -> %s%n", entry.getKey(), entry.getValue()));

            // do not show twice the same object
            if (!entry.getValue().toString().replace("\n", "").equals(previous.replace("\n", ""))) {
                // Only consecutive repeats are dropped, compared with newlines removed and in the
                // map's iteration order; e.g. values "A", "A\n", "B", "A" give "A\nB\nA".
                if (strDetails.length() > 0) {
                    strDetails += "\n" + entry.getValue();
                }
                else {
                    strDetails = entry.getValue().toString();
                }
                // previous advances only when a value is kept, so it holds the last appended
                // value.
                previous = entry.getValue().toString();
            }
        }
        nodeMarker.setTitle(strDetails);

        // show info only if marker has not already been shown
        boolean hasPreviousMarker = false;
        if (MainActivity.getInfoMarker(owner.activity) != null) {
            hasPreviousMarker = MainActivity.getInfoMarker(owner.activity).isDisplayingInfoMarker();
        }

        // test if the details contain one of the ignored keywords
        int i = 0;
        // The lowercased text is matched against each keyword by substring and the loop stops at
        // the first hit, so only keywords written in lowercase can match; an empty keyword list
        // ignores nothing.
        while ((i < MainActivity.getIgnoredKeywords().length) && (isToBeIgnored == false)) {
            if (strDetails.toLowerCase().contains(MainActivity.getIgnoredKeywords()[i])) {
                isToBeIgnored = true;
            }
            i ++;
        }

        // A missing info marker, or one not displaying, counts as no previous marker.
        if ((!hasPreviousMarker) && (!isToBeIgnored)) {
            nodeMarker.showInfoWindow();
        }
    }
}
