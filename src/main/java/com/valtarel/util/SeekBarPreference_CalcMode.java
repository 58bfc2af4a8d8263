package com.valtarel.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The seek bar preference of the routing calculation mode (key auto_speed_modeListPreference).
 * It behaves as a plain SeekBarPreference; the routing screen only shows or removes it.
 */
public class SeekBarPreference_CalcMode extends SeekBarPreference {

    public SeekBarPreference_CalcMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
