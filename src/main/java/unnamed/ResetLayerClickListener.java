/*
 * Resets the map to its default layer. It writes map_layer_index 0 and map_style "0" through the
 * activity's shared editor, applies them and reloads the tile source. It then updates the layer
 * fragment when one was given and dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.paid.LayerFragment;
import com.valtarel.paid.MainActivity;

public class ResetLayerClickListener
        implements android.content.DialogInterface.OnClickListener
{

    public ResetLayerClickListener(MainActivity activity, LayerFragment fragment)
    {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        MainActivity.getEditor(activity).putInt("map_layer_index", 0);
        MainActivity.getEditor(activity).putString("map_style", "0");
        MainActivity.getEditor(activity).apply();
        activity.setTileSource();
        if (fragment != null)
        {
            fragment.setToDefaultlayer();
        }
        dialog.dismiss();
    }

    final MainActivity activity;
    final LayerFragment fragment;
}
