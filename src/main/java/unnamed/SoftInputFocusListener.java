/*
 * When the watched view loses focus, sets the activity window's soft input mode to 3; gaining
 * focus changes nothing.
 */
package unnamed;

import android.view.View;

import com.valtarel.calibration.CalibrationActivity;

public class SoftInputFocusListener implements View.OnFocusChangeListener {
    final CalibrationActivity activity;

    public SoftInputFocusListener(CalibrationActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            this.activity.getWindow().setSoftInputMode(3);
        }
    }
}
