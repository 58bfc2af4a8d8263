package com.valtarel.paid;

import android.view.View;

/**
 * The GRIB panel's request button: requests the GRIB of the visible map (or of the custom region)
 * from the source chosen in the parameters, as the map's request_grib hand-off does.
 */
public class GribActionFragment$RequestGribClickListener implements View.OnClickListener {
    final MainActivity activity;

    public GribActionFragment$RequestGribClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        GribRequest.startGribRequest(activity, MainActivity.getCustomGribRegion(activity), MainActivity.getRegionSelectionView(activity));
    }
}
