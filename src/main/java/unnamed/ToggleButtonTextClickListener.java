/*
 * Switches the label of the raster/vector button between its two texts on each click. Only the
 * text changes.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

public class ToggleButtonTextClickListener implements View.OnClickListener {
    final MainActivity activity;

    public ToggleButtonTextClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // The comparison uses the localized raster string, so any label other than that string,
        // including one from a different locale, becomes the raster text.
        Button button = (Button)activity.findViewById(R.id.bt_switch_raster_vector);
        // toggles between the raster and vector texts
        if (button.getText().toString().equals(activity.getString(R.string.bt_raster_text)))
            button.setText(R.string.bt_vector_text);
        else
            button.setText(R.string.bt_raster_text);
    }
}
