/*
 * Each selection change writes the spinner position as an int preference and commits it at once,
 * so the chosen frequency is kept as an index, not a value.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.valtarel.anemomind.AnemomindLoginActivity;

/**
 * Keeps the chosen sync frequency (its position) in anemomind_sync_frequency_id.
 */
public class SyncFrequencySpinnerListener implements AdapterView.OnItemSelectedListener {
    private final AnemomindLoginActivity activity;

    public SyncFrequencySpinnerListener(AnemomindLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AnemomindLoginActivity.getPrefEditor(activity).putInt("anemomind_sync_frequency_id", position);
        // This commit persists the put above only if getPrefEditor hands back the same editor on
        // both calls.
        AnemomindLoginActivity.getPrefEditor(activity).commit();
    }

    /**
     * A cleared selection leaves the stored index as it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
