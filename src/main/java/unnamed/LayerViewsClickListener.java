/*
 * Closes the layer panel: on click it resets the visibility and styling of the map's floating
 * controls, then removes whichever fragment sits in layer_fragment_container. The visible flag,
 * fixed at construction, decides whether the map style spinner and the statistics and layer
 * buttons are shown. It also decides whether fab_action is drawn highlighted and mini, or plain
 * and at normal size. Views are looked up in the host activity on every click, and most lookups
 * are null-checked because a view absent from the layout comes back null.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.valtarel.paid.LayerFragment;
import com.valtarel.paid.R;

public class LayerViewsClickListener implements View.OnClickListener {
    final LayerFragment fragment;
    final boolean visible;

    public LayerViewsClickListener(LayerFragment fragment, boolean visible) {
        this.fragment = fragment;
        this.visible = visible;
    }

    @Override
    public void onClick(View view) {
        // At this point fragment is still the field, so it must be attached; getActivity returns
        // null once a fragment is detached.
        Spinner mapStyleSpinner =  (Spinner) fragment.getActivity().findViewById(R.id.mapStyleSpinner);
        FloatingActionButton showStatBtn = (FloatingActionButton) fragment.getActivity().findViewById(R.id.showStat);
        FloatingActionButton layerBtn = (FloatingActionButton) fragment.getActivity().findViewById(R.id.layer);
        FloatingActionButton highlightedBtn = (FloatingActionButton) fragment.getActivity().findViewById(R.id.fab_action);
        FloatingActionButton displayFilesBtn = (FloatingActionButton) fragment.getActivity().findViewById(R.id.displayFiles);
        FloatingActionButton onWindyBtn = (FloatingActionButton) fragment.getActivity().findViewById(R.id.onWindy);
        FloatingActionButton highlightedBtnAgain = (FloatingActionButton) fragment.getActivity().findViewById(R.id.fab_action);
        FloatingActionButton nmeaBtn = (FloatingActionButton) fragment.getActivity().findViewById(R.id.fab_panel);
        RadioGroup radioGroup = (RadioGroup) fragment.getActivity().findViewById(R.id.selectRadVA);

        // These three buttons are shown whatever value visible has; fab_action is then restyled
        // below.
        if (displayFilesBtn != null) displayFilesBtn.setVisibility(View.VISIBLE);
        if (onWindyBtn != null) onWindyBtn.setVisibility(View.VISIBLE);
        if (highlightedBtnAgain != null) highlightedBtnAgain.setVisibility(View.VISIBLE);
        if (visible) {

            if (mapStyleSpinner != null) mapStyleSpinner.setVisibility(View.VISIBLE);
            if (showStatBtn != null) showStatBtn.setVisibility(View.VISIBLE);
            if (layerBtn != null) layerBtn.setVisibility(View.VISIBLE);
            if (highlightedBtn != null) {

                highlightedBtn.setBackgroundTintList(ColorStateList.valueOf(fragment.getResources().getColor(R.color.fab_tint_highlighted)));
                highlightedBtn.setSize(FloatingActionButton.SIZE_MINI);
            }

        } else {
            if (mapStyleSpinner != null) mapStyleSpinner.setVisibility(View.GONE);
            if (showStatBtn != null) showStatBtn.setVisibility(View.GONE);
            if (layerBtn != null) layerBtn.setVisibility(View.GONE);
            if (highlightedBtn != null) {

                highlightedBtn.setBackgroundTintList(ColorStateList.valueOf(fragment.getResources().getColor(R.color.fab_tint_normal)));
                highlightedBtn.setSize(FloatingActionButton.SIZE_NORMAL);

            }

        }

        // Preferences can only reveal the NMEA button and the radio group here; neither one is
        // hidden when its condition fails.
        if (LayerFragment.getPreferences(fragment).getBoolean("nmea_service_started", false) && layerBtn != null) {
            nmeaBtn.setVisibility(View.VISIBLE);
        }

        // More than four characters in loaded_routing_files counts as loaded, e.g. "a.gpx" (5)
        // shows the group, while "" or "a.gp" do not.
        if (LayerFragment.getPreferences(fragment).getString("loaded_routing_files", "").length() > 4 && radioGroup != null) {
            radioGroup.setVisibility(View.VISIBLE);
        }
        FragmentManager fragMan = fragment.getFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        // This local shadows the field; the fragment removed is whichever one occupies
        // layer_fragment_container.
        Fragment fragment = fragMan.findFragmentById(R.id.layer_fragment_container);
        // commit schedules the removal on the main thread rather than running it at once, so the
        // fragment is still attached when this method returns.
        fragTransaction.remove(fragment).commit();

    }
}
