/*
 * Saves the choice made in the fourth dynamic-data spinner under nmea_dynamic_data4, then switches
 * slot 4's description and value to that entry and clears its label.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.valtarel.nmea.NMEAPanel;

public class DynamicData4SelectedListener implements AdapterView.OnItemSelectedListener {

    final NMEAPanel panel;

    public DynamicData4SelectedListener(NMEAPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                               int position, long id) {
        NMEAPanel.getEditor(panel).putInt("nmea_dynamic_data4", position);
        NMEAPanel.getEditor(panel).commit();
        // The position indexes both getSummaries() and getValues(), so each array needs an entry
        // for every spinner position; position 1 shows summaries[1] and sets the value to
        // values[1].
        NMEAPanel.getDescription4().setText((NMEAPanel.getSummaries())[position]);
        NMEAPanel.setValue4((NMEAPanel.getValues())[position]);
        NMEAPanel.getLabel4().setText("");

    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {

    }
}
