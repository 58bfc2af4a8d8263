// Stand-in for QuadFlask colorpicker (com.flask.colorpicker.builder), not served by any registry:
// the positive button of the colour dialog, given the chosen colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
