/*
 * Closes the boat editor without saving; any edits not saved are lost.
 */
package com.valtarel.race_tracking;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final EditRaceBoatActivity activity;

    FinishClickListener(EditRaceBoatActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
