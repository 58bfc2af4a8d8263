/*
 * Confirms the GRIB request settings on click by checking the request-GRIB preference and closing
 * the activity. For the "Great_Circle" source, the chosen model must first pass
 * SetGribParametersActivity.isModelAllowed. A rejected model shows a short toast and leaves the
 * activity open, so the user can pick another model.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SetGribParametersActivity;

public class ApplyRoutingClickListener implements View.OnClickListener
{
    final SetGribParametersActivity activity;

    public ApplyRoutingClickListener(final SetGribParametersActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // A missing "source" preference defaults to "SailGrib", which takes the else branch and
        // finishes without any model check.
        if (SetGribParametersActivity.getPrefs(this.activity).getString("source", "SailGrib").equals("Great_Circle")) {
            // A missing "model" preference is checked as the empty string.
            if (!SetGribParametersActivity.isModelAllowed(this.activity, SetGribParametersActivity.getPrefs(this.activity).getString("model", ""))) {
                final String message = this.activity.getString(R.string.great_circle_model_not_allowed);
                Toast.makeText(SetGribParametersActivity.getAppContext(this.activity), message, Toast.LENGTH_SHORT).show();
            }
            else {
                SetGribParametersActivity.getRequestGribPreference(this.activity).setChecked(true);
                this.activity.finish();
            }
        }
        else {
            SetGribParametersActivity.getRequestGribPreference(this.activity).setChecked(true);
            this.activity.finish();
        }
    }
}
