/*
 * Opens or closes the layer panel and uses the presence of a fragment in layer_fragment_container
 * as the state. Opening first hides the time controls, the dates spinner, the routing radio group
 * and the map's action buttons, then adds a new LayerFragment. Closing only removes the fragment
 * and does not touch those controls here.
 */
package unnamed;

import android.app.FragmentTransaction;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.RadioGroup;

import com.valtarel.paid.LayerFragment;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

public class LayerFragmentToggleListener implements View.OnClickListener{

    final MainActivity activity;
    public LayerFragmentToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (activity.fragmentManager.findFragmentById(R.id.layer_fragment_container) == null) {
            // GONE frees the layout space of the time panel, spinner and radio group, while
            // INVISIBLE keeps the space of the buttons reserved.
            MainActivity.getTimeControlsPanel(activity).setVisibility(View.GONE);
            activity.datesSpinner.setVisibility(View.GONE);
            MainActivity.getNavPanelButton(activity).setVisibility(View.INVISIBLE);
            MainActivity.getCenterMapButton(activity).setVisibility(View.INVISIBLE);
            MainActivity.getTimeSeekBar(activity).setVisibility(View.INVISIBLE);
            MainActivity.getGribFab(activity).setVisibility(View.INVISIBLE);
            MainActivity.getInfoButton(activity).setVisibility(View.INVISIBLE);
            MainActivity.getRouteButton(activity).setVisibility(View.INVISIBLE);
            RadioGroup routingFilesRadioGroup = activity.findViewById(R.id.radioGroupRoutings);
            routingFilesRadioGroup.setVisibility(View.GONE);
            // The GRIB button is set back to normal size even though it was hidden just above.
            MainActivity.getGribFab(activity).setSize(FloatingActionButton.SIZE_NORMAL);
            FragmentTransaction fragmentTransaction = activity.fragmentManager.beginTransaction();
            LayerFragment layerFragment = new LayerFragment();
            fragmentTransaction.add(R.id.layer_fragment_container, layerFragment, "HELLO");
            fragmentTransaction.commit();

        } else {
            activity.fragmentManager.beginTransaction().remove(activity.fragmentManager.findFragmentById(R.id.layer_fragment_container)).commit();
        }

    }

}
