/*
 * Opens SettingsActivity with the map centre passed as the double extras centerLat and centerLon,
 * then records the click time as UTC epoch milliseconds under user_action_timestamp.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.valtarel.paid.GribActionFragment;
import com.valtarel.paid.SettingsActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SettingsLaunchListener implements View.OnClickListener{

    final GribActionFragment fragment;
    final double centerLat;
    final double centerLon;


    public SettingsLaunchListener(GribActionFragment fragment, double centerLat, double centerLon) {
        this.fragment = fragment;
        this.centerLat = centerLat;
        this.centerLon = centerLon;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), SettingsActivity.class);
        intent.putExtra("centerLat", centerLat);
        intent.putExtra("centerLon", centerLon);
        fragment.startActivity(intent);
        // getMillis counts from the epoch, so the zone only fixes the DateTime's display fields;
        // the stored number is the same for any zone.
        GribActionFragment.getEditor(fragment).putLong("user_action_timestamp", new DateTime(DateTimeZone.UTC).getMillis());
        GribActionFragment.getEditor(fragment).commit();
    }
}
