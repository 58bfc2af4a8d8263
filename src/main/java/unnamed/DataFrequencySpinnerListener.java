/*
 * Saves the spinner position as an int preference each time the user picks an item; clearing the
 * selection writes nothing, so the last saved position stays.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.valtarel.anemomind.AnemomindLoginActivity;

/**
 * Keeps the chosen data logging frequency (its position) in anemomind_data_frequency_id.
 */
public class DataFrequencySpinnerListener implements AdapterView.OnItemSelectedListener {
    private final AnemomindLoginActivity activity;

    public DataFrequencySpinnerListener(AnemomindLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AnemomindLoginActivity.getPrefEditor(activity).putInt("anemomind_data_frequency_id", position);
        // The put above is saved only by this commit, which writes synchronously; this relies on
        // getPrefEditor returning the same editor both times.
        AnemomindLoginActivity.getPrefEditor(activity).commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
