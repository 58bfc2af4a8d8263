/*
 * Keeps the activity's calibration coefficient in step with the coefficient field as the user
 * types, falling back to 1 for an empty field or a zero value.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.valtarel.calibration.CalibrationActivity;
import com.valtarel.util.StringUtil;

public class CoefficientTextWatcher implements TextWatcher {
    final CalibrationActivity activity;

    public CoefficientTextWatcher(CalibrationActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {
        // An empty field sets 1 here and still goes on to the numeric check below.
        if (s.length() == 0) {
            CalibrationActivity.setCoefficient(this.activity, 1.0f);
            Log.d(CalibrationActivity.getTag(), "prev_coeff reset to 1 as cannot be null");
        }
        if (StringUtil.isNumeric(s.toString())) {
            // Zero is replaced by 1 because the handler multiplies by this coefficient;
            // non-numeric text leaves the previous value unchanged.
            if (Double.parseDouble(s.toString()) == 0.0d) {
                CalibrationActivity.setCoefficient(this.activity, 1.0f);
                Log.d(CalibrationActivity.getTag(), "prev_coeff reset to 1 as cannot be zero");
                return;
            }
            CalibrationActivity.setCoefficient(this.activity, (float) Double.parseDouble(s.toString()));
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
