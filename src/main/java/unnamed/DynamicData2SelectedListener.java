/*
 * Saves the choice made in the second dynamic-data spinner under nmea_dynamic_data2, then switches
 * slot 2's description and value to that entry and clears its label.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.valtarel.nmea.NMEAPanel;

public class DynamicData2SelectedListener implements AdapterView.OnItemSelectedListener {
    final NMEAPanel panel;

    public DynamicData2SelectedListener(NMEAPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                               int position, long id) {
        NMEAPanel.getEditor(panel).putInt("nmea_dynamic_data2", position);
        NMEAPanel.getEditor(panel).commit();
        // The position indexes both getSummaries() and getValues(), so each array needs an entry
        // for every spinner position; position 4 shows summaries[4] and sets the value to
        // values[4].
        NMEAPanel.getDescription2().setText((NMEAPanel.getSummaries())[position]);
        NMEAPanel.setValue2((NMEAPanel.getValues())[position]);
        NMEAPanel.getLabel2().setText("");

    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {

    }
}
