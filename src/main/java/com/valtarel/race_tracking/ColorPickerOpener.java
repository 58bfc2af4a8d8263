/*
 * Opens a flower-style color wheel when the set-color button is clicked and wires its three
 * listeners, which reach back through this object's swatchView and valueView fields; only the ok
 * listener changes the screen.
 */
package com.valtarel.race_tracking;

import android.view.View;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

class ColorPickerOpener implements View.OnClickListener {
    final EditRaceBoatActivity activity;
    final TextView swatchView;
    final TextView valueView;

    ColorPickerOpener(EditRaceBoatActivity activity, TextView swatchView, TextView valueView) {
        this.activity = activity;
        this.swatchView = swatchView;
        this.valueView = valueView;
    }
    @Override
    public void onClick(View v) {
        ColorPickerDialogBuilder
                .with(activity)
                .setTitle("Choose color")
                .initialColor(activity.displayColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new ColorChangeListener(this))
                .setPositiveButton("ok", new ColorPickerSetListener(this))
                .setNegativeButton("cancel", new ColorPickerCancelListener(this))
                .build()
                .show();
    }
}
