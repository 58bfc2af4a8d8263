/*
 * Keeps the activity's source filter in step with the source spinner and refreshes the UI after
 * each selection.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.valtarel.current_atlas.CurrentPackPurchaseActivity;
import com.valtarel.paid.R;

public class PurchaseSpinnerListener implements AdapterView.OnItemSelectedListener {

    final CurrentPackPurchaseActivity activity;

    public PurchaseSpinnerListener(CurrentPackPurchaseActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, 
            int pos, long id) {
        // The name is read from the spinner's current item, not from pos. The all-sources label,
        // matched ignoring case, is replaced by an empty name.
        CurrentPackPurchaseActivity.setSourceName(activity, CurrentPackPurchaseActivity.getSourceSpinner(activity).getSelectedItem().toString());
        if (CurrentPackPurchaseActivity.getSourceName(activity).equalsIgnoreCase(activity.getString(R.string.all_sources_spinner)))
        {
            CurrentPackPurchaseActivity.setSourceName(activity, "");
        }

        activity.updateUi();
    }

    /**
     * When nothing is selected, the current source name and the UI stay unchanged.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
