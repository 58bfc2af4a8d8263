/*
 * Opens or closes the GRIB action panel from one button and uses the fragment in
 * grib_fragment_container as the open or closed state. Opening shrinks and greys the button and
 * gives a new fragment a bounding box and the current position as bundle arguments. Closing
 * removes the fragment and restores the button only when no timestamps database helper exists.
 */
package unnamed;

import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.valtarel.paid.GribActionFragment;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

import org.osmdroid.util.GeoPoint;

/**
 * User tapped on the toggle grib panel button
 */

public class GribPanelToggleListener implements View.OnClickListener {

    final MainActivity activity;

    public GribPanelToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View view) {
        if (activity.fragmentManager.findFragmentById(R.id.grib_fragment_container) == null) {
            MainActivity.getGribFab(activity).setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.md_grey_300)));
            MainActivity.getGribFab(activity).setSize(FloatingActionButton.SIZE_MINI);
            FragmentTransaction fragmentTransaction = activity.fragmentManager.beginTransaction();
            GribActionFragment gribActionFragment = new GribActionFragment();
            Bundle bundle = new Bundle();
            // The visible map's corners come from projecting the view's pixel corners, (0,0) and
            // (width,height), to coordinates.
            GeoPoint topLeft = (GeoPoint) activity.mapView.getProjection().fromPixels(0, 0);
            GeoPoint bottomRight = (GeoPoint) activity.mapView.getProjection().fromPixels(activity.mapView.getWidth(), activity.mapView.getHeight());
            // When the region selection overlay is shown, the user's drawn region replaces the
            // visible map as the bounding box and is also stored on the activity.
            if (MainActivity.getRegionSelectionOverlay(activity).isShow()) {
                MainActivity.setCustomGribRegion(activity, MainActivity.getRegionSelectionView(activity).getCustomGribRegion());
                topLeft = MainActivity.getCustomGribRegion(activity).getGeoPoint1();
                bottomRight = MainActivity.getCustomGribRegion(activity).getGeoPoint2();
            }
            bundle.putDouble("topLeftLat", topLeft.getLatitude());
            bundle.putDouble("topLeftLon", topLeft.getLongitude());
            bundle.putDouble("bottomRightLat", bottomRight.getLatitude());
            bundle.putDouble("bottomRightLon", bottomRight.getLongitude());
            bundle.putDouble("currentLatitude", activity.getCurrentLocation().getLatitude());
            bundle.putDouble("currentLongitude", activity.getCurrentLocation().getLongitude());
            gribActionFragment.setArguments(bundle);
            // The fragment is added only when the container is empty, so repeated taps alternate
            // between adding and removing it.
            fragmentTransaction.add(R.id.grib_fragment_container, gribActionFragment, "HELLO");
            fragmentTransaction.commit();
        } else {
            activity.fragmentManager.beginTransaction().remove(activity.fragmentManager.findFragmentById(R.id.grib_fragment_container)).commit();
            // With a timestamps database helper present, the button keeps its mini grey style
            // after the panel closes.
            if (MainActivity.getTimestampsDbHelper(activity) == null) {
                MainActivity.getGribFab(activity).setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.colorPrimary)));
                MainActivity.getGribFab(activity).setSize(FloatingActionButton.SIZE_NORMAL);
            }
        }
    }
}
