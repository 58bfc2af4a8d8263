/*
 * Processes speed messages for the calibration screen, but only once the activity reports it has
 * started. STW or SOG/COG values are stored on the activity and added to the averages of runs in
 * progress, then each visible run row is refreshed. For the active run, the row shows the latest
 * readings, a coefficient computed from that run's averages, and a ready state that the click
 * listener checks before it starts a run.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtarel.calibration.CalibrationActivity;
import com.valtarel.nmea.ExternalDataService;
import com.valtarel.paid.R;

public class CalibrationHandler extends Handler {
    final CalibrationActivity activity;

    public CalibrationHandler(CalibrationActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        Message.obtain();
        // Messages with any other code skip the switch but still refresh the rows.
        if (CalibrationActivity.isStarted(this.activity)) {
            switch (msg.what) {
                case ExternalDataService.MSG_SPEED_THROUGH_WATER:
                    // speed through water update
                    CalibrationActivity.setStwValue(this.activity, msg.getData().getDouble("STW"));
                    // The screen-wide moving average takes every STW reading, even with no run in
                    // progress; the readiness test below compares against it.
                    CalibrationActivity.getMovingAverage(this.activity).newNum(CalibrationActivity.getStwValue(this.activity));
                    // Only runs in progress collect samples, so a run's averages cover the span
                    // between its start and stop clicks.
                    for (int r = 0; r < CalibrationActivity.getRunsCount(this.activity); r++) {
                        if (CalibrationActivity.getRuns(this.activity)[r].isInProgress()) {
                            CalibrationActivity.getRuns(this.activity)[r].getmSTWAvg().newNum(CalibrationActivity.getStwValue(this.activity));
                        }
                    }
                    break;
                case ExternalDataService.MSG_OVER_GROUND:
                    // speed and course over ground update
                    CalibrationActivity.setSogValue(this.activity, msg.getData().getDouble("SOG"));
                    CalibrationActivity.setLastValue(this.activity, msg.getData().getDouble("COG"));
                    for (int r = 0; r < CalibrationActivity.getRunsCount(this.activity); r++) {
                        if (CalibrationActivity.getRuns(this.activity)[r].isInProgress()) {
                            CalibrationActivity.getRuns(this.activity)[r].getmSOGAvg().newNum(CalibrationActivity.getSogValue(this.activity));
                        }
                    }
                    break;
            }
            for (int i = 0; i < CalibrationActivity.getRunsCount(this.activity); i++) {
                // Rows are found by the names ll_calibration_0 upward, so every index below the
                // run count needs such a row.
                int resID = this.activity.getResources().getIdentifier("ll_calibration_" + i, "id", this.activity.getPackageName());
                View runLl = this.activity.findViewById(resID);
                if (runLl.getVisibility() == View.VISIBLE) {
                    TextView stwTv = (TextView) runLl.findViewById(R.id.reading_stw);
                    TextView sogTv = (TextView) runLl.findViewById(R.id.reading_sog);
                    TextView coefTv = (TextView) runLl.findViewById(R.id.reading_coef);
                    TextView headingTv = (TextView) runLl.findViewById(R.id.reading_heading);
                    Button runBtn = (Button) runLl.findViewById(R.id.start_calibration_btn);
                    // Only the active run's row changes; the other rows keep what they last
                    // showed.
                    if (CalibrationActivity.getRuns(this.activity)[i].isActive()) {
                        if (CalibrationActivity.getSogValue(this.activity) > 0.0d) {
                            sogTv.setText(CalibrationActivity.getOneDecimalFormat(this.activity).format(CalibrationActivity.getSogValue(this.activity)));
                        }
                        if (CalibrationActivity.getStwValue(this.activity) > 0.0d) {
                            stwTv.setText(CalibrationActivity.getOneDecimalFormat(this.activity).format(CalibrationActivity.getStwValue(this.activity)));
                        }
                        headingTv.setText(CalibrationActivity.getIntegerFormat(this.activity).format(CalibrationActivity.getLastValue(this.activity)) + "°");
                        // Worked example: an SOG average of 6.0, an STW average of 5.0 and a
                        // coefficient of 1.0 give 6.0 / 5.0 * 1.0 = 1.20, which is shown with two
                        // decimals and stored on the run.
                        if (CalibrationActivity.getRuns(this.activity)[i].isInProgress() && CalibrationActivity.getRuns(this.activity)[i].getmSTWAvg().getAvg() > 0.0d && CalibrationActivity.getRuns(this.activity)[i].getmSOGAvg().getAvg() > 0.0d) {
                            double coeff_avg = (CalibrationActivity.getRuns(this.activity)[i].getmSOGAvg().getAvg() / CalibrationActivity.getRuns(this.activity)[i].getmSTWAvg().getAvg()) * CalibrationActivity.getCoefficient(this.activity);
                            // Replacing the calculating placeholder here is what lets the click
                            // listener stop the run.
                            coefTv.setText(CalibrationActivity.getTwoDecimalFormat(this.activity).format(coeff_avg));
                            CalibrationActivity.getRuns(this.activity)[i].setCoeff(coeff_avg);
                            runBtn.setBackgroundColor(this.activity.getResources().getColor(R.color.fillColor));
                        }
                        // The run is not ready when the window size is 4 or less, when the latest
                        // STW is 0.1 or more away from the average, or when SOG is not positive;
                        // e.g. an average of 5.00 with a reading of 5.12 fails. This test runs
                        // after the coefficient step, so its color wins.
                        if (CalibrationActivity.getMovingAverage(this.activity).getWindowsize() <= 4 || Math.abs(CalibrationActivity.getMovingAverage(this.activity).getAvg() - CalibrationActivity.getStwValue(this.activity)) >= 0.1d || CalibrationActivity.getSogValue(this.activity) <= 0.0d) {
                            CalibrationActivity.getRuns(this.activity)[i].setReady(false);
                            runBtn.setBackgroundColor(this.activity.getResources().getColor(R.color.diable_background_color));
                        } else {
                            CalibrationActivity.getRuns(this.activity)[i].setReady(true);
                            // The ready color is applied only while the button still shows the
                            // ready label; a started run's color is left as set earlier.
                            if (runBtn.getText().equals(this.activity.getString(R.string.ready))) {
                                runBtn.setBackgroundColor(this.activity.getResources().getColor(R.color.fillColor));
                            }
                        }
                    }
                }
            }
        }
    }
}
