/*
 * Responds to choosing the number of calibration runs in a spinner. The choice is saved to
 * preferences, the matching run rows are shown, any previous result is cleared, and each chosen
 * run is rebuilt from scratch. Each run gets fresh STW and SOG moving averages and a click
 * listener, and its row shows placeholder text and a disabled-colored ready button. Only the first
 * run starts active; the handler and click listener work from this state.
 */
package unnamed;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarel.calibration.CalibrationActivity;
import com.valtarel.calibration.CalibrationRun;
import com.valtarel.paid.R;
import com.valtarel.util.MovingAverage;

public class RunCountSelectedListener implements AdapterView.OnItemSelectedListener {
    final CalibrationActivity activity;

    /**
     * Text color restored on the result fields, undoing the white-on-fill style set when a result
     * is shown.
     */
    final int textColor;

    public RunCountSelectedListener(CalibrationActivity activity, int textColor) {
        this.activity = activity;
        this.textColor = textColor;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int i;
        // Spinner positions are zero-based, so position 0 means one run; only counts 1 to 3 change
        // row visibility, and any other count leaves the rows as they were.
        CalibrationActivity.setRunsCount(this.activity, position + 1);
        CalibrationActivity.getEditor(this.activity).putInt("calibration_runs_count", CalibrationActivity.getRunsCount(this.activity));
        CalibrationActivity.getEditor(this.activity).commit();
        Log.d(CalibrationActivity.getTag(), "calibration_runs_count set to " + CalibrationActivity.getRunsCount(this.activity));
        LinearLayout run1Ll = (LinearLayout) this.activity.findViewById(R.id.ll_calibration_0);
        LinearLayout run2Ll = (LinearLayout) this.activity.findViewById(R.id.ll_calibration_1);
        LinearLayout run3Ll = (LinearLayout) this.activity.findViewById(R.id.ll_calibration_2);
        if (CalibrationActivity.getRunsCount(this.activity) == 1) {
            run1Ll.setVisibility(View.VISIBLE);
            run2Ll.setVisibility(View.GONE);
            run3Ll.setVisibility(View.GONE);
        } else if (CalibrationActivity.getRunsCount(this.activity) == 2) {
            run1Ll.setVisibility(View.VISIBLE);
            run2Ll.setVisibility(View.VISIBLE);
            run3Ll.setVisibility(View.GONE);
        } else if (CalibrationActivity.getRunsCount(this.activity) == 3) {
            run1Ll.setVisibility(View.VISIBLE);
            run2Ll.setVisibility(View.VISIBLE);
            run3Ll.setVisibility(View.VISIBLE);
        }
        ((CardView) this.activity.findViewById(R.id.cv_result)).setVisibility(View.GONE);
        TextView cal_result = (TextView) this.activity.findViewById(R.id.calibration_result);
        TextView cal_result2 = (TextView) this.activity.findViewById(R.id.calibration_result2);
        // Clears the shown result and sets both result fields to a white background.
        cal_result.setText("");
        cal_result.setBackgroundColor(Color.WHITE);
        cal_result.setTextColor(this.textColor);
        cal_result2.setBackgroundColor(Color.WHITE);
        cal_result2.setTextColor(this.textColor);
        // Replacing the run objects discards any run in progress, with its averages and
        // coefficient, so changing the count mid-calibration starts over.
        for (i = 0; i < CalibrationActivity.getRunsCount(this.activity); i++) {
            CalibrationActivity.getRuns(this.activity)[i] = new CalibrationRun(i);
            CalibrationActivity.getRuns(this.activity)[i].setmSTWAvg(new MovingAverage(CalibrationActivity.getRefreshIntervalMs()));
            CalibrationActivity.getRuns(this.activity)[i].setmSOGAvg(new MovingAverage(CalibrationActivity.getRefreshIntervalMs()));
            int resID = this.activity.getResources().getIdentifier("ll_calibration_" + i, "id", this.activity.getPackageName());
            View runLl = this.activity.findViewById(resID);
            Button runBtn = (Button) runLl.findViewById(R.id.start_calibration_btn);
            TextView stwTv = (TextView) runLl.findViewById(R.id.reading_stw);
            TextView sogTv = (TextView) runLl.findViewById(R.id.reading_sog);
            TextView coefTv = (TextView) runLl.findViewById(R.id.reading_coef);
            TextView headingTv = (TextView) runLl.findViewById(R.id.reading_heading);
            // The button starts with the ready label and the disabled color; the handler switches
            // it to the fill color only while this label is shown and readings are steady.
            runBtn.setText(this.activity.getString(R.string.ready));
            runBtn.setBackgroundColor(this.activity.getResources().getColor(R.color.diable_background_color));
            stwTv.setText("_._");
            sogTv.setText("_._");
            coefTv.setText("_.__");
            headingTv.setText("_.__");
            // A new listener per run replaces the previous one, each bound to its index and its
            // row's views.
            runBtn.setOnClickListener(new CalibrationRunClickListener(this, i, runBtn, runLl, coefTv));
        }
        // Run 0 is the only active run at first; later runs become active one by one as each
        // earlier run is stopped.
        CalibrationActivity.getRuns(this.activity)[0].setActive(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
