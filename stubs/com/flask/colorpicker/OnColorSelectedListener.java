// Stand-in for QuadFlask colorpicker (com.flask.colorpicker), not served by any registry: told of each colour
// the user touches on the wheel.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
