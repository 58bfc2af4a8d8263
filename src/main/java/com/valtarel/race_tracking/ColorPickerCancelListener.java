/*
 * Cancel button handler for the color picker; it does nothing, so the swatch and value text keep
 * their color.
 */
package com.valtarel.race_tracking;

import android.content.DialogInterface;

class ColorPickerCancelListener implements DialogInterface.OnClickListener {
    final ColorPickerOpener parent;

    ColorPickerCancelListener(ColorPickerOpener parent) {this.parent = parent;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // just cancel
    }
}
