/*
 * Makes a view draw with a software layer instead of a hardware one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("NewApi")
public class ViewUtils {

    public static void enableSoftwareLayer(final View view) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
