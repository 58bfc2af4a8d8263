/*
 * Checks every chooser row, taking the row count from kmlFiles, so that array must be what the
 * list shows.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.NoGoZoneChooserActivity;

public class SelectAllListener implements View.OnClickListener{
    final NoGoZoneChooserActivity activity;

    public SelectAllListener(NoGoZoneChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        for (int k = 0; k < activity.kmlFiles.length; k++) {
            activity.getListView().setItemChecked(k, true);
        }
    }
}
