/*
 * Refreshes the purchase activity's UI on every text change; the before and after callbacks do
 * nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.valtarel.current_atlas.CurrentPackPurchaseActivity;

public class UiUpdateTextWatcher implements TextWatcher {

    final CurrentPackPurchaseActivity activity;

    public UiUpdateTextWatcher(CurrentPackPurchaseActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {
    }

    /**
     * Called for each edit, so updateUi runs once per text change.
     */
    public void onTextChanged(CharSequence s, int start,
            int before, int count) {
        activity.updateUi();
    }
}
