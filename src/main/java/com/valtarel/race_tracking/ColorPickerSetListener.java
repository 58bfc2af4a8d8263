/*
 * Applies the color confirmed in the picker: repacks the ARGB value as red + 256 green + 65536
 * blue, dropping alpha, then paints the swatch and writes the number into the value text that Save
 * stores.
 */
package com.valtarel.race_tracking;

import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;

import com.flask.colorpicker.builder.ColorPickerClickListener;

class ColorPickerSetListener implements ColorPickerClickListener {
    final ColorPickerOpener parent;

    ColorPickerSetListener(ColorPickerOpener parent) {this.parent = parent;}
    @Override
    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // convert to Int in int format that we understand
        int selColor = Color.red(selectedColor) + Color.green(selectedColor)*256 + Color.blue(selectedColor)*256*256;
        // Black packs to 0 and leaves the previous color in place; e.g. pure red 0xFFFF0000 packs
        // to 255.
        if (selColor != 0) {
            parent.swatchView.setBackgroundColor(selectedColor);
            parent.swatchView.setText(" ");
            parent.valueView.setText(String.valueOf(selColor));
        }
        Log.d(EditRaceBoatActivity.getLogTag(), "onColorSelected: 0x" + Integer.toHexString(selectedColor));
    }
}
