/*
 * Saves which map layer radio button the user picked, storing its position among the group's
 * children both as an int and as a string.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valtarel.paid.LayerFragment;

public class LayerIndexListener implements RadioGroup.OnCheckedChangeListener{

    final LayerFragment fragment;

    public LayerIndexListener(LayerFragment layerFragment) {
        this.fragment = layerFragment;
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton selectedRadioButton = (RadioButton) group.findViewById(checkedId);
        int selectedRadioId = group.getCheckedRadioButtonId();
        int selectedRadioViewId = group.indexOfChild(group.findViewById(selectedRadioId));
        // The guard skips the callback that RadioGroup sends with -1 when the selection is
        // cleared; when the third child is checked, index 2 is saved as 2 and as "2".
        if (selectedRadioButton != null && checkedId > -1) {
            LayerFragment.getEditor(fragment).putInt("map_layer_index", selectedRadioViewId);
            LayerFragment.getEditor(fragment).putString("map_style", String.valueOf(selectedRadioViewId));
            LayerFragment.getEditor(fragment).commit();
        }
    }
}
