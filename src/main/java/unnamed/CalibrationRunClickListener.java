/*
 * Handles clicks on a calibration run's button, stepping that run through ready, in progress and
 * finished. A first click on a ready, active run starts collecting averages. A second click stops
 * the run once a coefficient has been shown. It then either activates the next run and shows a
 * dialog asking for a turn to the opposite heading, or, after the last run, combines the run
 * coefficients into a final result, shows it and saves it to preferences. Runs that are not yet
 * ready show a wait hint.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarel.calibration.CalibrationActivity;
import com.valtarel.paid.GeoMath;
import com.valtarel.paid.R;

class CalibrationRunClickListener implements View.OnClickListener {
    final View runView;

    final Button runBtn;

    final int runIndex;

    final TextView coefTv;

    /**
     * Gives access to the calibration activity whose run array and preferences editor this
     * listener changes.
     */
    final RunCountSelectedListener outer;

    CalibrationRunClickListener(RunCountSelectedListener outer, int i, Button runBtn, View runLl, TextView coefTv) {
        this.outer = outer;
        this.runIndex = i;
        this.runBtn = runBtn;
        this.runView = runLl;
        this.coefTv = coefTv;
    }

    public void onClick(View v) {
        // Clicks on a run that is not active do nothing.
        if (CalibrationActivity.getRuns(this.outer.activity)[this.runIndex].isActive()) {
            if (CalibrationActivity.getRuns(this.outer.activity)[this.runIndex].isReady()) {
                if (CalibrationActivity.getRuns(this.outer.activity)[this.runIndex].isInProgress()) {
                    // The coefficient text stays the calculating placeholder until the handler
                    // computes a first coefficient, so stopping before then is refused.
                    if (this.coefTv.getText().equals(this.outer.activity.getString(R.string.calculating))) {
                        Toast.makeText(CalibrationActivity.getContext(this.outer.activity), this.outer.activity.getString(R.string.wait_till_green), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CalibrationActivity.getRuns(this.outer.activity)[this.runIndex].setActive(false);
                    CalibrationActivity.getRuns(this.outer.activity)[this.runIndex].setInProgress(false);
                    this.runBtn.setText(this.outer.activity.getString(R.string.start));
                    // More runs remain: the next run becomes active, and the dialog shows the last
                    // COG plus 180 degrees in place of $1 in the turn text.
                    if (this.runIndex + 1 < CalibrationActivity.getRunsCount(this.outer.activity)) {
                        CalibrationActivity.getRuns(this.outer.activity)[this.runIndex + 1].setActive(true);
                        double expectedCogOpposite = GeoMath.addDegrees(CalibrationActivity.getLastValue(this.outer.activity), 180.0d);
                        String msg = this.outer.activity.getString(R.string.turn).replace("$1", CalibrationActivity.getIntegerFormat(this.outer.activity).format(expectedCogOpposite));
                        new AlertDialog.Builder(this.outer.activity).setTitle(this.outer.activity.getString(R.string.heading)).setMessage(msg).setNeutralButton(android.R.string.ok, new DialogCancelListener(this)).setIcon(R.drawable.warning).show();
                        return;
                    }
                    TextView cal_result = (TextView) this.outer.activity.findViewById(R.id.calibration_result);
                    TextView cal_result2 = (TextView) this.outer.activity.findViewById(R.id.calibration_result2);
                    double result = 0.0d;
                    // Coefficients are combined as follows: one run is used as is, two are
                    // averaged, and three are weighted 1:2:1 so the middle run counts twice. For
                    // example, 1.10, 1.20 and 1.14 give (1.10 + 2.40 + 1.14) / 4 = 1.16. Any other
                    // count leaves 0.
                    switch (CalibrationActivity.getRunsCount(this.outer.activity)) {
                        case 1:
                            result = CalibrationActivity.getRuns(this.outer.activity)[0].getCoeff();
                            break;
                        case 2:
                            result = (CalibrationActivity.getRuns(this.outer.activity)[0].getCoeff() + CalibrationActivity.getRuns(this.outer.activity)[1].getCoeff()) / 2.0d;
                            break;
                        case 3:
                            result = (CalibrationActivity.getRuns(this.outer.activity)[0].getCoeff() + (CalibrationActivity.getRuns(this.outer.activity)[1].getCoeff() * 2.0d)) + CalibrationActivity.getRuns(this.outer.activity)[2].getCoeff();
                            result /= 4.0d;
                            break;
                    }
                    ((CardView) this.outer.activity.findViewById(R.id.cv_result)).setVisibility(View.VISIBLE);
                    cal_result.setText(CalibrationActivity.getTwoDecimalFormat(this.outer.activity).format(result));
                    cal_result.setBackgroundColor(this.outer.activity.getResources().getColor(R.color.fillColor));
                    cal_result.setTextColor(Color.WHITE);
                    cal_result2.setBackgroundColor(this.outer.activity.getResources().getColor(R.color.fillColor));
                    cal_result2.setTextColor(Color.WHITE);
                    // The result is stored as a float together with the save time in milliseconds,
                    // then committed.
                    CalibrationActivity.getEditor(this.outer.activity).putFloat("prev_calibration", (float) result);
                    CalibrationActivity.getEditor(this.outer.activity).putLong("prev_calibration_datetimemilli", System.currentTimeMillis());
                    CalibrationActivity.getEditor(this.outer.activity).commit();
                    return;
                }
                // A first click on a ready run starts sample collection; the coefficient text
                // becomes the calculating placeholder, which blocks stopping until the handler
                // replaces it.
                CalibrationActivity.getRuns(this.outer.activity)[this.runIndex].setInProgress(true);
                this.runBtn.setText(this.outer.activity.getString(R.string.stop));
                ((TextView) this.runView.findViewById(R.id.reading_coef)).setText(this.outer.activity.getString(R.string.calculating));
                this.runBtn.setBackgroundColor(this.outer.activity.getResources().getColor(R.color.diable_background_color));
                return;
            }
            // The run is active but not ready: the handler has not yet seen steady readings, so
            // the user is told to wait.
            Toast.makeText(CalibrationActivity.getContext(this.outer.activity), this.outer.activity.getString(R.string.wait_till_green), Toast.LENGTH_SHORT).show();
        }
    }
}
