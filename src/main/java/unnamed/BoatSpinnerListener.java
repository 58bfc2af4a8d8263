/*
 * Handles a boat chosen in the login screen's spinner. It stores the chosen name on the activity,
 * looks the name up in the activity's boat list to set the boat id, and saves the name and id to
 * shared preferences. An empty name is ignored. When the boat list is null, nothing is saved and
 * only a log line is written.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.anemomind.AnemomindBoat;
import com.valtarel.anemomind.AnemomindLoginActivity;

public class BoatSpinnerListener implements AdapterView.OnItemSelectedListener {

    final private AnemomindLoginActivity activity;

    public BoatSpinnerListener(AnemomindLoginActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> view, View v, int position, long row_id) {
        // The item's toString is used as the boat name, so the spinner's adapter must hold the
        // names themselves.
        Object item = view.getItemAtPosition(position);
        AnemomindLoginActivity.setBoatSelected(activity, item.toString());
        if (AnemomindLoginActivity.getBoatSelected(activity).length() > 0) {
            boolean found = false;
            if (AnemomindLoginActivity.getBoats(activity) != null) {
                // Names are matched exactly and the first match wins; if no boat matches, the
                // activity and the preferences keep the boat id they already had.
                for (int i = 0; i < AnemomindLoginActivity.getBoats(activity).size(); i++) {
                    AnemomindBoat boat = (AnemomindBoat) AnemomindLoginActivity.getBoats(activity).get(i);
                    if (boat.getName().equals(AnemomindLoginActivity.getBoatSelected(activity))) {
                        found = true;
                        AnemomindLoginActivity.setBoatId(activity, boat.getId());
                        AnemomindLoginActivity.getPrefEditor(activity).putString("anemomind_boat_id", AnemomindLoginActivity.getBoatId(activity));
                        AnemomindLoginActivity.getPrefEditor(activity).commit();
                        break;
                    }
                }

                // The name is saved even when no id was found, so the stored name and id can then
                // disagree.
                AnemomindLoginActivity.getPrefEditor(activity).putString("anemomind_boat_name", AnemomindLoginActivity.getBoatSelected(activity));
                AnemomindLoginActivity.getPrefEditor(activity).commit();

                if (found) {
                    Log.i(AnemomindLoginActivity.getLogTag(), "Anemomind boat name selected: " + AnemomindLoginActivity.getBoatSelected(activity) + " | boat_id: " + AnemomindLoginActivity.getBoatId(activity));
                } else {
                    Log.i(AnemomindLoginActivity.getLogTag(), "Anemomind boat name selected: " + AnemomindLoginActivity.getBoatSelected(activity) + " | could not find boat_id (should never happen)");
                }
            } else {
                Log.i(AnemomindLoginActivity.getLogTag(), "Anemomind boat list is empty (anemomindBoats is null");
            }
        }
    }

    /**
     * Clearing the selection leaves the stored boat untouched.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
