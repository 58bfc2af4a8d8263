/*
 * On the dialog button, switches the stored map style to "4" and the layer index to 4, then shows
 * an information dialog with a single OK button.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

//<OnClickListener> implements
//      the onClick() callback method that gets fired when the user selects an item from the dialog
public class NoaaFirstRunListener
implements DialogInterface.OnClickListener {

    final MainActivity activity;

    //constructor
    public NoaaFirstRunListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onClick (DialogInterface dialogInterface,
                         int i) {
        // A fresh editor from getPreferences().edit() is stored on the activity before the writes
        // below.
        MainActivity.setPreferencesEditor(activity, MainActivity.getPreferences(activity).edit());
        // map_style is stored as a string and map_layer_index as an int, so readers must use
        // getString and getInt respectively.
        MainActivity.getEditor(activity).putString("map_style", "4");
        MainActivity.getEditor(activity).putInt("map_layer_index", 4);
        MainActivity.getEditor(activity).commit();
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getContext(activity));
        builder.setMessage(MainActivity.getContext(activity).getString(R.string.map_info_noaa_on_first_run));
        // A null listener on the neutral button just dismisses the dialog.
        builder.setNeutralButton(MainActivity.getContext(activity).getString(R.string.dialog_box_ok), null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Log.d(MainActivity.getLogTag(), "Tile source set to NOAA on first run");
    }
}
