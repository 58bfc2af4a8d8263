/*
 * Moves the activity's spinner back by one item. At position 0, or when nothing is selected
 * (position -1), nothing changes.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.MainActivity;

public class SpinnerPreviousClickListener implements View.OnClickListener {
    final MainActivity activity;

    public SpinnerPreviousClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        int selectedItem = activity.spinner.getSelectedItemPosition();
        if (selectedItem > 0)
            activity.spinner.setSelection(selectedItem - 1);
    }
}
