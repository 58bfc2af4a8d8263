/*
 * Moves the activity's spinner forward by one item and stops at the last item.
 */
package unnamed;

import android.view.View;

import com.valtarel.paid.MainActivity;

public class SpinnerNextClickListener implements View.OnClickListener {
    final MainActivity activity;

    public SpinnerNextClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        int numberOfItems = activity.spinner.getCount();
        int selectedItem = activity.spinner.getSelectedItemPosition();
        // With 5 items, position 3 moves to 4 and position 4 stays put. With no items, nothing
        // changes.
        if (selectedItem < numberOfItems - 1)
            activity.spinner.setSelection(selectedItem + 1);
    }
}
