/*
 * Live-selection callback for the color wheel; it ignores each change, since only the ok button
 * applies a color.
 */
package com.valtarel.race_tracking;

import com.flask.colorpicker.OnColorSelectedListener;

class ColorChangeListener implements OnColorSelectedListener {
    final ColorPickerOpener parent;

    ColorChangeListener(ColorPickerOpener parent) {this.parent = parent;}
    @Override
    public void onColorSelected(int selectedColor) {}
}
